/*
 * Renders the video section of the compression list. It turns the current state and the live
 * bitrate into a savings estimate, a bitrate label and a quality hint, then shows them in a
 * section card whose body holds the batch controls. The slider state and every callback come from
 * the caller, so this item only reads values and forwards edits.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MediaKind
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.SavingsEstimator
import com.cylenex.mycompress.ui.contract.VideoCodec
import com.cylenex.mycompress.ui.contract.VideoQualityPreset
import com.cylenex.mycompress.ui.icons.MyCompressIcons
import java.util.Locale

internal class VideoSettingsItem(
    private val state: MyCompressUiState,
    private val liveVideoKbps: Int,
    private val videoBitrateSlider: MutableFloatState,
    private val onSelectVideoMaxResolution: (MaxResolution) -> Unit,
    private val controlsEditable: Boolean,
    private val onSelectVideoBitrateKbps: (Int) -> Unit,
    private val onSelectVideoCodec: (VideoCodec) -> Unit,
    private val onToggleRemoveVideoAudio: (Boolean) -> Unit
) {
    @Composable
    fun LazyItemScope.Content() {
        val files = state.files
        val options = state.jobOptions
        val settings = state.settings
        val summary = state.summary
        val kbps = liveVideoKbps
        // The estimate is cached across recompositions. It is recomputed only when the file list,
        // job options, settings or live bitrate change, so each new kbps value reruns it.
        val estimatedVideoSavedNow = remember(files, options, settings, kbps) {
            val liveResolution = options.videoMaxResolution
            // With no videos in the summary the estimate is 0 and the estimator is not called.
            if (summary.videoCount <= 0) 0L else {
                val candidates = state.files.filter { it.kind == MediaKind.VIDEO }
                // Only video files are estimated. The options are copied with the CUSTOM preset
                // and the live kbps, so the estimate follows the chosen bitrate rather than a
                // preset. The resolution stays the one already in options.
                SavingsEstimator.estimateSavedBytes(
                    files = candidates,
                    options = options.copy(
                        videoPreset = VideoQualityPreset.CUSTOM,
                        customVideoBitrateKbps = kbps,
                        videoMaxResolution = liveResolution
                    ),
                    settings = settings,
                    quality = options.quality
                )
            }
        }
        // Kilobits become megabits with one decimal under the US locale, so the separator is
        // always a dot: 4500 kbps gives "4.5 Mbps".
        val bitrateLabel = String.format(Locale.US, "%.1f Mbps", kbps / 1000f)
        // Qualitative hint for the chosen video bitrate
        val bitrateHint = when {
            // Thresholds are checked top-down and the first one met wins. For example, 4500 kbps
            // fails 7200 and 5000 and stops at "Balanced", and anything under 1700 falls to "Max
            // savings".
            kbps >= 7200 -> "Near-original"
            kbps >= 5000 -> "High detail"
            kbps >= 3000 -> "Balanced"
            kbps >= 1700 -> "Compact"
            else -> "Max savings"
        }
        // The subtitle shows HEVC when preferHevcHardware is true and AVC otherwise. The trailing
        // slot shows the estimate computed above.
        AppSectionCard(
            title = "Videos (${summary.videoCount})",
            subtitle = bitrateHint +
                " · " + (if (options.preferHevcHardware) VideoCodec.HEVC_H265 else VideoCodec.AVC_H264).label +
                " · " + options.videoMaxResolution.label,
            icon = MyCompressIcons.Video,
            action = {
                QuickEstimateChip(estimatedVideoSavedNow)
            },
            contentSpacing = 8.dp
        ) {
            // The bitrate slider reports whole hundreds of kbps within 500..16000, and only when
            // that differs from the job's bitrate; the pickers report list positions.
            QuickCompactRow(
                modifier = Modifier,
                state = state,
                targetMbText = bitrateLabel,
                targetMb = videoBitrateSlider,
                onTargetMbChanged = CompressSliderCallback(state, onSelectVideoBitrateKbps, videoBitrateSlider, 1),
                onSelectedResolutionIndexChanged = { index: Int -> onSelectVideoMaxResolution(MaxResolution.entries[index]) },
                onSelectedCodecIndexChanged = { index: Int -> onSelectVideoCodec(VideoCodec.entries[index]) },
                onRemoveAudioChanged = onToggleRemoveVideoAudio,
                controlsEnabled = controlsEditable,
            )
        }
    }
}
