/*
 * Pauses the batch through the gateway, then mirrors that pause in UI state.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.BatchRunState
import kotlinx.coroutines.flow.update

internal suspend fun MyCompressViewModel.pauseBatchRun() {
    runCatching { batchGateway.pauseBatch() }
    // Applied even when the gateway throws; only RUNNING becomes PAUSED.
    _uiState.update { state ->
        if (state.batchState == BatchRunState.RUNNING) state.copy(batchState = BatchRunState.PAUSED) else state
    }
}
