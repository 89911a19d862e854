/*
 * Restores settings from a backup on the IO dispatcher, then on success re-syncs the auto-compress
 * work schedule, and always shows a result message.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.MyCompressUiEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MyCompressViewModel.importSettingsBackupNow(readJsonFromSource: suspend () -> String?) {
    val ok = withContext(Dispatchers.IO) { importSettingsBackupOk(readJsonFromSource) }
    if (ok) {
        // Schedule constraints come from the UI state snapshot held at this moment, not from the
        // imported JSON directly.
        val settings = _uiState.value.settings
        autoCompressGateway.syncWorkSchedule(
            chargingOnly = settings.autoChargingOnly,
            idleOnly = settings.autoIdleOnly,
        )
    }
    _uiEvents.tryEmit(
        MyCompressUiEvent.ShowMessage(
            if (ok) {
                "Settings restored from backup."
            } else {
                "Invalid settings backup file."
            }
        )
    )
}
