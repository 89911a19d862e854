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
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.ui.contract.AccentPalette
import com.cylenex.mycompress.ui.contract.AppThemeMode
import com.cylenex.mycompress.ui.contract.AppUpdateGateway
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.cylenex.mycompress.ui.contract.AutoCompressGateway
import com.cylenex.mycompress.ui.contract.BatchCompressionGateway
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.BenchmarkGateway
import com.cylenex.mycompress.ui.contract.BenchmarkState
import com.cylenex.mycompress.ui.contract.CompressFileItem
import com.cylenex.mycompress.ui.contract.CompressJobOptions
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MediaKind
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.MyCompressUiEvent
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.OriginalsPolicy
import com.cylenex.mycompress.ui.contract.QualityPreset
import com.cylenex.mycompress.ui.contract.SavedTotals
import com.cylenex.mycompress.ui.contract.SettingsGateway
import com.cylenex.mycompress.ui.contract.StorageOverview
import com.cylenex.mycompress.ui.contract.StorageStatsGateway
import com.cylenex.mycompress.ui.contract.TrashGateway
import com.cylenex.mycompress.ui.contract.UpdateDownloadState
import com.cylenex.mycompress.ui.contract.UpdateUiState
import com.cylenex.mycompress.ui.contract.VideoCodec
import com.cylenex.mycompress.ui.contract.VideoQualityPreset
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Every gateway and the initial settings have defaults, so the class can be built with no
 * arguments; initialSettings only seeds the state until the settings flow emits.
 */
