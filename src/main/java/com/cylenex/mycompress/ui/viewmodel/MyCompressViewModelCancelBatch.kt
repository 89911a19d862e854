/*
 * Cancels the running batch and then marks the UI state CANCELLED, even if the gateway call threw.
 * Afterwards it refreshes storage stats with false.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.BatchRunState
import kotlinx.coroutines.flow.update

internal suspend fun MyCompressViewModel.cancelBatchCoroutine() {
    runCatching { batchGateway.cancelBatch() }
    _uiState.update { s ->
        s.copy(
            batchState = BatchRunState.CANCELLED,
        )
    }
    refreshStorageStats(false)
}
