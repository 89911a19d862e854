/*
 * Fills a flow row with four filter chips: turbo mode, PNG to WebP, keep EXIF and size cap. All
 * four are disabled unless controlsEditable is true. The first three take their selection from the
 * job options and send the negated flag to their own toggle callback. The cap chip instead flips
 * the show flag held in a MutableState. Each click lambda is remembered against its callback and
 * state, so it is rebuilt only when those change.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.cylenex.mycompress.ui.contract.MyCompressUiState

@OptIn(ExperimentalLayoutApi::class)
class CompressOptionChips(
    val state: MyCompressUiState,
    val onToggleTurboMode: (Boolean) -> Unit,
    val controlsEditable: Boolean,
    val onTogglePngToWebp: (Boolean) -> Unit,
    val onToggleKeepExif: (Boolean) -> Unit,
    val showPhotoCapBarDelegate: MutableState<Boolean>,
    val activeCapLabel: String?,
) {
    @Composable
    operator fun invoke(rowScope: FlowRowScope) {
        FilterChip(
            selected = state.jobOptions.turboModeEnabled,
            onClick = remember(onToggleTurboMode, state) { { onToggleTurboMode(!state.jobOptions.turboModeEnabled) } },
            label = SharedSlotContent.turboLabel,
            enabled = controlsEditable,

            )
        FilterChip(
            selected = state.jobOptions.convertPngToWebp,
            onClick = remember(onTogglePngToWebp, state) { { onTogglePngToWebp(!state.jobOptions.convertPngToWebp) } },
            label = SharedSlotContent.pngToWebpLabel,
            enabled = controlsEditable,

            )
        FilterChip(
            selected = state.jobOptions.keepExif,
            onClick = remember(onToggleKeepExif, state) { { onToggleKeepExif(!state.jobOptions.keepExif) } },
            label = SharedSlotContent.keepExifLabel,
            enabled = controlsEditable,

            )
        // A set target size counts as an active cap even if the user hid the bar. For example,
        // targetPhotoSizeKb 500 with the show flag false still leaves the chip selected.
        val hasCap = state.jobOptions.targetPhotoSizeKb != null
        val showCapBar = hasCap || showPhotoCapBarDelegate.value
        // Clicking only flips the show flag, so while a cap is set the chip stays selected either
        // way.
        FilterChip(
            selected = showCapBar,
            onClick = remember(showPhotoCapBarDelegate) { { showPhotoCapBarDelegate.value = !showPhotoCapBarDelegate.value } },
            label = {
                Text(text = if (hasCap && activeCapLabel != null) {
                            "≤ $activeCapLabel"
                        } else {
                            "Size Cap"
                        }, style = MaterialTheme.typography.labelSmall)
            },
            enabled = controlsEditable,
        )
    } }
