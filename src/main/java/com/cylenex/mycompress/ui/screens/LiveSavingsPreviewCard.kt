/*
 * Draws the batch-compression summary card as a callable composable whose inputs are all captured
 * when the object is built. The caller works out the running, finished, byte and animated-percent
 * values and passes them in; invoke only lays them out. The upper section shows one of three
 * mutually exclusive views: live progress when running or paused, a result when finished, or a
 * pre-run estimate otherwise. The button row is chosen separately from the ordinal of
 * state.batchState, not from the two boolean flags, so the caller has to keep the flags and the
 * batch state consistent.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cylenex.mycompress.ui.components.AppCardDefaults
import com.cylenex.mycompress.ui.contract.BatchFilesSummary
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.MyCompressUiState

import kotlin.math.roundToInt

/**
 * The savings card at the top of the compress list: works out the run flags and the animated
 * overall progress from the state, then lays the card body out on the primary container.
 */
@Composable
fun LiveSavingsPreviewCard(
    state: MyCompressUiState,
    totalSelectedBytes: Long,
    estimatedSavedNow: Long,
    estimatedAfterBytes: Long,
    onStartBatch: () -> Unit,
    onPauseBatch: () -> Unit,
    onResumeBatch: () -> Unit,
    onCancelBatch: () -> Unit,
    onOpenCompressedFolder: () -> Unit,
    onShareBatchOutputs: () -> Unit,
    onNavigateBack: () -> Unit,
) {
    val isRunningOrPaused = state.batchState == BatchRunState.RUNNING || state.batchState == BatchRunState.PAUSED
    val animatedOverallFraction = animateFloatAsState(
        targetValue = state.progressFraction,
        animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing),
        label = "overallPct",
    )
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = AppCardDefaults.Shape,
        color = MaterialTheme.colorScheme.primaryContainer,
    ) {
        LiveSavingsPreviewCardBody(
            isRunningOrPaused, animatedOverallFraction, state, state.batchState == BatchRunState.COMPLETED,
            totalSelectedBytes, estimatedSavedNow, estimatedAfterBytes, (animatedOverallFraction.value * 100f).roundToInt(),
            onPauseBatch, onCancelBatch, onResumeBatch, onOpenCompressedFolder, onShareBatchOutputs, onNavigateBack, onStartBatch,
        )()
    }
}

/**
 * Holds a snapshot of UI values plus the action callbacks, so the card is redrawn with new data
 * only when a new instance is invoked. The only live input is animatedOverallFractionDelegate,
 * which is a State and is read lazily.
 */
