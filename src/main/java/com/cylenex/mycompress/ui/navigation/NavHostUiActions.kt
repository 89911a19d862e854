/*
 * Runs one of six UI actions, chosen by `phase`, each time the object is invoked with no
 * arguments. `capturedValue0` and `extra0` are untyped, and each branch casts them to the types it
 * needs, so a caller must pair every phase with matching values or the cast throws. Every branch
 * returns Unit.
 */
package com.cylenex.mycompress.ui.navigation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.TrashItem
import com.cylenex.mycompress.ui.contract.WatchedFolderItem

class NavHostUiActions(
    val capturedValue0: Any?,
    val phase: Int,
    val extra0: Any?,
) : () -> Any? {
    override fun invoke(): Any? {
        // Phase 0 reads both `State` objects when invoked rather than when built, so it always
        // acts on the latest UI state and the latest callback.
        when (phase) {
            0 -> {
                val uiState = (capturedValue0 as State<MyCompressUiState>).value
                val onOpenOutput = (extra0 as State<(String?, String?, String?) -> Unit>).value
                // Falls back to the newest history entry that has an output URI
                val lastDoneOutputUri = uiState.summary.lastDoneOutputUri
                    ?: uiState.recentHistory.firstOrNull { it.outputUriString.isNotBlank() }?.outputUriString
                // Both URIs can be null here: the history search yields null when every entry has
                // a blank output URI.
                onOpenOutput(
                    uiState.settings.outputBaseTreeUri,
                    lastDoneOutputUri,
                    uiState.settings.outputBaseLabel,
                )
                return Unit
            }

            1 -> {
                // Phases 1 and 3 differ only in the item type; each passes the item's id to the
                // same kind of string callback.
                (capturedValue0 as (String) -> Unit).invoke((extra0 as TrashItem).id)
                return Unit
            }

            2 -> {
                // Runs the action only the first time
                val triggered = extra0 as MutableState<Boolean>
                if (!triggered.value) {
                    // The flag is set before the action runs, so a call made again from inside the
                    // action finds it already true and does nothing.
                    triggered.value = true
                    (capturedValue0 as () -> Unit).invoke()
                }
                return Unit
            }

            3 -> {
                (capturedValue0 as (String) -> Unit).invoke((extra0 as WatchedFolderItem).id)
                return Unit
            }

            4 -> {
                val uiState = capturedValue0 as MyCompressUiState
                // The action runs only while battery optimization is still applied; once it is
                // ignored, this phase does nothing.
                if (!uiState.isBatteryOptimizationIgnored) {
                    (extra0 as () -> Unit).invoke()
                }
                return Unit
            }

            else -> {
                // Every phase other than 0 to 4 lands here and passes the current text, which may
                // be empty.
                val text = (extra0 as MutableState<String>).value
                (capturedValue0 as (String) -> Unit).invoke(text)
                return Unit
            }
        }
    }
}
