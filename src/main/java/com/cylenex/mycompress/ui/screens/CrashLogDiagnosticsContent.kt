/*
 * Shows the backup-and-diagnostics card as composable content. It reads the current crash log
 * count and builds two click callbacks: one loads the crash logs into the dialog and one shares
 * them. Each callback is kept in its own
 * remembered slot, so it is rebuilt only when the scope, context or share handler changes. The
 * preview callback holds the count, preview-text and dialog-visibility state objects, so it can
 * change what this card and its dialog show.
 */
package com.cylenex.mycompress.ui.screens

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CrashLogDiagnosticsContent(
    val state: MyCompressUiState,
    val onToggleNotifications: (Boolean) -> Unit,
    val onExportSettingsBackup: () -> Unit,
    val onImportSettingsBackup: () -> Unit,
    val onClearHistory: () -> Unit,
    val ioScope: CoroutineScope,
    val context: Context,
    val onShareCrashLogs: (String) -> Unit,
    val crashLogCount: MutableIntState,
    val crashLogPreviewText: MutableState<String?>,
    val showCrashLogDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // Reading intValue inside the body subscribes it to the count state, so a new count
        // recomposes the body and passes the fresh number to the card.
        val count = crashLogCount.intValue
        val previewLatestCrashLog = remember(ioScope, context) {
            { onCrashLogAction(ioScope, context, crashLogCount, showCrashLogDialog, crashLogPreviewText) }
        }
        // onShareCrashLogs is a key here as well as the scope and context, because the
        // callback captures it and would otherwise keep calling an outdated handler.
        val shareLogs = remember(ioScope, context, onShareCrashLogs) {
            { ioScope.launch { shareCrashLogs(onShareCrashLogs, context) } }
        }
        CompactBackupDiagnosticsCardContent(
            state, count, onToggleNotifications, onExportSettingsBackup, onImportSettingsBackup, onClearHistory,
            previewLatestCrashLog,
            shareLogs,
        )()
    }
}