internal class LiveSavingsPreviewCardBody(
    private val isRunningOrPaused: Boolean,
    private val animatedOverallFractionDelegate: State<Float>,
    private val state: MyCompressUiState,
    private val isFinished: Boolean,
    private val totalBytes: Long,
    private val estimatedSavedBytes: Long,
    private val estimatedAfterBytes: Long,
    private val animatedOverallPercent: Int,
    private val onPauseBatch: () -> Unit,
    private val onCancelBatch: () -> Unit,
    private val onResumeBatch: () -> Unit,
    private val onOpenCompressedFolder: () -> Unit,
    private val onShareBatchOutputs: () -> Unit,
    private val onDoneBack: () -> Unit,
    private val onStartBatch: () -> Unit,
) {
    /**
     * Must be called from a composable context. It reads MaterialTheme and creates remembered
     * animation state, so call order and keys matter across recompositions.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
        ) {
            // isRunningOrPaused is checked before isFinished, so if both are true the progress
            // view wins and the finished view is never shown.
            if (isRunningOrPaused) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        // Only the PAUSED state changes the heading; every other state that
                        // reaches this branch reads as compressing.
                        Text(
                            text = if (state.batchState == BatchRunState.PAUSED) "Batch Paused" else "Compressing Batch",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                        )
                        // The tnum font feature gives digits equal widths, so the counts and byte
                        // figures do not jitter horizontally as they change.
                        Text(
                            text = "${state.completedCount} of ${state.totalActionableCount} files · Saved ${formatBytes(state.batchSavedBytes)}",
                            style = MaterialTheme.typography.bodySmall.copy(fontFeatureSettings = "tnum"),
                            color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.86f),
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    // animatedOverallPercent is already an Int from the caller; this text does not
                    // derive it from the fraction delegate used by the bar below.
                    Text(
                        text = "$animatedOverallPercent%",
                        style = MaterialTheme.typography.headlineLarge.copy(fontFeatureSettings = "tnum"),
                        fontWeight = FontWeight.ExtraBold,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                Spacer(Modifier.height(10.dp))
                // The State is read inside the progress lambda rather than here, so each animation
                // frame only updates the indicator's drawing instead of recomposing the whole
                // card.
                LinearProgressIndicator(
                    progress = { animatedOverallFractionDelegate.value },
                    modifier = Modifier.fillMaxWidth().height(9.dp).clip(CircleShape),
                    color = MaterialTheme.colorScheme.primary,
                    trackColor = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.16f),
                )
                val summary: BatchFilesSummary = state.summary
                val leadRunningFileName: String? = summary.leadRunningFileName
                // A lead-file percent is used only while at least one file is running. With
                // runningCount 0 it becomes null and the per-file panel is skipped even if a name
                // is still present.
                val percent: Int? = if (summary.runningCount > 0) summary.leadRunningFilePercent else null
                if (leadRunningFileName != null && percent != null) {
                    Spacer(Modifier.height(10.dp))
                    // Restart the per-file animation when the lead file changes
                    key(leadRunningFileName) {
                        // Converts the whole-number percent to a fraction, e.g. 42 becomes 0.42.
                        val targetPct: Float = percent / 100f
                        // The target is clamped to 0.01–0.99 so an in-flight file never shows an
                        // empty or full bar: 0 becomes 0.01 and 100 becomes 0.99. Because this
                        // sits inside key, a new lead file creates fresh animation state that
                        // starts at its own percent instead of sliding from the previous file's
                        // value.
                        val activeFileFraction = animateFloatAsState(
                            targetValue = targetPct.coerceIn(0.01f, 0.99f),
                            animationSpec = tween(durationMillis = 300, easing = FastOutSlowInEasing),
                            label = "activeFilePct",
                        )
                        // The label follows the animated value, not the raw percent, and is
                        // clamped to 1–99 to match the bar. A tween midway at 0.374 shows 37%.
                        val pctClamped: Int = (activeFileFraction.value * 100f).roundToInt().coerceIn(1, 99)
                        // Counts the running files other than the lead one. For example,
                        // runningCount 3 gives 2, and 0 is floored so the value cannot go
                        // negative.
                        val runningCount: Int = (summary.runningCount - 1).coerceAtLeast(0)
                        // With two other files running, the label becomes "photo.jpg (+2)". With
                        // only the lead running, it is just the name.
                        val alsoLabel: String =
                            if (runningCount > 0) "$leadRunningFileName (+$runningCount)" else leadRunningFileName
                        // A faint tinted panel separates the per-file progress from the overall
                        // bar above it.
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.08f),
                        ) {
                            Column {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        text = alsoLabel,
                                        modifier = Modifier.weight(1f),
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                    Text(
                                        text = "$pctClamped%",
                                        style = MaterialTheme.typography.labelMedium,
                                    )
                                }
                                LinearProgressIndicator(
                                    progress = { activeFileFraction.value },
                                    modifier = Modifier.fillMaxWidth(),
                                )
                            }
                        }
                    }
                }
            } else if (isFinished) {
                // The result view depends on whether any file was actually saved. Zero saved files
                // shows the "Already small" message rather than a 0 B saved total.
                if (state.summary.savedDoneCount > 0) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                text = "Saved ${formatBytes(state.batchSavedBytes)}",
                                style = MaterialTheme.typography.headlineMedium,
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                            )
                            // batchDestinationSummary is inserted as-is; its wording comes from
                            // the state holder.
                            Text(
                                text = "Transferred ${state.summary.savedDoneCount} file(s) to ${state.batchDestinationSummary}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.86f),
                            )
                        }
                        Surface(
                            shape = CircleShape,
                            color = MaterialTheme.colorScheme.primary,
                        ) {
                            // contentDescription is null because the check mark only repeats the
                            // saved message beside it.
                            Icon(
                                imageVector = Icons.Filled.Check,
                                contentDescription = null,
                            )
                        }
                    }
                } else {
                    // This is the outcome when the batch finished but no file produced a saved
                    // output.
                    Text(
                        text = "Already small",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                    Text(
                        text = "0 B saved · Originals kept untouched",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.86f),
                    )
                }
            } else {
                // The estimated percent is saved bytes over total bytes, rounded and capped at 95.
                // For example, 30 MB of 100 MB shows ~30%, and an estimate of 98% shows ~95%.
                Text(
                    text = "Estimated space saved (~" + (if (totalBytes > 0L) {
                        (estimatedSavedBytes * 100.0 / totalBytes).roundToInt().coerceIn(0, 95)
                    } else {
                        // This branch guards against dividing by zero when there are no input
                        // bytes, showing ~0% instead.
                        0
                    }) + "%)",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.82f),
                )
                // Shows the absolute estimate. It is not capped like the percentage above, so the
                // two can disagree when the estimate exceeds 95%.
                Text(
                    text = "≈ ${formatBytes(estimatedSavedBytes)}",
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                )
                // Shows the before and after sizes. estimatedAfterBytes comes from the caller and
                // is not recomputed here from total minus saved.
                Text(
                    text = "${formatBytes(totalBytes)} → ≈ ${formatBytes(estimatedAfterBytes)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.85f),
                )
            }
            // The button row is always shown, whichever top section was drawn.
            Spacer(Modifier.height(12.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Action buttons follow the batch state's ordinal
                when (state.batchState.ordinal) {
                    // Ordinal 2 offers Pause, which takes the spare width, and a compact Cancel.
                    2 -> {
                        FilledTonalButton(
                            onClick = onPauseBatch,
                            modifier = Modifier.weight(1f),
                        ) {
                            Text("Pause")
                        }
                        OutlinedButton(onClick = onCancelBatch) {
                            Text("Cancel")
                        }
                    }
                    // Ordinal 3 mirrors the layout of ordinal 2 but swaps Pause for a filled
                    // Resume button.
                    3 -> {
                        Button(
                            onClick = onResumeBatch,
                            modifier = Modifier.weight(1f),
                        ) {
                            Text("Resume")
                        }
                        OutlinedButton(onClick = onCancelBatch) {
                            Text("Cancel")
                        }
                    }
                    // Ordinal 4 chooses its buttons from the saved-file count, reusing the same
                    // test as the finished view above.
                    4 -> {
                        val summary: BatchFilesSummary = state.summary
                        // With saved outputs, Open Folder fills the spare width and Done sits
                        // beside it. All buttons share InnerShape and a 46 dp height so they line
                        // up.
                        if (summary.savedDoneCount > 0) {
                            val shape = AppCardDefaults.InnerShape
                            Button(
                                onClick = onOpenCompressedFolder,
                                modifier = Modifier.weight(1f).height(46.dp),
                                shape = shape,
                            ) {
                                Text("Open Folder")
                            }
                            // Share appears only when there are outputs to hand off, so it can be
                            // missing even though some files were saved.
                            if (summary.doneOutputs.isNotEmpty()) {
                                FilledTonalButton(
                                    onClick = onShareBatchOutputs,
                                    modifier = Modifier.height(46.dp),
                                    shape = shape,
                                ) {
                                    Text("Share")
                                }
                            }
                            OutlinedButton(
                                onClick = onDoneBack,
                                modifier = Modifier.height(46.dp),
                                shape = shape,
                            ) {
                                Text("Done")
                            }
                        } else {
                            // With nothing saved, a single full-width Done button is the only
                            // action.
                            Button(
                                onClick = onDoneBack,
                                modifier = Modifier.fillMaxWidth().height(46.dp),
                                shape = AppCardDefaults.InnerShape,
                            ) {
                                Text("Done")
                            }
                        }
                    }
                    else -> {
                        // Every other ordinal falls here and offers Start. The button is disabled
                        // when there are no actionable files, so onStartBatch is never called with
                        // an empty batch.
                        Button(
                            onClick = onStartBatch,
                            modifier = Modifier.fillMaxWidth().height(48.dp),
                            enabled = state.totalActionableCount > 0,
                            shape = AppCardDefaults.InnerShape,
                        ) {
                            // The label shows the actionable count, e.g. "Compress 12 file(s)",
                            // and shows 0 while disabled.
                            Text("Compress ${state.totalActionableCount} file(s)")
                        }
                    }
                }
            }
        }
    }
}
