/*
 * The compress setup screen: the UI state and twenty-three callbacks come in, the top bar with its
 * back button and the scrolling body go out. The live quality and bitrate sliders, the size-cap
 * flag and the savings estimate are held or worked out here and handed down to the list.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.QualityPreset
import com.cylenex.mycompress.ui.contract.SavingsEstimator
import com.cylenex.mycompress.ui.contract.VideoCodec
import com.cylenex.mycompress.ui.contract.VideoQualityPreset
import kotlin.math.roundToInt

/**
 * The nav route passes every argument by name. The two preset selectors are part of the route's
 * wiring, but no control here picks a preset: the quality slider sets a custom quality (the
 * ViewModel then switches the job to the CUSTOM preset) and the bitrate slider a custom bitrate.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun CompressScreen(
    state: MyCompressUiState,
    onNavigate: () -> Unit,
    onSelectJobPreset: (QualityPreset) -> Unit,
    onSetJobCustomQuality: (Int) -> Unit,
    onSetJobMaxResolution: (MaxResolution) -> Unit,
    onSetJobTargetPhotoSizeKb: (Int?) -> Unit,
    onSelectJobVideoPreset: (VideoQualityPreset) -> Unit,
    onSetJobVideoBitrateKbps: (Int) -> Unit,
    onSetJobVideoMaxResolution: (MaxResolution) -> Unit,
    onSetJobVideoCodec: (VideoCodec) -> Unit,
    onSetJobRemoveVideoAudio: (Boolean) -> Unit,
    onSetJobTurboMode: (Boolean) -> Unit,
    onSetJobConvertPngToWebp: (Boolean) -> Unit,
    onSetJobKeepMetadata: (Boolean) -> Unit,
    onSetJobRemoveDuplicateImages: (Boolean) -> Unit,
    onSetJobArchiveFormat: (ArchiveFormat) -> Unit,
    onStartCompression: () -> Unit,
    onPauseCompression: () -> Unit,
    onResumeCompression: () -> Unit,
    onCancelCompression: () -> Unit,
    onOpenDestinationFolder: () -> Unit,
    onOpenCompressedFile: (String, String) -> Unit,
    onShareCompressedFile: (String, String) -> Unit,
    onShareMultipleCompressedFiles: (List<Pair<String, String>>) -> Unit,
) {
    val options = state.jobOptions
    // The sliders keep the unrounded drag position; the live values are what the labels and the
    // estimates follow while the job options catch up.
    val qualitySlider = remember { mutableFloatStateOf(options.quality.toFloat()) }
    val liveQuality = qualitySlider.floatValue.roundToInt().coerceIn(10, 100)
    val seedKbps = options.customVideoBitrateKbps ?: options.videoPreset.base1080pHevcKbps
    val videoBitrateSlider = remember { mutableFloatStateOf(seedKbps.toFloat()) }
    LaunchedEffect(seedKbps, block = BitrateSliderEffect(seedKbps, videoBitrateSlider))
    val liveVideoKbps = videoBitrateSlider.floatValue.roundToInt()
    @Suppress("UNCHECKED_CAST")
    val showPhotoCapBar = remember(calculation = InitialStateFromUi(state, 0)) as MutableState<Boolean>
    val totalSelectedBytes = state.summary.totalSelectedBytes
    val estimatedSavedNow = remember(state.files, options, state.settings, liveQuality, liveVideoKbps) {
        SavingsEstimator.estimateSavedBytes(
            state.files,
            options.copy(quality = liveQuality, customVideoBitrateKbps = liveVideoKbps),
            state.settings,
            liveQuality,
        )
    }
    // Options stay editable until a run starts and again once it has ended.
    val controlsEditable = state.batchState != BatchRunState.RUNNING && state.batchState != BatchRunState.PAUSED
    Scaffold(topBar = { ClickActionContent(onNavigate, 7)() }) { innerPadding ->
        CompressScreenLazyContent(
            state = state,
            totalSelectedBytes = totalSelectedBytes,
            estimatedSavedNow = estimatedSavedNow,
            estimatedAfterBytes = (totalSelectedBytes - estimatedSavedNow).coerceAtLeast(0L),
            onStartBatch = onStartCompression,
            onPauseBatch = onPauseCompression,
            onResumeBatch = onResumeCompression,
            onCancelBatch = onCancelCompression,
            onOpenCompressedFolder = onOpenDestinationFolder,
            onNavigateBack = onNavigate,
            onShareBatchOutputs = onShareMultipleCompressedFiles,
            onSelectMaxResolution = onSetJobMaxResolution,
            onCustomQualityChange = onSetJobCustomQuality,
            controlsEditable = controlsEditable,
            onToggleTurboMode = onSetJobTurboMode,
            onTogglePngToWebp = onSetJobConvertPngToWebp,
            onToggleKeepExif = onSetJobKeepMetadata,
            showPhotoCapBar = showPhotoCapBar,
            onSelectTargetPhotoSizeKb = onSetJobTargetPhotoSizeKb,
            onSelectVideoBitrateKbps = onSetJobVideoBitrateKbps,
            onSelectVideoMaxResolution = onSetJobVideoMaxResolution,
            onSelectVideoCodec = onSetJobVideoCodec,
            onToggleRemoveVideoAudio = onSetJobRemoveVideoAudio,
            liveQuality = liveQuality,
            qualitySlider = qualitySlider,
            liveVideoKbps = liveVideoKbps,
            videoBitrateSlider = videoBitrateSlider,
            hasArchiveOrDuplicates = state.summary.archiveCandidateCount > 0 || state.summary.duplicateCount > 0,
            onSelectArchiveFormat = onSetJobArchiveFormat,
            onToggleSkipDuplicates = onSetJobRemoveDuplicateImages,
            onOpenCompressedFile = onOpenCompressedFile,
            onShareCompressedFile = onShareCompressedFile,
            innerPadding = innerPadding,
        )
    }
}
