/*
 * Lays out the compact photo settings card: a live per-photo size estimate, a quality slider with
 * a percent label, a max-resolution segmented row, a wrapping row of option chips and an animated
 * target-size row. All user choices leave the card through the callback parameters. The only state
 * it touches is the caller-owned qualitySlider and showSizeCapRow. Dragging the slider sends a
 * rounded preview quality on every change and commits the rounded value once when the drag ends.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.SingleMediaEstimate
import kotlin.math.roundToInt

/**
 * The label shows liveQuality rather than the slider's own float, so it reflects whatever quality
 * the caller derives from the previews.
 */
@Composable
internal fun ColumnScope.CompactPhotosSettingsCardContent(
    liveEstimate: SingleMediaEstimate,
    samples: MediaSampleStats,
    settings: CompressSettings,
    qualitySlider: ParcelableSnapshotMutableFloatState,
    onSelectDefaultMaxResolution: (MaxResolution) -> Unit,
    liveQuality: Int,
    onPreviewDefaultCustomQuality: (Int) -> Unit,
    onCommitDefaultCustomQuality: (Int) -> Unit,
    onToggleDefaultTurboMode: (Boolean) -> Unit,
    onToggleDefaultPngToWebp: (Boolean) -> Unit,
    onToggleDefaultKeepExif: (Boolean) -> Unit,
    showSizeCapRow: MutableState<Boolean>,
    activeCapLabel: String,
    onSelectTargetPhotoSizeKb: (Int?) -> Unit,
) {
    // The context label names the source that the estimate was sampled from, taken from samples.
    LiveEstimateBanner(
        estimate = liveEstimate,
        perLabel = "per photo",
        contextLabel = "Sampled from ${samples.photoSourceLabel}",
    )

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "$liveQuality%",
            modifier = Modifier.width(52.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            // Tabular digits keep the label width steady while dragging
            style = MaterialTheme.typography.titleSmall.copy(fontFeatureSettings = "tnum"),
        )
        // The raw float goes back into the state so the thumb moves smoothly, while callers only
        // ever see whole numbers; for example, 57.6 is previewed as 58.
        Slider(
            value = qualitySlider.floatValue,
            onValueChange = {
                qualitySlider.floatValue = it
                onPreviewDefaultCustomQuality(it.roundToInt())
            },
            modifier = Modifier.weight(1f).height(28.dp),
            valueRange = 10f..100f,
            onValueChangeFinished = {
                onCommitDefaultCustomQuality(qualitySlider.floatValue.roundToInt())
            },
        )
    }

    // If the current resolution is not among the entries, indexOf returns -1, and coerceAtLeast
    // turns that into 0, which highlights the first segment. A tapped index is mapped back to its
    // entry.
    CompactSegmentedRow(
        MaxResolution.entries.map { it.shortLabel },
        MaxResolution.entries.indexOf(settings.defaultMaxResolution).coerceAtLeast(0),
    ) { idx ->
        onSelectDefaultMaxResolution(MaxResolution.entries[idx])
    }

    // The chips wrap onto extra lines with 6dp horizontal and 4dp vertical gaps, instead of being
    // clipped on narrow screens.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Each toggle goes to the matching default-setting callback, and activeCapLabel is passed
        // through for the size cap chip.
        homeScreenSizeCapContent(
            settings = settings,
            onToggleTurboMode = onToggleDefaultTurboMode,
            onTogglePngToWebp = onToggleDefaultPngToWebp,
            onToggleKeepExif = onToggleDefaultKeepExif,
            showSizeCapRow = showSizeCapRow,
            activeCapLabel = activeCapLabel,
        )
    }

    // The size cap row stays visible while a target size is set
    AnimatedVisibility(
        visible = showSizeCapRow.value || settings.targetPhotoSizeKb != null,
        enter = expandVertically(animationSpec = tween(180)) + fadeIn(animationSpec = tween(150)),
        exit = shrinkVertically(animationSpec = tween(160)) + fadeOut(animationSpec = tween(120)),
    ) {
        // The chosen target size is passed out as a nullable Int through
        // onSelectTargetPhotoSizeKb.
        homeScreenTargetSizeCapRow(
            onSelectTargetPhotoSizeKb = onSelectTargetPhotoSizeKb,
            showSizeCapRow = showSizeCapRow,
            settings = settings,
        )
    }
}
