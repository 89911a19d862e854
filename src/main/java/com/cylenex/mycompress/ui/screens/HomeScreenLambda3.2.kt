/*
 * Three small home-screen composables that share one restart lambda in compiled form: the speed
 * test card, the stats header and the box that animates a section in.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/** Runs the style's entrance once per composition of the section and draws the content through it. */
@Composable
fun SectionMotionBox(style: SectionMotionStyle, content: @Composable () -> Unit) {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(style) { animateSectionMotion(progress, style) }
    // Full slide distance of the styles that move; the layer scales it per style.
    val distance = with(LocalDensity.current) { 24.dp.toPx() }
    Box(Modifier.graphicsLayer(SectionMotionLayer(progress, style, distance))) { content() }
}
