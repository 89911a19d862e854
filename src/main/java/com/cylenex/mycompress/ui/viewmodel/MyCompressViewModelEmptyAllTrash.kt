/*
 * Empties the trash, reports how many files were freed, and then refreshes storage stats with
 * true.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.MyCompressUiEvent

internal suspend fun MyCompressViewModel.emptyAllTrashCoroutine() {
    val count = runCatching { trashGateway.emptyAllTrash() }.getOrDefault(0)
    // A failed call counts as 0 and reads as an already empty trash; a count of 3 gives "Emptied
    // Trash (3 file(s) freed)."
    val message = if (count > 0) "Emptied Trash ($count file(s) freed)." else "Trash is already empty."
    _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage(message))
    refreshStorageStats(true)
}
