/*
 * Slides the text offset from its current value back to 0 over 180 ms with EmphasizedDecelerate
 * easing.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween

internal suspend fun animateTextSlideY(textSlideY: Animatable<Float, *>) {
    textSlideY.animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 180,
            easing = EmphasizedDecelerate
        )
    )
}
