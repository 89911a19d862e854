/*
 * Builds the settings screen's lazy list: invoking it with a LazyListScope adds nine items in a
 * fixed order (update, appearance, photos, videos, archives, auto-compress, safety trash, backup
 * and diagnostics, footer). The class only holds the UI state, settings, sample stats and
 * callbacks it is given, and hands each section the subset it needs; it never calls a callback
 * itself. The MutableState and MutableIntState holders are passed through as they are, so a
 * section and whoever created them read and write the same values. Because it implements
 * Function1, an instance can be passed wherever a LazyListScope.() -> Unit content lambda is
 * expected.
 */
package com.cylenex.mycompress.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import kotlinx.coroutines.CoroutineScope

/**
 * Every value is captured once in a val and invoke reads only these fields, so showing a new state
 * or settings object needs a new instance.
 */
class SettingsSectionsLambda(
    private val state: MyCompressUiState,
    private val onUpdateClick: (Boolean) -> Unit,
    private val onCheckUpdate: () -> Unit,
    private val onInstallUpdate: () -> Unit,
    private val settings: CompressSettings,
    private val onAppearanceChange: (CompressSettings) -> Unit,
    private val onThemeChange: (ThemeMode) -> Unit,
    private val onLanguageChange: (AppLanguage) -> Unit,
    private val stats: MediaSampleStats,
    private val onPreviewDefaultCustomQuality: (Int) -> Unit,
    private val onDefaultCustomQualityChange: (Int) -> Unit,
    private val onSelectDefaultMaxResolution: (VideoMaxResolution) -> Unit,
    private val onSelectTargetPhotoSizeKb: (Int?) -> Unit,
    private val onToggleDefaultTurboMode: (Boolean) -> Unit,
    private val onTogglePngToWebp: (Boolean) -> Unit,
    private val onToggleKeepExif: (Boolean) -> Unit,
    private val onPreviewVideoBitrate: (Int) -> Unit,
    private val onUpdateVideoBitrate: (Int?) -> Unit,
    private val onSelectVideoMaxResolution: (VideoMaxResolution) -> Unit,
    private val onSelectVideoCodec: (VideoCodecChoice) -> Unit,
    private val onToggleRemoveVideoAudio: (Boolean) -> Unit,
    private val onArchiveFormatChange: (ArchiveOutputFormat) -> Unit,
    private val onArchiveOptionChange: (ArchiveCompressionMode) -> Unit,
    private val onAutoCompressToggle: () -> Unit,
    private val onAutoCompressCodec: (Context, android.net.Uri) -> Unit,
    private val onAutoPreviewBitrate: (Int) -> Unit,
    private val onAutoUpdateBitrate: (Int?) -> Unit,
    private val onAutoSelectMaxResolution: (VideoMaxResolution) -> Unit,
    private val onAutoToggleRemoveAudio: () -> Unit,
    private val onSafetyDeleteAll: () -> Unit,
    private val onSafetyRestore: () -> Unit,
    private val onSafetyPurge: () -> Unit,
    private val onSafetyRetentionChange: (Int) -> Unit,
    private val onSafetyRetentionUnitChange: (SafetyRetentionUnit) -> Unit,
    private val onSafetyConfirm: () -> Unit,
    private val showSafetyDialog: MutableState<SafetyDialog?>,
    private val onBackupImport: (BackupPayload) -> Unit,
    private val onBackupExport: () -> Unit,
    private val onDiagnosticsShare: () -> Unit,
    private val onDiagnosticsClear: () -> Unit,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onShowMessage: (String) -> Unit,
    private val requestCode: MutableIntState,
    private val showBackupDialog: MutableState<BackupDialogMode?>,
    private val showDiagnosticsDialog: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    // Items are added in call order, so the order of these calls is the order on screen. Each key
    // must stay unique within the list, because a lazy list rejects duplicate keys; the keys also
    // let the list keep scroll position and item state when items change. Every item has its own
    // contentType, so no two sections share composition reuse.
    override fun invoke(lazyListScope: LazyListScope) {
        // The update section gets only the UI state and the three update callbacks, not the
        // settings.
        lazyListScope.item(key = "sec_app_update", contentType = "settings_update") {
            SettingsUpdateSection(state, onUpdateClick, onCheckUpdate, onInstallUpdate)
        }
        lazyListScope.item(key = "sec_appearance", contentType = "settings_appearance") {
            // SettingsAppearanceSection is called as an extension on settings, so the current
            // settings are its receiver rather than a named argument.
            settings.SettingsAppearanceSection(
            onSettingsChange = onAppearanceChange,
            onThemeChange = onThemeChange,
            onLanguageChange = onLanguageChange,
        )
        }
        lazyListScope.item(key = "sec_photos", contentType = "settings_photos") {
            // The motion styles alternate between sliding from the left and from the right down
            // the list, with fade-scale for archives and scale-from-top for backup.
            SectionMotionBox(style = SectionMotionStyle.SLIDE_FROM_LEFT) {
                // The arguments are positional, so their order must match
                // CompactPhotosSettingsCard's parameters; swapping the two (Boolean) toggles for
                // WebP and EXIF would still compile.
                CompactPhotosSettingsCard(
                settings,
                stats,
                onPreviewDefaultCustomQuality,
                onDefaultCustomQualityChange,
                onSelectDefaultMaxResolution,
                onSelectTargetPhotoSizeKb,
                onToggleDefaultTurboMode,
                onTogglePngToWebp,
                onToggleKeepExif,
            )
            }
        }
        lazyListScope.item(key = "sec_videos", contentType = "settings_videos") {
            SectionMotionBox(style = SectionMotionStyle.SLIDE_FROM_RIGHT) {
                // The arguments are also positional here. The bitrate preview takes an Int, while
                // the update takes an Int?, which lets a null value be passed on.
                CompactVideosSettingsCard(
                settings,
                stats,
                onPreviewVideoBitrate,
                onUpdateVideoBitrate,
                onSelectVideoMaxResolution,
                onSelectVideoCodec,
                onToggleRemoveVideoAudio,
            )
            }
        }
        lazyListScope.item(key = "sec_archives", contentType = "settings_archives") {
            SectionMotionBox(style = SectionMotionStyle.FADE_SCALE) {
            SettingsArchiveDefaultsCard(
            settings = settings,
            onOutputFormatChange = onArchiveFormatChange,
            onOptionChange = onArchiveOptionChange,
        )
            }
        }
        lazyListScope.item(key = "sec_autocompress", contentType = "settings_autocompress") {
            SectionMotionBox(style = SectionMotionStyle.SLIDE_FROM_LEFT) {
                // The auto-compress card reads the whole UI state instead of settings. Its toggle
                // callbacks take no argument, and its codec callback takes a Context and a Uri.
                CompactAutoCompressCard(
                state,
                onAutoCompressToggle,
                onAutoCompressCodec,
                onAutoPreviewBitrate,
                onAutoUpdateBitrate,
                onAutoSelectMaxResolution,
                onAutoToggleRemoveAudio,
            )
            }
        }
        lazyListScope.item(key = "sec_safety_trash", contentType = "settings_safety") {
            SectionMotionBox(style = SectionMotionStyle.SLIDE_FROM_RIGHT) {
                // onSafetyPurge is wired to onPurgeTwoMonths and onSafetyConfirm to
                // onSaveRetention. showSafetyDialog is the shared holder, so a value the section
                // writes is seen by every other holder of it.
                SettingsSafetyTrashSection(
                state = state,
                onDeleteAll = onSafetyDeleteAll,
                onRestoreAll = onSafetyRestore,
                onPurgeTwoMonths = onSafetyPurge,
                onRetentionValueChange = onSafetyRetentionChange,
                onRetentionUnitChange = onSafetyRetentionUnitChange,
                onSaveRetention = onSafetyConfirm,
                showSafetyDialog = showSafetyDialog,
            )
            }
        }
        lazyListScope.item(key = "sec_backup_diagnostics", contentType = "settings_diagnostics") {
            SectionMotionBox(style = SectionMotionStyle.SCALE_FROM_TOP) {
            // This is the only section given a CoroutineScope and a Context. Work it launches in
            // that scope is cancelled together with the scope, and the request code and both
            // dialog holders are shared with their creator.
            SettingsBackupDiagnosticsSection(
            state = state,
            onImportBackup = onBackupImport,
            onExportBackup = onBackupExport,
            onShareDiagnostics = onDiagnosticsShare,
            onClearDiagnostics = onDiagnosticsClear,
            scope = scope,
            context = context,
            onMessage = onShowMessage,
            requestCode = requestCode,
            showBackupDialog = showBackupDialog,
            showDiagnosticsDialog = showDiagnosticsDialog,
        )
            }
        }
        lazyListScope.item(key = "sec_copyright_footer", contentType = "settings_footer") {
            // FooterContent is an extension on the UI state, so the footer takes nothing but
            // state.
            state.FooterContent()
        }
    }
}
