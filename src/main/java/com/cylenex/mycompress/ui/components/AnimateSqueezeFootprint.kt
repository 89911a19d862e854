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

/*
 * Shrinks the squeeze footprint to 0 over 260 ms with EmphasizedDecelerate easing; the call
 * suspends until the value arrives.
 */
@JvmName("animateSqueezeFootprintRelease")
internal suspend fun animateSqueezeFootprint(squeezeFootprint: Animatable<Float, *>) {
    squeezeFootprint.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 260,
            easing = EmphasizedDecelerate
        )
    )
}
