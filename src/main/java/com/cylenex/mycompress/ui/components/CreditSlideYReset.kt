/*
 * Suspends the caller while creditSlideY returns to an offset of 0 over 180 ms.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/**
 * The call returns only after the tween finishes or is cancelled.
 */
internal suspend fun creditSlideYReset(creditSlideY: Animatable<Float, AnimationVector1D>) { creditSlideY.animateTo(0f, tween(180, easing = EmphasizedDecelerate)) }
