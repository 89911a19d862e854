/*
 * Inspects a picked folder tree while isInspectingSelection is set, then passes its items to
 * applyInspectedSelection with the message for an empty folder.
 */
package com.cylenex.mycompress.ui.viewmodel

import android.net.Uri

import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.ui.contract.MyCompressUiEvent

import kotlinx.coroutines.flow.update

internal suspend fun MyCompressViewModel.inspectPickedFolder(treeUri: Uri) {
    _uiState.update { it.copy(isInspectingSelection = true) }
    // A failure is logged first and then clears the loading flag and shows an error. On success,
    // this function leaves isInspectingSelection unchanged.
    runCatching { batchGateway.inspectFolder(treeUri) }
        .onFailure { CrashReporter.recordNonFatal("onFolderPicked", it) }
        .onSuccess { items ->
            applyInspectedSelection(items = items, emptyMessage = "Selected folder is empty.")
        }
        .onFailure {
            _uiState.update { state -> state.copy(isInspectingSelection = false) }
            _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Could not open folder."))
        }
}
