/*
 * Renders the Videos tab's compact settings body as a composable lambda over a ColumnScope: a live
 * size estimate banner, a bitrate slider with its readout, a max-resolution selector, a codec
 * selector whose labels carry per-codec savings, and a remove-audio chip. Every value comes in
 * through the constructor and every user action goes out through a callback, so nothing here
 * changes settings itself. The caller must feed back updated settings, slider state and liveKbps
 * for the controls to move. The slider state is the only mutable value, and the slider shares it
 * with its commit callback.
 * CompactVideosSettingsCard owns that state, resets it from the saved bitrate and reports bitrates
 * as whole kbps.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.SavingsEstimator
import com.cylenex.mycompress.ui.contract.SingleMediaEstimate
import com.cylenex.mycompress.ui.contract.VideoCodec
import com.cylenex.mycompress.ui.contract.VideoQualityPreset
import com.cylenex.mycompress.ui.icons.MyCompressIcons
import java.util.Locale
import kotlin.math.roundToInt

@Composable
fun CompactVideosSettingsCard(
    settings: CompressSettings,
    samples: MediaSampleStats,
    onPreviewVideoCustomBitrateKbps: (Int) -> Unit,
    onUpdateVideoCustomBitrateKbps: (Int) -> Unit,
    onSelectVideoMaxResolution: (MaxResolution) -> Unit,
    onSelectVideoCodec: (VideoCodec) -> Unit,
    onToggleRemoveVideoAudio: (Boolean) -> Unit,
) {
    val bitrateSlider = remember { mutableFloatStateOf(settings.videoCustomBitrateKbps.toFloat()) }
    LaunchedEffect(settings.videoCustomBitrateKbps, BitrateSliderEffect(settings.videoCustomBitrateKbps, bitrateSlider))
    val liveKbps = bitrateSlider.floatValue.roundToInt()
    val liveVideoEstimate = SavingsEstimator.estimateVideoSample(
        samples.sampleVideoBytes, samples.sampleVideoDurationMillis, samples.sampleVideoWidth, samples.sampleVideoHeight,
        VideoQualityPreset.CUSTOM, liveKbps, settings.videoMaxResolution, settings.preferHevcHardware, settings.removeVideoAudio,
    )
    CompactSettingsCard(title = "Videos", subtitle = "Default bitrate \u00b7 ${settings.videoMaxResolution.label}", icon = MyCompressIcons.Video) {
        CompactVideosSettingsCardContent(
            liveVideoEstimate, samples, settings, bitrateSlider, onSelectVideoMaxResolution, liveKbps,
            String.format(Locale.US, "%.1f Mbps", liveKbps / 1000f),
            { kbps -> onPreviewVideoCustomBitrateKbps(kbps.roundToInt()) },
            { kbps -> onUpdateVideoCustomBitrateKbps(kbps.roundToInt()) },
            onSelectVideoCodec, onToggleRemoveVideoAudio,
        ).invoke(this)
    }
}

/**
 * Compact card body for the Videos tab (live estimate · bitrate slider ·
 * max resolution · codec · remove-audio).
 */
