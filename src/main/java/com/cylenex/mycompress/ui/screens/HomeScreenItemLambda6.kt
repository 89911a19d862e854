/*
 * Home-screen sections built from MyCompressUiState: a speed benchmark card, the trash section and
 * the active batch section. The trash and batch sections follow the same pattern. The title shows
 * the list size, and a clear button is passed as the card action only when the list is non-empty,
 * otherwise null. The IconButton calls the clear callbacks directly, and the list bodies come from
 * TrashItemList and BatchFileList, which are given the whole state.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.cylenex.mycompress.ui.components.AppSectionCard
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.icons.MyCompressIcons

@Composable
internal fun HomeBenchmarkItem(
    state: MyCompressUiState,
    onRunBenchmark: () -> Unit,
) {
    SpeedBenchmarkHomeCard(state.benchmark, onRunBenchmark)
}

@Composable
internal fun HomeTrashSection(
    state: MyCompressUiState,
    onClearTrash: () -> Unit,
) {
    // The count comes from trashItems.size, so three items give "7-Day Safety Trash (3)".
    AppSectionCard(
        title = "7-Day Safety Trash (${state.trashItems.size})",
        subtitle = "Originals auto-clean after 7 days \u00b7 restore anytime",
        icon = MyCompressIcons.Trash,
        // The action is only offered while the trash holds items
        action =
            if (!state.trashItems.isEmpty()) {
                {
                    IconButton(onClick = onClearTrash) {
                        Icon(imageVector = MyCompressIcons.Trash, contentDescription = null)
                    }
                }
            } else {
                null
            },
    ) {
        TrashItemList(state)
    }
}

@Composable
internal fun HomeActiveBatchSection(
    state: MyCompressUiState,
    onClearBatch: () -> Unit,
) {
    val files = state.files
    // An empty batch gets a generic description. Otherwise the subtitle names the output
    // destination from settings.outputBaseLabel, for example "Destination: " followed by that
    // label.
    val str =
        if (files.isEmpty()) {
            "Files currently queued or compressed in this session"
        } else {
            "Destination: " + state.settings.outputBaseLabel
        }
    // The title count and the action condition read the same files list, so the clear button
    // appears exactly when the count is above zero.
    AppSectionCard(
        title = "Active Batch (${state.files.size})",
        subtitle = str,
        icon = MyCompressIcons.ArchiveFile,
        action =
            if (!files.isEmpty()) {
                {
                    IconButton(onClick = onClearBatch) {
                        Icon(imageVector = MyCompressIcons.Trash, contentDescription = null)
                    }
                }
            } else {
                null
            },
    ) {
        BatchFileList(state)
    }
}
