/*
 * Rotates the card to -2.2 degrees over 280 ms; the sign of the target sets the direction of the
 * tilt.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

internal suspend fun Animatable<Float, AnimationVector1D>.animateCardTiltDeg() {
    animateTo(-2.2f, tween(durationMillis = 280, easing = HydraulicPressCurve))
}

/*
 * Springs the card tilt back to 0 degrees and suspends until it settles; a damping of 0.60 lets it
 * swing past zero first.
 */
@JvmName("animateCardTiltDegRelease")
internal suspend fun animateCardTiltDeg(cardTiltDeg: Animatable<Float, *>) {
    cardTiltDeg.animateTo(
        targetValue = 0f,
        animationSpec = spring(
            dampingRatio = 0.60f,
            stiffness = 420f
        )
    )
}
