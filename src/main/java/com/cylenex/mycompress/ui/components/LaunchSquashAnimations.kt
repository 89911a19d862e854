/*
 * Starts six concurrent coroutines, one per Animatable, in the receiver scope and returns
 * immediately. The returned Job drives pulseProgress, the longest tween here at 300 ms, while the
 * others (240 to 280 ms) run alongside it; cancelling that Job leaves the rest running.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchSquashAnimations(
    jawGap: Animatable<Float, AnimationVector1D>,
    scaleX: Animatable<Float, AnimationVector1D>,
    scaleY: Animatable<Float, AnimationVector1D>,
    cardTiltDeg: Animatable<Float, AnimationVector1D>,
    squeezeFootprint: Animatable<Float, AnimationVector1D>,
    pulseProgress: Animatable<Float, AnimationVector1D>,
): Job {
    launch { jawGap.animateJawGap() }
    launch { scaleX.animateScaleX() }
    launch { scaleY.animateScaleY() }
    launch { cardTiltDeg.animateCardTiltDeg() }
    launch { squeezeFootprint.animateSqueezeFootprint() }
    return launch { pulseProgress.animatePulseProgress() }
}
