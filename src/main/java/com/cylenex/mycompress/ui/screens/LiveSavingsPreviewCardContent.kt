/*
 * Captures the UI state, the three selected-size figures and the batch, folder, share and back
 * callbacks, and passes them to LiveSavingsPreviewCard whenever it is invoked as a composable with
 * no parameters. It keeps no state of its own and every value is fixed at construction, so showing
 * changed numbers needs a new instance.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.Composable
import com.cylenex.mycompress.ui.contract.MyCompressUiState

class LiveSavingsPreviewCardContent(
    private val state: MyCompressUiState,
    private val totalSelectedBytes: Long,
    private val estimatedSavedNow: Long,
    private val estimatedAfterBytes: Long,
    private val onStartBatch: () -> Unit,
    private val onPauseBatch: () -> Unit,
    private val onResumeBatch: () -> Unit,
    private val onCancelBatch: () -> Unit,
    private val onOpenCompressedFolder: () -> Unit,
    private val onShareBatchOutputs: () -> Unit,
    private val onNavigateBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Arguments are passed by name without change; the share callback takes no arguments here,
        // which is the same form BannerItemContent builds from its list-taking callback.
        LiveSavingsPreviewCard(
            state = state,
            totalSelectedBytes = totalSelectedBytes,
            estimatedSavedNow = estimatedSavedNow,
            estimatedAfterBytes = estimatedAfterBytes,
            onStartBatch = onStartBatch,
            onPauseBatch = onPauseBatch,
            onResumeBatch = onResumeBatch,
            onCancelBatch = onCancelBatch,
            onOpenCompressedFolder = onOpenCompressedFolder,
            onShareBatchOutputs = onShareBatchOutputs,
            onNavigateBack = onNavigateBack,
        )
    }
}
