/*
 * Repeats a CompactBackupDiagnosticsCard call with the captured state, selected backup option and
 * backup callbacks whenever it is invoked with a composer.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl

import com.cylenex.mycompress.ui.contract.MyCompressUiState

class CompactBackupDiagnosticsCardContent(
    private val state: MyCompressUiState,
    private val selectedBackupOption: Int,
    private val onBackupUiDeveloperOption: Any?,
    private val onBackupCacheClear: Any?,
    private val onBackupAutoPurge7d: Any?,
    private val onBackupPurgeExpired: Any?,
    private val onBackupRestore: Any?,
    private val onBackupShare: Any?,
    private val changed: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The callbacks are held as Any? and only cast back to their function types here, so a
        // value of the wrong shape fails with a ClassCastException when invoked, not when this
        // object is built.
        CompactBackupDiagnosticsCard(
            state, selectedBackupOption,
            onBackupUiDeveloperOption as (com.cylenex.mycompress.ui.contract.BackupUiDeveloperHints) -> Unit,
            onBackupCacheClear as () -> Unit, onBackupAutoPurge7d as () -> Unit,
            onBackupPurgeExpired as () -> Unit, onBackupRestore as () -> Unit,
            onBackupShare as () -> Unit, p1 as ComposerImpl,
            AnchoredGroupPath.updateChangedFlags(changed or 1),
        )
        return Unit
    }
}
