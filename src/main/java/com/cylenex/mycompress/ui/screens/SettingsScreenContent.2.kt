/*
 * Lays out the whole settings screen as a lazy column that fills the available size, called with
 * an inner padding value, a composer and change flags. The top inset comes from that padding and
 * the bottom inset from the bottom bar padding given at construction. The list content is a single
 * lambda holding every settings callback, the UI state, the settings and the shared mutable state
 * holders. It is remembered in a replace group and rebuilt only when the state, settings, media
 * stats, a callback, the scope or the context changes. A pass with identical inputs therefore
 * hands LazyColumn the same content instance.
 */
package com.cylenex.mycompress.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.components.AppCardDefaults
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import kotlinx.coroutines.CoroutineScope

/**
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
    val onSelectThemeMode: (ThemeMode) -> Unit,
    val onPreviewCustomPrimaryColor: (Long) -> Unit,
    val onCommitCustomPrimaryColor: (Long) -> Unit,
    val mediaSamples: MediaSampleStats,
    val onPreviewDefaultCustomQuality: (Int) -> Unit,
    val onDefaultCustomQualityChange: (Int) -> Unit,
    val onSelectDefaultMaxResolution: (Int?) -> Unit,
    val onSelectTargetPhotoSizeKb: (PhotoTargetSizeKb) -> Unit,
    val onToggleDefaultTurboMode: (Boolean) -> Unit,
    val onToggleDefaultPngToWebp: (Boolean) -> Unit,
    val onToggleDefaultKeepExif: (Boolean) -> Unit,
    val onPreviewVideoCustomBitrateKbps: (Int) -> Unit,
    val onUpdateVideoCustomBitrateKbps: (Int) -> Unit,
    val onSelectVideoMaxResolution: (Int?) -> Unit,
    val onSelectVideoCodec: (VideoCodecChoice) -> Unit,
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
    val onSelectOriginalsPolicy: (DefaultOriginalsPolicy) -> Unit,
    val onToggleDefaultSkipDuplicates: (Boolean) -> Unit,
    val onEmptyTrash: () -> Unit,
    val onToggleNotifications: (Boolean) -> Unit,
    val onExportSettingsBackup: () -> Unit,
    val onImportSettingsBackup: () -> Unit,
    val onClearHistory: () -> Unit,
    val ioScope: CoroutineScope,
    val context: Context,
    val onShareCrashLogs: (Boolean) -> Unit,
    val showTrashSheet: MutableState<Boolean>,
    val crashLogCount: MutableIntState,
    val crashLogPreviewText: MutableState<String?>,
    val showCrashLogDialog: MutableState<Boolean>,
) : Function3<PaddingValues, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        paddingValues: PaddingValues,
        composer: Composer,
        changed: Int,
    ) {
        // Mark whether the inner padding changed, then skip when nothing relevant changed.
        var dirty = changed
        // When the caller left both bits of mask 6 clear, nothing is known yet about the padding
        // argument. The composer is asked, and dirty gains 4 if the padding changed or 2 if it is
        // equal.
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.changed(paddingValues)) 4 else 2
        }
        // Mask 0x13 tests the bits for 1, 2 and 16. With changed = 16 and equal padding, dirty =
        // 18 matches and the body is skipped. With changed padding, dirty = 20 masks to 16 and the
        // body runs. With changed = 17, the result 19 also forces a run.
        if ((dirty and 0x13) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The modifier is rebuilt on every run, so a change in either the passed padding or the
        // bottom bar padding moves the list edges.
        val modifier = Modifier.fillMaxSize()
            .padding(top = paddingValues.calculateTopPadding())
            .padding(bottom = bottomBarPadding.calculateBottomPadding())
        // The list's horizontal and vertical insets come from the AppCardDefaults screen
        // constants, and the arrangement puts 12 dp between items.
        val contentPadding = PaddingValues(AppCardDefaults.ScreenHorizontalPadding, AppCardDefaults.ScreenVerticalPadding)
        val verticalArrangement = Arrangement.spacedBy(12.dp)
        composer.startReplaceGroup(408025479)
        // A plain or is used instead of a short-circuit ||, so every changed call runs on every
        // pass. Each call records its argument in the composer's slots, so the calls must keep the
        // same count and order each time.
        val invalid = composer.changed(state) or composer.changed(onToggleCheckUpdates) or composer.changed(onCheckUpdatesNow) or
            composer.changed(onUpdateNow) or composer.changed(settings) or composer.changed(onSelectThemeMode) or
            composer.changed(onPreviewCustomPrimaryColor) or composer.changed(onCommitCustomPrimaryColor) or
            composer.changed(mediaSamples) or composer.changed(onPreviewDefaultCustomQuality) or
            composer.changed(onDefaultCustomQualityChange) or composer.changed(onSelectDefaultMaxResolution) or
            composer.changed(onSelectTargetPhotoSizeKb) or composer.changed(onToggleDefaultTurboMode) or
            composer.changed(onToggleDefaultPngToWebp) or composer.changed(onToggleDefaultKeepExif) or
            composer.changed(onPreviewVideoCustomBitrateKbps) or composer.changed(onUpdateVideoCustomBitrateKbps) or
            composer.changed(onSelectVideoMaxResolution) or composer.changed(onSelectVideoCodec) or
            composer.changed(onToggleRemoveVideoAudio) or composer.changed(onArchiveLevelChange) or
            composer.changed(onSelectArchiveFormat) or composer.changed(onAddWatchedFolder) or
            composer.changed(onToggleWatchedFolder) or composer.changed(onRemoveWatchedFolder) or
            composer.changed(onToggleAutoChargingOnly) or composer.changed(onToggleAutoIdleOnly) or
            composer.changed(onRequestBatteryOptimizationExemption) or composer.changed(onPickOutputBaseFolder) or
            composer.changed(onResetOutputBaseFolder) or composer.changed(onOpenCompressedFolder) or
            composer.changed(onSelectOriginalsPolicy) or composer.changed(onToggleDefaultSkipDuplicates) or
            composer.changed(onEmptyTrash) or composer.changed(onToggleNotifications) or
            composer.changed(onExportSettingsBackup) or composer.changed(onImportSettingsBackup) or
            // changedInstance compares the scope and the context by identity, not by equals.
            composer.changed(onClearHistory) or composer.changedInstance(ioScope) or composer.changedInstance(context) or
            composer.changed(onShareCrashLogs)
        var content = composer.rememberedValue()
        // Composer.Empty appears on first composition, so the content lambda is always created
        // once even when no key reports a change.
        if (invalid || content === Composer.Empty) {
            // Besides the keyed values, the lambda also captures showTrashSheet and the crash-log
            // state holders. These are not among the keys above, so the remembered lambda keeps
            // the holder instances it was built with until some key changes.
            content = SettingsScreen24Lambda(
                state = state,
                onToggleCheckUpdates = onToggleCheckUpdates,
                onCheckUpdatesNow = onCheckUpdatesNow,
                onUpdateNow = onUpdateNow,
                settings = settings,
                onSelectThemeMode = onSelectThemeMode,
                onPreviewCustomPrimaryColor = onPreviewCustomPrimaryColor,
                onCommitCustomPrimaryColor = onCommitCustomPrimaryColor,
                mediaSamples = mediaSamples,
                onPreviewDefaultCustomQuality = onPreviewDefaultCustomQuality,
                onDefaultCustomQualityChange = onDefaultCustomQualityChange,
                onSelectDefaultMaxResolution = onSelectDefaultMaxResolution,
                onSelectTargetPhotoSizeKb = onSelectTargetPhotoSizeKb,
                onToggleDefaultTurboMode = onToggleDefaultTurboMode,
                onToggleDefaultPngToWebp = onToggleDefaultPngToWebp,
                onToggleDefaultKeepExif = onToggleDefaultKeepExif,
                onPreviewVideoCustomBitrateKbps = onPreviewVideoCustomBitrateKbps,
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
                onEmptyTrash = onEmptyTrash,
                showTrashSheet = showTrashSheet,
                onToggleNotifications = onToggleNotifications,
                onExportSettingsBackup = onExportSettingsBackup,
                onImportSettingsBackup = onImportSettingsBackup,
                onClearHistory = onClearHistory,
                ioScope = ioScope,
                context = context,
                onShareCrashLogs = onShareCrashLogs,
                crashLogCount = crashLogCount,
                crashLogPreviewText = crashLogPreviewText,
                showCrashLogDialog = showCrashLogDialog,
            )
            // Storing the lambda lets the next pass reuse the same instance, so LazyColumn sees an
            // unchanged content parameter.
            composer.updateRememberedValue(content)
        }
        composer.endReplaceGroup()
        // The cast holds because this group's slot only ever holds the SettingsScreen24Lambda
        // stored above. The change flags passed to LazyColumn are fixed values and are not derived
        // from dirty.
        LazyColumn(
            modifier = modifier,
            contentPadding = contentPadding,
            verticalArrangement = verticalArrangement,
            content = content as (LazyListScope) -> Unit,
            composer = composer,
            changed = 24960,
            changed1 = 234,
        )
    }
}
