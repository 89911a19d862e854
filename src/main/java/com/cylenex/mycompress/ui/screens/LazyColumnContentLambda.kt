/*
 * Fills a lazy list for the compress screen in this order: a savings banner, then photo and video
 * option cards only when the selection holds images or videos, an optional context toggles card, a
 * header, and one row per selected file. Each section is a LazyListScope item with a fixed string
 * key and a content type. Each item body is a separate content object that receives the captured
 * values and callbacks. Sections appear in call order, so moving a call reorders the screen.
 */
package com.cylenex.mycompress.ui.screens

import android.net.Uri
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.cylenex.mycompress.ui.contract.MyCompressUiState

class LazyColumnContentLambda(
    private val photoQuality: Int,
    private val videoQuality: Int,
    private val totalSelectedBytes: Long,
    private val estimatedSavedNow: Long,
    private val estimatedAfterBytes: Long,
    private val targetSizeEnabled: MutableState<Boolean>,
    private val photoQualitySlider: MutableFloatState,
    private val videoQualitySlider: MutableFloatState,
    private val state: MyCompressUiState,
    private val onStartBatch: () -> Unit,
    private val onPauseBatch: () -> Unit,
    private val onResumeBatch: () -> Unit,
    private val onCancelBatch: () -> Unit,
    private val onOpenCompressedFolder: () -> Unit,
    private val onNavigateBack: () -> Unit,
    private val onShareBatchOutputs: (List<Uri>) -> Unit,
    private val onPhotoQualityChange: (Int) -> Unit,
    private val onSetTargetSize: (Int?) -> Unit,
    private val onSetFormat: (CompressFormat) -> Unit,
    private val onSetResize: (Int?) -> Unit,
    private val onSetWebp: (Boolean) -> Unit,
    private val onSetExif: (Boolean) -> Unit,
    private val onVideoQualityChange: (Int) -> Unit,
    private val onSetVideoQuality: (VideoCompressionQuality) -> Unit,
    private val onSetVideoSize: (Int?) -> Unit,
    private val onSetVideoAudio: (Boolean) -> Unit,
    private val onSetTurbo: (Boolean) -> Unit,
    private val onContextOptionChange: (Boolean) -> Unit,
    private val onShareFiles: (List<Uri>, String) -> Unit,
    private val onShareFile: (Uri, String) -> Unit,
    private val showContextToggles: Boolean,
    private val optionsEnabled: Boolean,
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
            content =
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
                ),
        )
        // With an imageCount of zero the photo card is left out entirely, whatever photo options
        // are set.
        if (state.summary.imageCount > 0) {
            content.item(
                key = "photo_quality_section",
                contentType = "quality_card",
                content =
                    PhotoQualityItemContent(
                        state,
                        photoQuality,
                        photoQualitySlider,
                        onPhotoQualityChange,
                        optionsEnabled,
                        onSetTargetSize,
                        onSetFormat,
                        onSetResize,
                        onSetWebp,
                        targetSizeEnabled,
                        onSetExif,
                    ),
            )
        }
        // The same rule applies to videos: a selection of 3 images and 0 videos shows the photo
        // card and skips this one.
        if (state.summary.videoCount > 0) {
            content.item(
                key = "video_customize_section",
                contentType = "video_card",
                content =
                    VideoCustomizeItemContent(
                        state,
                        videoQuality,
                        videoQualitySlider,
                        onVideoQualityChange,
                        optionsEnabled,
                        onSetVideoQuality,
                        onSetVideoSize,
                        onSetVideoAudio,
                    ),
            )
        }
        // Shown only when the caller sets showContextToggles; these toggles share optionsEnabled
        // with the photo and video cards.
        if (showContextToggles) {
            content.item(
                key = "context_toggles_section",
                contentType = "options_card",
                content =
                    ContextTogglesItemContent(
                        state,
                        onSetTurbo,
                        optionsEnabled,
                        onContextOptionChange,
                        0,
                    ),
            )
        }
        // The header is always added, even when no files are selected.
        content.item(
            key = "selected_files_header",
            contentType = "files_header_card",
            content = HomeScreenItemContent(state, 3),
        )
        val files = state.files
        // Each row is keyed by file.id, so ids must be unique within state.files. An empty list
        // adds no rows, which leaves the header last. The shared "file_row" content type lets rows
        // reuse each other's compositions.
        content.items(
            items = files,
            key = { file -> file.id },
            contentType = { "file_row" },
        ) { file ->
            SelectedFileRow(file, onShareFiles, onShareFile)
        }
    }
}
