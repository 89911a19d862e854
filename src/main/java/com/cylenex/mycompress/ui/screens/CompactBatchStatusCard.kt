/*
 * The home batch strip: derives the overall progress animation and the running-or-paused flag
 * from the ui state and hands them, with the five callbacks, to the card that draws the strip.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.MyCompressUiState

@Composable
fun CompactBatchStatusCard(
    state: MyCompressUiState,
    onOpenCompressSetup: () -> Unit,
    onOpenCompressedFolder: () -> Unit,
    onPauseBatch: () -> Unit,
    onResumeBatch: () -> Unit,
    onClearBatch: () -> Unit,
) {
    val animatedOverallFraction = animateFloatAsState(
        targetValue = state.progressFraction,
        animationSpec = tween(400, easing = FastOutSlowInEasing),
        label = "homeOverallFraction",
    )
    val isRunningOrPaused = state.batchState == BatchRunState.RUNNING || state.batchState == BatchRunState.PAUSED
    CompactBatchStatusCard(
        state, Modifier, animatedOverallFraction, onOpenCompressSetup, isRunningOrPaused,
        onClearBatch, onPauseBatch, onResumeBatch, onOpenCompressedFolder,
    )
}
