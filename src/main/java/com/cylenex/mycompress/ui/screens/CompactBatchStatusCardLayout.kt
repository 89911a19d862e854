/*
 * Two compact cards built with Compose: one shows batch progress with the lead running file's
 * percentage and batch-control buttons, the other holds quick encoding controls. Neither keeps its
 * own state apart from animation; the caller supplies MyCompressUiState, precomputed values such
 * as the animated overall fraction and formatted target text, and lambdas that receive every user
 * action. The status card chooses its buttons from the ordinal of state.batchState, so reordering
 * that enum changes which controls appear. The controls card converts between enum values and list
 * positions, so its callbacks receive indices into MaxResolution.entries and VideoCodec.entries.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.R
import com.cylenex.mycompress.ui.components.AppCardDefaults
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.VideoCodec
import kotlin.math.roundToInt

/**
 * Renders the overall bar and the active-file row only when isRunningOrPaused is true. That flag
 * is passed in by the caller and is not derived here from batchState, so the two can disagree. The
 * button row below is drawn in every state.
 */
@Composable
internal fun CompactBatchStatusCard(
    state: MyCompressUiState,
    brandPulseModifier: Modifier,
    animatedOverallFraction: State<Float>,
    onOpenCompressSetup: () -> Unit,
    isRunningOrPaused: Boolean,
    onClearBatch: () -> Unit,
    onPauseBatch: () -> Unit,
    onResumeBatch: () -> Unit,
    onOpenCompressedFolder: () -> Unit,
) {
    AppSectionCard(modifier = brandPulseModifier) {
        if (isRunningOrPaused) {
            // Progress is read inside the lambda rather than at composition, so each frame of the
            // caller's overall animation redraws only the indicator and does not recompose the
            // whole card.
            LinearProgressIndicator(
                progress = { animatedOverallFraction.value },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(7.dp)
                    .clip(RoundedCornerShape(4.dp)),
            )
            val activeName = state.summary.leadRunningFileName
            val activePct = state.summary.leadRunningFilePercent
            // All three conditions must hold; if any name or percent is null, or nothing is
            // running, only the overall bar shows.
            if (activeName != null && activePct != null && state.summary.runningCount > 0) {
                // Keying on the file name starts a fresh animation group when the lead file
                // changes, so the percentage starts at the new file's value instead of sliding
                // from the previous file's.
                key(activeName) {
                    // The target is clamped to 0.01..0.99, so a reported 0 shows as 1% and 100
                    // shows as 99%; 45 becomes 0.45.
                    val animPct by animateFloatAsState(
                        targetValue = (activePct / 100f).coerceIn(0.01f, 0.99f),
                        animationSpec = tween(300, easing = FastOutSlowInEasing),
                        label = "homeActiveFilePct",
                    )
                    // Rounding is clamped again to 1..99 so the label never reads 0% or 100%; for
                    // example, 0.456 gives 45.6, which rounds to 46 and displays as "46%".
                    val pctText = "${(animPct * 100).roundToInt().coerceIn(1, 99)}%"
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // Weight 1 gives the name all width left after the percentage, so a long
                        // name is cut with an ellipsis while the percentage stays whole.
                        Text(
                            text = activeName,
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.weight(1f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // The tnum feature selects tabular digits, so the label keeps a steady
                        // width as the numbers change.
                        Text(
                            text = pctText,
                            style = MaterialTheme.typography.labelLarge.copy(fontFeatureSettings = "tnum"),
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Action buttons depend on the position of the batch state in its enum.
            when (state.batchState.ordinal) {
                // Ordinals 0 and 5 offer only Cancel.
                0, 5 -> {
                    TextButton(onClick = onClearBatch) { Text(stringResource(R.string.cancel)) }
                }
                // Ordinal 1 shows a wide primary button that opens setup, followed by Cancel.
                1 -> {
                    Button(
                        onClick = onOpenCompressSetup,
                        modifier = Modifier.weight(1f),
                        shape = AppCardDefaults.InnerShape,
                    ) { Text(stringResource(R.string.compact_idle_primary)) }
                    TextButton(onClick = onClearBatch) { Text(stringResource(R.string.cancel)) }
                }
                // Ordinal 2 pairs Pause with a secondary button that opens setup.
                2 -> {
                    FilledTonalButton(
                        onClick = onPauseBatch,
                        shape = AppCardDefaults.InnerShape,
                    ) { Text(stringResource(R.string.pause)) }
                    OutlinedButton(
                        onClick = onOpenCompressSetup,
                        modifier = Modifier.weight(1f),
                        shape = AppCardDefaults.InnerShape,
                    ) { Text(stringResource(R.string.compact_idle_primary)) }
                }
                // Ordinal 3 pairs Resume with the same secondary setup button.
                3 -> {
                    Button(
                        onClick = onResumeBatch,
                        shape = AppCardDefaults.InnerShape,
                    ) { Text(stringResource(R.string.resume)) }
                    OutlinedButton(
                        onClick = onOpenCompressSetup,
                        modifier = Modifier.weight(1f),
                        shape = AppCardDefaults.InnerShape,
                    ) { Text(stringResource(R.string.compact_idle_primary)) }
                }
                4 -> {
                    // Ordinal 4 opens the output folder when at least one file was saved;
                    // otherwise it offers opening setup again. Cancel follows in both cases.
                    if (state.summary.savedDoneCount > 0) {
                        Button(
                            onClick = onOpenCompressedFolder,
                            modifier = Modifier.weight(1f),
                            shape = AppCardDefaults.InnerShape,
                        ) {
                            Text(stringResource(R.string.show_compressed_folder))
                        }
                    } else {
                        FilledTonalButton(
                            onClick = onOpenCompressSetup,
                            modifier = Modifier.weight(1f),
                            shape = AppCardDefaults.InnerShape,
                        ) { Text(stringResource(R.string.compact_start_again)) }
                    }
                    TextButton(onClick = onClearBatch) { Text(stringResource(R.string.cancel)) }
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}

/**
 * The slider drives a MutableFloatState shared with the caller, while the other controls only
 * report choices; their displayed selection comes from state.jobOptions, so it changes only after
 * the caller updates that state.
 */
@Composable
internal fun QuickCompactRow(
    modifier: Modifier,
    state: MyCompressUiState,
    targetMbText: String,
    targetMb: MutableFloatState,
    onTargetMbChanged: (Float) -> Unit,
    onSelectedResolutionIndexChanged: (Int) -> Unit,
    onSelectedCodecIndexChanged: (Int) -> Unit,
    onRemoveAudioChanged: (Boolean) -> Unit,
    controlsEnabled: Boolean,
) {
    AppSectionCard(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed 72dp width stops the slider from resizing as the formatted target text gets
            // longer or shorter.
            Text(
                text = targetMbText,
                style = MaterialTheme.typography.titleSmall.copy(fontFeatureSettings = "tnum"),
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.width(72.dp),
            )
            // The slider value is bound to targetMb, so the handler writes the new value there
            // first to move the thumb, then reports it. The range is 500 to 16000.
            Slider(
                value = targetMb.floatValue,
                onValueChange = { v ->
                    targetMb.floatValue = v
                    onTargetMbChanged(v)
                },
                modifier = Modifier
                    .weight(1f)
                    .height(28.dp),
                enabled = controlsEnabled,
                valueRange = 500f..16000f,
            )
        }
        // If the current resolution is not found in entries (indexOf gives -1), the first segment
        // is shown as selected.
        CompactSegmentedRow(
            options = MaxResolution.entries.map { it.shortLabel },
            selectedIndex = MaxResolution.entries.indexOf(state.jobOptions.videoMaxResolution).let { if (it < 0) 0 else it },
            onSelect = onSelectedResolutionIndexChanged,
            enabled = controlsEnabled,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only two codecs can be highlighted: HEVC when preferHevcHardware is set, AVC
            // otherwise. The chosen segment's index is reported back unchanged.
            CompactSegmentedRow(
                options = VideoCodec.entries.map { it.label },
                selectedIndex = VideoCodec.entries.indexOf(
                    if (state.jobOptions.preferHevcHardware) VideoCodec.HEVC_H265 else VideoCodec.AVC_H264,
                ).let { if (it < 0) 0 else it },
                onSelect = onSelectedCodecIndexChanged,
                modifier = Modifier.weight(1f),
                enabled = controlsEnabled,
            )
            // The chip has no local state; a click sends the negation of the current
            // removeVideoAudio flag, and the chip changes only once the caller applies it.
            FilterChip(
                selected = state.jobOptions.removeVideoAudio,
                onClick = { onRemoveAudioChanged(!state.jobOptions.removeVideoAudio) },
                label = { Icon(Icons.Default.MusicNote, null, modifier = Modifier.size(14.dp)) },
                enabled = controlsEnabled,
            )
        }
    }
}
