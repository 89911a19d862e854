/*
 * Builds the app's shared services once per process and hands them to the view-model factory. Each
 * engine and gateway is a lazy property, so it is created on first access, and reading one builds
 * everything it depends on, such as the database DAO, the trash gateway and the three engines. At
 * startup the app installs a chained global crash handler. A background coroutine then loads a
 * theme seed for the factory's initial settings and later reschedules auto-compress work from the
 * stored settings.
 */
package com.cylenex.mycompress

import android.app.Application
import com.cylenex.mycompress.data.db.MyCompressDatabase
import com.cylenex.mycompress.data.safety.SafeFileReplacer
import com.cylenex.mycompress.data.safety.TrashManagerGateway
import com.cylenex.mycompress.data.settings.DataStoreSettingsGateway
import com.cylenex.mycompress.data.storage.DeviceStorageStatsGateway
import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.engine.archive.ArchiveCompressionEngine
import com.cylenex.mycompress.engine.autocompress.DefaultAutoCompressGateway
import com.cylenex.mycompress.engine.batch.DefaultBatchCompressionGateway
import com.cylenex.mycompress.engine.benchmark.DeviceBenchmarkGateway
import com.cylenex.mycompress.engine.image.ImageCompressionEngine
import com.cylenex.mycompress.engine.update.DefaultAppUpdateGateway
import com.cylenex.mycompress.engine.video.VideoCompressionEngine
import com.cylenex.mycompress.ui.contract.AccentPalette
import com.cylenex.mycompress.ui.contract.AppThemeMode
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.forceOpaqueArgb
import com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MyCompressApplication : Application() {

    /**
     * Scope for startup work. SupervisorJob stops one failed child from cancelling the others, and
     * Dispatchers.IO keeps preference and DataStore reads off the main thread. Uncaught coroutine
     * failures go to the crash reporter under the "AppInit" tag.
     */
    private val appInitScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO +
            CrashReporter.coroutineExceptionHandler("AppInit"),
    )

    val database: MyCompressDatabase by lazy { MyCompressDatabase.getInstance(this) }
    val settingsGateway: DataStoreSettingsGateway by lazy { DataStoreSettingsGateway(this) }
    val trashGateway: TrashManagerGateway by lazy { TrashManagerGateway(this, database.dao()) }
    val safeFileReplacer: SafeFileReplacer by lazy { SafeFileReplacer(this, trashGateway) }
    val imageEngine: ImageCompressionEngine by lazy { ImageCompressionEngine(this) }
    val videoEngine: VideoCompressionEngine by lazy { VideoCompressionEngine(this) }
    val archiveEngine: ArchiveCompressionEngine by lazy { ArchiveCompressionEngine(this) }
    /**
     * Reading this builds the image, video and archive engines, the file replacer and the database
     * in one chain.
     */
    val batchGateway: DefaultBatchCompressionGateway by lazy {
        DefaultBatchCompressionGateway(
            context = this,
            imageEngine = imageEngine,
            videoEngine = videoEngine,
            archiveEngine = archiveEngine,
            safeFileReplacer = safeFileReplacer,
            dao = database.dao(),
        )
    }
    /**
     * Needs the batch gateway, so the startup coroutine's call below builds that whole chain on
     * the IO thread if nothing has read it yet.
     */
    val autoCompressGateway: DefaultAutoCompressGateway by lazy { DefaultAutoCompressGateway(this, database.dao(), settingsGateway, batchGateway) }
    val appUpdateGateway: DefaultAppUpdateGateway by lazy { DefaultAppUpdateGateway(this) }

    /**
     * The crash handler is set before super.onCreate, so exceptions thrown during the rest of
     * startup reach the reporter.
     */
    override fun onCreate() {
        // Qlobal crash handler yalnız bir dəfə quraşdırılır; əvvəlki handler saxlanılır.
        CrashReporter.appContext = applicationContext
        // Double-checked install: the outer check skips the lock once the handler is in place. The
        // inner check, made under the reporter's monitor, stops two callers from both wrapping the
        // default handler, which would send every crash through the reporter twice.
        if (!CrashReporter.installed) {
            synchronized(CrashReporter) {
                if (!CrashReporter.installed) {
                    // The old handler is captured before it is replaced and passed on with each
                    // crash, so the chain to it is kept.
                    val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
                    Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                        CrashReporter.handleUncaughtException(thread, throwable, previousHandler)
                    }
                    CrashReporter.installed = true
                }
            }
        }
        super.onCreate()
        appInitScope.launch {
            // Tema seed-i hələ yaddaşda yoxdursa, onu SharedPreferences-dən sinxron oxuyub keşə yaz.
            if (settingsGateway.cachedWarmThemeSeed == null) runCatching {
                // Each key falls back to a default when it is missing. An unknown enum name makes
                // valueOf throw, and the inner runCatching turns that into the default instead of
                // dropping the whole seed. For example, a stored theme_mode of "FOO" becomes
                // SYSTEM. Any other read failure is swallowed by the outer runCatching, and the
                // seed stays null.
                val sp = settingsGateway.fastThemePrefs
                settingsGateway.cachedWarmThemeSeed = CompressSettings(
                    themeMode = sp.getString("theme_mode", null)?.let { runCatching { AppThemeMode.valueOf(it) }.getOrNull() } ?: AppThemeMode.SYSTEM,
                    accentPalette = sp.getString("accent_palette", null)?.let { runCatching { AccentPalette.valueOf(it) }.getOrNull() } ?: AccentPalette.EMERALD,
                    customPrimaryArgb = sp.getInt("custom_primary_argb", 0xFF006B5A.toInt()).forceOpaqueArgb(),
                    useCustomSurfaceTint = sp.getBoolean("use_custom_surface_tint", false),
                    customSurfaceTintArgb = sp.getInt("custom_surface_tint_argb", 0xFFF3FAF7.toInt()).forceOpaqueArgb(),
                )
            }
            // Holds off the DataStore read and work scheduling for 1400 ms after launch. The wait
            // is cancellable with the scope.
            delay(1400L)
            // first() takes a single snapshot and stops collecting, so the schedule syncs once per
            // process start, not on every later settings change.
            val latestSettings = settingsGateway.settings.first()
            autoCompressGateway.syncWorkSchedule(latestSettings.autoChargingOnly, latestSettings.autoIdleOnly)
        }
    }

    /**
     * initialSettingsProvider is a lambda, so the seed is read when a view model is created. If
     * the startup coroutine has not stored a seed yet, or its read failed, default
     * CompressSettings are used.
     */
    val viewModelFactory: MyCompressViewModel.Factory by lazy {
        MyCompressViewModel.Factory(
            batchGateway = batchGateway,
            storageGateway = DeviceStorageStatsGateway(this, database.dao()),
            settingsGateway = settingsGateway,
            trashGateway = trashGateway,
            autoCompressGateway = autoCompressGateway,
            benchmarkGateway = DeviceBenchmarkGateway(this, imageEngine, Dispatchers.Default),
            appUpdateGateway = appUpdateGateway,
            initialSettingsProvider = {
                settingsGateway.cachedWarmThemeSeed ?: CompressSettings()
            },
        )
    }
}
