/*
 * Shows the backup-and-diagnostics card as a composable body that the composer calls with change
 * flags. It reads the current crash log count and builds two click callbacks: one previews the
 * latest crash log and one shares crash logs. Each callback is kept in its own replace group's
 * remembered slot, so it is rebuilt only when the scope, context or share handler changes. The
 * preview callback holds the count, preview-text and dialog-visibility state objects, so it can
 * change what this card and its dialog show.
 */
package com.cylenex.mycompress.ui.screens

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.cylenex.mycompress.ui.components.FileJobRowLambda0
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import kotlinx.coroutines.CoroutineScope

class CrashLogDiagnosticsContent(
    val state: MyCompressUiState,
    val onToggleNotifications: (Boolean) -> Unit,
    val onExportSettingsBackup: () -> Unit,
    val onImportSettingsBackup: () -> Unit,
    val onClearHistory: () -> Unit,
    val ioScope: CoroutineScope,
    val context: Context,
    val onShareCrashLogs: (Boolean) -> Unit,
    val crashLogCount: MutableIntState,
    val crashLogPreviewText: MutableState<String?>,
    val showCrashLogDialog: MutableState<Boolean>,
) : Function2<Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        // Skip recomposition when nothing changed and the composer allows skipping.
        if ((changed and 3) != 2 || !composer.skipping) {
            // Reading intValue inside the body subscribes it to the count state, so a new count
            // recomposes the body and passes the fresh number to the card.
            val count = crashLogCount.intValue
            composer.startReplaceGroup(-600075687)
            // On first composition rememberedValue returns Composer.Empty, which forces the
            // preview callback to be created; later passes reuse it unless the scope or context
            // instance changed.
            var previewLatestCrashLog = composer.rememberedValue()
            if ((composer.changedInstance(ioScope) or composer.changedInstance(context)) ||
                previewLatestCrashLog === Composer.Empty
            ) {
                previewLatestCrashLog = SettingsScreen22Lambda(
                    ioScope = ioScope,
                    context = context,
                    crashLogCount = crashLogCount,
                    crashLogPreviewText = crashLogPreviewText,
                    showCrashLogDialog = showCrashLogDialog,
                )
                composer.updateRememberedValue(previewLatestCrashLog)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(-600056831)
            var shareCrashLogs = composer.rememberedValue()
            // onShareCrashLogs is a key here as well as the scope and context, because the
            // callback captures it and would otherwise keep calling an outdated handler.
            if ((composer.changedInstance(ioScope) or composer.changedInstance(context) or composer.changed(onShareCrashLogs)) ||
                shareCrashLogs === Composer.Empty
            ) {
                shareCrashLogs = FileJobRowLambda0(ioScope, onShareCrashLogs, context, 2)
                composer.updateRememberedValue(shareCrashLogs)
            }
            composer.endReplaceGroup()
            // Both casts hold because each group's slot only ever receives the callback built just
            // above it in that group.
            CompactBackupDiagnosticsCard(state = state, crashLogCount = count, onToggleNotifications = onToggleNotifications, onExportSettingsBackup = onExportSettingsBackup, onImportSettingsBackup = onImportSettingsBackup, onClearHistory = onClearHistory, onPreviewLatestCrashLog = previewLatestCrashLog as () -> Unit, onShareCrashLogs = shareCrashLogs as () -> Unit, composer = composer, changed = 0)
            return
        }
        // Reached only when the flags report no change and the composer allows skipping, so the
        // card's previous output is kept as is.
        composer.skipToGroupEnd()
    }
}
