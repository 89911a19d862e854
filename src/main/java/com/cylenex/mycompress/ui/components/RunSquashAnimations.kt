/*
 * Launches eight independent coroutines, one per squash value, so all of them animate at once
 * instead of one after another. Because launch does not wait, the function returns at once.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Starts every squash animation in parallel within this scope and returns the last job.
internal fun CoroutineScope.runSquashAnimations(
    scaleX: Animatable<Float, AnimationVector1D>,
    scaleY: Animatable<Float, *>,
    cardTiltDeg: Animatable<Float, *>,
    jawGap: Animatable<Float, *>,
    squeezeFootprint: Animatable<Float, *>,
    shimmerSweep: Animatable<Float, *>,
    textAlpha: Animatable<Float, *>,
    textSlideY: Animatable<Float, *>,
): Job {
    launch { scaleX.animateScaleXSpring() }
    launch { animateScaleY(scaleY) }
    launch { animateCardTiltDeg(cardTiltDeg) }
    launch { animateJawGap(jawGap) }
    launch { animateSqueezeFootprint(squeezeFootprint) }
    launch { animateShimmerSweep(shimmerSweep) }
    launch { animateTextAlpha(textAlpha) }
    // Joining or cancelling this job affects only the text slide, while the other seven coroutines
    // keep running in the scope.
    return launch { animateTextSlideY(textSlideY) }
}
