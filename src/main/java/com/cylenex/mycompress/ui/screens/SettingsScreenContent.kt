/*
 * The Settings tab: SettingsScreen keeps the screen's own state (trash sheet, crash-log count,
 * preview text and dialog), refreshes the media samples and the crash-log count when it opens, and
 * lays out a Scaffold whose content is a lazy column that fills the available size. The top inset
 * comes from the scaffold padding and
 * the bottom inset from the bottom bar padding given at construction. The list content is a single
 * lambda holding every settings callback, the UI state, the settings and the shared mutable state
 * holders.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import android.content.Context
import com.cylenex.mycompress.ui.components.AppCardDefaults
import com.cylenex.mycompress.ui.contract.AppThemeMode
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.OriginalsPolicy
import com.cylenex.mycompress.ui.contract.QualityPreset
import com.cylenex.mycompress.ui.contract.VideoCodec
import com.cylenex.mycompress.ui.contract.VideoQualityPreset
import kotlinx.coroutines.CoroutineScope

/**
 * Values reaching the callbacks are not checked here; each is handed on unchanged, so any check on
 * what they receive happens further down. The photo quality, video bitrate and archive level reach
 * the cards as whole numbers and leave this screen as the Float the setters take. A committed
 * quality or bitrate also selects the CUSTOM preset, the one under which the settings use it.
 */
@Composable
fun SettingsScreen(
    state: MyCompressUiState,
    bottomBarPadding: PaddingValues,
    onSelectThemeMode: (AppThemeMode) -> Unit,
    onPreviewCustomPrimaryColor: (Int) -> Unit,
    onCommitCustomPrimaryColor: (Int) -> Unit,
    onPickOutputBaseFolder: () -> Unit,
    onResetOutputBaseFolder: () -> Unit,
    onOpenCompressedFolder: () -> Unit,
    onAddWatchedFolder: () -> Unit,
    onToggleWatchedFolder: (String, Boolean) -> Unit,
    onRemoveWatchedFolder: (String) -> Unit,
    onToggleAutoChargingOnly: (Boolean) -> Unit,
    onToggleAutoIdleOnly: (Boolean) -> Unit,
    onRequestBatteryOptimizationExemption: () -> Unit,
    onSelectDefaultPreset: (QualityPreset) -> Unit,
    onPreviewDefaultCustomQuality: (Float) -> Unit,
    onDefaultCustomQualityChange: (Float) -> Unit,
    onSelectDefaultMaxResolution: (MaxResolution) -> Unit,
    onSelectTargetPhotoSizeKb: (Int?) -> Unit,
    onSelectVideoPreset: (VideoQualityPreset) -> Unit,
    onPreviewVideoCustomBitrateKbps: (Float) -> Unit,
    onUpdateVideoCustomBitrateKbps: (Float) -> Unit,
    onSelectVideoMaxResolution: (MaxResolution) -> Unit,
    onSelectVideoCodec: (VideoCodec) -> Unit,
    onToggleRemoveVideoAudio: (Boolean) -> Unit,
    onToggleDefaultTurboMode: (Boolean) -> Unit,
    onToggleDefaultPngToWebp: (Boolean) -> Unit,
    onToggleDefaultKeepExif: (Boolean) -> Unit,
    onToggleDefaultSkipDuplicates: (Boolean) -> Unit,
    onArchiveLevelChange: (Float) -> Unit,
    onSelectArchiveFormat: (ArchiveFormat) -> Unit,
    onSelectOriginalsPolicy: (OriginalsPolicy) -> Unit,
    onToggleNotifications: (Boolean) -> Unit,
    onExportSettingsBackup: () -> Unit,
    onImportSettingsBackup: () -> Unit,
    onShareCrashLogs: (String) -> Unit,
    onRestoreFromTrash: (String) -> Unit,
    onEmptyTrash: () -> Unit,
    onClearHistory: () -> Unit,
    onRefreshMediaSamples: () -> Unit,
    onToggleCheckUpdates: (Boolean) -> Unit,
    onCheckUpdatesNow: () -> Unit,
    onUpdateNow: () -> Unit,
) {
    val context = LocalContext.current
    val ioScope = rememberCoroutineScope()
    val showTrashSheet = remember { mutableStateOf(false) }
    val crashLogCount = remember { mutableIntStateOf(0) }
    val crashLogPreviewText = remember { mutableStateOf<String?>(null) }
    val showCrashLogDialog = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { refreshCrashLogCount(onRefreshMediaSamples, context, crashLogCount) }
    Scaffold(topBar = SharedSlotContent.settingsTopBar) { innerPadding ->
        SettingsScreenContent(
            bottomBarPadding, state, onToggleCheckUpdates, onCheckUpdatesNow, onUpdateNow, state.settings,
            onSelectThemeMode, onPreviewCustomPrimaryColor, onCommitCustomPrimaryColor, state.effectiveMediaSamples,
            { q -> onPreviewDefaultCustomQuality(q.toFloat()) }, { q -> onSelectDefaultPreset(QualityPreset.CUSTOM); onDefaultCustomQualityChange(q.toFloat()) },
            onSelectDefaultMaxResolution, onSelectTargetPhotoSizeKb, onToggleDefaultTurboMode,
            onToggleDefaultPngToWebp, onToggleDefaultKeepExif,
            { kbps -> onPreviewVideoCustomBitrateKbps(kbps.toFloat()) }, { kbps -> onSelectVideoPreset(VideoQualityPreset.CUSTOM); onUpdateVideoCustomBitrateKbps(kbps.toFloat()) },
            onSelectVideoMaxResolution, onSelectVideoCodec, onToggleRemoveVideoAudio,
            { level -> onArchiveLevelChange(level.toFloat()) }, onSelectArchiveFormat,
            onAddWatchedFolder, onToggleWatchedFolder, onRemoveWatchedFolder, onToggleAutoChargingOnly,
            onToggleAutoIdleOnly, onRequestBatteryOptimizationExemption, onPickOutputBaseFolder,
            onResetOutputBaseFolder, onOpenCompressedFolder, onSelectOriginalsPolicy, onToggleDefaultSkipDuplicates,
            onEmptyTrash, onToggleNotifications, onExportSettingsBackup, onImportSettingsBackup, onClearHistory,
            ioScope, context, onShareCrashLogs, showTrashSheet, crashLogCount, crashLogPreviewText, showCrashLogDialog,
        )(innerPadding)
    }
    if (showTrashSheet.value) {
        TrashBottomSheet(state.trashItems, onRestoreFromTrash, onEmptyTrash) { showTrashSheet.value = false }
    }
    // The latest logs, newest first; Clear deletes them and closes the dialog.
    if (showCrashLogDialog.value) {
        AlertDialog(
            onDismissRequest = { showCrashLogDialog.value = false },
            confirmButton = { TextButton(onClick = { showCrashLogDialog.value = false }) { Text("Close") } },
            dismissButton = {
                TextButton(onClick = { onClearCrashLogsClicked(ioScope, showCrashLogDialog, context, crashLogCount, crashLogPreviewText) }) {
                    Text("Clear")
                }
            },
            title = SharedSlotContent.diagnosticLogsLabel,
            text = {
                Text(
                    crashLogPreviewText.value.orEmpty().ifBlank { "No crash logs recorded." },
                    modifier = Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState()),
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.labelSmall,
                )
            },
        )
    }
}

