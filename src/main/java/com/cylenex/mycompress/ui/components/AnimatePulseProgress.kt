/*
 * Tweens pulse progress to 1 over 300 ms with EmphasizedDecelerate, suspending the caller until
 * the tween completes or is cancelled.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun Animatable<Float, AnimationVector1D>.animatePulseProgress() {
    animateTo(1f, tween(durationMillis = 300, easing = EmphasizedDecelerate))
}
