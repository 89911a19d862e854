/*
 * Drives a section's entrance progress from its current value up to 1. It first waits out the
 * style's delay, then runs a spring or a tween chosen by the style's ordinal. The caller owns the
 * Animatable, and this call suspends until the animation finishes or the coroutine is cancelled.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

internal suspend fun animateSectionMotion(
    progress: Animatable<Float, AnimationVector1D>,
    style: SectionMotionStyle
) {
    // Written as !(value < 1f) so a value at or past 1, or NaN, skips both the delay and the
    // animation; for example, 0.3f goes on and 1f returns at once.
    if (!(progress.value < 1f)) return

    if (style.delayMs > 0L) {
        delay(style.delayMs)
    }

    // Styles are told apart by ordinal: 0, 1 and 4 spring, 6 eases linearly out, the rest ease fast out.
    when (style.ordinal) {
        0, 1, 4 -> {
            progress.animateTo(1f, spring(dampingRatio = 1f, stiffness = 400f))
        }
        6 -> {
            progress.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = 270,
                    delayMillis = 0,
                    easing = LinearOutSlowInEasing
                )
            )
        }
        else -> {
            progress.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = 260,
                    delayMillis = 0,
                    easing = FastOutSlowInEasing
                )
            )
        }
    }
}
