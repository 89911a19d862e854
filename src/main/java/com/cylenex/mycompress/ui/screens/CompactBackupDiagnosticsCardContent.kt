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
        CompactBackupDiagnosticsCardLambda1(
            onToggleNotifications, state.settings, onExportSettingsBackup, onImportSettingsBackup, crashLogCount,
            state, onClearHistory, onPreviewLatestCrashLog, onShareCrashLogs,
        )(this)
    }
}
