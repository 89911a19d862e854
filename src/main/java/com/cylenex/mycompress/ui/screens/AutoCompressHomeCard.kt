/*
 * The auto-compress home card: the enabled watched folders decide its buttons, and the subtitle
 * counts them with what they saved so far.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.contract.WatchedFolderItem

@Composable
fun AutoCompressHomeCard(
    watchedFolders: List<WatchedFolderItem>,
    isRunning: Boolean,
    onAddFolder: () -> Unit,
    onScanNow: () -> Unit,
) {
    val activeFolders = watchedFolders.filter { it.enabled }
    // For example, two enabled folders that saved 3.2 MB read "2 folder(s) watched · 3.2 MB saved".
    val subtitle =
        if (activeFolders.isEmpty()) {
            "Pick a folder to compress new photos and videos in the background"
        } else {
            "${activeFolders.size} folder(s) watched \u00b7 ${formatBytes(activeFolders.sumOf { it.totalSavedBytes })} saved"
        }
    AppSectionCard(contentPadding = 0.dp) {
        AutoCompressHomeCardBody(activeFolders, onAddFolder, isRunning, onScanNow, subtitle)()
    }
}