class MyCompressViewModel(
    internal val batchGateway: BatchCompressionGateway = UnwiredGateways.BATCH,
    internal val storageGateway: StorageStatsGateway = UnwiredGateways.STORAGE_STATS,
    internal val settingsGateway: SettingsGateway = UnwiredGateways.SETTINGS,
    internal val trashGateway: TrashGateway = UnwiredGateways.TRASH,
    internal val autoCompressGateway: AutoCompressGateway = UnwiredGateways.AUTO_COMPRESS,
    internal val benchmarkGateway: BenchmarkGateway = UnwiredGateways.BENCHMARK,
    internal val appUpdateGateway: AppUpdateGateway = UnwiredGateways.APP_UPDATE,
    initialSettings: CompressSettings = CompressSettings(),
) : ViewModel() {

    /** Builds the view model from the Application's gateways; the settings seed is read per create. */
    class Factory(
        batchGateway: BatchCompressionGateway,
        storageGateway: StorageStatsGateway,
        settingsGateway: SettingsGateway,
        trashGateway: TrashGateway,
        autoCompressGateway: AutoCompressGateway,
        benchmarkGateway: BenchmarkGateway,
        appUpdateGateway: AppUpdateGateway,
        initialSettingsProvider: () -> CompressSettings,
    ) : ViewModelProvider.Factory by MyCompressViewModelFactory(
        batchGateway, storageGateway, settingsGateway, trashGateway, autoCompressGateway, benchmarkGateway,
        appUpdateGateway, initialSettingsProvider,
    )

    /**
     * Elapsed realtime counts from boot and ignores wall-clock changes, so the refresh throttle is
     * not thrown off when the user changes the device time.
     */
    private val clockMillis: () -> Long = { SystemClock.elapsedRealtime() }

    /**
     * On an uncaught failure this resets isInspectingSelection, isAutoScanRunning and update.isChecking
     * so the UI does not stay busy, then emits a message; it reads _uiState and _uiEvents, which
     * are declared below but set before the init block launches anything.
     */
    internal val vmErrorHandler: CoroutineExceptionHandler =
        CrashReporter.coroutineExceptionHandler("ViewModel") {
            _uiState.update { it.copy(isAutoScanRunning = false, update = it.update.copy(isChecking = false), isInspectingSelection = false) }
            _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Action failed safely — originals untouched."))
        }

    /**
     * These starting values stay until each gateway flow first emits; the installed version name
     * and code are read from the gateway once, at construction.
     */
    internal val _uiState = MutableStateFlow(
        MyCompressUiState(
            storageOverview = StorageOverview(),
            savedTotals = SavedTotals(0L, 0L, 0L, 0L, 0),
            recentHistory = emptyList(),
            mediaSamples = MediaSampleStats(),
            settings = initialSettings,
            jobOptions = initialSettings.toJobOptions(),
            batchState = BatchRunState.IDLE,
            files = emptyList(),
            completedCount = 0,
            totalActionableCount = 0,
            batchSavedBytes = 0L,
            trashItems = emptyList(),
            watchedFolders = emptyList(),
            isAutoScanRunning = false,
            isBatteryOptimizationIgnored = false,
            benchmark = BenchmarkState(false, null, null),
            update = UpdateUiState(
                installedVersionName = appUpdateGateway.installedVersionName,
                installedVersionCode = appUpdateGateway.installedVersionCode,
                isChecking = false,
                availableUpdate = null,
                downloadState = UpdateDownloadState.Idle,
            ),
            isInspectingSelection = false,
        ),
    )
    val uiState: StateFlow<MyCompressUiState> = _uiState.asStateFlow()

    /**
     * There is no replay, so an event sent while nothing collects is lost; up to 8 events wait for
     * a slow collector, and DROP_OLDEST means tryEmit always succeeds without suspending.
     */
    internal val _uiEvents = MutableSharedFlow<MyCompressUiEvent>(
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
    internal var hasEvaluatedLaunchUpdateCheck: Boolean = false
    /**
     * Set by the first settings emission so the collector can tell the first load from later ones.
     */
    internal var hasInitializedJobFromSettings: Boolean = false


    init {
        viewModelScope.launch(vmErrorHandler) { observeGateways() }
        viewModelScope.launch(vmErrorHandler) { collectRecentHistory() }
        viewModelScope.launch(vmErrorHandler) { collectSettings() }
        viewModelScope.launch(vmErrorHandler) { collectBatchProgress() }
        viewModelScope.launch(vmErrorHandler) { collectDeleteConsentRequests() }
        viewModelScope.launch(vmErrorHandler) { collectTrashItems() }
        viewModelScope.launch(vmErrorHandler) { collectWatchedFolders() }
        // force skips the 1.5 s throttle so the first overview always loads.
        refreshStorageStats(force = true)
        viewModelScope.launch(vmErrorHandler) { purgeExpiredTrashOnStart() }
    }

    /**
     * Rebuilds jobOptions from the current settings, which drops any earlier per-job edits, and
     * resets the per-run counters; the state becomes READY only when at least one item exists.
     */
    internal fun applyInspectedSelection(items: List<CompressFileItem>, emptyMessage: String) {
        val options = _uiState.value.settings.toJobOptions()
        // The count uses the freshly built options, so it matches the skipDuplicates value the job
        // will run with.
        val actionable = countActionableItems(items, options.skipDuplicates)
        _uiState.update {
            it.copy(
                jobOptions = options,
                batchState = if (items.isEmpty()) BatchRunState.IDLE else BatchRunState.READY,
                files = items,
                completedCount = 0,
                totalActionableCount = actionable,
                batchSavedBytes = 0L,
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
        viewModelScope.launch(vmErrorHandler) { inspectPickedFiles(uris) }
    }

    fun onFolderPicked(treeUri: Uri) {
        viewModelScope.launch(vmErrorHandler) { inspectPickedFolder(treeUri) }
    }

    fun onAutoCompressFolderPicked(treeUri: Uri) {
        viewModelScope.launch(vmErrorHandler) { addAutoCompressFolder(treeUri) }
    }

    fun onSystemDeleteConsentResult(granted: Boolean) {
        viewModelScope.launch(vmErrorHandler) { forwardSystemDeleteConsentResult(granted) }
    }

    fun exportSettingsBackup(writeJsonToDestination: suspend (String) -> Boolean) {
        viewModelScope.launch(vmErrorHandler) { exportSettingsBackupNow(writeJsonToDestination) }
    }

    fun importSettingsBackup(readJsonFromSource: suspend () -> String?) {
        viewModelScope.launch(vmErrorHandler) { importSettingsBackupNow(readJsonFromSource) }
    }

    /** Mirrors the system's battery-optimization exemption, read again each time the app resumes. */
    fun setBatteryOptimizationIgnored(ignored: Boolean) {
        _uiState.update { if (it.isBatteryOptimizationIgnored == ignored) it else it.copy(isBatteryOptimizationIgnored = ignored) }
    }

    fun performUpdateCheck(manual: Boolean) {
        // Skips the check while one is already running, so repeated taps start only one request.
        if (_uiState.value.update.isChecking) return
        viewModelScope.launch(vmErrorHandler) {
            runUpdateCheck(manual)
        }
    }

    fun checkForUpdatesManually() {
        // With checkUpdatesEnabled off, a message is emitted instead of running a check.
        // tryEmit does not suspend and returns false if the event flow cannot take the
        // message right away.
        if (!_uiState.value.settings.checkUpdatesEnabled) {
            _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Turn on 'Check for updates' first."))
        } else {
            performUpdateCheck(true)
        }
    }

    fun dismissAvailableUpdate() {
        // With no available update this does nothing. Otherwise its versionCode is saved
        // as skipped, and the offer is dropped with the download state reset to Idle.
        val availableUpdate = _uiState.value.update.availableUpdate
        availableUpdate?.let { update ->
            persistSettings(SettingsIntUpdate(update.versionCode, 2))
            // update applies this copy atomically against the state flow's current value,
            // so concurrent updates to other fields are not lost.
            _uiState.update { it.copy(update = it.update.copy(availableUpdate = null, downloadState = UpdateDownloadState.Idle)) }
        }
    }

    /**
     * The transform runs on the in-memory settings, and the result shows at once; the gateway then
     * gets exactly this merged value to store.
     * Job options follow only while the state is IDLE, the same rule the settings collector uses.
     */
    fun persistSettings(transform: (CompressSettings) -> CompressSettings) {
        val merged = transform(_uiState.value.settings)
        _uiState.update { st -> st.copy(settings = merged, jobOptions = if (st.batchState == BatchRunState.IDLE) merged.toJobOptions() else st.jobOptions) }
        viewModelScope.launch(vmErrorHandler) {
            saveSettings(merged)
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
            loadStorageStats(force)
        }
    }

    fun refreshMediaSamples() {
        viewModelScope.launch(vmErrorHandler) { loadMediaSamples() }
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
            runUpdateDownloadAndInstall(update)
        }
    }

    fun startBatch() {
        val currentState = _uiState.value
        // An empty file list does nothing. Example: with 5 files, if countActionableItems
        // (which honours skipDuplicates) returns 3, runStartBatch(currentState, 3) is
        // launched; if it returns 0, only the message is emitted.
        if (currentState.files.isNotEmpty()) {
            val actionableCount = countActionableItems(
                currentState.files,
                currentState.jobOptions.skipDuplicates
            )
            if (actionableCount != 0) {
                // startBatch gets the same state snapshot that was used for counting.
                viewModelScope.launch(vmErrorHandler) { runStartBatch(currentState, actionableCount) }
            } else {
                _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("All selected files are already compressed or duplicates."))
            }
        }
    }

    fun pauseBatch() {
        viewModelScope.launch(vmErrorHandler) { pauseBatchRun() }
    }

    fun resumeBatch() {
        viewModelScope.launch(vmErrorHandler) { resumeBatchRun() }
    }

    fun clearBatchList() {
        viewModelScope.launch(vmErrorHandler) { clearBatchListCoroutine() }
    }

    fun cancelBatch() {
        viewModelScope.launch(vmErrorHandler) { cancelBatchCoroutine() }
    }

    fun runBenchmark() {
        val currentState = _uiState.value
        // A benchmark that is already running blocks a new one. The quality is captured
        // before launch, so the run uses the value from when it was started even if
        // settings change during it.
        if (!currentState.benchmark.isRunning) {
            val quality = currentState.settings.effectiveQuality
            viewModelScope.launch(vmErrorHandler) { runBenchmarkSuspend(quality) }
        }
    }

    fun runAutoCompressScanNow() {
        // The scan is started only when isAutoScanRunning is false in the current state
        // snapshot.
        if (!_uiState.value.isAutoScanRunning) {
            viewModelScope.launch(vmErrorHandler) { runAutoCompressScan() }
        }
    }

    fun emptyAllTrash() {
        viewModelScope.launch(vmErrorHandler) { emptyAllTrashCoroutine() }
    }

    fun clearCompressionHistory() {
        viewModelScope.launch(vmErrorHandler) { clearCompressionHistoryCoroutine() }
    }

    fun restoreFromTrash(trashItemId: String) {
        viewModelScope.launch(vmErrorHandler) { restoreTrashItem(trashItemId) }
    }

    fun removeWatchedFolder(folderId: String) {
        viewModelScope.launch(vmErrorHandler) { removeWatchedFolderFromAutoCompress(folderId) }
    }

    fun setWatchedFolderEnabled(folderId: String, enabled: Boolean) {
        viewModelScope.launch(vmErrorHandler) { runSetWatchedFolderEnabled(folderId, enabled) }
    }

    fun updateAutoChargingOnly(enabled: Boolean) {
        persistSettings(SettingsFlagUpdate(5, enabled))
        viewModelScope.launch(vmErrorHandler) { runUpdateAutoChargingOnly(enabled) }
    }

    fun updateAutoIdleOnly(enabled: Boolean) {
        persistSettings { it.copy(autoIdleOnly = enabled) }
        viewModelScope.launch(vmErrorHandler) { runUpdateAutoIdleOnly(enabled) }
    }

    fun updateNotificationsEnabled(enabled: Boolean) = persistSettings(SettingsFlagUpdate(7, enabled))

    fun resetOutputBaseFolderToDefault() {
        // Clears the chosen destination tree URI in the saved settings, then tells the
        // user.
        persistSettings { settings -> settings.copy(outputBaseTreeUri = null, outputBaseLabel = CompressSettings().outputBaseLabel) }
        _uiEvents.tryEmit(MyCompressUiEvent.ShowMessage("Destination reset to Download/Compressed"))
    }

    /** Keeps a picked output folder (with its persisted grant) as the base for new outputs. */
    fun setOutputBaseFolder(treeUri: Uri, label: String) {
        persistSettings { it.copy(outputBaseTreeUri = treeUri.toString(), outputBaseLabel = label) }
    }

    fun updateThemeMode(mode: AppThemeMode) {
        persistSettings { settings -> settings.copy(themeMode = mode) }
    }

    fun previewCustomPrimaryColor(rgbValue: Int) {
        val rgb = rgbValue
        // Force the picked color fully opaque
        val argb = (0xFF shl 24) or (rgb and 0x00FFFFFF)
        // Changes only the in-memory settings, without saving. It also turns off the
        // custom surface tint, and it returns the state unchanged if the palette, color
        // and tint already match.
        _uiState.update { state ->
            val s = state.settings
            if (s.accentPalette != AccentPalette.CUSTOM || s.customPrimaryArgb != argb || s.useCustomSurfaceTint) {
                state.copy(settings = s.copy(accentPalette = AccentPalette.CUSTOM, customPrimaryArgb = argb, useCustomSurfaceTint = false))
            } else state
        }
    }

    fun commitCustomPrimaryColor(rgbValue: Int) {
        val rgb = rgbValue
        // Force the picked color fully opaque
        val argb = (0xFF shl 24) or (rgb and 0x00FFFFFF)
        // Applies the same opaque color as the preview but saves it through persistSettings
        // with no prior comparison.
        persistSettings(SettingsIntUpdate(argb, 1))
    }

    fun updateDefaultPreset(preset: QualityPreset) {
        persistSettings { settings ->
            settings.copy(
                defaultPreset = preset,
                customQuality = if (preset == QualityPreset.CUSTOM) settings.customQuality else preset.defaultQuality,
            )
        }
    }

    fun previewDefaultCustomQuality(quality: Float) {
        val q = quality.toInt().coerceIn(10, 100)
        val resolution = qualityResolutionTier(q)
        // This branch changes only the in-memory state and does not go through
        // persistSettings. When preset, quality and resolution already match, the same
        // state object is returned unchanged.
        _uiState.update { state ->
            if (state.settings.defaultPreset != QualityPreset.CUSTOM ||
                state.settings.customQuality != q ||
                state.settings.defaultMaxResolution != resolution
            ) {
                val newSettings = state.settings.copy(
                    defaultPreset = QualityPreset.CUSTOM,
                    customQuality = q,
                    defaultMaxResolution = resolution,
                )
                state.copy(
                    settings = newSettings,
                    jobOptions = if (state.batchState == BatchRunState.IDLE) newSettings.toJobOptions() else state.jobOptions,
                )
            } else state
        }
    }

    fun updateDefaultCustomQuality(quality: Float) {
        val q = quality.toInt().coerceIn(10, 100)
        // Uses the same clamp and tiers as the preview but saves through persistSettings.
        persistSettings(CustomQualityUpdate(q, qualityResolutionTier(q), 0))
    }

    fun updateDefaultMaxResolution(maxResolution: MaxResolution) {
        // Image quality that goes with the chosen resolution tier
        val quality = when (maxResolution) {
            MaxResolution.ORIGINAL  -> 92
            MaxResolution.UHD_4K    -> 84
            MaxResolution.FHD_1080P -> 76
            MaxResolution.HD_720P   -> 66
            MaxResolution.SD_480P   -> 52
        }
        persistSettings(CustomQualityUpdate(quality, maxResolution, 0))
    }

    fun updateTargetPhotoSizeKb(targetKb: Int?) {
        // A null or non-positive target clears the limit, so 0 becomes null and 250 stays 250.
        persistSettings { it.copy(targetPhotoSizeKb = targetKb?.takeIf { kb -> kb > 0 }) }
    }

    fun updateVideoPreset(preset: VideoQualityPreset) {
        persistSettings { settings ->
            settings.copy(
                videoPreset = preset,
                customVideoBitrateKbps = if (preset == VideoQualityPreset.CUSTOM) settings.videoCustomBitrateKbps.coerceIn(400..25_000) else null,
            )
        }
    }

    fun previewVideoCustomBitrateKbps(bitrateKbps: Float) {
        // Bitrate is clamped to 500..16000 kbps before tiering. Example: 2500 gives
        // HD_720P, and 20000 becomes 16000, which gives ORIGINAL.
        val kbps = bitrateKbps.toInt().coerceIn(500, 16000)
        val resolution = bitrateResolutionTier(kbps)

        _uiState.update { state ->
            if (state.settings.videoPreset != VideoQualityPreset.CUSTOM ||
                state.settings.videoCustomBitrateKbps != kbps ||
                state.settings.videoMaxResolution != resolution
            ) {
                val newSettings = state.settings.copy(
                    videoPreset = VideoQualityPreset.CUSTOM,
                    videoCustomBitrateKbps = kbps,
                    customVideoBitrateKbps = kbps,
                    videoMaxResolution = resolution,
                )
                state.copy(
                    settings = newSettings,
                    jobOptions = if (state.batchState == BatchRunState.IDLE) newSettings.toJobOptions() else state.jobOptions,
                )
            } else state
        }
    }

    fun updateVideoCustomBitrateKbps(bitrateKbps: Float) {
        val kbps = bitrateKbps.toInt().coerceIn(500, 16000)
        // Uses the same clamp and tiers as the preview but saves through persistSettings and
        // leaves jobOptions unchanged.
        persistSettings(CustomQualityUpdate(kbps, bitrateResolutionTier(kbps), 1))
    }

    fun updateVideoMaxResolution(maxResolution: MaxResolution) {
        // Video bitrate (kbps) that goes with the chosen resolution tier
        val bitrate = when (maxResolution) {
            MaxResolution.ORIGINAL  -> 8500
            MaxResolution.UHD_4K    -> 6000
            MaxResolution.FHD_1080P -> 4000
            MaxResolution.HD_720P   -> 2200
            MaxResolution.SD_480P   -> 1200
        }
        persistSettings(CustomQualityUpdate(bitrate, maxResolution, 2))
    }

    fun updateVideoCodec(codec: VideoCodec) {
        // Only the codec's preferHevc flag is copied into the settings.
        persistSettings(SettingsFlagUpdate(6, codec.preferHevc))
    }

    fun updateRemoveVideoAudio(removeAudio: Boolean) = persistSettings(SettingsFlagUpdate(1, removeAudio))

    fun updateDefaultTurboMode(enabled: Boolean) = persistSettings(SettingsFlagUpdate(2, enabled))

    fun updateDefaultConvertPngToWebp(enabled: Boolean) = persistSettings(SettingsFlagUpdate(4, enabled))

    fun updateDefaultKeepExif(enabled: Boolean) = persistSettings(SettingsFlagUpdate(0, enabled))

    fun updateDefaultSkipDuplicates(enabled: Boolean) = persistSettings(SettingsFlagUpdate(3, enabled))

    fun updateArchiveLevel(levelValue: Float) {
        // The archive level is clamped to 1..19, so 0 is stored as 1 and 25 as 19.
        val level = levelValue.toInt().coerceIn(1, 19)
        persistSettings(SettingsIntUpdate(level, 0))
    }

    fun updateArchiveFormat(archiveFormat: ArchiveFormat) {
        persistSettings { it.copy(archiveFormat = archiveFormat) }
    }

    fun updateOriginalsPolicy(originalsPolicy: OriginalsPolicy) {
        persistSettings { it.copy(originalsPolicy = originalsPolicy) }
    }

    fun updateCheckUpdatesEnabled(value: Boolean) {
        persistSettings(SettingsFlagUpdate(8, value))

        // Turning auto-check off also resets the download state to Idle in memory. Turning
        // it on leaves the download state as it is.
        if (!value) {
            _uiState.update { state ->
                state.copy(update = state.update.copy(downloadState = UpdateDownloadState.Idle))
            }
        }
    }

    // Each setJob… action changes only this job's options, never the stored settings.
    private fun updateJob(transform: (CompressJobOptions) -> CompressJobOptions) =
        _uiState.update { it.copy(jobOptions = transform(it.jobOptions)) }

    fun selectJobPreset(preset: QualityPreset) = updateJob {
        it.copy(preset = preset, quality = if (preset == QualityPreset.CUSTOM) it.quality else preset.defaultQuality)
    }

    fun setJobCustomQuality(quality: Int) = updateJob { it.copy(preset = QualityPreset.CUSTOM, quality = quality.coerceIn(10, 100)) }

    fun setJobMaxResolution(maxResolution: MaxResolution) = updateJob { it.copy(maxResolution = maxResolution) }

    fun setJobTargetPhotoSizeKb(targetKb: Int?) = updateJob { it.copy(targetPhotoSizeKb = targetKb?.takeIf { kb -> kb > 0 }) }

    fun selectJobVideoPreset(preset: VideoQualityPreset) = updateJob { it.copy(videoPreset = preset) }

    fun setJobVideoBitrateKbps(kbps: Int) = updateJob { it.copy(customVideoBitrateKbps = kbps.takeIf { k -> k > 0 }) }

    fun setJobVideoMaxResolution(maxResolution: MaxResolution) = updateJob { it.copy(videoMaxResolution = maxResolution) }

    fun setJobVideoCodec(codec: VideoCodec) = updateJob { it.copy(preferHevcHardware = codec.preferHevc) }

    fun setJobRemoveVideoAudio(remove: Boolean) = updateJob { it.copy(removeVideoAudio = remove) }

    fun setJobTurboMode(enabled: Boolean) = updateJob { it.copy(turboModeEnabled = enabled) }

    fun setJobConvertPngToWebp(enabled: Boolean) = updateJob { it.copy(convertPngToWebp = enabled) }

    fun setJobKeepExif(enabled: Boolean) = updateJob { it.copy(keepExif = enabled) }

    fun setJobSkipDuplicates(enabled: Boolean) = updateJob { it.copy(skipDuplicates = enabled) }

    fun setJobArchiveFormat(format: ArchiveFormat) = updateJob { it.copy(archiveFormat = format) }

    internal companion object {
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

        // Quality is clamped to 10..100 and then mapped to a resolution tier. Example: 75
        // gives FHD_1080P because it is at least 71 and below 80, and 5 becomes 10, which
        // gives SD_480P.
        fun qualityResolutionTier(q: Int): MaxResolution {
            val c = q.coerceIn(10, 100)
            return when {
                c >= 88 -> MaxResolution.ORIGINAL
                c >= 80 -> MaxResolution.UHD_4K
                c >= 71 -> MaxResolution.FHD_1080P
                c >= 60 -> MaxResolution.HD_720P
                else    -> MaxResolution.SD_480P
            }
        }

        fun bitrateResolutionTier(kbps: Int): MaxResolution {
            val k = kbps.coerceIn(500, 16000)
            return when {
                k >= 7200 -> MaxResolution.ORIGINAL
                k >= 5000 -> MaxResolution.UHD_4K
                k >= 3000 -> MaxResolution.FHD_1080P
                k >= 1700 -> MaxResolution.HD_720P
                else      -> MaxResolution.SD_480P
            }
        }
    }
}
