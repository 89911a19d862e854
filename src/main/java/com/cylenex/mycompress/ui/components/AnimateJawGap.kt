/*
 * Suspends while tweening the jaw gap to zero over 260 ms, cancelling any animation already
 * running on this Animatable.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun Animatable<Float, AnimationVector1D>.animateJawGap() {
    animateTo(0f, tween(durationMillis = 260, easing = HydraulicPressCurve))
}

/*
 * Eases the jaw gap to 0.58 over 280 ms with the EmphasizedDecelerate curve, and returns only when
 * the tween finishes.
 */
@JvmName("animateJawGapRelease")
internal suspend fun animateJawGap(jawGap: Animatable<Float, *>) {
    jawGap.animateTo(
        targetValue = 0.58f,
        animationSpec = tween(
            durationMillis = 280,
            easing = EmphasizedDecelerate
        )
    )
}
