/*
 * Builds the Settings destination of the navigation graph by turning MyCompressViewModel methods
 * into remembered function references and handing them to SettingsScreen, along with the caller's
 * state, padding and outside actions. Data flows one way: effectiveState goes down into the
 * screen, and user input comes back up through these callbacks into the view model. The composable
 * keeps no state of its own beyond the remembered references.
 */
package com.cylenex.mycompress.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.screens.SettingsScreen
import com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel

/**
 * Callbacks that do not come from the view model, such as the folder pickers, backup export and
 * import and the battery exemption request, are forwarded as received and not remembered here.
 * Their identity across recompositions therefore depends on how the caller creates them.
 */
@Composable
internal fun SettingsNavContent(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    effectiveState: MyCompressUiState,
    tabBottomPadding: PaddingValues,
    viewModel: MyCompressViewModel,
    onPickOutputBaseFolder: () -> Unit,
    openDestinationAction: () -> Unit,
    onPickAutoCompressFolder: () -> Unit,
    onRequestBatteryOptimizationExemption: () -> Unit,
    toggleNotificationsAction: (Boolean) -> Unit,
    onExportSettingsBackup: () -> Unit,
    onImportSettingsBackup: () -> Unit,
    onShareCrashLogs: (String) -> Unit,
) {
    // Stabil callback referanslari — her recompose'da yeni lambda yaratmamak.
    val updateThemeMode = remember(viewModel) { viewModel::updateThemeMode }
    // Keying on viewModel means a different view model instance produces fresh references, while
    // recompositions with the same instance reuse the stored ones.
    val previewCustomPrimaryColor = remember(viewModel) { viewModel::previewCustomPrimaryColor }
    // Colour has separate preview and commit methods, and both are passed to the screen, so an
    // in-progress pick and a final pick reach different view model entry points.
    val commitCustomPrimaryColor = remember(viewModel) { viewModel::commitCustomPrimaryColor }
    val resetOutputBaseFolderToDefault = remember(viewModel) { viewModel::resetOutputBaseFolderToDefault }
    val setWatchedFolderEnabled = remember(viewModel) { viewModel::setWatchedFolderEnabled }
    val removeWatchedFolder = remember(viewModel) { viewModel::removeWatchedFolder }
    val updateAutoChargingOnly = remember(viewModel) { viewModel::updateAutoChargingOnly }
    val updateAutoIdleOnly = remember(viewModel) { viewModel::updateAutoIdleOnly }
    val updateDefaultPreset = remember(viewModel) { viewModel::updateDefaultPreset }
    // The same preview-then-update pairing holds for custom photo quality here and for video
    // bitrate further down.
    val previewDefaultCustomQuality = remember(viewModel) { viewModel::previewDefaultCustomQuality }
    val updateDefaultCustomQuality = remember(viewModel) { viewModel::updateDefaultCustomQuality }
    val updateDefaultMaxResolution = remember(viewModel) { viewModel::updateDefaultMaxResolution }
    val updateTargetPhotoSizeKb = remember(viewModel) { viewModel::updateTargetPhotoSizeKb }
    val updateVideoPreset = remember(viewModel) { viewModel::updateVideoPreset }
    val previewVideoCustomBitrateKbps = remember(viewModel) { viewModel::previewVideoCustomBitrateKbps }
    val updateVideoCustomBitrateKbps = remember(viewModel) { viewModel::updateVideoCustomBitrateKbps }
    val updateVideoMaxResolution = remember(viewModel) { viewModel::updateVideoMaxResolution }
    val updateVideoCodec = remember(viewModel) { viewModel::updateVideoCodec }
    val updateRemoveVideoAudio = remember(viewModel) { viewModel::updateRemoveVideoAudio }
    val updateDefaultTurboMode = remember(viewModel) { viewModel::updateDefaultTurboMode }
    val updateDefaultConvertPngToWebp = remember(viewModel) { viewModel::updateDefaultConvertPngToWebp }
    val updateDefaultKeepExif = remember(viewModel) { viewModel::updateDefaultKeepExif }
    val updateDefaultSkipDuplicates = remember(viewModel) { viewModel::updateDefaultSkipDuplicates }
    val updateArchiveLevel = remember(viewModel) { viewModel::updateArchiveLevel }
    val updateArchiveFormat = remember(viewModel) { viewModel::updateArchiveFormat }
    val updateOriginalsPolicy = remember(viewModel) { viewModel::updateOriginalsPolicy }
    // Trash and history actions go straight to the view model; no confirmation step is added in
    // this composable before emptyAllTrash or clearCompressionHistory run.
    val restoreFromTrash = remember(viewModel) { viewModel::restoreFromTrash }
    val emptyAllTrash = remember(viewModel) { viewModel::emptyAllTrash }
    val clearCompressionHistory = remember(viewModel) { viewModel::clearCompressionHistory }
    val refreshMediaSamples = remember(viewModel) { viewModel::refreshMediaSamples }
    val updateCheckUpdatesEnabled = remember(viewModel) { viewModel::updateCheckUpdatesEnabled }
    val checkForUpdatesManually = remember(viewModel) { viewModel::checkForUpdatesManually }
    val startUpdateDownloadAndInstall = remember(viewModel) { viewModel::startUpdateDownloadAndInstall }
    // Arguments are positional, so their order must match SettingsScreen's parameter list exactly.
    // Where neighbouring callbacks share a function type, swapping them would still compile but
    // would wire a control to the wrong setting.
    SettingsScreen(
        effectiveState, tabBottomPadding, updateThemeMode, previewCustomPrimaryColor,
        commitCustomPrimaryColor, onPickOutputBaseFolder, resetOutputBaseFolderToDefault,
        openDestinationAction, onPickAutoCompressFolder, setWatchedFolderEnabled,
        removeWatchedFolder, updateAutoChargingOnly, updateAutoIdleOnly,
        onRequestBatteryOptimizationExemption, updateDefaultPreset,
        previewDefaultCustomQuality, updateDefaultCustomQuality, updateDefaultMaxResolution,
        updateTargetPhotoSizeKb, updateVideoPreset, previewVideoCustomBitrateKbps,
        updateVideoCustomBitrateKbps, updateVideoMaxResolution, updateVideoCodec,
        updateRemoveVideoAudio, updateDefaultTurboMode, updateDefaultConvertPngToWebp,
        updateDefaultKeepExif, updateDefaultSkipDuplicates, updateArchiveLevel,
        updateArchiveFormat, updateOriginalsPolicy, toggleNotificationsAction,
        onExportSettingsBackup, onImportSettingsBackup, onShareCrashLogs,
        restoreFromTrash, emptyAllTrash, clearCompressionHistory, refreshMediaSamples,
        updateCheckUpdatesEnabled, checkForUpdatesManually, startUpdateDownloadAndInstall,
    )
}
