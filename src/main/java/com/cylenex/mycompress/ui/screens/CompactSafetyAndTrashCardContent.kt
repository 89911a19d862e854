/*
 * Repeats a CompactSafetyAndTrashCard call with the captured UI state and trash, concurrency and
 * log callbacks whenever it is invoked with a composer, returning Unit.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl

import com.cylenex.mycompress.ui.contract.MyCompressUiState

class CompactSafetyAndTrashCardContent(
    private val state: MyCompressUiState,
    private val onOpenOriginals: () -> Unit,
    private val onClearTrash: () -> Unit,
    private val onRequestTrashPermission: () -> Unit,
    private val onAutoCompressSkipLabelsChange: (Set<String>) -> Unit,
    private val onCompressionConcurrencyChange: (Int) -> Unit,
    private val onSaveLogsSafe: () -> Unit,
    private val onClearPerfLogs: () -> Unit,
    private val changed: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The second argument is ignored, and the stored changed flags get their lowest bit set
        // before AnchoredGroupPath.updateChangedFlags processes them; p1 must be a ComposerImpl or
        // the cast throws.
        CompactSafetyAndTrashCard(
            state, onOpenOriginals, onClearTrash, onRequestTrashPermission,
            onAutoCompressSkipLabelsChange, onCompressionConcurrencyChange, onSaveLogsSafe,
            onClearPerfLogs, p1 as ComposerImpl,
            AnchoredGroupPath.updateChangedFlags(changed or 1),
        )
        return Unit
    }
}
