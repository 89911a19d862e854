/*
 * Supplies lazy-list item content that wraps CompactSafetyAndTrashCard in the COMPRESS_SETTLE
 * motion. The ui state, seven callbacks and the trash sheet state are forwarded to it unchanged on
 * every draw.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.OriginalsPolicy

/**
 * showTrashSheet is the same MutableState object its creator holds, so any write made through it
 * is shared with that holder.
 */
internal class SettingsSafetyAndTrashItem(
    private val state: MyCompressUiState,
    private val onPickOutputBaseFolder: () -> Unit,
    private val onResetOutputBaseFolder: () -> Unit,
    private val onOpenCompressedFolder: () -> Unit,
    private val onSelectOriginalsPolicy: (OriginalsPolicy) -> Unit,
    private val onToggleDefaultSkipDuplicates: (Boolean) -> Unit,
    private val onEmptyTrash: () -> Unit,
    private val showTrashSheet: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        SectionMotionBox(
            SectionMotionStyle.COMPRESS_SETTLE,
        ) {
            CompactSafetyAndTrashCard(
                state,
                onPickOutputBaseFolder,
                onResetOutputBaseFolder,
                onOpenCompressedFolder,
                onSelectOriginalsPolicy,
                onToggleDefaultSkipDuplicates,
                onEmptyTrash,
                showTrashSheet
            )
        }
    }
}
