/*
 * Springs horizontal scale to 0.94 rather than using a fixed-length tween, so the duration depends
 * on the distance and on any velocity carried over.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun Animatable<Float, AnimationVector1D>.animateScaleXSpring() {
    animateTo(
        targetValue = 0.94f,
        animationSpec = spring(
            dampingRatio = 0.52f,
            stiffness = 460f,
        ),
    )
}
