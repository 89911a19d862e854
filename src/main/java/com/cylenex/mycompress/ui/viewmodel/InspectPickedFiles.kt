/*
 * Inspects user-picked files while isInspectingSelection is set, then passes the items to
 * applyInspectedSelection with the message for an empty result.
 */
package com.cylenex.mycompress.ui.viewmodel

import android.net.Uri

import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.ui.contract.MyCompressUiEvent

import kotlinx.coroutines.flow.update

internal suspend fun MyCompressViewModel.inspectPickedFiles(uris: List<Uri>) {
    _uiState.update { it.copy(isInspectingSelection = true) }
    // A failure is logged first and then clears the loading flag and shows an error. On success,
    // this function leaves isInspectingSelection unchanged.
    runCatching { batchGateway.inspectFiles(uris) }
        .onFailure { CrashReporter.recordNonFatal("onFilesPicked", it) }
        .onSuccess { items ->
            applyInspectedSelection(items = items, emptyMessage = "No readable files in selection.")
        }
        .onFailure {
            _uiState.update { state -> state.copy(isInspectingSelection = false) }
            _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Could not read selected files."))
        }
}
