/*
 * Runs as a WorkManager job that scans every enabled watched folder. It then re-arms the media
 * trigger work with the current charging and idle flags, but only if any enabled folder remains.
 */
package com.cylenex.mycompress.engine.autocompress

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cylenex.mycompress.MyCompressApplication
import com.cylenex.mycompress.diagnostics.CrashReporter
import kotlinx.coroutines.flow.first

/**
 * Safety-net pass: sweeps all enabled watched folders for new media, then, if any
 * enabled watched folders exist, re-arms the media content trigger work.
 *
 * Both the one-shot [DefaultAutoCompressGateway.scanAllEnabledFolders] and the
 * [DefaultAutoCompressGateway.armMediaContentTriggerWork] call are recoverable: any
 * throwable is reported and the work still finishes successfully.
 */
class AutoCompressWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // When the context is not this app's Application class, nothing runs and the job still
        // reports success.
        val application = applicationContext as? MyCompressApplication
            ?: return Result.success()
        return try {
            application.autoCompressGateway.scanAllEnabledFolders()
            val prefs = application.settingsGateway.settings.first()
            val hasActiveWatchedFolders = application.database.dao()
                .getEnabledWatchedFolders().isNotEmpty()
            // With no enabled folders, the trigger is left unarmed.
            if (hasActiveWatchedFolders) {
                application.autoCompressGateway.armMediaContentTriggerWork(
                    WorkManager.getInstance(applicationContext),
                    prefs.autoChargingOnly,
                    prefs.autoIdleOnly
                )
            }
            Result.success()
        } catch (t: Throwable) {
            CrashReporter.recordNonFatal("AutoCompressWorker", t)
            // Reports success even after a failure, so WorkManager does not retry this run.
            Result.success()
        }
    }
}
