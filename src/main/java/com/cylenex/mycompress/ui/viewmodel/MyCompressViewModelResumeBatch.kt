/*
 * Asks the batch gateway to resume, ignoring any failure, then moves the UI batch state from
 * PAUSED to RUNNING; any other state stays as it is.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.BatchRunState

import kotlinx.coroutines.flow.update

internal suspend fun MyCompressViewModel.resumeBatchRun() {
    runCatching { batchGateway.resumeBatch() }
    _uiState.update { state ->
        if (state.batchState == BatchRunState.PAUSED) {
            state.copy(batchState = BatchRunState.RUNNING)
        } else {
            state
        }
    }
}
