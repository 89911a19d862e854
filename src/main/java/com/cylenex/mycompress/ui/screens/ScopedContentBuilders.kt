/*
 * Builds composable content lambdas for the home screen. Each function captures state and
 * callbacks, then returns a receiver-scoped composable that a lazy list item, animated visibility
 * block or flow row can invoke. The hue controls keep a hex field and two sliders in sync through
 * shared mutable states. They send live previews while a slider is dragged, and commit a color
 * when a drag ends or a parsable hex is typed. The option chips toggle settings by passing the
 * negated current value to callbacks.
 */
package com.cylenex.mycompress.ui.screens

import android.graphics.Color as AndroidColor
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import kotlin.math.roundToInt

/**
 * Returns a LazyItemScope lambda so a caller can pass it straight as item content; the receiver
 * scope is unused, and the card gets the callbacks in parameter order.
 */
internal fun batchStatusItemContent(
    state: MyCompressUiState,
    onOpenCompressSetup: () -> Unit,
    onOpenCompressedFolder: () -> Unit,
    onPauseBatch: () -> Unit,
    onResumeBatch: () -> Unit,
    onClearBatch: () -> Unit
): @Composable LazyItemScope.() -> Unit = {
    CompactBatchStatusCard(
        state,
        onOpenCompressSetup,
        onOpenCompressedFolder,
        onPauseBatch,
        onResumeBatch,
        onClearBatch
    )
}

/**
 * The shown code only writes hue through a parsed hex value and never from the sliders. All four
 * states are shared, so a slider drag rewrites hexText and a parsable hex rewrites all three
 * floats.
 */
internal fun hueColorControls(
    hexText: MutableState<String>,
    hue: MutableFloatState,
    hueSaturation: MutableFloatState,
    hueBrightness: MutableFloatState,
    onHueColorChange: (Color) -> Unit,
    onHueColorPreview: (Color) -> Unit,
    hexLabel: @Composable () -> Unit
): @Composable AnimatedVisibilityScope.() -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Every keystroke is stored even when unparsable, so partial input such as "#12" stays
        // visible while the picker keeps its previous color.
        OutlinedTextField(
            value = hexText.value,
            onValueChange = { v ->
                hexText.value = v
                // Only a parsable color updates the picker
                val parsed = runCatching { AndroidColor.parseColor(v) }.getOrNull()
                if (parsed != null) {
                    // colorToHSV fills hue in degrees 0..360 and saturation and value in 0..1; for
                    // example "#FF0000" gives 0, 1, 1.
                    val hsv = FloatArray(3)
                    AndroidColor.colorToHSV(parsed, hsv)
                    // These values are stored without clamping to the slider ranges below.
                    hue.floatValue = hsv[0]
                    hueSaturation.floatValue = hsv[1]
                    hueBrightness.floatValue = hsv[2]
                    // A typed hex commits directly through onHueColorChange, with no preview call
                    // first, and the color keeps whatever alpha parseColor returned.
                    onHueColorChange(Color(parsed))
                }
            },
            modifier = Modifier.weight(1.0f, true),
            textStyle = TextStyle(
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Monospace
            ),
            label = hexLabel,
            singleLine = true
        )
        // Weights 1 and 1.25 split the width left after the 8 dp gap, so the slider column gets
        // about 56% of it.
        Column(
            modifier = Modifier.weight(1.25f, true),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Shows both fractions as whole percents; for example, saturation 0.456 rounds to 46%.
            Text(
                text = "Sat ${(hueSaturation.floatValue * 100f).roundToInt()}% · Bri ${(hueBrightness.floatValue * 100f).roundToInt()}%",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Each drag step rebuilds the color from the current hue and brightness. It masks off
            // alpha so the hex always has six digits; for example, 0xFFFF0000 formats as
            // "#FF0000". During the drag it only previews. The commit fires once in
            // onValueChangeFinished, which reads the states again.
            Slider(
                value = hueSaturation.floatValue,
                onValueChange = { v ->
                    hueSaturation.floatValue = v
                    val color = Color.hsv(hue.floatValue, v, hueBrightness.floatValue)
                    hexText.value = "#%06X".format(color.toArgb() and 0xFFFFFF)
                    onHueColorPreview(color)
                },
                modifier = Modifier.height(26.dp),
                valueRange = 0.15f..1.0f,
                onValueChangeFinished = {
                    onHueColorChange(
                        Color.hsv(hue.floatValue, hueSaturation.floatValue, hueBrightness.floatValue)
                    )
                }
            )
            // Mirrors the saturation slider with brightness limited to 0.25..0.95, so dragging
            // never yields pure black.
            Slider(
                value = hueBrightness.floatValue,
                onValueChange = { v ->
                    hueBrightness.floatValue = v
                    val color = Color.hsv(hue.floatValue, hueSaturation.floatValue, v)
                    hexText.value = "#%06X".format(color.toArgb() and 0xFFFFFF)
                    onHueColorPreview(color)
                },
                modifier = Modifier.height(26.dp),
                valueRange = 0.25f..0.95f,
                onValueChangeFinished = {
                    onHueColorChange(
                        Color.hsv(hue.floatValue, hueSaturation.floatValue, hueBrightness.floatValue)
                    )
                }
            )
        }
    }
}

/**
 * Each of the first three chips sends the inverse of its value in settings rather than changing
 * local state, so a chip flips only once the caller updates settings. The target-size chip instead
 * toggles showTargetSize locally, and its label turns semibold whenever targetPhotoSizeKb is
 * non-null.
 */
@OptIn(ExperimentalLayoutApi::class)
internal fun compressOptionChips(
    settings: CompressSettings,
    onTurboModeChange: (Boolean) -> Unit,
    onConvertPngToWebpChange: (Boolean) -> Unit,
    onKeepExifChange: (Boolean) -> Unit,
    showTargetSize: MutableState<Boolean>,
    targetSizeLabel: String,
    turboModeLabel: @Composable () -> Unit,
    convertPngToWebpLabel: @Composable () -> Unit,
    keepExifLabel: @Composable () -> Unit
): @Composable FlowRowScope.() -> Unit = {
    FilterChip(
        selected = settings.turboModeEnabled,
        onClick = { onTurboModeChange(!settings.turboModeEnabled) },
        label = turboModeLabel
    )
    FilterChip(
        selected = settings.convertPngToWebp,
        onClick = { onConvertPngToWebpChange(!settings.convertPngToWebp) },
        label = convertPngToWebpLabel
    )
    FilterChip(
        selected = settings.keepExif,
        onClick = { onKeepExifChange(!settings.keepExif) },
        label = keepExifLabel
    )
    val hasTargetSize = settings.targetPhotoSizeKb != null
    FilterChip(
        // A set target size keeps the chip selected even when the editor is hidden
        selected = hasTargetSize || showTargetSize.value,
        onClick = { showTargetSize.value = !showTargetSize.value },
        label = {
            Text(
                text = targetSizeLabel,
                fontWeight = if (hasTargetSize) FontWeight.SemiBold else null
            )
        }
    )
}
