/*
 * After a reboot or an update of this app, reads the saved settings once and re-syncs the
 * auto-compress schedule with their charging-only and idle-only flags. goAsync keeps the broadcast
 * alive while that runs on an IO coroutine, and finish is called whether the sync succeeds or
 * fails.
 */
package com.cylenex.mycompress.engine.autocompress

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cylenex.mycompress.MyCompressApplication
import com.cylenex.mycompress.diagnostics.CrashReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Re-syncs the auto-compress work schedule with the current settings after reboot or
 * package replace.
 */
class AutoCompressBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED -> Unit
            else -> return
        }
        val application = context.applicationContext as? MyCompressApplication ?: return
        // Taken before launching, since the system may end the receiver once onReceive returns.
        val pendingResult = goAsync()
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val prefs = application.settingsGateway.settings.first()
                application.autoCompressGateway.syncWorkSchedule(
                    prefs.autoChargingOnly,
                    prefs.autoIdleOnly
                )
            } catch (t: Throwable) {
                CrashReporter.recordNonFatal("AutoCompressBootReceiver", t)
            } finally {
                // Wrapped so that a failing finish cannot escape the coroutine.
                runCatching { pendingResult.finish() }
            }
        }
    }
}
