/*
 * Rotates the card to -2.2 degrees over 280 ms; the sign of the target sets the direction of the
 * tilt.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun Animatable<Float, AnimationVector1D>.animateCardTiltDeg() {
    animateTo(-2.2f, tween(durationMillis = 280, easing = HydraulicPressCurve))
}
