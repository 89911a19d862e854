/*
 * Fades the text alpha to fully opaque, 1, over 160 ms with the default easing, and suspends until
 * it is done.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween

internal suspend fun animateTextAlpha(textAlpha: Animatable<Float, *>) {
    textAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(durationMillis = 160)
    )
}
