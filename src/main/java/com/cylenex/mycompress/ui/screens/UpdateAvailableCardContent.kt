/*
 * Renders the body of an update-available card inside a column: optional release notes, a status
 * area chosen by the current download state, and a row with an update button and a dismiss button.
 * The status area shows a determinate or indeterminate progress bar while downloading, a
 * ready-to-install line, or an error message. The buttons are enabled by the separate
 * isDownloading flag rather than by downloadState, so the caller must keep the two consistent.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.cylenex.mycompress.ui.contract.UpdateDownloadState
import com.cylenex.mycompress.ui.contract.UpdateReleaseInfo
import kotlin.math.roundToInt

/**
 * Extension on ColumnScope so its children stack in the caller's column; it holds no state of its
 * own beyond a remembered progress lambda.
 */
@Composable
internal fun ColumnScope.UpdateAvailableCardContent(
    release: UpdateReleaseInfo,
    downloadState: UpdateDownloadState,
    onUpdateNow: () -> Unit,
    isDownloading: Boolean,
    onDismiss: () -> Unit
) {
    // Blank or whitespace-only notes skip the text entirely, and long notes are cut to three lines
    // with an ellipsis.
    if (release.notes.isNotBlank()) {
        Text(
            text = release.notes,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSecondaryContainer.copy(alpha = 0.9f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 3
        )
    }

    when (downloadState) {
        is UpdateDownloadState.Downloading -> {
            val progressFraction = downloadState.progressFraction
            val downloaded = downloadState.downloadedBytes
            // A negative progressFraction is treated as an unknown total, which falls through to
            // the indeterminate bar in the else branch.
            if (progressFraction >= 0f) {
                // Keyed on downloadState, so a new progress value rebuilds the lambda; clamping
                // keeps out-of-range fractions within the indicator's 0–1 range.
                val progress = remember(downloadState) {
                    { downloadState.progressFraction.coerceIn(0f, 1f) }
                }
                LinearProgressIndicator(
                    progress = progress,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(RoundedCornerShape(percent = 50)),
                    color = MaterialTheme.colorScheme.primary
                )
                // Clamped then rounded, for example 0.456 becomes 45.6 and shows as 46, while 1.2
                // shows as 100.
                val percent = (downloadState.progressFraction.coerceIn(0f, 1f) * 100f).roundToInt()
                Text(
                    text = "$percent% · ${formatBytes(downloaded)} / ${formatBytes(downloadState.totalBytes)}",
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontFeatureSettings = "tnum"
                    ),
                    color = MaterialTheme.colorScheme.onSecondaryContainer.copy(alpha = 0.86f)
                )
            } else {
                // With no progress argument this indicator animates indefinitely, and the label
                // below reports only the bytes received so far.
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(RoundedCornerShape(percent = 50)),
                    color = MaterialTheme.colorScheme.primary
                )
                Text(
                    text = "Downloading · ${formatBytes(downloaded)}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSecondaryContainer.copy(alpha = 0.86f)
                )
            }
        }

        is UpdateDownloadState.ReadyToInstall -> {
            Text(
                text = "SHA-256 verified · ready to install",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold
            )
        }

        is UpdateDownloadState.Error -> {
            Text(
                text = downloadState.message,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error
            )
        }

        // Idle adds nothing between the notes and the buttons.
        UpdateDownloadState.Idle -> Unit
    }
    // Both actions are disabled while a download is in progress.
    val actionsEnabled = !isDownloading
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // While disabled, taps do not invoke onUpdateNow, so a second download cannot be started
        // from here mid-download.
        Button(
            onClick = onUpdateNow,
            enabled = actionsEnabled,
            shape = RoundedCornerShape(12.dp)
        ) {
            // Both flags are passed through so the label can reflect the download phase.
            UpdateAvailableCardButtonContent(isDownloading = isDownloading, downloadState = downloadState)
        }
        TextButton(
            onClick = onDismiss,
            enabled = actionsEnabled
        ) {
            Text("Not now")
        }
    }
}
