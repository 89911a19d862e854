/*
 * Launches the overlay alpha and scale animations concurrently in the receiver scope.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun CoroutineScope.overlayBlock(
    overlayAlpha: Animatable<Float, AnimationVector1D>,
    overlayScale: Animatable<Float, AnimationVector1D>,
): Job {
    launch { animateOverlayAlpha(overlayAlpha) }
    // Only the scale job is returned, but the alpha job is still a child of the scope, so an
    // enclosing coroutineScope waits for both.
    return launch { overlayScaleBlock(overlayScale) }
}
