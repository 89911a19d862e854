/*
 * Springs the card tilt back to 0 degrees and suspends until it settles; a damping of 0.60 lets it
 * swing past zero first.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring

internal suspend fun animateCardTiltDeg(cardTiltDeg: Animatable<Float, *>) {
    cardTiltDeg.animateTo(
        targetValue = 0f,
        animationSpec = spring(
            dampingRatio = 0.60f,
            stiffness = 420f
        )
    )
}
