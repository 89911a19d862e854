/*
 * Shrinks the squeeze footprint to 0 over 260 ms with EmphasizedDecelerate easing; the call
 * suspends until the value arrives.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween

internal suspend fun animateSqueezeFootprint(squeezeFootprint: Animatable<Float, *>) {
    squeezeFootprint.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 260,
            easing = EmphasizedDecelerate
        )
    )
}
