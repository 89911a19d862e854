/*
 * The backup-and-diagnostics card: batch notifications, settings backup export and import, and the
 * crash-log row, whose count comes from the caller.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.Composable

import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.icons.MyCompressIcons

@Composable
fun CompactBackupDiagnosticsCard(
    state: MyCompressUiState,
    crashLogCount: Int,
    onToggleNotifications: (Boolean) -> Unit,
    onExportSettingsBackup: () -> Unit,
    onImportSettingsBackup: () -> Unit,
    onClearHistory: () -> Unit,
    onPreviewLatestCrashLog: () -> Unit,
    onShareCrashLogs: () -> Unit,
) {
    CompactSettingsCard(title = "Backup & diagnostics", subtitle = "Notifications, settings backup and crash logs", icon = MyCompressIcons.History) {
        CompactBackupDiagnosticsCardBody(
            onToggleNotifications, state.settings, onExportSettingsBackup, onImportSettingsBackup, crashLogCount,
            state, onClearHistory, onPreviewLatestCrashLog, onShareCrashLogs,
        )(this)
    }
}

/**
 * Repeats a CompactBackupDiagnosticsCard call with the captured state, crash-log count and card
 * callbacks whenever it is invoked.
 */
@Suppress("UNCHECKED_CAST")
class CompactBackupDiagnosticsCardContent(
    private val state: MyCompressUiState,
    private val crashLogCount: Int,
    private val onToggleNotifications: Any?,
    private val onExportSettingsBackup: Any?,
    private val onImportSettingsBackup: Any?,
    private val onClearHistory: Any?,
    private val onPreviewLatestCrashLog: Any?,
    private val onShareCrashLogs: Any?,
) {
    @Composable
    operator fun invoke() {
        // The callbacks are held as Any? and only cast back to their function types here, so a
        // value of the wrong shape fails with a ClassCastException when invoked, not when this
        // object is built.
        CompactBackupDiagnosticsCard(
            state, crashLogCount,
            onToggleNotifications as (Boolean) -> Unit,
            onExportSettingsBackup as () -> Unit, onImportSettingsBackup as () -> Unit,
            onClearHistory as () -> Unit, onPreviewLatestCrashLog as () -> Unit,
            onShareCrashLogs as () -> Unit,
        )
    }
}
