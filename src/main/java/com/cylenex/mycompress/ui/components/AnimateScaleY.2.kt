/*
 * Suspends until scaleY springs to 0.94; a damping ratio of 0.52 makes it overshoot before it
 * settles.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring

internal suspend fun animateScaleY(scaleY: Animatable<Float, *>) {
    scaleY.animateTo(
        targetValue = 0.94f,
        animationSpec = spring(
            dampingRatio = 0.52f,
            stiffness = 460f
        )
    )
}
