/*
 * Calls the media-sample refresh first, then reads the crash-log count on the IO dispatcher and
 * writes it into the Compose state back in the caller's context.
 */
package com.cylenex.mycompress.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import com.cylenex.mycompress.diagnostics.CrashReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refreshCrashLogCount(
    onRefreshMediaSamples: () -> Unit,
    context: Context,
    crashLogCount: MutableIntState
) {
    onRefreshMediaSamples()
    withContext(Dispatchers.IO) {
        CrashReporter.getLogCount(context)
    }.let { count ->
        crashLogCount.intValue = count
    }
}
