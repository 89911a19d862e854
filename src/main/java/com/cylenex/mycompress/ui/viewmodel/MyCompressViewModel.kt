/*
 * Keeps the compression app's screen state in one MyCompressUiState StateFlow and sends one-off
 * events, such as messages, opening the compress setup and installing an APK, through a separate
 * stream. On creation it subscribes to every gateway flow and copies each emission into the state,
 * then loads the storage stats and runs the launch update check. Public actions change the state
 * right away where they can and hand slower gateway work to viewModelScope, with blocking calls
 * moved to Dispatchers.IO. All coroutines share one exception handler, which clears the busy flags
 * and reports the failure.
 */
package com.cylenex.mycompress.ui.viewmodel

import android.net.Uri
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.ui.contract.AppUpdateGateway
import com.cylenex.mycompress.ui.contract.AutoCompressGateway
import com.cylenex.mycompress.ui.contract.BatchCompressionGateway
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.BenchmarkGateway
import com.cylenex.mycompress.ui.contract.BenchmarkState
import com.cylenex.mycompress.ui.contract.CompressFileItem
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MediaKind
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.MyCompressUiEvent
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.SavedTotals
import com.cylenex.mycompress.ui.contract.SettingsGateway
import com.cylenex.mycompress.ui.contract.StorageOverview
import com.cylenex.mycompress.ui.contract.StorageStatsGateway
import com.cylenex.mycompress.ui.contract.TrashGateway
import com.cylenex.mycompress.ui.contract.UpdateDownloadState
import com.cylenex.mycompress.ui.contract.UpdateUiState
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every gateway and the initial settings have defaults, so the class can be built with no
 * arguments; initialSettings only seeds the state until the settings flow emits.
 */
