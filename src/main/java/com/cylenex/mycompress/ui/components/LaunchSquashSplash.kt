/*
 * The launch splash drawn over the app on a fresh start. The logo card drops in between two press
 * jaws, is squashed flat while a burst of freed bytes flies out, springs back as the name and the
 * on-device badge settle, and then the whole overlay fades out and calls onFinished. A tap
 * anywhere finishes at once; onFinished runs only once either way.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import java.util.concurrent.atomic.AtomicBoolean

/** Slow build-up, then the full stroke of the press: the curve the squash tweens run on. */
val HydraulicPressCurve: Easing = CubicBezierEasing(0.7f, 0f, 0.2f, 1f)

/** Material's emphasized decelerate curve: a quick start that settles gently. */
val EmphasizedDecelerate: Easing = CubicBezierEasing(0.05f, 0.7f, 0.1f, 1f)

/** Directions of the burst's particles, in radians: ten, every 36 degrees from 12 degrees. */
val FreedByteAnglesRad: FloatArray = FloatArray(10) { Math.toRadians(it * 36.0 + 12.0).toFloat() }

@Composable
fun LaunchSquashSplash(onFinished: () -> Unit) {
    val cardAlpha = remember { Animatable(0f) }
    val cardLiftY = remember { Animatable(18f) }
    val scaleX = remember { Animatable(0.9f) }
    val scaleY = remember { Animatable(0.9f) }
    // 1 holds the jaws wide open; the entrance closes them onto the card.
    val jawGap = remember { Animatable(1f) }
    val textAlpha = remember { Animatable(0f) }
    val textSlideY = remember { Animatable(12f) }
    val creditAlpha = remember { Animatable(0f) }
    val creditSlideY = remember { Animatable(10f) }
    val cardTiltDeg = remember { Animatable(0f) }
    val squeezeFootprint = remember { Animatable(0f) }
    val pulseProgress = remember { Animatable(0f) }
    val shimmerSweep = remember { Animatable(0f) }
    val overlayAlpha = remember { Animatable(1f) }
    val overlayScale = remember { Animatable(1f) }
    val currentOnFinished by rememberUpdatedState(onFinished)
    // The tap and the end of the animation may both come; only the first one finishes.
    val finished = remember { AtomicBoolean(false) }
    val finishOnce: () -> Unit = { if (finished.compareAndSet(false, true)) currentOnFinished() }
    LaunchedEffect(Unit) {
        runSplashAnimations(
            finishOnce, cardAlpha, cardLiftY, scaleX, scaleY, jawGap, textAlpha, textSlideY, creditAlpha, creditSlideY,
            cardTiltDeg, squeezeFootprint, pulseProgress, shimmerSweep, overlayAlpha, overlayScale,
        )
    }
    val colors = MaterialTheme.colorScheme
    val density = LocalDensity.current
    val dashEffect = remember(density) { with(density) { PathEffect.dashPathEffect(floatArrayOf(7.dp.toPx(), 5.dp.toPx())) } }
    Box(
        Modifier
            .fillMaxSize()
            .graphicsLayer(SplashFadeMotionLayer(overlayAlpha, overlayScale, 0))
            .background(colors.surface)
            .pointerInput(Unit) { tapToFinish(finishOnce) },
    ) {
        Canvas(Modifier.fillMaxSize(), onDraw = SplashHaloDrawing(pulseProgress, shimmerSweep, colors.primary, colors.secondary))
        Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            // The jaws sit just outside the 96 dp card at any horizontal scale: 5 + 49 * scaleX dp
            // from the centre, plus up to 24 dp more while the jaw gap is open.
            Box(Modifier.size(240.dp), contentAlignment = Alignment.Center) {
                Canvas(
                    Modifier.fillMaxSize(),
                    onDraw = SplashMarkDrawing(
                        pulseProgress, squeezeFootprint, colors.primary, dashEffect, colors.secondary, scaleX, jawGap, cardAlpha,
                    ),
                )
                Surface(
                    Modifier
                        .size(96.dp)
                        .graphicsLayer(LogoLayerAndHsvPickerCallback(cardAlpha, scaleX, scaleY, cardLiftY, cardTiltDeg, 0)),
                    shape = RoundedCornerShape(28.dp),
                    color = colors.surface,
                    tonalElevation = 3.dp,
                    shadowElevation = 8.dp,
                    content = splashBackdrop(colors.primary, colors.tertiary, colors.onPrimaryContainer),
                )
            }
            Text(
                "My Compressor",
                Modifier.graphicsLayer(SplashFadeMotionLayer(textAlpha, textSlideY, 1)),
                color = colors.onSurface,
                style = MaterialTheme.typography.headlineSmall,
            )
            Spacer(Modifier.height(12.dp))
            Surface(
                Modifier.graphicsLayer(SplashFadeMotionLayer(creditAlpha, creditSlideY, 2)),
                shape = CircleShape,
                color = colors.secondaryContainer,
                content = SharedComposableContent.onDeviceBadgeText,
            )
        }
    }
}
