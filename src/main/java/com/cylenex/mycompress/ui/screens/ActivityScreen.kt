/*
 * The Activity tab: an overview of what was saved, the active batch with open and share per file,
 * the compression history and the 7-day trash, in one list under a top bar with the output-folder
 * action.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.components.AppCardDefaults
import com.cylenex.mycompress.ui.contract.MyCompressUiState

/**
 * Only the bottom edge of the outer paddingValues and the top edge of this screen's own Scaffold
 * padding are applied, so the list is not padded twice on either edge.
 */
@Composable
fun ActivityScreen(
    state: MyCompressUiState,
    paddingValues: PaddingValues,
    openDestinationAction: () -> Unit,
    onOpenCompressedFile: (String, String) -> Unit,
    onShareCompressedFile: (String, String) -> Unit,
    onRestoreFromTrashClick: (String) -> Unit,
    onEmptyAllTrashClick: () -> Unit,
    onClearCompressionHistoryClick: () -> Unit,
    onClearBatchListClick: () -> Unit,
) {
    // The kind picked in the overview's segmented row survives rotation.
    val overviewKind = rememberSaveable { mutableIntStateOf(0) }
    // The top bar and the overview item share openDestinationAction, so both open the same place.
    Scaffold(
        topBar = { ClickActionContent(openDestinationAction, 1)() },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize()
                .padding(top = innerPadding.calculateTopPadding())
                .padding(bottom = paddingValues.calculateBottomPadding()),
            contentPadding = PaddingValues(
                horizontal = AppCardDefaults.ScreenHorizontalPadding,
                vertical = AppCardDefaults.ScreenVerticalPadding,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Each item has a fixed string key, so the list keeps each section's identity and
            // scroll position when the batch section appears or disappears between them.
            item("activity_overview") {
                // The total is formatted here before it is passed in. overviewKind is hoisted to
                // this screen, so the chosen kind outlives the item being scrolled off and
                // rebuilt.
                UpdateOrOverviewItem(formatBytes(state.savedTotals.totalSavedBytes), state, openDestinationAction, overviewKind, 1)()
            }
            // The batch section is dropped while state.files is empty. History and trash are added
            // on every composition, whatever their contents.
            if (state.files.isNotEmpty()) {
                item("active_batch") {
                    HomeActiveBatchSection(state, onClearBatchListClick, onOpenCompressedFile, onShareCompressedFile)
                }
            }
            item("compression_history") {
                // History rows get the same open and share callbacks as the batch rows.
                HomeScreenSection(state, onClearCompressionHistoryClick, null, 3, onOpenCompressedFile, onShareCompressedFile)()
            }
            item("safety_trash") { HomeTrashSection(state, onEmptyAllTrashClick, onRestoreFromTrashClick) }
        }
    }
}
