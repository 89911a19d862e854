/*
 * Lays out the compact photo settings card: a live per-photo size estimate, a quality slider with
 * a percent label, a max-resolution segmented row, a wrapping row of option chips and an animated
 * target-size row. All user choices leave the card through the callback parameters. The only state
 * it touches is the caller-owned qualitySlider and showSizeCapRow. Dragging the slider sends a
 * rounded preview quality on every change and commits the rounded value once when the drag ends.
 * CompactPhotosSettingsCard owns those holders and works out the sampled photo's estimate; the
 * estimate banner and the target-size row follow the card body.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.components.AppCardDefaults
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.SavingsEstimator
import com.cylenex.mycompress.ui.contract.SingleMediaEstimate
import com.cylenex.mycompress.ui.icons.MyCompressIcons
import kotlin.math.roundToInt

/**
 * The estimate is for one sampled photo at the live quality: the larger of the ratio's saving and
 * what a target size cuts off, as the batch estimate counts it.
 */
@Composable
fun CompactPhotosSettingsCard(
    settings: CompressSettings,
    samples: MediaSampleStats,
    onPreviewDefaultCustomQuality: (Int) -> Unit,
    onDefaultCustomQualityChange: (Int) -> Unit,
    onSelectDefaultMaxResolution: (MaxResolution) -> Unit,
    onSelectTargetPhotoSizeKb: (Int?) -> Unit,
    onToggleDefaultTurboMode: (Boolean) -> Unit,
    onToggleDefaultPngToWebp: (Boolean) -> Unit,
    onToggleDefaultKeepExif: (Boolean) -> Unit,
) {
    val qualitySlider = remember { mutableFloatStateOf(settings.effectiveQuality.toFloat()) }
    LaunchedEffect(settings.effectiveQuality) { syncCompactPhotosQualitySlider(settings, qualitySlider) }
    val showSizeCapRow = remember { mutableStateOf(false) }
    val liveQuality = qualitySlider.floatValue.roundToInt()
    val before = samples.samplePhotoBytes
    val ratio = SavingsEstimator.computePhotoSavingRatio(liveQuality, settings.defaultMaxResolution, settings.turboModeEnabled, settings)
    val saved = maxOf((before * ratio).toLong(), settings.targetPhotoSizeKb?.let { before - it * 1024L } ?: 0L).coerceAtLeast(0L)
    val capLabel = CompressSettings.PHOTO_TARGET_SIZE_CHOICES_KB.firstOrNull { it.second == settings.targetPhotoSizeKb }?.first
    CompactSettingsCard(title = "Photos", subtitle = "Default quality \u00b7 ${settings.defaultMaxResolution.label}", icon = MyCompressIcons.Photo) {
        CompactPhotosSettingsCardContent(
            SingleMediaEstimate(before, before - saved, saved, (saved * 100 / before.coerceAtLeast(1L)).toInt()),
            samples, settings, qualitySlider, onSelectDefaultMaxResolution, liveQuality,
            onPreviewDefaultCustomQuality, onDefaultCustomQualityChange, onToggleDefaultTurboMode,
            onToggleDefaultPngToWebp, onToggleDefaultKeepExif, showSizeCapRow,
            if (settings.targetPhotoSizeKb != null && capLabel != null) "\u2264 $capLabel" else "Size Cap",
            onSelectTargetPhotoSizeKb,
        )
    }
}

/**
 * The label shows liveQuality rather than the slider's own float, so it reflects whatever quality
 * the caller derives from the previews.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.CompactPhotosSettingsCardContent(
    liveEstimate: SingleMediaEstimate,
    samples: MediaSampleStats,
    settings: CompressSettings,
    qualitySlider: MutableFloatState,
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
        { idx ->
            onSelectDefaultMaxResolution(MaxResolution.entries[idx])
        },
    )

    // The chips wrap onto extra lines with 6dp horizontal and 4dp vertical gaps, instead of being
    // clipped on narrow screens.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Each toggle goes to the matching default-setting callback, and activeCapLabel is passed
        // through for the size cap chip.
        compressOptionChips(
            settings = settings,
            onTurboModeChange = onToggleDefaultTurboMode,
            onConvertPngToWebpChange = onToggleDefaultPngToWebp,
            onKeepExifChange = onToggleDefaultKeepExif,
            showTargetSize = showSizeCapRow,
            targetSizeLabel = activeCapLabel,
            turboModeLabel = SharedSlotContent.turboOptionLabel,
            convertPngToWebpLabel = SharedSlotContent.pngToWebpOptionLabel,
            keepExifLabel = SharedSlotContent.keepExifOptionLabel,
        )(this)
    }

    // The size cap row stays visible while a target size is set
    AnimatedVisibility(
        visible = showSizeCapRow.value || settings.targetPhotoSizeKb != null,
        enter = expandVertically(animationSpec = tween(180)) + fadeIn(animationSpec = tween(150)),
        exit = shrinkVertically(animationSpec = tween(160)) + fadeOut(animationSpec = tween(120)),
    ) {
        // The chosen target size is passed out as a nullable Int through
        // onSelectTargetPhotoSizeKb.
        PhotoTargetSizeCapRow(
            onSelectTargetPhotoSizeKb = onSelectTargetPhotoSizeKb,
            showSizeCapRow = showSizeCapRow,
            settings = settings,
        )
    }
}

/** The sampled file's size before and after at the current settings, with the share saved. */
@Composable
fun LiveEstimateBanner(estimate: SingleMediaEstimate?, perLabel: String, contextLabel: String) {
    Surface(
        Modifier.fillMaxWidth(),
        shape = AppCardDefaults.InnerShape,
        color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f),
    ) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    if (estimate == null) "\u2014 $perLabel" else "${formatBytes(estimate.beforeBytes)} \u2192 ${formatBytes(estimate.afterBytes)} $perLabel",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelLarge.copy(fontFeatureSettings = "tnum"),
                )
                Text(
                    contextLabel,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            if (estimate != null) {
                Text(
                    "\u2212${estimate.savedPercent}%",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall.copy(fontFeatureSettings = "tnum"),
                )
            }
        }
    }
}

/**
 * The photo target-size choices as one segmented row. Finds the first choice whose value equals
 * `targetPhotoSizeKb`; if none match, `indexOfFirst` returns -1 and `coerceAtLeast(0)` turns it
 * into 0, so the first segment shows as selected. Picking "Off" also hides the row.
 */
@Composable
private fun PhotoTargetSizeCapRow(
    onSelectTargetPhotoSizeKb: (Int?) -> Unit,
    showSizeCapRow: MutableState<Boolean>,
    settings: CompressSettings,
) {
    val photoTargetChoices = CompressSettings.PHOTO_TARGET_SIZE_CHOICES_KB
    // Finds the first choice whose second value equals `targetPhotoSizeKb`. If none match,
    // `indexOfFirst` returns -1 and `coerceAtLeast(0)` turns it into 0, so the first
    // segment shows as selected.
    val selected = photoTargetChoices
        .indexOfFirst {
            it.second == settings.targetPhotoSizeKb
        }
        .coerceAtLeast(0)
    // Segment labels are the first values of the choice pairs, in list order, so each
    // label index lines up with the selected index.
    val labels = ArrayList<String>(photoTargetChoices.size).apply {
        val chunkIterator = photoTargetChoices.iterator()
        while (chunkIterator.hasNext()) {
            add(chunkIterator.next().first)
        }
    }
    CompactSegmentedRow(
        labels,
        selected,
        CompressCapOptionCallback(photoTargetChoices, onSelectTargetPhotoSizeKb, showSizeCapRow, 1),
    )
}
