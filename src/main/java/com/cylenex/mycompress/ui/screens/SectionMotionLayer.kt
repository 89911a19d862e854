/*
 * Drives a section's entry motion by writing graphics-layer properties from an Animatable's
 * current value. invoke clamps that value to a reveal fraction from 0 to 1 and fades alpha from
 * 0.2 up to 1. It then applies a transform chosen by the SectionMotionStyle ordinal, with distance
 * scaling every translation distance.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin

class SectionMotionLayer(
    private val animatable: Animatable<Float, *>,
    private val style: SectionMotionStyle,
    private val distance: Float,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphics: GraphicsLayerScope) {
        val raw = animatable.value
        // Clamping makes a raw 1.2 act as 1 and a raw -0.1 act as 0, so scale and offset never
        // move past their start or end values.
        val reveal = raw.coerceIn(0f, 1f)
        val pre = 1f - reveal
        graphics.alpha = (0.8f * reveal + 0.2f).coerceIn(0f, 1f)
        // Ordinals 2 and 3 slide horizontally from opposite sides, and ordinals 1 and 4 scale from
        // the top-center origin. Any ordinal above 7 throws NoWhenBranchMatchedException.
        when (style.ordinal) {
            0 -> {
                // At a reveal of 0.5, alpha is 0.6, scale is 0.98 and translationY is -0.2·distance.
                // These settle at scale 1 and no offset when the reveal reaches 1.
                val scale = reveal * 0.04f + 0.96f
                graphics.scaleX = scale
                graphics.scaleY = scale
                graphics.translationY = -distance * 0.4f * pre
            }
            1 -> {
                val scale = reveal * 0.05f + 0.95f
                graphics.scaleX = scale
                graphics.scaleY = scale
                graphics.transformOrigin = TransformOrigin(0.5f, 0f)
            }
            2 -> graphics.translationX = -distance * pre
            3 -> graphics.translationX = distance * pre
            4 -> {
                val scaleY = reveal * 0.1f + 0.9f
                graphics.scaleY = scaleY
                graphics.translationY = -distance * 0.3f * pre
                graphics.transformOrigin = TransformOrigin(0.5f, 0f)
            }
            5 -> graphics.translationY = distance * pre
            6 -> {
                graphics.scaleX = reveal * 0.06f + 0.94f
                graphics.translationY = distance * 0.4f * pre
            }
            7 -> {
                val scale = reveal * 0.04f + 0.96f
                graphics.scaleX = scale
                graphics.scaleY = scale
                graphics.translationY = -distance * 0.45f * pre
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
