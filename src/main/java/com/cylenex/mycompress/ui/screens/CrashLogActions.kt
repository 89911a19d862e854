/*
 * Handles crash-log button clicks by launching work in the caller's scope. Clearing deletes every
 * file in the crash_logs folder on the IO dispatcher, then resets the count and the preview text.
 * The other action loads the logs and opens the dialog through loadCrashLogDialog.
 */
package com.cylenex.mycompress.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private suspend fun clearCrashLogs(
    context: Context,
    crashLogCount: MutableIntState,
    crashLogPreviewText: MutableState<String?>
) {
    withContext(Dispatchers.IO) {
        val logDir = File(context.filesDir, "crash_logs")
        // listFiles returns null when the folder is missing or cannot be listed, so orEmpty turns
        // that case into no deletions.
        val files = logDir.listFiles().orEmpty()
        files.forEach { file ->
            runCatching { file.delete() }
        }
    }
    // The count becomes 0 and the preview empty even if some deletes failed, because runCatching
    // swallows their errors.
    crashLogCount.intValue = 0
    crashLogPreviewText.value = ""
}

internal fun onClearCrashLogsClicked(
    scope: CoroutineScope,
    showConfirm: MutableState<Boolean>,
    context: Context,
    crashLogCount: MutableIntState,
    crashLogPreviewText: MutableState<String?>
) {
    showConfirm.value = false
    scope.launch {
        clearCrashLogs(context, crashLogCount, crashLogPreviewText)
    }
}

internal fun onCrashLogAction(
    scope: CoroutineScope,
    context: Context,
    crashLogCount: MutableIntState,
    showConfirm: MutableState<Boolean>,
    crashLogPreviewText: MutableState<String?>
) {
    scope.launch {
        loadCrashLogDialog(context, crashLogCount, crashLogPreviewText, showConfirm)
    }
}
