/*
 * Returns a composable that fills its space with a faint diagonal gradient of the given colors and
 * centers the logo at 56 dp, tinted with the primary color.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.icons.MyCompressIcons

fun splashBackdrop(
    primaryColor: Color,
    tertiaryColor: Color,
    onPrimaryContainerColor: Color,
): @Composable () -> Unit {
    return {
        // Low alphas keep the backdrop subtle, and the transparent stop lets the surface beneath
        // show between the primary and tertiary tints.
        val colors = listOf(
            primaryColor.copy(alpha = 0.18f),
            Color.Transparent,
            tertiaryColor.copy(alpha = 0.1f),
            onPrimaryContainerColor.copy(alpha = 0.05f),
        )
        // Offset.Infinite as the end makes the gradient run from the top-left corner to the
        // bottom-right corner of whatever size the Box is drawn at.
        val bgBrush =
            Brush.linearGradient(colors, start = Offset.Zero, end = Offset.Infinite)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(bgBrush),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = MyCompressIcons.SqueezedFileLogo,
                contentDescription = "My Compressor",
                modifier = Modifier.size(56.dp),
                tint = primaryColor,
            )
        }
    }
}
