/*
 * Builds the scrolling body of the compress screen as one full-size list whose items all come from
 * CompressScreenListContent. Every value, state holder and callback arrives as a parameter and is handed
 * on unchanged. This composable therefore owns no state and derives nothing; byte totals and
 * savings estimates are computed before it is called.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.components.AppCardDefaults
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.VideoCodec

/**
 * qualitySlider, videoBitrateSlider and showPhotoCapBar are passed as mutable state holders rather
 * than values, so writes made by nested items land in the caller's own state objects. Photo and
 * video resolution use separate callbacks, onSelectMaxResolution and onSelectVideoMaxResolution,
 * and a single controlsEditable flag is passed on for all items.
 */
@Composable
internal fun CompressScreenLazyContent(
    state: MyCompressUiState,
    totalSelectedBytes: Long,
    estimatedSavedNow: Long,
    estimatedAfterBytes: Long,
    onStartBatch: () -> Unit,
    onPauseBatch: () -> Unit,
    onResumeBatch: () -> Unit,
    onCancelBatch: () -> Unit,
    onOpenCompressedFolder: () -> Unit,
    onNavigateBack: () -> Unit,
    onShareBatchOutputs: (List<Pair<String, String>>) -> Unit,
    onSelectMaxResolution: (MaxResolution) -> Unit,
    onCustomQualityChange: (Int) -> Unit,
    controlsEditable: Boolean,
    onToggleTurboMode: (Boolean) -> Unit,
    onTogglePngToWebp: (Boolean) -> Unit,
    onToggleKeepExif: (Boolean) -> Unit,
    showPhotoCapBar: MutableState<Boolean>,
    onSelectTargetPhotoSizeKb: (Int?) -> Unit,
    onSelectVideoBitrateKbps: (Int) -> Unit,
    onSelectVideoMaxResolution: (MaxResolution) -> Unit,
    onSelectVideoCodec: (VideoCodec) -> Unit,
    onToggleRemoveVideoAudio: (Boolean) -> Unit,
    liveQuality: Int,
    qualitySlider: MutableFloatState,
    liveVideoKbps: Int,
    videoBitrateSlider: MutableFloatState,
    hasArchiveOrDuplicates: Boolean,
    onSelectArchiveFormat: (ArchiveFormat) -> Unit,
    onToggleSkipDuplicates: (Boolean) -> Unit,
    onOpenCompressedFile: (String, String) -> Unit,
    onShareCompressedFile: (String, String) -> Unit,
    innerPadding: PaddingValues
) {
    // Because fillMaxSize comes before padding(innerPadding), the list fills the space left inside
    // the inner padding. contentPadding pads inside the scrollable area, so the screen margins
    // scroll with the first and last items. spacedBy adds 12 dp only between items, never before
    // the first or after the last.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding),
        contentPadding = PaddingValues(horizontal = AppCardDefaults.ScreenHorizontalPadding, vertical = AppCardDefaults.ScreenVerticalPadding),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Arguments are passed by name, so their order here need not match the parameter list
        // above. Any value CompressScreenListContent needs must first reach this function as a
        // parameter, since nothing is derived here.
        CompressScreenListContent(
            state = state,
            totalSelectedBytes = totalSelectedBytes,
            estimatedSavedNow = estimatedSavedNow,
            estimatedAfterBytes = estimatedAfterBytes,
            onStartBatch = onStartBatch,
            onPauseBatch = onPauseBatch,
            onResumeBatch = onResumeBatch,
            onCancelBatch = onCancelBatch,
            onOpenCompressedFolder = onOpenCompressedFolder,
            onShareBatchOutputs = onShareBatchOutputs,
            onNavigateBack = onNavigateBack,
            liveQuality = liveQuality,
            qualitySlider = qualitySlider,
            onCustomQualityChange = onCustomQualityChange,
            controlsEditable = controlsEditable,
            onSelectMaxResolution = onSelectMaxResolution,
            onToggleTurboMode = onToggleTurboMode,
            onTogglePngToWebp = onTogglePngToWebp,
            onToggleKeepExif = onToggleKeepExif,
            showPhotoCapBar = showPhotoCapBar,
            onSelectTargetPhotoSizeKb = onSelectTargetPhotoSizeKb,
            liveVideoKbps = liveVideoKbps,
            videoBitrateSlider = videoBitrateSlider,
            onSelectVideoBitrateKbps = onSelectVideoBitrateKbps,
            onSelectVideoMaxResolution = onSelectVideoMaxResolution,
            onSelectVideoCodec = onSelectVideoCodec,
            onToggleRemoveVideoAudio = onToggleRemoveVideoAudio,
            hasArchiveOrDuplicates = hasArchiveOrDuplicates,
            onSelectArchiveFormat = onSelectArchiveFormat,
            onToggleSkipDuplicates = onToggleSkipDuplicates,
            onOpenCompressedFile = onOpenCompressedFile,
            onShareCompressedFile = onShareCompressedFile
        ).invoke(this)
    }
}
