/*
 * Tweens the footprint value to 1 over 240 ms with EmphasizedDecelerate, finishing before the 280
 * ms scale tweens.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun Animatable<Float, AnimationVector1D>.animateSqueezeFootprint() {
    animateTo(1f, tween(durationMillis = 240, easing = EmphasizedDecelerate))
}
