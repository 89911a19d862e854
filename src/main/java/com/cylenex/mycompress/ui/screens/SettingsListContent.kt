/*
 * Builds the settings screen's lazy list: invoking it with a LazyListScope adds nine items in a
 * fixed order (update, appearance, photos, videos, archives, auto-compress, safety trash, backup
 * and diagnostics, footer). The class only holds the UI state, settings, sample stats and
 * callbacks it is given, and hands each section the subset it needs; it never calls a callback
 * itself. The MutableState and MutableIntState holders are passed through as they are, so a
 * section and whoever created them read and write the same values. Because it implements
 * Function1, an instance can be passed wherever a LazyListScope.() -> Unit content lambda is
 * expected.
 * Below it, the auto-compress card's body: an animated watched-folder block above a wrapping row of
 * condition chips.
 */
package com.cylenex.mycompress.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.contract.AppThemeMode
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.OriginalsPolicy
import com.cylenex.mycompress.ui.contract.VideoCodec
import com.cylenex.mycompress.ui.contract.WatchedFolderItem
import com.cylenex.mycompress.ui.icons.MyCompressIcons
import kotlinx.coroutines.CoroutineScope

/**
 * Every value is captured once in a val and invoke reads only these fields, so showing a new state
 * or settings object needs a new instance.
 */
