/*
 * Removes a folder by id from auto-compress targets, then emits a confirmation; if removal throws,
 * no message is emitted.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.MyCompressUiEvent

internal suspend fun MyCompressViewModel.removeWatchedFolderFromAutoCompress(folderId: String) {
    autoCompressGateway.removeTargetFolder(folderId)
    _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Removed folder from auto-compress."))
}
