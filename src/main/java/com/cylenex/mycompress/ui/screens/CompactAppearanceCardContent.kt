/*
 * Shows a compact appearance card with theme-mode buttons, a colour swatch, a hue slider and a
 * fold-out fine-tune panel. The hue, saturation, brightness and hex text are state holders owned
 * by the caller, and this card shares them with CustomThemePanel. A change made in either place
 * therefore shows up in the other. Moving the hue slider previews the colour on every change and
 * commits it only when the drag ends.
 * CompactAppearanceCard owns those holders, seeds them from the active accent and opens the panel
 * from its header.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Slider

import com.cylenex.mycompress.ui.contract.AppThemeMode
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.icons.MyCompressIcons
import com.cylenex.mycompress.ui.theme.CustomThemeGenerator
import com.cylenex.mycompress.ui.theme.formatHexRgb

/** The hue strip's colours, from red through the spectrum back to red. */
private val HUE_RAINBOW_STOPS = listOf(Color.Red, Color.Yellow, Color.Green, Color.Cyan, Color.Blue, Color.Magenta, Color.Red)

@Composable
fun CompactAppearanceCard(
    settings: CompressSettings,
    onSelectThemeMode: (AppThemeMode) -> Unit,
    onPreviewCustomPrimaryColor: (Int) -> Unit,
    onCommitCustomPrimaryColor: (Int) -> Unit,
) {
    val accent = CustomThemeGenerator.argbToHsv(settings.effectiveAccentArgb)
    val hue = remember { mutableFloatStateOf(accent.hue) }
    val sat = remember { mutableFloatStateOf(accent.saturation) }
    val bri = remember { mutableFloatStateOf(accent.value) }
    val hexInput = remember { mutableStateOf(settings.effectiveAccentArgb.formatHexRgb()) }
    val expandFineTune = remember { mutableStateOf(false) }
    LaunchedEffect(settings.effectiveAccentArgb) {
        syncCompactAppearance(settings.effectiveAccentArgb, hue, sat, bri, hexInput)
    }
    CompactSettingsCard(
        title = "Appearance",
        subtitle = "${settings.themeMode.label} theme \u00b7 ${settings.effectiveAccentArgb.formatHexRgb()}",
        icon = MyCompressIcons.Settings,
        headerAction = {
            TextButton(onClick = { expandFineTune.value = !expandFineTune.value }) {
                Text(if (expandFineTune.value) "Done" else "Fine-tune")
            }
        },
    ) {
        CompactAppearanceCardContent(
            AppThemeMode.entries, settings, onSelectThemeMode,
            Color(CustomThemeGenerator.hsvToArgb(hue.floatValue, sat.floatValue, bri.floatValue)),
            onPreviewCustomPrimaryColor, onCommitCustomPrimaryColor, hue, sat, bri, hexInput, expandFineTune,
        )
    }
}

/** Hex field and saturation and brightness sliders over the same holders; colours leave as ARGB. */
@Composable
private fun AnimatedVisibilityScope.CustomThemePanel(
    onApply: (Int) -> Unit,
    hexInput: MutableState<String>,
    hue: MutableFloatState,
    sat: MutableFloatState,
    bri: MutableFloatState,
    onPreviewCustomPrimaryColor: (Int) -> Unit,
) {
    hueColorControls(
        hexInput, hue, sat, bri,
        { color -> onApply(color.toArgb()) },
        { color -> onPreviewCustomPrimaryColor(color.toArgb()) },
        SharedSlotContent.hexLabel,
    )(this)
}

@Composable
internal fun ColumnScope.CompactAppearanceCardContent(
    modes: List<AppThemeMode>,
    settings: CompressSettings,
    onSelectThemeMode: (AppThemeMode) -> Unit,
    liveColor: Color,
    onPreviewCustomPrimaryColor: (Int) -> Unit,
    onCommitCustomPrimaryColor: (Int) -> Unit,
    hue: MutableFloatState,
    sat: MutableFloatState,
    bri: MutableFloatState,
    hexInput: MutableState<String>,
    expandFineTune: MutableState<Boolean>,
) {
    // indexOf returns -1 when the current mode is not in the list, and coerceAtLeast(0) then
    // highlights the first option. getOrNull drops any index outside the list, so an out-of-range
    // selection does nothing.
    CompactSegmentedRow(
        options = modes.map { it.label },
        selectedIndex = modes.indexOf(settings.themeMode).coerceAtLeast(0),
        onSelect = { idx -> modes.getOrNull(idx)?.let(onSelectThemeMode) },
    )

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The circle clip gives the fill its round edge, even though the fill itself uses a
        // rectangle shape. The border is drawn on the same circle.
        Box(
            Modifier
                .size(28.dp)
                .clip(CircleShape)
                .background(liveColor, RectangleShape)
                .border(1.dp, MaterialTheme.colorScheme.outline, CircleShape),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A thin rainbow strip drawn above the slider as a guide to which hue each position
            // gives.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(7.dp)
                    .clip(RoundedCornerShape(0.dp))
                    .background(Brush.horizontalGradient(HUE_RAINBOW_STOPS)),
            )
            // The new hue is stored before hsvToArgb runs, so the conversion reads it. toUInt
            // prints colours with a high alpha byte without a minus sign, so -65536 gives FF0000
            // padded to #FFFF0000. padStart keeps leading zeros, so 0x0000FF00 gives #0000FF00.
            // When the drag ends, the commit recomputes the colour from the current state.
            Slider(
                value = hue.floatValue,
                onValueChange = { v ->
                    hue.floatValue = v
                    val argb = CustomThemeGenerator.hsvToArgb(hue.floatValue, sat.floatValue, bri.floatValue)
                    val normalized = argb and 0xFFFFFFFF.toInt()
                    hexInput.value = "#${normalized.toUInt().toString(16).padStart(8, '0').uppercase()}"
                    onPreviewCustomPrimaryColor(argb)
                },
                valueRange = 0f..360f,
                onValueChangeFinished = {
                    onCommitCustomPrimaryColor(
                        CustomThemeGenerator.hsvToArgb(hue.floatValue, sat.floatValue, bri.floatValue),
                    )
                },
                modifier = Modifier.height(28.dp),
            )
        }
    }

    // expandFineTune decides whether the panel shows. The panel opens over 200 ms and closes a
    // little faster.
    AnimatedVisibility(
        visible = expandFineTune.value,
        enter = expandVertically(animationSpec = androidx.compose.animation.core.tween(200)) +
            fadeIn(animationSpec = androidx.compose.animation.core.tween(180)),
        exit = shrinkVertically(animationSpec = androidx.compose.animation.core.tween(180)) +
            fadeOut(animationSpec = androidx.compose.animation.core.tween(140)),
    ) {
        // The panel uses the commit callback as onApply and works on the same state holders.
        CustomThemePanel(
            onApply = onCommitCustomPrimaryColor,
            hexInput = hexInput,
            hue = hue,
            sat = sat,
            bri = bri,
            onPreviewCustomPrimaryColor = onPreviewCustomPrimaryColor,
        )
    }
}
