/*
 * Clears compression history, then tries to emit a confirmation message; a failed clear reaches the
 * caller's error handler instead.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.MyCompressUiEvent

internal suspend fun MyCompressViewModel.clearCompressionHistoryCoroutine() {
    storageGateway.clearCompressionHistory()
    _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Compression history cleared."))
}
