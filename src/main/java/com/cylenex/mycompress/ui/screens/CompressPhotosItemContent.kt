/*
 * Builds the Photos section of the compress list, with a quality-tier subtitle and a savings
 * estimate in the card's badge. All controls and callbacks are forwarded to
 * CompressSettingsContent. The estimate and the subtitle both use liveQuality in place of the
 * quality stored in jobOptions, so they follow the value the slider reports.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MediaKind
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.SavingsEstimator
import com.cylenex.mycompress.ui.icons.MyCompressIcons

/** Photos section of the compress list: estimated savings header plus the photo settings card. */
@Composable
fun LazyItemScope.CompressPhotosItemContent(
    state: MyCompressUiState,
    liveQuality: Int,
    qualitySliderDelegate: MutableFloatState,
    onSelectMaxResolution: (MaxResolution) -> Unit,
    controlsEditable: Boolean,
    onCustomQualityChange: (Int) -> Unit,
    onToggleTurboMode: (Boolean) -> Unit,
    onTogglePngToWebp: (Boolean) -> Unit,
    onToggleKeepExif: (Boolean) -> Unit,
    showPhotoCapBarDelegate: MutableState<Boolean>,
    onSelectTargetPhotoSizeKb: (Int?) -> Unit,
) {
    // The estimate is cached and recomputed only when files, job options, settings or liveQuality
    // change.
    val savingsLabel = remember(state.files, state.jobOptions, state.settings, liveQuality) {
        val maxDimension = state.jobOptions.maxResolution
        val bytes =
            if (state.summary.imageCount <= 0) {
                // With no images, the estimator is skipped and the badge gets 0 bytes.
                0L
            } else {
                // Only files of kind IMAGE are passed to the estimator.
                val images = state.files.filter { it.kind == MediaKind.IMAGE }
                // The options copy carries liveQuality as its quality, and the same value is also
                // passed as the last argument.
                SavingsEstimator.estimateSavedBytes(
                    images,
                    state.jobOptions.copy(quality = liveQuality, maxResolution = maxDimension),
                    state.settings,
                    liveQuality,
                )
            }
        bytes
    }
    // Each choice pairs a label with a size in KB, and this picks the label of the first pair
    // whose size equals the current target. When nothing matches the result is null, and the chip
    // falls back to "Size cap".
    // "Off" has no size, so with no target the chip reads "Size cap".
    val capLabel = CompressSettings.PHOTO_TARGET_SIZE_CHOICES_KB
        .firstOrNull { it.second != null && it.second == state.jobOptions.targetPhotoSizeKb }?.first
    // The subtitle tier follows liveQuality: 88 and up, 80–87, 71–79, 60–70, then below 60. For
    // example, 75 gives "Balanced · " followed by the resolution label.
    AppSectionCard(
        title = "Photos (${state.summary.imageCount})",
        subtitle = "${
            if (liveQuality >= 88) {
                "Near-original"
            } else if (liveQuality >= 80) {
                "High detail"
            } else if (liveQuality >= 71) {
                "Balanced"
            } else if (liveQuality >= 60) {
                "Compact"
            } else {
                "Max savings"
            }
        } \u00b7 ${state.jobOptions.maxResolution.label}",
        icon = MyCompressIcons.Photo,
        action = { QuickEstimateChip(savingsLabel) },
        contentSpacing = 8.dp,
    ) { CompressSettingsContent(state, qualitySliderDelegate, onSelectMaxResolution, controlsEditable, liveQuality, onCustomQualityChange, onToggleTurboMode, onTogglePngToWebp, onToggleKeepExif, showPhotoCapBarDelegate, capLabel, onSelectTargetPhotoSizeKb) }
}
