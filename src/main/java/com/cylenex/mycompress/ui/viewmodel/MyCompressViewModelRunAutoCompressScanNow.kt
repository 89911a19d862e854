/*
 * Runs an immediate auto-compress scan with isAutoScanRunning set in the UI state, then refreshes
 * storage stats and reports how many files were compressed.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.MyCompressUiEvent

import kotlinx.coroutines.flow.update

internal suspend fun MyCompressViewModel.runAutoCompressScan() {
    _uiState.update { it.copy(isAutoScanRunning = true) }
    // A failing scan counts as zero files, so the flag below is still cleared.
    val count = runCatching { autoCompressGateway.runImmediateScan() }.getOrDefault(0)
    _uiState.update { it.copy(isAutoScanRunning = false) }
    refreshStorageStats(force = false)
    val message =
        if (count > 0) {
            "Auto-compressed $count new file(s)."
        } else {
            "No new files found in watched folders."
        }
    _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage(message))
}