class MyCompressViewModel(
    private val batchGateway: BatchCompressionGateway = UnwiredBatchGateway,
    private val storageGateway: StorageStatsGateway = UnwiredStorageStatsGateway,
    private val settingsGateway: SettingsGateway = UnwiredSettingsGateway,
    private val trashGateway: TrashGateway = UnwiredTrashGateway,
    private val autoCompressGateway: AutoCompressGateway = UnwiredAutoCompressGateway,
    private val benchmarkGateway: BenchmarkGateway = UnwiredBenchmarkGateway,
    private val appUpdateGateway: AppUpdateGateway = UnwiredAppUpdateGateway,
    initialSettings: CompressSettings = CompressSettings(),
) : ViewModel() {

    /**
     * Elapsed realtime counts from boot and ignores wall-clock changes, so the refresh throttle is
     * not thrown off when the user changes the device time.
     */
    private val clockMillis: () -> Long = { SystemClock.elapsedRealtime() }

    /**
     * On an uncaught failure this resets isReviewing, isInspectingSelection and update.isChecking
     * so the UI does not stay busy, then emits a message; it reads _uiState and _uiEvents, which
     * are declared below but set before the init block launches anything.
     */
    private val vmErrorHandler: CoroutineExceptionHandler =
        CrashReporter.coroutineExceptionHandler("ViewModel") {
            _uiState.update { it.copy(isReviewing = false, update = it.update.copy(isChecking = false), isInspectingSelection = false) }
            _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Action failed safely — originals untouched."))
        }

    /**
     * These starting values stay until each gateway flow first emits; the installed version name
     * and code are read from the gateway once, at construction.
     */
    private val _uiState = MutableStateFlow(
        MyCompressUiState(
            storageOverview = StorageOverview(),
            savedTotals = SavedTotals(0L, 0L, 0L, 0L, 0),
            results = emptyList(),
            mediaSampleStats = MediaSampleStats(),
            settings = initialSettings,
            jobOptions = initialSettings.toJobOptions(),
            batchState = BatchRunState.IDLE,
            selectedFiles = emptyList(),
            processedCount = 0,
            actionableCount = 0,
            savedBytes = 0L,
            trashEntries = emptyList(),
            videoSuggestions = emptyList(),
            isReviewing = false,
            isScanning = false,
            benchmark = BenchmarkState(false, null, null),
            update = UpdateUiState(
                currentVersionName = appUpdateGateway.getInstalledVersionName(),
                currentVersionCode = appUpdateGateway.getInstalledVersionCode(),
            ),
            isInspectingSelection = false,
        ),
    )
    val uiState: StateFlow<MyCompressUiState> = _uiState.asStateFlow()

    /**
     * There is no replay, so an event sent while nothing collects is lost; up to 8 events wait for
     * a slow collector, and DROP_OLDEST means tryEmit always succeeds without suspending.
     */
    private val _uiEvents = MutableSharedFlow<MyCompressUiEvent>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val uiEvents: SharedFlow<MyCompressUiEvent> = _uiEvents.asSharedFlow()

    /**
     * 0 means no refresh has run yet, which turns off the throttle in refreshStorageStats.
     */
    private var lastStorageRefreshElapsedMs: Long = 0L
    /**
     * Lets the launch update check run at most once per ViewModel.
     */
    private var hasEvaluatedLaunchUpdateCheck: Boolean = false
    /**
     * Set by the first settings emission so the collector can tell the first load from later ones.
     */
    private var hasInitializedJobFromSettings: Boolean = false


    init {
        viewModelScope.launch(vmErrorHandler) { batchGateway.batchRunState.collect { batchState -> _uiState.update { it.copy(batchState = batchState) } } }
        viewModelScope.launch(vmErrorHandler) { batchGateway.results.collect { results -> _uiState.update { it.copy(results = results) } } }
        viewModelScope.launch(vmErrorHandler) { storageGateway.observeSavedTotals().collect { totals -> _uiState.update { it.copy(savedTotals = totals) } } }
        viewModelScope.launch(vmErrorHandler) { settingsGateway.settings.collect { settings ->
            // The first emission always seeds the job options; later ones only while no batch is prepared.
            val firstLoad = !hasInitializedJobFromSettings
            // Example: if settings change while the batch is READY, the prepared jobOptions stay
            // as they are; once the state is back to IDLE, later changes replace them.
            hasInitializedJobFromSettings = true
            _uiState.update { it.copy(settings = settings, jobOptions = if (firstLoad || it.batchState == BatchRunState.IDLE) settings.toJobOptions() else it.jobOptions) }
        } }
        viewModelScope.launch(vmErrorHandler) { trashGateway.entries.collect { entries -> _uiState.update { it.copy(trashEntries = entries) } } }
        viewModelScope.launch(vmErrorHandler) { benchmarkGateway.state.collect { benchmark -> _uiState.update { it.copy(benchmark = benchmark) } } }
        viewModelScope.launch(vmErrorHandler) { appUpdateGateway.downloadState.collect { downloadState -> _uiState.update { it.copy(update = it.update.copy(downloadState = downloadState)) } } }
        // force skips the 1.5 s throttle so the first overview always loads.
        refreshStorageStats(force = true)
        viewModelScope.launch(vmErrorHandler) { evaluateLaunchUpdateCheck() }
    }

    /**
     * Waits for the first stored settings value instead of trusting initialSettings, so a saved
     * opt-out of update checks is respected.
     */
    private suspend fun evaluateLaunchUpdateCheck() {
        if (hasEvaluatedLaunchUpdateCheck) return
        val settings = settingsGateway.settings.first()
        hasEvaluatedLaunchUpdateCheck = true
        if (settings.checkUpdatesEnabled) performUpdateCheck(force = false)
    }

    /**
     * Rebuilds jobOptions from the current settings, which drops any earlier per-job edits, and
     * resets the per-run counters; the state becomes READY only when at least one item exists.
     */
    private fun applyInspectedSelection(items: List<CompressFileItem>, emptyMessage: String) {
        val options = _uiState.value.settings.toJobOptions()
        // The count uses the freshly built options, so it matches the skipDuplicates value the job
        // will run with.
        val actionable = countActionableItems(items, options.skipDuplicates)
        _uiState.update {
            it.copy(
                jobOptions = options,
                batchState = if (items.isEmpty()) BatchRunState.IDLE else BatchRunState.READY,
                selectedFiles = items,
                processedCount = 0,
                actionableCount = actionable,
                savedBytes = 0L,
                isInspectingSelection = false,
            )
        }
        if (items.isNotEmpty()) {
            _uiEvents.tryEmit(MyCompressUiEvent.OpenCompressSetup)
        } else {
            _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage(emptyMessage))
        }
    }

    /**
     * An empty pick does nothing and never sets the inspecting flag.
     */
    fun onFilesPicked(uris: List<Uri>) {
        if (uris.isEmpty()) return
        viewModelScope.launch(vmErrorHandler) {
            _uiState.update { it.copy(isInspectingSelection = true) }
            // A failed probe falls back to empty stats, so the user gets the empty-selection
            // message and applyInspectedSelection still clears isInspectingSelection.
            val stats = runCatching {
                withContext<MediaSampleStats>(Dispatchers.IO) { batchGateway.probeManualSelectionStats(uris) }
            }.getOrDefault(MediaSampleStats())
            _uiState.update { it.copy(mediaSampleStats = stats) }
            applyInspectedSelection(stats.files, "No supported files in this selection.")
        }
    }

    fun performUpdateCheck(force: Boolean) {
        val state = _uiState.value
        // Skips the check when updates are disabled or a check is already running, so repeated
        // taps start only one request.
        if (!state.settings.checkUpdatesEnabled) return
        if (state.update.isChecking) return
        viewModelScope.launch(vmErrorHandler) {
            _uiState.update { it.copy(update = it.update.copy(isChecking = true)) }
            runCatching { withContext(Dispatchers.IO) { appUpdateGateway.checkForUpdate(force) } }
                .onSuccess { availableUpdate -> _uiState.update { it.copy(update = it.update.copy(isChecking = false, availableUpdate = availableUpdate)) } }
                .onFailure {
                    _uiState.update { it.copy(update = it.update.copy(isChecking = false, availableUpdate = null)) }
                    // Only forced checks report a failure to the user; a non-forced check, like
                    // the launch check, just clears availableUpdate.
                    if (force) _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Update check failed."))
                }
        }
    }

    /**
     * The transform runs on the in-memory settings, and the result shows at once; the gateway then
     * gets a lambda that ignores its own current value, so exactly this merged value is stored.
     * Job options follow only while the state is IDLE, the same rule the settings collector uses.
     */
    fun persistSettings(transform: (CompressSettings) -> CompressSettings) {
        val merged = transform(_uiState.value.settings)
        _uiState.update { st -> st.copy(settings = merged, jobOptions = if (st.batchState == BatchRunState.IDLE) merged.toJobOptions() else st.jobOptions) }
        viewModelScope.launch(vmErrorHandler) {
            settingsGateway.update { merged }
        }
    }

    fun refreshStorageStats(force: Boolean) {
        val now = clockMillis()
        // Example: last refresh at 10,000 ms; a call at 11,200 (1,200 ms later) is dropped, while
        // a call at 11,600 proceeds. A negative difference falls outside the range and does not
        // throttle.
        if (!force && lastStorageRefreshElapsedMs > 0L && (now - lastStorageRefreshElapsedMs) in 0L until 1_500L) return
        // The time is recorded before the load starts, so calls made during a slow or failing load
        // are throttled too.
        lastStorageRefreshElapsedMs = now
        viewModelScope.launch(vmErrorHandler) {
            val overview = storageGateway.loadOverview()
            _uiState.update { it.copy(storageOverview = overview) }
        }
    }

    fun showUserMessage(message: String) {
        _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage(message))
    }

    /**
     * Needs update checks turned on and a known available update. A running download blocks a
     * second one, and an APK already downloaded for the same version whose file still exists is
     * installed without downloading again.
     */
    fun startUpdateDownloadAndInstall() {
        val state = _uiState.value
        if (!state.settings.checkUpdatesEnabled) return
        val update = state.update.availableUpdate ?: return
        when (val download = state.update.downloadState) {
            is UpdateDownloadState.Downloading -> return
            is UpdateDownloadState.ReadyToInstall -> {
                if (download.versionName == update.versionName && File(download.apkFilePath).exists()) {
                    _uiEvents.tryEmit(MyCompressUiEvent.InstallVerifiedUpdateApk(download.apkFilePath))
                    return
                }
            }
            else -> Unit
        }
        viewModelScope.launch(vmErrorHandler) {
            runCatching {
                withContext(Dispatchers.IO) {
                    // The progress callback runs on the IO dispatcher; MutableStateFlow.update
                    // retries atomically, so writing from there is fine.
                    appUpdateGateway.downloadAndVerify(update) { progress ->
                        _uiState.update {
                            it.copy(update = it.update.copy(downloadState = UpdateDownloadState.Downloading(progress.fraction, progress.downloadedBytes, progress.totalBytes)))
                        }
                    }
                }
            }.onSuccess { readyToInstall ->
                _uiState.update { it.copy(update = it.update.copy(downloadState = readyToInstall)) }
                // The install event carries the path the gateway returned for the verified APK.
                _uiEvents.tryEmit(MyCompressUiEvent.InstallVerifiedUpdateApk(readyToInstall.apkFilePath))
            }.onFailure {
                // Going back to Idle lets a later call start a fresh download.
                _uiState.update { it.copy(update = it.update.copy(downloadState = UpdateDownloadState.Idle)) }
                _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Update download failed safely. Installed app was not changed."))
            }
        }
    }

    private companion object {
        // Counts images, videos and archive candidates; known duplicates are left out when skipping is on.
        fun countActionableItems(items: List<CompressFileItem>, skipDuplicates: Boolean): Int {
            // Example: an IMAGE, a VIDEO with duplicateOfName set and an item of another kind
            // count as 1 when skipDuplicates is on and 2 when it is off.
            return items.count { file ->
                val mediaInScope = file.kind == MediaKind.IMAGE || file.kind == MediaKind.VIDEO || file.kind == MediaKind.ARCHIVE_CANDIDATE
                if (!mediaInScope) return@count false
                if (skipDuplicates && file.duplicateOfName != null) return@count false
                true
            }
        }
    }
}
