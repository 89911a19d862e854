/*
 * Clears the batch through the gateway and resets every batch field in the UI state to idle or
 * empty.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.BatchRunState
import kotlinx.coroutines.flow.update

internal suspend fun MyCompressViewModel.clearBatchListCoroutine() {
    // A failing clearBatch call is swallowed, so the UI still resets.
    runCatching { batchGateway.clearBatch() }
    _uiState.update { s ->
        s.copy(
            batchState = BatchRunState.IDLE,
            files = emptyList(),
            completedCount = 0,
            totalActionableCount = 0,
            batchSavedBytes = 0L,
        )
    }
}
