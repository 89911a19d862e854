/*
 * The home screen: a top bar with the output-folder action over the scrolling card list. It takes
 * the ui state, the bottom bar padding and thirteen callbacks, and hands them to the scaffold
 * content, which lays out the cards.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import com.cylenex.mycompress.ui.contract.MyCompressUiState

@Composable
fun HomeScreen(
    state: MyCompressUiState,
    paddingValues: PaddingValues,
    onPickPhotosAndVideos: () -> Unit,
    onPickAnyFiles: () -> Unit,
    onPickFolderForBatch: () -> Unit,
    onPickAutoCompressFolder: () -> Unit,
    onRunAutoCompressScanNow: () -> Unit,
    openCompressSetup: () -> Unit,
    openDestinationAction: () -> Unit,
    onPauseBatchClick: () -> Unit,
    onResumeBatchClick: () -> Unit,
    onClearBatchClick: () -> Unit,
    onRunBenchmark: () -> Unit,
    onDownloadUpdateClick: () -> Unit,
    onDismissUpdateClick: () -> Unit,
) {
    Scaffold(
        topBar = { ClickActionContent(openDestinationAction, 0)() },
        containerColor = MaterialTheme.colorScheme.background,
    ) { innerPadding ->
        HomeScreenScaffoldContent(
            innerPadding, state, paddingValues, onDownloadUpdateClick, onDismissUpdateClick, openCompressSetup,
            openDestinationAction, onPauseBatchClick, onResumeBatchClick, onClearBatchClick, onPickPhotosAndVideos,
            onPickAnyFiles, onPickFolderForBatch, onPickAutoCompressFolder, onRunAutoCompressScanNow, onRunBenchmark,
        )
    }
}
