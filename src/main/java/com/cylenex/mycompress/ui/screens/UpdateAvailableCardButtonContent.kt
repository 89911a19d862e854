/*
 * Emits the update button's content from two values. While isDownloading is
 * true it shows a 14-size spinner, a 6-wide gap and "Updating…". Otherwise it shows a single label
 * chosen from downloadState.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.cylenex.mycompress.ui.contract.UpdateDownloadState

/** Content of the update button: a spinner while downloading, otherwise a label for the next action. */
@Composable
fun UpdateAvailableCardButtonContent(
    isDownloading: Boolean,
    downloadState: UpdateDownloadState,
) {
    if (isDownloading) {
        CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(6.dp))
        Text("Updating…")
    } else {
        // ReadyToInstall maps to "Install Now" and Error maps to "Retry". Any other state,
        // including Downloading when isDownloading is false, falls back to "Update Now".
        val label = if (downloadState is UpdateDownloadState.ReadyToInstall) {
            "Install Now"
        } else if (downloadState is UpdateDownloadState.Error) {
            "Retry"
        } else {
            "Update Now"
        }
        Text(label)
    }
}
