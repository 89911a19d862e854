/*
 * Lays out the photo compression controls directly in the caller's column, and every control is
 * disabled when controlsEditable is false. Slider drags write the raw float into the shared
 * qualitySliderDelegate and report the rounded integer upward, while the percent label shows the
 * caller's liveQuality. The remaining controls show values read from state and only report changes
 * through callbacks. The one exception is the cap chip, which writes showPhotoCapBarDelegate
 * itself; that flag, together with a set target size, decides whether the cap bar is visible.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MyCompressUiState

import kotlin.math.roundToInt

/** Body of the photos settings card: quality slider, resolution picker, option chips and the optional photo size-cap bar. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ColumnScope.CompressSettingsContent(
    state: MyCompressUiState,
    qualitySliderDelegate: MutableFloatState,
    onSelectMaxResolution: (MaxResolution) -> Unit,
    controlsEditable: Boolean,
    liveQuality: Int,
    onCustomQualityChange: (Int) -> Unit,
    onToggleTurboMode: (Boolean) -> Unit,
    onTogglePngToWebp: (Boolean) -> Unit,
    onToggleKeepExif: (Boolean) -> Unit,
    showPhotoCapBarDelegate: MutableState<Boolean>,
    activeCapLabel: String?,
    onSelectTargetPhotoSizeKb: (Int?) -> Unit,
) {
    // The slider takes the space left by the fixed-width label through its weight, so the label
    // never gets squeezed.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed width and tabular figures ("tnum") give every digit the same advance, so going
        // from "99%" to "100%" does not shift the slider.
        Text(
            "$liveQuality%",
            modifier = Modifier.width(52.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall.copy(fontFeatureSettings = "tnum"),
        )
        // The position comes from the shared float state rather than liveQuality, so the thumb
        // follows the drag exactly, within 10 to 100.
        Slider(
            value = qualitySliderDelegate.floatValue,
            onValueChange = remember(qualitySliderDelegate, state, onCustomQualityChange) {
                { value: Float ->
                    qualitySliderDelegate.floatValue = value
                    // The delegate keeps the unrounded value while only the integer goes upward;
                    // for example, a drag to 72.6 stores 72.6 and reports 73.
                    onCustomQualityChange(value.roundToInt())
                }
            },
            valueRange = 10f..100f,
            modifier = Modifier.weight(1f).height(28.dp),
            enabled = controlsEditable,
        )
    }

    // The labels, the selected index and the index passed back all use MaxResolution.entries
    // order. indexOf returns -1 for a value not in entries, and coerceAtLeast turns that into the
    // first segment.
    CompactSegmentedRow(
        options = MaxResolution.entries.map { it.shortLabel },
        selectedIndex = MaxResolution.entries.indexOf(state.jobOptions.maxResolution).coerceAtLeast(0),
        onSelect = remember(qualitySliderDelegate, onSelectMaxResolution) {
            { index: Int -> onSelectMaxResolution(MaxResolution.entries[index]) }
        },
        enabled = controlsEditable,
    )

    // The chips wrap onto a new line when the card is too narrow, with 6dp between chips and 4dp
    // between lines.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The chips read the job's own options; each only reports the new boolean and waits for
        // state to reflect it.
        CompactToggleChip(label = "Turbo", selected = state.jobOptions.turboModeEnabled, enabled = controlsEditable, edgeToEdge = false, onToggle = onToggleTurboMode)
        CompactToggleChip(label = "PNG\u2192WebP", selected = state.jobOptions.convertPngToWebp, enabled = controlsEditable, edgeToEdge = false, onToggle = onTogglePngToWebp)
        CompactToggleChip(label = "Keep EXIF", selected = state.jobOptions.keepExif, enabled = controlsEditable, edgeToEdge = false, onToggle = onToggleKeepExif)
        // The label shows the matching cap label when the caller found one and "Size cap"
        // otherwise. The selection is the local delegate, not the target size, so turning it off
        // while a target is set leaves the bar visible.
        CompactToggleChip(label = activeCapLabel ?: "Size cap", selected = showPhotoCapBarDelegate.value, enabled = controlsEditable, edgeToEdge = false) { showPhotoCapBarDelegate.value = it }
    }

    // Size-cap bar: shown while the cap toggle is on or a target photo size is set.
    AnimatedVisibility(
        visible = showPhotoCapBarDelegate.value || state.jobOptions.targetPhotoSizeKb != null,
        enter = expandVertically(animationSpec = tween(durationMillis = 180)) +
            fadeIn(animationSpec = tween(durationMillis = 150)),
        exit = shrinkVertically(animationSpec = tween(durationMillis = 160)) +
            fadeOut(animationSpec = tween(durationMillis = 120)),
    ) {
        // A null selectedKb means no cap is chosen, and the same callback receives null to clear
        // one.
        TargetSizeCompactInputBar(
            selectedKb = state.jobOptions.targetPhotoSizeKb,
            onSelect = onSelectTargetPhotoSizeKb,
            enabled = controlsEditable,
            slotCount = state.summary.imageCount,
            kindLabel = "photos",
        )
    }
}

/**
 * The size-cap bar: one segment per labelled target size, "Off" first. A tap reports that
 * choice's size in KB, or null for Off, to onSelect.
 */
@Composable
fun TargetSizeCompactInputBar(
    selectedKb: Int?,
    onSelect: (Int?) -> Unit,
    enabled: Boolean,
    slotCount: Int,
    kindLabel: String,
) {
    val choices = CompressSettings.PHOTO_TARGET_SIZE_CHOICES_KB
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            "Size cap for $slotCount $kindLabel",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        CompactSegmentedRow(
            options = choices.map { it.first },
            selectedIndex = choices.indexOfFirst { it.second == selectedKb }.coerceAtLeast(0),
            onSelect = { index: Int -> onSelect(choices[index].second) },
            enabled = enabled,
        )
    }
}
