/*
 * Captures every argument of a SettingsScreen call, namely the UI state, the content padding and
 * the full set of settings callbacks, and repeats that call when invoked with a composer. The
 * callbacks are forwarded in exactly the order the fields are declared, so the field list and the
 * argument list must stay aligned one to one. Because most callbacks share the type (Any?) ->
 * Unit, swapping two of them still compiles and silently wires a control to the wrong handler. The
 * change flags are kept as five separate integers, and each is passed through
 * AnchoredGroupPath.updateChangedFlags before reaching SettingsScreen.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl

import com.cylenex.mycompress.ui.contract.MyCompressUiState

/**
 * Values reaching the (Any?) -> Unit callbacks are not type-checked here; each callback is handed
 * to SettingsScreen unchanged, so any check on what they receive happens there or further down.
 */
class SettingsScreenContent(
    private val state: MyCompressUiState,
    private val p: PaddingValues,
    private val collapsed: (Any?) -> Unit,
    private val onThemeModeChange: (Any?) -> Unit,
    private val onDynamicColorsChange: (Any?) -> Unit,
    private val onBackupShare: () -> Unit,
    private val onCustomWizardOpen: () -> Unit,
    private val onCustomWizardClose: () -> Unit,
    private val onOpenAutoCompressGuide: () -> Unit,
    private val onAutoCompressEnabledChange: (Any?, Any?) -> Unit,
    private val onAutoCompressModeChange: (Any?) -> Unit,
    private val onAutoCompressOptimizeImageAfterSaveChange: (Any?) -> Unit,
    private val onAutoCompressOptimizeVideoAfterSaveChange: (Any?) -> Unit,
    private val onPickAutoCompressFolders: () -> Unit,
    private val onPaletteChange: (Any?) -> Unit,
    private val onCustomHexAccent: (Any?) -> Unit,
    private val onLanguageCodeStored: (Any?) -> Unit,
    private val onVideoCompressionChange: (Any?) -> Unit,
    private val onVideoModeChange: (Any?) -> Unit,
    private val onCompressionConcurrencyChange: (Any?) -> Unit,
    private val onVideoTargetMbChange: (Any?) -> Unit,
    private val onVideoPresetChange: (Any?) -> Unit,
    private val onSmartVideoOverhead: (Any?) -> Unit,
    private val onVideoEstimatorRatio: (Any?) -> Unit,
    private val onVideoMaxDurationSecChange: (Any?) -> Unit,
    private val onVideoMaxResolutionPChange: (Any?) -> Unit,
    private val onAudioSettingsSeconds: (Any?) -> Unit,
    private val onToggleDeleteOriginal: (Any?) -> Unit,
    private val onToggleImageMetadata: (Any?) -> Unit,
    private val onToggleVideoMetadata: (Any?) -> Unit,
    private val onVideoQualityPolicyChange: (Any?) -> Unit,
    private val onOriginalRetentionHoursChange: (Any?) -> Unit,
    private val onAutoCompressSmartBatchBehaviorChange: (Any?) -> Unit,
    private val onResetCompressDefaults: () -> Unit,
    private val onOpenBulkImporter: () -> Unit,
    private val onPerfInstrumentationDebugChange: (Any?) -> Unit,
    private val onBackupStorageModeChange: (Any?) -> Unit,
    private val onOpenOriginals: () -> Unit,
    private val onClearTrash: () -> Unit,
    private val onRequestTrashPermission: () -> Unit,
    private val onBackupUiDeveloperOption: (Any?) -> Unit,
    private val onSaveLogsSafe: () -> Unit,
    private val onClearPerfLogs: () -> Unit,
    private val changed1: Int,
    private val changed2: Int,
    private val changed3: Int,
    private val changed4: Int,
    private val changed5: Int,
) : Function2<Any?, Any?, Any?> {
    // The second argument is never read; the first must be a ComposerImpl, or the cast throws
    // before SettingsScreen runs.
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Only changed1 gets its lowest bit set before updateChangedFlags, while changed2 through
        // changed5 go through as stored. For example, a stored changed1 of 6 becomes 7 before the
        // call, but a changed2 of 6 is passed as 6.
        SettingsScreen(
            state, p, collapsed,
            onThemeModeChange, onDynamicColorsChange, onBackupShare,
            onCustomWizardOpen, onCustomWizardClose, onOpenAutoCompressGuide,
            onAutoCompressEnabledChange, onAutoCompressModeChange,
            onAutoCompressOptimizeImageAfterSaveChange,
            onAutoCompressOptimizeVideoAfterSaveChange,
            onPickAutoCompressFolders, onPaletteChange, onCustomHexAccent,
            onLanguageCodeStored, onVideoCompressionChange, onVideoModeChange,
            onCompressionConcurrencyChange, onVideoTargetMbChange, onVideoPresetChange,
            onSmartVideoOverhead, onVideoEstimatorRatio, onVideoMaxDurationSecChange,
            onVideoMaxResolutionPChange, onAudioSettingsSeconds, onToggleDeleteOriginal,
            onToggleImageMetadata, onToggleVideoMetadata, onVideoQualityPolicyChange,
            onOriginalRetentionHoursChange, onAutoCompressSmartBatchBehaviorChange,
            onResetCompressDefaults, onOpenBulkImporter, onPerfInstrumentationDebugChange,
            onBackupStorageModeChange, onOpenOriginals, onClearTrash,
            onRequestTrashPermission, onBackupUiDeveloperOption, onSaveLogsSafe,
            onClearPerfLogs,
            p1 as ComposerImpl,
            AnchoredGroupPath.updateChangedFlags(changed1 or 1),
            AnchoredGroupPath.updateChangedFlags(changed2),
            AnchoredGroupPath.updateChangedFlags(changed3),
            AnchoredGroupPath.updateChangedFlags(changed4),
            AnchoredGroupPath.updateChangedFlags(changed5),
        )
        // Returning Unit satisfies the Any? result that Function2 requires.
        return Unit
    }
}
