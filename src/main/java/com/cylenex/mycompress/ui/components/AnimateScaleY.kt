/*
 * Tweens vertical scale to 1.20 over 280 ms, the same timing and curve as animateScaleX, so both
 * axes finish together.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun Animatable<Float, AnimationVector1D>.animateScaleY() {
    animateTo(1.20f, tween(durationMillis = 280, easing = HydraulicPressCurve))
}
