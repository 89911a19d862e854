/*
 * Drives the shimmer sweep from its current value to 1.55 over 320 ms with EmphasizedDecelerate
 * easing, the longest tween here.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween

internal suspend fun animateShimmerSweep(shimmerSweep: Animatable<Float, *>) {
    shimmerSweep.animateTo(
        targetValue = 1.55f,
        animationSpec = tween(
            durationMillis = 320,
            easing = EmphasizedDecelerate
        )
    )
}