private class CompactVideosSettingsCardContent(
    private val liveVideoEstimate: SingleMediaEstimate?,
    private val samples: MediaSampleStats,
    private val settings: CompressSettings,
    private val bitrateSliderState: MutableFloatState,
    private val onSelectVideoMaxResolution: (MaxResolution) -> Unit,
    private val liveKbps: Int,
    private val mbpsDisplay: String,
    private val onPreviewVideoCustomBitrateKbps: (Float) -> Unit,
    private val onCommitVideoCustomBitrateKbps: (Float) -> Unit,
    private val onSelectVideoCodec: (VideoCodec) -> Unit,
    private val onToggleRemoveVideoAudio: (Boolean) -> Unit,
) {
    /**
     * invoke takes the ColumnScope as a parameter; the weight modifiers below depend on the
     * enclosing Row scopes, not on this one.
     */
    @Composable operator fun invoke(scope: ColumnScope) {
        val preferHevc = settings.preferHevcHardware
        // The banner's codec and the selected codec option both follow preferHevcHardware, so the
        // two always agree.
        val codec = if (preferHevc) VideoCodec.HEVC_H265 else VideoCodec.AVC_H264
        LiveEstimateBanner(
            liveVideoEstimate,
            "per video",
            "Sampled from " + samples.videoSourceLabel + " \u00b7 " + codec.label,
        )

        // The fixed 72 dp width on the readout keeps the slider in the same place as the text
        // changes length.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = mbpsDisplay,
                modifier = Modifier.width(72.dp),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                // Tabular digits keep the width steady while dragging
                style = MaterialTheme.typography.titleSmall.copy(fontFeatureSettings = "tnum"),
            )
            // Each drag step writes the shared state and previews that value, while release
            // commits the value read back from the state. A drag from 2000 to 8000 previews every
            // step but commits 8000 once, and the range limits values to 500 through 16000.
            Slider(
                value = bitrateSliderState.floatValue,
                onValueChange = { value ->
                    bitrateSliderState.floatValue = value
                    onPreviewVideoCustomBitrateKbps(value)
                },
                modifier = Modifier.weight(1f, true).height(28.dp),
                valueRange = 500f..16000f,
                onValueChangeFinished = { onCommitVideoCustomBitrateKbps(bitrateSliderState.floatValue) },
            )
        }

        // indexOf yields -1 for a value that is not in entries, and coercing it to 0 highlights
        // the first option instead of none.
        val resolutionIndex = MaxResolution.entries.indexOf(settings.videoMaxResolution).coerceAtLeast(0)
        // The selected index maps back through the same entries order that built the labels, so a
        // label and its callback always match.
        CompactSegmentedRow(
            MaxResolution.entries.map { it.shortLabel },
            resolutionIndex,
            { index -> onSelectVideoMaxResolution(MaxResolution.entries[index]) },
        )

        // Savings estimates for both codecs at the current bitrate
        val hevcEstimate = remember(
            samples.sampleVideoBytes,
            samples.sampleVideoDurationMillis,
            liveKbps,
            settings.videoMaxResolution,
            settings.removeVideoAudio,
        ) {
            // This is recomputed only when one of the remember keys changes, such as liveKbps
            // during a drag. It differs from the call below only in its boolean argument, which is
            // true here.
            SavingsEstimator.estimateVideoSample(
                samples.sampleVideoBytes,
                samples.sampleVideoDurationMillis,
                samples.sampleVideoWidth,
                samples.sampleVideoHeight,
                VideoQualityPreset.CUSTOM,
                liveKbps,
                settings.videoMaxResolution,
                true,
                settings.removeVideoAudio,
            )
        }
        val avcEstimate = remember(
            samples.sampleVideoBytes,
            samples.sampleVideoDurationMillis,
            liveKbps,
            settings.videoMaxResolution,
            settings.removeVideoAudio,
        ) {
            // The false flag produces the estimate that the H.264 label shows.
            SavingsEstimator.estimateVideoSample(
                samples.sampleVideoBytes,
                samples.sampleVideoDurationMillis,
                samples.sampleVideoWidth,
                samples.sampleVideoHeight,
                VideoQualityPreset.CUSTOM,
                liveKbps,
                settings.videoMaxResolution,
                false,
                settings.removeVideoAudio,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Option 0 is always H.265 and option 1 is always H.264, in the labels and in the
            // click mapping. With a savedPercent of 35, the first label reads "H.265 (−35%)".
            CompactSegmentedRow(
                listOf(
                    "H.265 (\u2212" + hevcEstimate.savedPercent + "%)",
                    "H.264 (\u2212" + avcEstimate.savedPercent + "%)",
                ),
                if (preferHevc) 0 else 1,
                { index -> onSelectVideoCodec(if (index == 0) VideoCodec.HEVC_H265 else VideoCodec.AVC_H264) },
                Modifier.weight(1f, true),
            )
            // The chip sends the negated current value and does not flip it itself, so it shows
            // the new state only after the caller updates settings.
            FilterChip(
                selected = settings.removeVideoAudio,
                onClick = { onToggleRemoveVideoAudio(!settings.removeVideoAudio) },
                label = { Text("Remove audio") },
            )
        }
    }
}
