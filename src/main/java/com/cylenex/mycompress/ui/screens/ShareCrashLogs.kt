/*
 * Reads the combined crash logs on the IO dispatcher and passes them to the share callback only
 * when the text is not blank.
 */
package com.cylenex.mycompress.ui.screens

import android.content.Context

import com.cylenex.mycompress.diagnostics.CrashReporter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun shareCrashLogs(
    onShareCrashLogs: (String) -> Unit,
    context: Context
) {
    val text = withContext(Dispatchers.IO) { CrashReporter.readCombinedLogs(context) }
    if (text.isNotBlank()) {
        onShareCrashLogs(text)
    }
}
