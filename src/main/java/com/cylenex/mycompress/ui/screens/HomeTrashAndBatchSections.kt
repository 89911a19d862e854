/*
 * Home-screen sections built from MyCompressUiState: a speed benchmark card, the trash section and
 * the active batch section. The trash and batch sections follow the same pattern. The title shows
 * the list size, and a clear button is passed as the card action only when the list is non-empty,
 * otherwise null. Its text button calls the clear callbacks directly, and the list bodies come from
 * TrashItemList and BatchFileList, which are given the whole state.
 * They also take the callbacks of their rows.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.components.SharedComposableContent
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
    onRestore: (String) -> Unit,
) {
    // The count comes from trashItems.size, so three items give "7-Day Safety Trash (3)".
    AppSectionCard(
        title = "7-Day Safety Trash (${state.trashItems.size})",
        subtitle = "Originals auto-clean after 7 days \u00b7 restore anytime",
        icon = MyCompressIcons.Trash,
        // The action is only offered while the trash holds items
        action =
            if (!state.trashItems.isEmpty()) {
                // "Empty", in the error colour
                { ClickActionContent(onClearTrash, 3)() }
            } else {
                null
            },
    ) {
        TrashItemList(state, onRestore)
    }
}

@Composable
internal fun HomeActiveBatchSection(
    state: MyCompressUiState,
    onClearBatch: () -> Unit,
    onOpen: (String, String) -> Unit,
    onShare: (String, String) -> Unit,
) {
    val files = state.files
    // An empty batch gets a generic description. Otherwise the subtitle names the output
    // destination from settings.outputBaseLabel, for example "Destination: " followed by that
    // label.
    val subtitle =
        if (files.isEmpty()) {
            "Files currently queued or compressed in this session"
        } else {
            "Destination: " + state.settings.outputBaseLabel
        }
    // The title count and the action condition read the same files list, so the clear button
    // appears exactly when the count is above zero.
    AppSectionCard(
        title = "Active Batch (${state.files.size})",
        subtitle = subtitle,
        icon = MyCompressIcons.ArchiveFile,
        action =
            if (!files.isEmpty()) {
                // "Clear"
                { ClickActionContent(onClearBatch, 4)() }
            } else {
                null
            },
    ) {
        BatchFileList(state, onOpen, onShare)
    }
}

/** The trash rows, each with Restore, or the empty-trash line when nothing waits there. */
@Composable
internal fun TrashItemList(state: MyCompressUiState, onRestore: (String) -> Unit) {
    if (state.trashItems.isEmpty()) {
        SharedComposableContent.trashEmptyText()
    } else {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            state.trashItems.forEach { TrashItemCardRow(it, onRestore) }
        }
    }
}

/** One row per file of the current batch, with open and share once a file is done. */
@Composable
internal fun BatchFileList(
    state: MyCompressUiState,
    onOpen: (String, String) -> Unit,
    onShare: (String, String) -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        state.files.forEach { FileJobRow(it, onOpen, onShare) }
    }
}
