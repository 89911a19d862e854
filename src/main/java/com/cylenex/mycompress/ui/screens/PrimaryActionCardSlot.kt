/*
 * Builds two parts of the primary action card: the file-picking buttons and the photo target-size
 * selector. The picking buttons only forward clicks to the callbacks they are given, and
 * isInspecting turns all three of them off at once. The selector maps the current target size in
 * KB to a preset index for CompactSegmentedRow. It maps a tapped index back to a size, passes that
 * size to the caller and clears the auto-reset flag.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylenex.mycompress.ui.components.AppCardDefaults
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MyCompressUiState

/**
 * isInspecting is fixed for the life of an instance, so the enabled state of the buttons changes
 * only when a new instance is built.
 */
internal class PrimaryActionCardSlot(
    private val isInspecting: Boolean,
) {
    @Composable
    fun ColumnScope.PickButtons(
        onPickPhotosAndVideos: () -> Unit,
        onPickAnyFiles: () -> Unit,
        onPickFolder: () -> Unit,
    ) {
        // All three pick buttons share this flag and shape, so they are enabled, disabled and
        // styled together.
        val photosEnabled = !isInspecting
        val photosShape = AppCardDefaults.InnerShape
        Button(
            onClick = onPickPhotosAndVideos,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            enabled = photosEnabled,
            shape = photosShape,
            content = {
                Text(
                    text = "Photos & Videos",
                    style =
                        MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.Bold,
                        ),
                )
            },
        )
        // Both tonal buttons take weight 1f, so after the 10dp gap they split the row width
        // equally.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            FilledTonalButton(
                onClick = onPickAnyFiles,
                modifier = Modifier.weight(1f).height(44.dp),
                enabled = photosEnabled,
                shape = photosShape,
                content = {
                    Text(
                        "Any",
                        style =
                            MaterialTheme.typography.titleSmall.copy(
                                fontWeight = FontWeight.SemiBold,
                                letterSpacing = 0.5.sp,
                            ),
                    )
                },
            )
            FilledTonalButton(
                onClick = onPickFolder,
                modifier = Modifier.weight(1f).height(44.dp),
                enabled = photosEnabled,
                shape = photosShape,
                content = {
                    Text(
                        "Folder",
                        style =
                            MaterialTheme.typography.titleSmall.copy(
                                fontWeight = FontWeight.SemiBold,
                                letterSpacing = 0.5.sp,
                            ),
                    )
                },
            )
        }
    }

    @Composable
    fun AnimatedVisibilityScope.TargetSizePresetRow(
        uiState: MyCompressUiState,
        onTargetPhotoSizeKb: (Int?) -> Unit,
        presetAutoReset: MutableState<Boolean>,
        enabled: Boolean,
    ) {
        // Each preset is a pair of a display label (first) and a target size in KB (second).
        val presets = CompressSettings.PHOTO_TARGET_SIZE_CHOICES_KB
        // Unknown sizes fall back to the first preset
        val selectedIdx =
            presets.indexOfFirst { it.second == uiState.jobOptions.targetPhotoSizeKb }
                .coerceAtLeast(0)
        // The labels come from the same list as the sizes, so any index CompactSegmentedRow
        // reports is also a valid index into presets.
        val presetLabels = presets.map { it.first }
        // remember keeps one lambda instance across recompositions and builds a new one only when
        // presets, the callback or the flag state change.
        val onPickIdx: (Int) -> Unit =
            remember(presets, onTargetPhotoSizeKb, presetAutoReset) {
                { index: Int ->
                    onTargetPhotoSizeKb(presets[index].second)
                    // A manual pick turns presetAutoReset off, and only after the new size has
                    // already been reported.
                    presetAutoReset.value = false
                }
            }
        CompactSegmentedRow(
            options = presetLabels,
            selectedIndex = selectedIdx,
            onSelect = onPickIdx,
            enabled = enabled,
        )
    }
}
