/*
 * Registers a folder tree for auto-compression and reports the outcome to the user as a one-off
 * message.
 */
package com.cylenex.mycompress.ui.viewmodel

import android.net.Uri

import com.cylenex.mycompress.ui.contract.MyCompressUiEvent

internal suspend fun MyCompressViewModel.addAutoCompressFolder(treeUri: Uri) {
    val item = autoCompressGateway.addTargetFolder(treeUri)
    // A null result means the gateway refused the folder, so no watch was added.
    if (item != null) {
        _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Auto-compress watching ${item.displayName} (new files only)."))
    } else {
        _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Cannot watch restricted system folder."))
    }
}
