/*
 * Clears compression history, then tries to emit a confirmation message whether or not the clear
 * succeeded.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.MyCompressUiEvent

internal suspend fun MyCompressViewModel.clearCompressionHistoryCoroutine() {
    runCatching { storageGateway.clearCompressionHistory() }
    _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Compression history cleared."))
}
