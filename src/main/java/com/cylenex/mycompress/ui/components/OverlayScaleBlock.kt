/*
 * Grows the overlay scale to 1.035 over 180 ms with an accelerating curve, suspending the caller
 * until that animation ends or is cancelled.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween

suspend fun overlayScaleBlock(overlayScale: Animatable<Float, AnimationVector1D>) {
    overlayScale.animateTo(
        targetValue = 1.035f,
        animationSpec = tween(180, easing = FastOutLinearInEasing),
    )
}
