/*
 * Tweens vertical scale to 1.20 over 280 ms, the same timing and curve as animateScaleX, so both
 * axes finish together.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

internal suspend fun Animatable<Float, AnimationVector1D>.animateScaleY() {
    animateTo(1.20f, tween(durationMillis = 280, easing = HydraulicPressCurve))
}

/*
 * Suspends until scaleY springs to 0.94; a damping ratio of 0.52 makes it overshoot before it
 * settles.
 */
@JvmName("animateScaleYRelease")
internal suspend fun animateScaleY(scaleY: Animatable<Float, *>) {
    scaleY.animateTo(
        targetValue = 0.94f,
        animationSpec = spring(
            dampingRatio = 0.52f,
            stiffness = 460f
        )
    )
}
