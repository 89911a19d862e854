/*
 * Plays the splash animation as four phases in strict order, then calls finishOnce. Each phase
 * runs in its own coroutineScope, so the next phase starts only after every coroutine launched by
 * the previous one completes. The Animatables are shared across phases, so a later phase starts
 * from the values an earlier one left behind.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.coroutineScope

suspend fun runSplashAnimations(
    finishOnce: () -> Unit,
    cardAlpha: Animatable<Float, AnimationVector1D>,
    cardLiftY: Animatable<Float, AnimationVector1D>,
    scaleX: Animatable<Float, AnimationVector1D>,
    scaleY: Animatable<Float, AnimationVector1D>,
    jawGap: Animatable<Float, AnimationVector1D>,
    textAlpha: Animatable<Float, AnimationVector1D>,
    textSlideY: Animatable<Float, AnimationVector1D>,
    creditAlpha: Animatable<Float, AnimationVector1D>,
    creditSlideY: Animatable<Float, AnimationVector1D>,
    cardTiltDeg: Animatable<Float, AnimationVector1D>,
    squeezeFootprint: Animatable<Float, AnimationVector1D>,
    pulseProgress: Animatable<Float, AnimationVector1D>,
    shimmerSweep: Animatable<Float, AnimationVector1D>,
    overlayAlpha: Animatable<Float, AnimationVector1D>,
    overlayScale: Animatable<Float, AnimationVector1D>,
) {
    coroutineScope {
        launchCardAnimations(
            cardAlpha,
            cardLiftY,
            scaleX,
            scaleY,
            jawGap,
            textAlpha,
            textSlideY,
            creditAlpha,
            creditSlideY,
        )
    }
    coroutineScope { launchSquashAnimations(jawGap, scaleX, scaleY, cardTiltDeg, squeezeFootprint, pulseProgress) }
    coroutineScope {
        runSquashAnimations(scaleX, scaleY, cardTiltDeg, jawGap, squeezeFootprint, shimmerSweep, textAlpha, textSlideY)
    }
    // The returned Job is ignored because coroutineScope already waits for both overlay
    // coroutines.
    coroutineScope { overlayBlock(overlayAlpha, overlayScale) }
    // Runs only after all phases finish normally; if the caller is cancelled first, this line is
    // skipped.
    finishOnce()
}