class SettingsListContent(
    private val state: MyCompressUiState,
    private val onUpdateClick: (Boolean) -> Unit,
    private val onCheckUpdate: () -> Unit,
    private val onInstallUpdate: () -> Unit,
    private val settings: CompressSettings,
    private val onSelectThemeMode: (AppThemeMode) -> Unit,
    private val onPreviewCustomPrimaryColor: (Int) -> Unit,
    private val onCommitCustomPrimaryColor: (Int) -> Unit,
    private val stats: MediaSampleStats,
    private val onPreviewDefaultCustomQuality: (Int) -> Unit,
    private val onDefaultCustomQualityChange: (Int) -> Unit,
    private val onSelectDefaultMaxResolution: (MaxResolution) -> Unit,
    private val onSelectTargetPhotoSizeKb: (Int?) -> Unit,
    private val onToggleDefaultTurboMode: (Boolean) -> Unit,
    private val onTogglePngToWebp: (Boolean) -> Unit,
    private val onToggleKeepExif: (Boolean) -> Unit,
    private val onPreviewVideoBitrate: (Int) -> Unit,
    private val onUpdateVideoCustomBitrateKbps: (Int) -> Unit,
    private val onSelectVideoMaxResolution: (MaxResolution) -> Unit,
    private val onSelectVideoCodec: (VideoCodec) -> Unit,
    private val onToggleRemoveVideoAudio: (Boolean) -> Unit,
    private val onArchiveLevelChange: (Int) -> Unit,
    private val onSelectArchiveFormat: (ArchiveFormat) -> Unit,
    private val onAddWatchedFolder: () -> Unit,
    private val onToggleWatchedFolder: (String, Boolean) -> Unit,
    private val onRemoveWatchedFolder: (String) -> Unit,
    private val onToggleAutoChargingOnly: (Boolean) -> Unit,
    private val onToggleAutoIdleOnly: (Boolean) -> Unit,
    private val onRequestBatteryOptimizationExemption: () -> Unit,
    private val onPickOutputBaseFolder: () -> Unit,
    private val onResetOutputBaseFolder: () -> Unit,
    private val onOpenCompressedFolder: () -> Unit,
    private val onSelectOriginalsPolicy: (OriginalsPolicy) -> Unit,
    private val onToggleDefaultSkipDuplicates: (Boolean) -> Unit,
    private val onSafetyDeleteAll: () -> Unit,
    private val showTrashSheet: MutableState<Boolean>,
    private val onToggleNotifications: (Boolean) -> Unit,
    private val onBackupExport: () -> Unit,
    private val onImportSettingsBackup: () -> Unit,
    private val onClearHistory: () -> Unit,
    private val ioScope: CoroutineScope,
    private val context: Context,
    private val onShareCrashLogs: (String) -> Unit,
    private val crashLogCount: MutableIntState,
    private val crashLogPreviewText: MutableState<String?>,
    private val showCrashLogDialog: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    // Items are added in call order, so the order of these calls is the order on screen. Each key
    // must stay unique within the list, because a lazy list rejects duplicate keys; the keys also
    // let the list keep scroll position and item state when items change. Every item has its own
    // contentType, so no two sections share composition reuse.
    override fun invoke(lazyListScope: LazyListScope) {
        // The update section gets only the UI state and the three update callbacks, not the
        // settings.
        lazyListScope.item(key = "sec_app_update", contentType = "settings_update") {
            SectionMotionBox(style = SectionMotionStyle.UPDATE_GLOW) {
                MyCloudStyleUpdateCard(state, onUpdateClick, onCheckUpdate, onInstallUpdate)
            }
        }
        lazyListScope.item(key = "sec_appearance", contentType = "settings_appearance") {
            SectionMotionBox(style = SectionMotionStyle.SCALE_POP) {
                CompactAppearanceCard(settings, onSelectThemeMode, onPreviewCustomPrimaryColor, onCommitCustomPrimaryColor)
            }
        }
        lazyListScope.item(key = "sec_photos", contentType = "settings_photos") {
            // The motion styles alternate between sliding from the left and from the right down
            // the list; the photos item slides in from the left.
            // The arguments are positional, so their order must match
            // CompactPhotosSettingsCard's parameters; swapping the two (Boolean) toggles for
            // WebP and EXIF would still compile.
            SettingsPhotosItem(
                settings,
                stats,
                onPreviewDefaultCustomQuality,
                onDefaultCustomQualityChange,
                onSelectDefaultMaxResolution,
                onSelectTargetPhotoSizeKb,
                onToggleDefaultTurboMode,
                onTogglePngToWebp,
                onToggleKeepExif,
            )()
        }
        lazyListScope.item(key = "sec_videos", contentType = "settings_videos") {
            SectionMotionBox(style = SectionMotionStyle.SLIDE_FROM_RIGHT) {
                // The arguments are also positional here. The bitrate preview takes an Int, while
                // the update gets the rounded kbps once the drag ends.
                VideoAutoCardContent(
                settings,
                stats,
                onPreviewVideoBitrate,
                onUpdateVideoCustomBitrateKbps,
                onSelectVideoMaxResolution,
                onSelectVideoCodec,
                onToggleRemoveVideoAudio,
            )()
            }
        }
        lazyListScope.item(key = "sec_archives", contentType = "settings_archives") {
            SectionMotionBox(style = SectionMotionStyle.SQUEEZE_UNFOLD) {
                CompactArchivesSettingsCard(settings, onArchiveLevelChange, onSelectArchiveFormat)
            }
        }
        lazyListScope.item(key = "sec_autocompress", contentType = "settings_autocompress") {
            SectionMotionBox(
                SectionMotionStyle.RISE_GLIDE,
            ) {
                // The auto-compress card reads the whole UI state instead of settings. Its toggle
                // callbacks get the new on/off value, the folder toggle together with the folder's id.
                VideoAutoCardContent(
                state,
                onAddWatchedFolder,
                onToggleWatchedFolder,
                onRemoveWatchedFolder,
                onToggleAutoChargingOnly,
                onToggleAutoIdleOnly,
                onRequestBatteryOptimizationExemption,
            )()
            }
        }
        lazyListScope.item(key = "sec_safety_trash", contentType = "settings_safety") {
            // showTrashSheet is the shared holder, so a value the section
            // writes is seen by every other holder of it.
            SettingsSafetyAndTrashItem(
                state = state,
                onPickOutputBaseFolder = onPickOutputBaseFolder,
                onResetOutputBaseFolder = onResetOutputBaseFolder,
                onOpenCompressedFolder = onOpenCompressedFolder,
                onSelectOriginalsPolicy = onSelectOriginalsPolicy,
                onToggleDefaultSkipDuplicates = onToggleDefaultSkipDuplicates,
                onEmptyTrash = onSafetyDeleteAll,
                showTrashSheet = showTrashSheet,
            )()
        }
        lazyListScope.item(key = "sec_backup_diagnostics", contentType = "settings_diagnostics") {
            SectionMotionBox(style = SectionMotionStyle.CASCADE_DROP) {
            // This is the only section given a CoroutineScope and a Context. Work it launches in
            // that scope is cancelled together with the scope, and the crash-log count, preview
            // text and dialog holders are shared with their creator.
            CrashLogDiagnosticsContent(
            state = state,
            onToggleNotifications = onToggleNotifications,
            onExportSettingsBackup = onBackupExport,
            onImportSettingsBackup = onImportSettingsBackup,
            onClearHistory = onClearHistory,
            ioScope = ioScope,
            context = context,
            onShareCrashLogs = onShareCrashLogs,
            crashLogCount = crashLogCount,
            crashLogPreviewText = crashLogPreviewText,
            showCrashLogDialog = showCrashLogDialog,
        )()
            }
        }
        lazyListScope.item(key = "sec_copyright_footer", contentType = "settings_footer") {
            // The footer takes nothing but the installed version from the state.
            SettingsCopyrightFooter(state.update.installedVersionName, state.update.installedVersionCode)
        }
    }
}

