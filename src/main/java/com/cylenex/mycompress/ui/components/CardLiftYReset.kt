/*
 * Suspends the caller while cardLiftY returns to an offset of 0 over 180 ms.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * Another animateTo on cardLiftY cancels this call before it reaches 0.
 */
internal suspend fun cardLiftYReset(cardLiftY: Animatable<Float, AnimationVector1D>) { cardLiftY.animateTo(0f, tween(180, easing = EmphasizedDecelerate)) }
