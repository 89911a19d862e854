/*
 * Starts nine coroutines in the receiver scope, one per Animatable, so every card property
 * animates at the same time rather than in sequence, and returns without suspending. Only the
 * coroutine driving creditSlideY is returned, so joining or cancelling that Job affects that
 * property alone; the other eight stop only when the scope itself is cancelled.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchCardAnimations(
    cardAlpha: Animatable<Float, AnimationVector1D>,
    cardLiftY: Animatable<Float, AnimationVector1D>,
    scaleX: Animatable<Float, AnimationVector1D>,
    scaleY: Animatable<Float, AnimationVector1D>,
    jawGap: Animatable<Float, AnimationVector1D>,
    textAlpha: Animatable<Float, AnimationVector1D>,
    textSlideY: Animatable<Float, AnimationVector1D>,
    creditAlpha: Animatable<Float, AnimationVector1D>,
    creditSlideY: Animatable<Float, AnimationVector1D>,
): Job {
    launch { cardAlphaFadeIn(cardAlpha) }
    launch { cardLiftYReset(cardLiftY) }
    launch { scaleXPulse(scaleX) }
    launch { scaleYPulse(scaleY) }
    launch { jawGapClose(jawGap) }
    launch { textAlphaFadeIn(textAlpha) }
    launch { textSlideYOffset(textSlideY) }
    launch { creditAlphaFadeIn(creditAlpha) }
    return launch { creditSlideYReset(creditSlideY) }
}
