/*
 * Draws a soft, pulsing halo behind the logo. Pulse sets the circle's size and glow sets its
 * opacity. Both Animatables are read on each draw, so the halo follows their animations as they
 * run.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill

class SplashHaloDrawing(
    pulse: Animatable<Float, AnimationVector1D>,
    glow: Animatable<Float, AnimationVector1D>,
    primaryColor: Color,
    secondaryColor: Color
) : Function1<DrawScope, Unit> {
    val pulse: Animatable<Float, AnimationVector1D> =
        pulse;
    val glow: Animatable<Float, AnimationVector1D> =
        glow;
    val primaryColor: Color = primaryColor;
    val secondaryColor: Color = secondaryColor;
    override fun invoke(scope: DrawScope) {
        // The centre sits at 45% of the height, a little above the middle.
        val center = Offset(scope.size.width * 0.5f, scope.size.height * 0.45f)
        // The radius spans 0.42 to 0.53 of the smaller side as pulse runs from 0 to 1. A 400 px
        // wide area at pulse 1 gives a 212 px radius.
        val radius = scope.size.minDimension * (pulse.value * 0.11f + 0.42f)
        // A glow of 1 gives alpha 0.2. The 0.26 cap is reached only when glow goes above 1.3, and
        // negative glow clamps to 0.
        val glowAlpha = (glow.value * 0.2f).coerceIn(0f, 0.26f)
        // Soft radial halo behind the logo
        if (glowAlpha > 0.005f && radius > 1f) {
            // The gradient runs from primary, to a weaker secondary, to transparent at the rim, so
            // the edge of the circle blends away.
            val colors = listOf(
                primaryColor.copy(alpha = glowAlpha),
                secondaryColor.copy(alpha = glowAlpha * 0.45f),
                Color.Transparent
            )
            scope.drawCircle(
                brush = Brush.radialGradient(colors, center, radius, TileMode.Clamp),
                radius = radius,
                center = center,
                alpha = 1f,
                style = Fill
            )
        }
    }
}