/**
 * Lays out the whole settings screen as a lazy column that fills the available size, called with
 * the scaffold's inner padding. SettingsScreen builds it with positional arguments: the
 * callbacks are forwarded in exactly the order the fields are declared, so the field list and the
 * argument list there must stay aligned one to one; several callbacks share a type, so a swap would
 * still compile.
 * All parameters are read-only properties fixed for this instance, so different callbacks need a
 * new instance. The MutableState holders and the count state let list items read and write shared
 * screen state without rebuilding this object.
 */
class SettingsScreenContent(
    val bottomBarPadding: PaddingValues,
    val state: MyCompressUiState,
    val onToggleCheckUpdates: (Boolean) -> Unit,
    val onCheckUpdatesNow: () -> Unit,
    val onUpdateNow: () -> Unit,
    val settings: CompressSettings,
    val onSelectThemeMode: (AppThemeMode) -> Unit,
    val onPreviewCustomPrimaryColor: (Int) -> Unit,
    val onCommitCustomPrimaryColor: (Int) -> Unit,
    val mediaSamples: MediaSampleStats,
    val onPreviewDefaultCustomQuality: (Int) -> Unit,
    val onDefaultCustomQualityChange: (Int) -> Unit,
    val onSelectDefaultMaxResolution: (MaxResolution) -> Unit,
    val onSelectTargetPhotoSizeKb: (Int?) -> Unit,
    val onToggleDefaultTurboMode: (Boolean) -> Unit,
    val onToggleDefaultPngToWebp: (Boolean) -> Unit,
    val onToggleDefaultKeepExif: (Boolean) -> Unit,
    val onPreviewVideoCustomBitrateKbps: (Int) -> Unit,
    val onUpdateVideoCustomBitrateKbps: (Int) -> Unit,
    val onSelectVideoMaxResolution: (MaxResolution) -> Unit,
    val onSelectVideoCodec: (VideoCodec) -> Unit,
    val onToggleRemoveVideoAudio: (Boolean) -> Unit,
    val onArchiveLevelChange: (Int) -> Unit,
    val onSelectArchiveFormat: (ArchiveFormat) -> Unit,
    val onAddWatchedFolder: () -> Unit,
    val onToggleWatchedFolder: (String, Boolean) -> Unit,
    val onRemoveWatchedFolder: (String) -> Unit,
    val onToggleAutoChargingOnly: (Boolean) -> Unit,
    val onToggleAutoIdleOnly: (Boolean) -> Unit,
    val onRequestBatteryOptimizationExemption: () -> Unit,
    val onPickOutputBaseFolder: () -> Unit,
    val onResetOutputBaseFolder: () -> Unit,
    val onOpenCompressedFolder: () -> Unit,
    val onSelectOriginalsPolicy: (OriginalsPolicy) -> Unit,
    val onToggleDefaultSkipDuplicates: (Boolean) -> Unit,
    val onEmptyTrash: () -> Unit,
    val onToggleNotifications: (Boolean) -> Unit,
    val onExportSettingsBackup: () -> Unit,
    val onImportSettingsBackup: () -> Unit,
    val onClearHistory: () -> Unit,
    val ioScope: CoroutineScope,
    val context: Context,
    val onShareCrashLogs: (String) -> Unit,
    val showTrashSheet: MutableState<Boolean>,
    val crashLogCount: MutableIntState,
    val crashLogPreviewText: MutableState<String?>,
    val showCrashLogDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The modifier is rebuilt on every run, so a change in either the passed padding or the
        // bottom bar padding moves the list edges.
        val modifier = Modifier.fillMaxSize()
            .padding(top = paddingValues.calculateTopPadding())
            .padding(bottom = bottomBarPadding.calculateBottomPadding())
        // The list's horizontal and vertical insets come from the AppCardDefaults screen
        // constants, and the arrangement puts 12 dp between items.
        val contentPadding = PaddingValues(AppCardDefaults.ScreenHorizontalPadding, AppCardDefaults.ScreenVerticalPadding)
        val verticalArrangement = Arrangement.spacedBy(12.dp)
        // Every card reads the same state, settings and samples, and each control calls back up
        // through the callbacks held here.
        LazyColumn(
            modifier = modifier,
            contentPadding = contentPadding,
            verticalArrangement = verticalArrangement,
        ) {
            SettingsListContent(
                state = state,
                onUpdateClick = onToggleCheckUpdates,
                onCheckUpdate = onCheckUpdatesNow,
                onInstallUpdate = onUpdateNow,
                settings = settings,
                onSelectThemeMode = onSelectThemeMode,
                onPreviewCustomPrimaryColor = onPreviewCustomPrimaryColor,
                onCommitCustomPrimaryColor = onCommitCustomPrimaryColor,
                stats = mediaSamples,
                onPreviewDefaultCustomQuality = onPreviewDefaultCustomQuality,
                onDefaultCustomQualityChange = onDefaultCustomQualityChange,
                onSelectDefaultMaxResolution = onSelectDefaultMaxResolution,
                onSelectTargetPhotoSizeKb = onSelectTargetPhotoSizeKb,
                onToggleDefaultTurboMode = onToggleDefaultTurboMode,
                onTogglePngToWebp = onToggleDefaultPngToWebp,
                onToggleKeepExif = onToggleDefaultKeepExif,
                onPreviewVideoBitrate = onPreviewVideoCustomBitrateKbps,
                onUpdateVideoCustomBitrateKbps = onUpdateVideoCustomBitrateKbps,
                onSelectVideoMaxResolution = onSelectVideoMaxResolution,
                onSelectVideoCodec = onSelectVideoCodec,
                onToggleRemoveVideoAudio = onToggleRemoveVideoAudio,
                onArchiveLevelChange = onArchiveLevelChange,
                onSelectArchiveFormat = onSelectArchiveFormat,
                onAddWatchedFolder = onAddWatchedFolder,
                onToggleWatchedFolder = onToggleWatchedFolder,
                onRemoveWatchedFolder = onRemoveWatchedFolder,
                onToggleAutoChargingOnly = onToggleAutoChargingOnly,
                onToggleAutoIdleOnly = onToggleAutoIdleOnly,
                onRequestBatteryOptimizationExemption = onRequestBatteryOptimizationExemption,
                onPickOutputBaseFolder = onPickOutputBaseFolder,
                onResetOutputBaseFolder = onResetOutputBaseFolder,
                onOpenCompressedFolder = onOpenCompressedFolder,
                onSelectOriginalsPolicy = onSelectOriginalsPolicy,
                onToggleDefaultSkipDuplicates = onToggleDefaultSkipDuplicates,
                onSafetyDeleteAll = onEmptyTrash,
                showTrashSheet = showTrashSheet,
                onToggleNotifications = onToggleNotifications,
                onBackupExport = onExportSettingsBackup,
                onImportSettingsBackup = onImportSettingsBackup,
                onClearHistory = onClearHistory,
                ioScope = ioScope,
                context = context,
                onShareCrashLogs = onShareCrashLogs,
                crashLogCount = crashLogCount,
                crashLogPreviewText = crashLogPreviewText,
                showCrashLogDialog = showCrashLogDialog,
            ).invoke(this)
        }
    }
}
