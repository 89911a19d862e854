/*
 * Tweens horizontal scale to 0.56 over 280 ms, squeezing width to just over half, and suspends
 * until done.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun Animatable<Float, AnimationVector1D>.animateScaleX() {
    animateTo(0.56f, tween(durationMillis = 280, easing = HydraulicPressCurve))
}
