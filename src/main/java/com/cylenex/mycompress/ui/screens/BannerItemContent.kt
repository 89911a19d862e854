/*
 * Supplies the composable body of the banner item in the lazy list. It shows
 * LiveSavingsPreviewCard with the given figures and callbacks, and adapts the list-taking share
 * callback to the no-argument form that the card takes.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cylenex.mycompress.ui.contract.MyCompressUiState

class BannerItemContent(
    private val state: MyCompressUiState,
    private val totalSelectedBytes: Long,
    private val estimatedSavedNow: Long,
    private val estimatedAfterBytes: Long,
    private val onStartBatch: () -> Unit,
    private val onPauseBatch: () -> Unit,
    private val onResumeBatch: () -> Unit,
    private val onCancelBatch: () -> Unit,
    private val onOpenCompressedFolder: () -> Unit,
    private val onShareBatchOutputs: (List<Pair<String, String>>) -> Unit,
    private val onNavigateBack: () -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The adapter is remembered with the callback and the state as keys, so it is rebuilt only
        // when either of them changes. Because it reads doneOutputs from the state it captured,
        // keying on state makes sure a tap shares the outputs from the current state and not from
        // an earlier one.
        val onShare: () -> Unit = remember<() -> Unit>(onShareBatchOutputs, state) {
            UiStateValueAction(onShareBatchOutputs, state, 0)
        }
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
            onShareBatchOutputs = onShare,
            onNavigateBack = onNavigateBack,
        )
    }
}
