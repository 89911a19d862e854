/*
 * Restores a trashed item, reports the outcome as a message, then refreshes storage stats; an
 * exception from the restore counts as failure.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.MyCompressUiEvent

internal suspend fun MyCompressViewModel.restoreTrashItem(trashItemId: String) {
    val restored = runCatching { trashGateway.restoreFromTrash(trashItemId) }.getOrDefault(false)
    val message = if (restored) "Original restored from Trash." else "Could not restore file from Trash."
    _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage(message))
    refreshStorageStats(force = false)
}