/**
 * The auto-compress card's body inside its column; the watched folders come from the state and the
 * chips read the settings.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.AutoCompressCardBody(
    state: MyCompressUiState,
    onToggleWatchedFolder: (String, Boolean) -> Unit,
    onRemoveWatchedFolder: (String) -> Unit,
    settings: CompressSettings,
    onToggleAutoChargingOnly: (Boolean) -> Unit,
    onToggleAutoIdleOnly: (Boolean) -> Unit,
    onRequestBatteryOptimizationExemption: () -> Unit,
) {
    // Shows the watched-folders block only while state.watchedFolders is
    // non-empty, animating it as the list gains its first entry or loses its last;
    // as the column's AnimatedVisibility it fades and expands in, and fades and shrinks out.
    AnimatedVisibility(
        !state.watchedFolders.isEmpty(),
    ) {
        WatchedFoldersContent(
            state,
            onToggleWatchedFolder,
            onRemoveWatchedFolder,
        )
    }
    // Drawn whether or not any folders are watched; items wrap onto new lines with
    // 6 dp between items and 4 dp between lines.
    FlowRow(
        Modifier,
        Arrangement.spacedBy(6.dp),
        Arrangement.spacedBy(4.dp),
    ) {
        AutoCompressConditionChips(settings, onToggleAutoChargingOnly, onToggleAutoIdleOnly, state, onRequestBatteryOptimizationExemption)
    }
}

/** The watched-folder list. */
@Composable
private fun WatchedFoldersContent(
    state: MyCompressUiState,
    onToggleWatchedFolder: (String, Boolean) -> Unit,
    onRemoveWatchedFolder: (String) -> Unit,
) {
    // The folders stack in a column with 6 units of spacing.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each folder gets one full-width surface. An empty folder list leaves the column with
        // no children.
        for (folder in state.watchedFolders) {
            // Shape and colour are recomputed for every folder: corners of 11 and
            // `surfaceVariant` at 42% alpha.
            val shape = RoundedCornerShape(11.dp)
            val color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.42f)
            Surface(Modifier.fillMaxWidth(), shape = shape, color = color) { WatchedFolderRow(folder, onToggleWatchedFolder, onRemoveWatchedFolder) }
        }
    }
}

/** One watched folder: its name and totals, a switch that enables it and a remove button. */
@Composable
private fun WatchedFolderRow(
    folder: WatchedFolderItem,
    onToggleWatchedFolder: (String, Boolean) -> Unit,
    onRemoveWatchedFolder: (String) -> Unit,
) {
    Row(Modifier.padding(start = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(
                folder.displayName,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelLarge,
            )
            Text(
                "${folder.autoCompressedCount} compressed \u00b7 ${formatBytes(folder.totalSavedBytes)} saved",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Switch(checked = folder.enabled, onCheckedChange = { onToggleWatchedFolder(folder.id, it) })
        IconButton(onClick = { onRemoveWatchedFolder(folder.id) }) {
            Icon(MyCompressIcons.Trash, contentDescription = "Remove folder")
        }
    }
}
