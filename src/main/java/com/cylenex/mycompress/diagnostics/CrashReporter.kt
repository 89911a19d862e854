/*
 * Writes crash and non-fatal error reports as text files under filesDir/crash_logs, each carrying
 * the current DiagnosticBreadcrumb (screen, action, file type and size), and reads them back for
 * the settings' crash-log card.
 */
package com.cylenex.mycompress.diagnostics

import android.content.Context
import android.util.Log
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineExceptionHandler

object CrashReporter {
    /** Set by the application at start; reports made before that are only logged. */
    @Volatile var appContext: Context? = null

    /** True once the global handler wraps the previous one. */
    @Volatile var installed: Boolean = false

    /** The current screen route, replaced by the navigation listener. */
    val breadcrumbRef = AtomicReference("home")

    private val actionRef = AtomicReference<DiagnosticBreadcrumb?>(null)

    /** Records what the app is doing now; no action clears it. */
    fun updateAction(action: String? = null, fileType: String? = null, fileSizeBytes: Long = 0L) {
        actionRef.set(action?.let { DiagnosticBreadcrumb(breadcrumbRef.get(), it, fileType.orEmpty(), fileSizeBytes) })
    }

    /** Records the crash, then hands it on to the handler that was in place before. */
    fun handleUncaughtException(thread: Thread, throwable: Throwable, previousHandler: Thread.UncaughtExceptionHandler?) {
        runCatching { writeLog("FATAL", "thread ${thread.name}", throwable) }
        previousHandler?.uncaughtException(thread, throwable)
    }

    fun recordNonFatal(tag: String, throwable: Throwable) {
        Log.w("CrashReporter", tag, throwable)
        runCatching { writeLog("NON-FATAL", tag, throwable) }
    }

    /** Records coroutine failures under [tag], then lets [onError] restore the caller's state. */
    fun coroutineExceptionHandler(tag: String, onError: ((Throwable) -> Unit)? = null) =
        CoroutineExceptionHandler { _, throwable ->
            recordNonFatal(tag, throwable)
            onError?.invoke(throwable)
        }

    fun getLogCount(context: Context): Int = logFiles(context).size

    /** All logs, newest first, one after another. */
    fun readCombinedLogs(context: Context): String =
        logFiles(context).sortedByDescending { it.name }.joinToString("\n") { it.readText() }

    private fun logFiles(context: Context): List<File> =
        File(context.filesDir, "crash_logs").listFiles()?.filter { it.isFile }.orEmpty()

    /** Each log is named by a unique, rising millisecond stamp, so names sort oldest first. */
    private var lastStamp = 0L

    @Synchronized
    private fun writeLog(kind: String, tag: String, throwable: Throwable) {
        val context = appContext ?: return
        val crumb = actionRef.get() ?: DiagnosticBreadcrumb(breadcrumbRef.get(), "none", "", 0L)
        val now = maxOf(System.currentTimeMillis(), lastStamp + 1).also { lastStamp = it }
        val dir = File(context.filesDir, "crash_logs").apply { mkdirs() }
        File(dir, "crash_$now.txt").writeText(
            "=== $kind $tag at $now ===\nscreen=${crumb.screen} action=${crumb.action} " +
                "fileType=${crumb.fileType} fileSizeBytes=${crumb.fileSizeBytes}\n${Log.getStackTraceString(throwable)}\n",
        )
    }
}
