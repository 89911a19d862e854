/*
 * Pushes two animated floats into a graphics layer on every frame. Alpha always sets opacity.
 * Motion sets a uniform scale for variant 0; for any other variant it sets a vertical offset in
 * dp.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope

class SplashFadeMotionLayer(
    private val alpha: Animatable<Float, AnimationVector1D>,
    private val motion: Animatable<Float, AnimationVector1D>,
    private val variant: Int
) : Function1<GraphicsLayerScope, Unit> {
    override fun invoke(scope: GraphicsLayerScope) {
        when (variant) {
            0 -> {
                // Fade and uniform scale
                scope.alpha = alpha.value
                // Both axes read the same value, so at a motion of 0.9 the layer shrinks to 90%
                // with its aspect ratio kept.
                scope.scaleX = motion.value
                scope.scaleY = motion.value
            }

            1 -> {
                // Fade and vertical offset in dp
                scope.alpha = alpha.value
                // Density turns the dp value into pixels, so a motion of 12 at density 2.5 moves
                // the layer 30 px.
                scope.translationY = scope.density * motion.value
            }

            else -> {
                scope.alpha = alpha.value
                scope.translationY = scope.density * motion.value
            }
        }
    }
}
