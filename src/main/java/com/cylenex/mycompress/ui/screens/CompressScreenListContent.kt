/*
 * Fills a lazy list for the compress screen in this order: a savings banner, then photo and video
 * option cards only when the selection holds images or videos, an optional context toggles card, a
 * header, and one row per selected file. Each section is a LazyListScope item with a fixed string
 * key and a content type. Sections appear in call order, so moving a call reorders the screen.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.VideoCodec
import com.cylenex.mycompress.ui.icons.MyCompressIcons

/**
 * Every value and callback comes in by name from CompressScreenLazyContent; nothing is derived
 * here but which sections appear.
 */
internal class CompressScreenListContent(
    private val state: MyCompressUiState,
    private val totalSelectedBytes: Long,
    private val estimatedSavedNow: Long,
    private val estimatedAfterBytes: Long,
    private val onStartBatch: () -> Unit,
    private val onPauseBatch: () -> Unit,
    private val onResumeBatch: () -> Unit,
    private val onCancelBatch: () -> Unit,
    private val onOpenCompressedFolder: () -> Unit,
    private val onShareBatchOutputs: (List<Pair<String, String>>) -> Unit,
    private val onNavigateBack: () -> Unit,
    private val liveQuality: Int,
    private val qualitySlider: MutableFloatState,
    private val onCustomQualityChange: (Int) -> Unit,
    private val controlsEditable: Boolean,
    private val onSelectMaxResolution: (MaxResolution) -> Unit,
    private val onToggleTurboMode: (Boolean) -> Unit,
    private val onTogglePngToWebp: (Boolean) -> Unit,
    private val onToggleKeepExif: (Boolean) -> Unit,
    private val showPhotoCapBar: MutableState<Boolean>,
    private val onSelectTargetPhotoSizeKb: (Int?) -> Unit,
    private val liveVideoKbps: Int,
    private val videoBitrateSlider: MutableFloatState,
    private val onSelectVideoBitrateKbps: (Int) -> Unit,
    private val onSelectVideoMaxResolution: (MaxResolution) -> Unit,
    private val onSelectVideoCodec: (VideoCodec) -> Unit,
    private val onToggleRemoveVideoAudio: (Boolean) -> Unit,
    private val hasArchiveOrDuplicates: Boolean,
    private val onSelectArchiveFormat: (ArchiveFormat) -> Unit,
    private val onToggleSkipDuplicates: (Boolean) -> Unit,
    private val onOpenCompressedFile: (String, String) -> Unit,
    private val onShareCompressedFile: (String, String) -> Unit,
) : (LazyListScope) -> Unit {
    // Only registers items on the given scope; Compose builds the item bodies lazily, as they come
    // into view.
    override fun invoke(content: LazyListScope) {
        // Fixed string keys let each section keep its position and remembered state when sections
        // above it appear or disappear. Keys must be unique across the whole list, and Compose
        // rejects duplicates.
        content.item(
            key = "live_savings_preview_banner",
            contentType = "preview_card",
        ) {
            BannerItemContent(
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
            )(this)
        }
        // With an imageCount of zero the photo card is left out entirely, whatever photo options
        // are set.
        if (state.summary.imageCount > 0) {
            content.item(
                key = "photo_quality_section",
                contentType = "quality_card",
            ) {
                CompressPhotosItemContent(
                    state,
                    liveQuality,
                    qualitySlider,
                    onSelectMaxResolution,
                    controlsEditable,
                    onCustomQualityChange,
                    onToggleTurboMode,
                    onTogglePngToWebp,
                    onToggleKeepExif,
                    showPhotoCapBar,
                    onSelectTargetPhotoSizeKb,
                )
            }
        }
        // The same rule applies to videos: a selection of 3 images and 0 videos shows the photo
        // card and skips this one.
        if (state.summary.videoCount > 0) {
            content.item(
                key = "video_customize_section",
                contentType = "video_card",
            ) {
                VideoSettingsItem(
                    state,
                    liveVideoKbps,
                    videoBitrateSlider,
                    onSelectVideoMaxResolution,
                    controlsEditable,
                    onSelectVideoBitrateKbps,
                    onSelectVideoCodec,
                    onToggleRemoveVideoAudio,
                ).run { Content() }
            }
        }
        // Shown only when the selection holds archive candidates or duplicates; these controls
        // share controlsEditable with the photo and video cards.
        if (hasArchiveOrDuplicates) {
            content.item(
                key = "context_toggles_section",
                contentType = "options_card",
            ) {
                ArchiveAndDuplicatesSection(state, onSelectArchiveFormat, controlsEditable, onToggleSkipDuplicates)
            }
        }
        // The header is always added, even when no files are selected.
        content.item(
            key = "selected_files_header",
            contentType = "files_header_card",
        ) {
            SelectedFilesHeader(state, totalSelectedBytes)
        }
        val files = state.files
        // Each row is keyed by file.id, so ids must be unique within state.files. An empty list
        // adds no rows, which leaves the header last. The shared "file_row" content type lets rows
        // reuse each other's compositions.
        content.items(
            items = files,
            key = { file -> file.id },
            contentType = { "file_row" },
        ) { file ->
            FileJobRow(file, onOpenCompressedFile, onShareCompressedFile)
        }
    }
}

/** Heads the file rows: how many files are picked, their total size and where outputs go. */
@Composable
private fun SelectedFilesHeader(state: MyCompressUiState, totalSelectedBytes: Long) {
    AppSectionCard(
        title = "Selected Files (${state.files.size})",
        subtitle = "${formatBytes(totalSelectedBytes)} \u00b7 Destination: ${state.settings.outputBaseLabel}",
        icon = MyCompressIcons.Folder,
    ) {}
}
