/*
 * Runs the backup export on the IO dispatcher, then reports success or failure to the UI as a
 * one-off message event.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.MyCompressUiEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MyCompressViewModel.exportSettingsBackupNow(writeJsonToDestination: suspend (String) -> Boolean) {
    val ok = withContext(Dispatchers.IO) { exportSettingsBackupOk(writeJsonToDestination) }
    _uiEvents.tryEmit(
        MyCompressUiEvent.ShowMessage(
            if (ok) {
                "Settings backup exported."
            } else {
                "Could not export settings."
            }
        )
    )
}
