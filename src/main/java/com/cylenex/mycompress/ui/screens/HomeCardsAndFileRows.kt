/*
 * Five composables of the home and activity screens: the update-available card, the trash bottom
 * sheet, the history and batch file rows, and the small stat chip.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.components.SharedComposableContent
import com.cylenex.mycompress.ui.contract.CompressFileItem
import com.cylenex.mycompress.ui.contract.FileJobStatus
import com.cylenex.mycompress.ui.contract.HistoryLogItem
import com.cylenex.mycompress.ui.contract.MediaKind
import com.cylenex.mycompress.ui.contract.TrashItem
import com.cylenex.mycompress.ui.contract.UpdateDownloadState
import com.cylenex.mycompress.ui.contract.UpdateReleaseInfo
import com.cylenex.mycompress.ui.icons.MyCompressIcons

/** A known newer release on the secondary container: notes, download state, Update and Not now. */
@Composable
fun UpdateAvailableCard(
    release: UpdateReleaseInfo,
    downloadState: UpdateDownloadState,
    onUpdateNow: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The title joins a middle dot and the release's versionName after "v", so a versionName of
    // 2.4 reads "Update available · v2.4".
    AppSectionCard(
        title = "Update available \u00b7 v${release.versionName}",
        subtitle = "Downloaded and checked before install",
        icon = MyCompressIcons.SystemUpdate,
        containerColor = MaterialTheme.colorScheme.secondaryContainer,
    ) {
        // The fourth argument is computed here and is true only while downloadState is
        // UpdateDownloadState.Downloading; every other download state passes false.
        UpdateAvailableCardContent(release, downloadState, onUpdateNow, downloadState is UpdateDownloadState.Downloading, onDismiss)
    }
}

/** The 7-day trash as a modal sheet; onRestore receives the id of the item to restore. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrashBottomSheet(
    trashItems: List<TrashItem>,
    onRestore: (String) -> Unit,
    onEmptyAll: () -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // The section is built and then invoked at once inside the sheet. Its restore callback
        // takes Any?, so the cast makes each id reaching onRestore a String, and an id of any
        // other type would throw here.
        HomeScreenSection(trashItems, { id: Any? -> onRestore(id as String) }, onEmptyAll)()
    }
}

/** The icon that stands for a kind of media in the rows below. */
private fun kindIcon(kind: MediaKind): ImageVector = when (kind) {
    // Only images and videos get their own icons; every other MediaKind falls through to the
    // archive icon.
    MediaKind.IMAGE -> MyCompressIcons.Photo
    MediaKind.VIDEO -> MyCompressIcons.Video
    else -> MyCompressIcons.ArchiveFile
}

/** One finished compression: name, sizes before and after, engine, then open and share. */
@Composable
fun HistoryLogRow(
    item: HistoryLogItem,
    onOpen: (String, String) -> Unit,
    onShare: (String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The actions lambda fills the trailing end of the row, and the lambda after it becomes the
    // detail lines under the bold name.
    FileRowFrame(kindIcon(item.mediaKind), item.fileName, modifier, actions = {
        IconButton(onClick = { onOpen(item.outputUriString, item.mimeType) }, content = SharedComposableContent.openIcon)
        IconButton(onClick = { onShare(item.outputUriString, item.mimeType) }, content = SharedComposableContent.shareIcon)
    }) {
        // A single ellipsized line in the form original → compressed · −saved · engine, so long
        // engine names are cut rather than wrapping the row.
        Text(
            "${formatBytes(item.originalBytes)} \u2192 ${formatBytes(item.compressedBytes)} \u00b7 " +
                "\u2212${formatBytes(item.savedBytes)} \u00b7 ${item.engineUsed}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/** One file of the batch: its status line, a bar while it runs, and open and share once it is done. */
@Composable
fun FileJobRow(
    item: CompressFileItem,
    onOpen: (String, String) -> Unit,
    onShare: (String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Held in a local val so that the null-or-blank check below lets the click lambdas pass it on
    // as a non-null String.
    val output = item.outputUriString
    FileRowFrame(kindIcon(item.kind), item.name, modifier, actions = {
        // Open and share appear once the file is done and its output is known.
        if (item.status == FileJobStatus.DONE && !output.isNullOrBlank()) {
            // Open and share both receive the output URI string and the item's MIME type, in that
            // order.
            IconButton(onClick = { onOpen(output, item.mimeType) }, content = SharedComposableContent.openCompressedFileIcon)
            IconButton(onClick = { onShare(output, item.mimeType) }, content = SharedComposableContent.shareCompressedFileIcon)
        }
    }) {
        // Used as an expression without an else branch, so it must name every FileJobStatus; a new
        // status will not compile until it gets a text here.
        val status = when (item.status) {
            FileJobStatus.QUEUED -> "${formatBytes(item.originalSizeBytes)} \u00b7 Queued"
            // While running, the size is followed by the raw percent, so progressPercent 45 shows
            // "· 45%".
            FileJobStatus.RUNNING -> "${formatBytes(item.originalSizeBytes)} \u00b7 ${item.progressPercent}%"
            FileJobStatus.DONE ->
                "${formatBytes(item.originalSizeBytes)} \u2192 ${formatBytes(item.compressedSizeBytes ?: item.originalSizeBytes)}" +
                    " \u00b7 \u2212${formatBytes(item.savedBytes)}"
            // Failed and skipped rows show statusNote in place of any size text, falling back to
            // the bare word when the note is null.
            FileJobStatus.FAILED -> item.statusNote ?: "Failed"
            FileJobStatus.SKIPPED -> item.statusNote ?: "Skipped"
        }
        // Only FAILED takes the error colour; SKIPPED keeps the muted colour like the other
        // states.
        Text(
            status,
            color = if (item.status == FileJobStatus.FAILED) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelSmall,
        )
        if (item.status == FileJobStatus.RUNNING) {
            // The percent is scaled to a 0 to 1 fraction, so 45 becomes 0.45. The bar appears only
            // in the RUNNING state, matching the percent text above.
            LinearProgressIndicator(
                progress = { item.progressPercent / 100f },
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp).height(4.dp),
            )
        }
    }
}

/** The kind icon, the name in bold over the caller's detail lines, then the row's actions. */
@Composable
private fun FileRowFrame(icon: ImageVector, name: String, modifier: Modifier, actions: @Composable () -> Unit, details: @Composable () -> Unit) {
    // The caller's modifier comes first and fillMaxWidth is chained after it, so every row spans
    // the full width of its parent.
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // A null content description keeps accessibility services from announcing the icon, since
        // the name beside it already says what the row is.
        Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the column all width left after the icon and the actions. A long name is
        // then ellipsized instead of pushing the buttons off the row.
        Column(Modifier.weight(1f)) {
            Text(name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelLarge)
            details()
        }
        actions()
    }
}

/** A small tile: icon and label over a bold value. */
@Composable
fun StatChip(label: String, value: String, icon: ImageVector, modifier: Modifier = Modifier) {
    // The surfaceVariant colour at half alpha, so the tile shows a faint tint of whatever lies
    // behind it.
    Surface(modifier, shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)) {
        Column(Modifier.padding(horizontal = 10.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(13.dp), tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(4.dp))
                Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            // The OpenType "tnum" feature gives every digit the same width, so a value whose
            // digits change does not shift the tile's width as it updates.
            Text(
                value,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                style = MaterialTheme.typography.titleSmall.copy(fontFeatureSettings = "tnum"),
            )
        }
    }
}
