/*
 * Suspends the caller while textSlideY moves to an offset of 2 over 180 ms.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * The target is 2, not 0, so the text keeps a small offset.
 */
internal suspend fun textSlideYOffset(textSlideY: Animatable<Float, AnimationVector1D>) { textSlideY.animateTo(2f, tween(180, easing = EmphasizedDecelerate)) }
