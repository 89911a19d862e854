/*
 * Starts a compression batch from a UI state snapshot. The state is marked running first, then set
 * back to ready with a user message if the gateway throws.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.MyCompressUiEvent
import com.cylenex.mycompress.ui.contract.MyCompressUiState

import kotlinx.coroutines.flow.update

internal suspend fun MyCompressViewModel.runStartBatch(
    snapshot: MyCompressUiState,
    actionable: Int,
) {
    // State is set to running before the gateway call. On failure only batchState is reset, so
    // totalActionableCount keeps the actionable count.
    _uiState.update {
        it.copy(
            batchState = BatchRunState.RUNNING,
            totalActionableCount = actionable,
        )
    }
    try {
        batchGateway.startBatch(snapshot.files, snapshot.jobOptions, snapshot.settings)
    } catch (t: Throwable) {
        CrashReporter.recordNonFatal("startBatch", t)
        _uiState.update {
            it.copy(
                batchState = BatchRunState.READY,
            )
        }
        _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Could not start compression."))
    }
}
