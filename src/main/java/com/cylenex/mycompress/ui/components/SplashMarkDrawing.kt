/*
 * Draws the splash's central mark on every frame from six animated values. It can draw a dashed
 * square frame and a burst made of an oval, a ripple and particles. It always draws a pair of
 * bars, each with a chevron and a fainter echo chevron, mirrored about the centre. All sizes are
 * dp converted to pixels through the draw scope. Every layer's alpha comes from the animations, so
 * parts fade in and out with no separate visibility flags. Draw order sets the stacking: frame
 * first, then the burst, then the bars on top.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class SplashMarkDrawing(
    burstProgress: Animatable<Float, AnimationVector1D>,
    frameGlow: Animatable<Float, AnimationVector1D>,
    primaryColor: Color,
    dashEffect: PathEffect,
    secondaryColor: Color,
    squashProgress: Animatable<Float, AnimationVector1D>,
    bounce: Animatable<Float, AnimationVector1D>,
    bracketFade: Animatable<Float, AnimationVector1D>
) : Function1<DrawScope, Unit> {
    val burstProgress: Animatable<Float, AnimationVector1D> =
        burstProgress;
    val frameGlow: Animatable<Float, AnimationVector1D> =
        frameGlow;
    val primaryColor: Color = primaryColor;
    val dashEffect: PathEffect =
        dashEffect;
    val secondaryColor: Color = secondaryColor;
    val squashProgress: Animatable<Float, AnimationVector1D> =
        squashProgress;
    val bounce: Animatable<Float, AnimationVector1D> =
        bounce;
    val bracketFade: Animatable<Float, AnimationVector1D> =
        bracketFade;
    override fun invoke(scope: DrawScope) {
        with(scope) {
            val center = Offset(size.width / 2f, size.height / 2f)
            val burst = burstProgress.value
            // A frameGlow of 1 gives 0.34 opacity. The 0.4 cap applies only above about 1.18.
            val frameAlpha = (frameGlow.value * 0.34f).coerceIn(0f, 0.4f)
            val primary = primaryColor
            // Dashed rounded frame around the logo
            if (frameAlpha > 0.01f) {
                // The frame is a fixed 108 dp square around the canvas centre and does not scale
                // with the canvas.
                val frameSize = 108.dp.toPx()
                val corner = 30.dp.toPx()
                val half = frameSize / 2f
                drawRoundRect(
                    color = primary.copy(alpha = frameAlpha),
                    topLeft = Offset(center.x - half, center.y - half),
                    size = Size(frameSize, frameSize),
                    cornerRadius = CornerRadius(corner, corner),
                    style = Stroke(width = 1.5.dp.toPx(), pathEffect = dashEffect),
                    alpha = 1f
                )
            }
            val secondary = secondaryColor
            // Burst: expanding oval, inner ripple and scattered particles
            if (burst > 0.01f) {
                // The oval grows from a 46 dp circle at burst 0 to 112 by 98 dp radii at burst 1.
                // Its opacity falls from 0.46 to 0 over the same range.
                val ringRadiusX = 66.dp.toPx() * burst + 46.dp.toPx()
                val ringRadiusY = 52.dp.toPx() * burst + 46.dp.toPx()
                drawOval(
                    color = primary.copy(alpha = ((1f - burst) * 0.46f).coerceIn(0f, 1f)),
                    topLeft = Offset(center.x - ringRadiusX, center.y - ringRadiusY),
                    size = Size(ringRadiusX * 2f, ringRadiusY * 2f),
                    alpha = 1f,
                    style = Stroke(width = 2.3.dp.toPx())
                )
                // The ripple waits until burst passes 0.14, then maps the remaining range onto 0
                // to 1. At burst 0.57 the progress is 0.43 / 0.86 = 0.5, which gives a radius of
                // 38 + 23 = 61 dp.
                val rippleProgress = ((burst - 0.14f) / 0.86f).coerceIn(0f, 1f)
                if (rippleProgress > 0.01f) {
                    val rippleRadius = 46.dp.toPx() * rippleProgress + 38.dp.toPx()
                    drawCircle(
                        color = secondary.copy(alpha = ((1f - rippleProgress) * 0.32f).coerceIn(0f, 1f)),
                        radius = rippleRadius,
                        center = center,
                        style = Stroke(width = 1.6.dp.toPx())
                    )
                }
                // sin(burst·π) is 0 at both ends and peaks at burst 0.5, giving alpha 0.82. The
                // particles therefore fade in and out within a single burst.
                val particleAlpha = (sin(burst * PI).toFloat() * 0.82f).coerceIn(0f, 1f)
                // Particles travel outward from 44 dp to 100 dp as burst goes from 0 to 1.
                val particleDistance = 56.dp.toPx() * burst + 44.dp.toPx()
                // The radius shrinks from 3.1 dp to about 1.8 dp at burst 1. The floor of 1.1 is
                // in pixels and keeps dots visible on low-density screens.
                val particleRadius = ((1f - 0.42f * burst) * 3.1.dp.toPx()).coerceAtLeast(1.1f)
                // Even particles sit farther out and use the primary color
                FreedByteAnglesRad.forEachIndexed { index, angle ->
                    val even = index % 2 == 0
                    val distance = if (even) particleDistance else 0.88f * particleDistance
                    val x = cos(angle.toDouble()).toFloat() * distance + center.x
                    // Scaling y by 0.86 puts the particles on a flattened ellipse rather than a
                    // circle.
                    val y = sin(angle.toDouble()).toFloat() * distance * 0.86f + center.y
                    drawCircle(
                        color = (if (even) primary else secondary).copy(alpha = particleAlpha),
                        radius = if (even) particleRadius else particleRadius * 0.82f,
                        center = Offset(x, y)
                    )
                }
            }
            // Squash and bounce both push the bars outward from a 5 dp base. At squash 1 and
            // bounce 0 each bar sits 54 dp from the centre.
            val squeeze = squashProgress.value * 49.dp.toPx()
            val spread = bounce.value * 24.dp.toPx() + squeeze
            val barOffset = 5.dp.toPx() + spread
            val barHalfHeight = 21.dp.toPx()
            val barWidth = 3.6.dp.toPx()
            val chevronHalfHeight = 12.5.dp.toPx()
            val chevronDepth = 8.5.dp.toPx()
            val chevronWidth = 3.0.dp.toPx()
            val fade = bracketFade.value
            // Bounce dims the bars by up to 46% before fade multiplies in. Bounce 1 with fade 1
            // gives 0.54, and fade 0 hides every bar and chevron.
            val barAlpha = ((1f - bounce.value * 0.46f) * fade).coerceIn(0f, 1f)

            // Left bar with its chevron and a fainter echo chevron
            val leftBarX = center.x - barOffset
            drawLine(
                color = primary.copy(alpha = barAlpha),
                start = Offset(leftBarX, center.y - barHalfHeight),
                end = Offset(leftBarX, center.y + barHalfHeight),
                strokeWidth = barWidth,
                cap = StrokeCap.Round
            )
            // The two chevron strokes meet at a tip 5.5 dp outside the bar. Their open ends lie
            // another 8.5 dp farther out, so the chevron points back toward the centre.
            val leftChevronX = leftBarX - 5.5.dp.toPx()
            // Chevron and echo alphas derive from barAlpha, so the same bounce and fade also dim
            // them.
            val chevronAlpha = barAlpha * 0.92f
            val leftChevronOuterX = leftChevronX - chevronDepth
            drawLine(
                color = primary.copy(alpha = chevronAlpha),
                start = Offset(leftChevronOuterX, center.y - chevronHalfHeight),
                end = Offset(leftChevronX, center.y),
                strokeWidth = chevronWidth,
                cap = StrokeCap.Round
            )
            drawLine(
                color = primary.copy(alpha = chevronAlpha),
                start = Offset(leftChevronOuterX, center.y + chevronHalfHeight),
                end = Offset(leftChevronX, center.y),
                strokeWidth = chevronWidth,
                cap = StrokeCap.Round
            )
            // The echo sits 8.5 dp beyond the chevron tip. It uses the secondary colour and is
            // scaled to 74% depth, 72% height, 76% stroke and 48% of the bar alpha.
            val leftEchoX = leftChevronX - 8.5.dp.toPx()
            val echoAlpha = barAlpha * 0.48f
            val echoDepth = chevronDepth * 0.74f
            val leftEchoOuterX = leftEchoX - echoDepth
            val echoHalfHeight = chevronHalfHeight * 0.72f
            val echoWidth = chevronWidth * 0.76f
            drawLine(
                color = secondary.copy(alpha = echoAlpha),
                start = Offset(leftEchoOuterX, center.y - echoHalfHeight),
                end = Offset(leftEchoX, center.y),
                strokeWidth = echoWidth,
                cap = StrokeCap.Round
            )
            drawLine(
                color = secondary.copy(alpha = echoAlpha),
                start = Offset(leftEchoOuterX, center.y + echoHalfHeight),
                end = Offset(leftEchoX, center.y),
                strokeWidth = echoWidth,
                cap = StrokeCap.Round
            )

            // Right side mirrors the left
            val rightBarX = center.x + barOffset
            drawLine(
                color = primary.copy(alpha = barAlpha),
                start = Offset(rightBarX, center.y - barHalfHeight),
                end = Offset(rightBarX, center.y + barHalfHeight),
                strokeWidth = barWidth,
                cap = StrokeCap.Round
            )
            val rightChevronX = rightBarX + 5.5.dp.toPx()
            val rightChevronOuterX = rightChevronX + chevronDepth
            drawLine(
                color = primary.copy(alpha = chevronAlpha),
                start = Offset(rightChevronOuterX, center.y - chevronHalfHeight),
                end = Offset(rightChevronX, center.y),
                strokeWidth = chevronWidth,
                cap = StrokeCap.Round
            )
            drawLine(
                color = primary.copy(alpha = chevronAlpha),
                start = Offset(rightChevronOuterX, center.y + chevronHalfHeight),
                end = Offset(rightChevronX, center.y),
                strokeWidth = chevronWidth,
                cap = StrokeCap.Round
            )
            val rightEchoX = rightChevronX + 8.5.dp.toPx()
            val rightEchoOuterX = rightEchoX + echoDepth
            drawLine(
                color = secondary.copy(alpha = echoAlpha),
                start = Offset(rightEchoOuterX, center.y - echoHalfHeight),
                end = Offset(rightEchoX, center.y),
                strokeWidth = echoWidth,
                cap = StrokeCap.Round
            )
            drawLine(
                color = secondary.copy(alpha = echoAlpha),
                start = Offset(rightEchoOuterX, center.y + echoHalfHeight),
                end = Offset(rightEchoX, center.y),
                strokeWidth = echoWidth,
                cap = StrokeCap.Round
            )
        }
    }
}
