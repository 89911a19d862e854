/*
 * Reads the crash log count and the combined log text on the IO dispatcher, then writes both into
 * Compose state and opens the dialog.
 */
package com.cylenex.mycompress.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.cylenex.mycompress.diagnostics.CrashReporter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadCrashLogDialog(
    context: Context,
    crashLogCount: MutableIntState,
    crashLogPreviewText: MutableState<String?>,
    showCrashLogDialog: MutableState<Boolean>
): Unit =
    withContext(Dispatchers.IO) {
        val logCount = CrashReporter.getLogCount(context)
        val text = CrashReporter.readCombinedLogs(context)
        Pair(logCount, text)
    }.let { (logCount, text) ->
        crashLogCount.intValue = logCount
        crashLogPreviewText.value = text
        // This flag is set last, so the dialog never opens before the count and the text are
        // filled in.
        showCrashLogDialog.value = true
    }
