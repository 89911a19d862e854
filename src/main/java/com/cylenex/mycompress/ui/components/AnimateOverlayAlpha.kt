/*
 * Fades the overlay to transparent, alpha 0, over 180 ms using FastOutLinearInEasing, which starts
 * slowly and speeds up toward the end.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween

internal suspend fun animateOverlayAlpha(overlayAlpha: Animatable<Float, *>) {
    overlayAlpha.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 180,
            easing = FastOutLinearInEasing
        )
    )
}
