/*
 * Eases the jaw gap to 0.58 over 280 ms with the EmphasizedDecelerate curve, and returns only when
 * the tween finishes.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween

internal suspend fun animateJawGap(jawGap: Animatable<Float, *>) {
    jawGap.animateTo(
        targetValue = 0.58f,
        animationSpec = tween(
            durationMillis = 280,
            easing = EmphasizedDecelerate
        )
    )
}
