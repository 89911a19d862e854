/*
 * Two small composables: the speed test's result badge and the restorable trash row.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.components.AppCardDefaults
import com.cylenex.mycompress.ui.components.SharedComposableContent
import com.cylenex.mycompress.ui.components.SharedButtonLabels
import com.cylenex.mycompress.ui.contract.TrashItem

/** An engine name over its measured speed and saving, e.g. "12.3 MB/s (−44%)". */
@Composable
fun MiniSpeedBadge(label: String, value: String, modifier: Modifier = Modifier) {
    // The caller's modifier goes on this tinted, rounded surface, so any size or weight it sets
    // applies to the whole badge.
    Surface(modifier, shape = RoundedCornerShape(10.dp), color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.6f)) {
        Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
            Text(label, color = MaterialTheme.colorScheme.onSecondaryContainer, style = MaterialTheme.typography.labelSmall)
            // The value is held to one line with tabular figures, so a changing speed keeps a
            // steady width and is cut off instead of wrapping.
            Text(
                value,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium.copy(fontFeatureSettings = "tnum"),
            )
        }
    }
}

/** One original waiting in the trash: name, size and days left, and Restore, which hands on its id. */
@Composable
fun TrashItemCardRow(item: TrashItem, onRestore: (String) -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier comes before fillMaxWidth, so whatever it adds is kept and the row
    // still fills the width it is given.
    Surface(
        modifier.fillMaxWidth(),
        shape = AppCardDefaults.InnerShape,
        color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.45f),
    ) {
        // The end padding is smaller than the start padding, which leaves the Restore button close
        // to the right edge.
        Row(Modifier.padding(start = 12.dp, end = 4.dp, top = 6.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // A fixed 32 dp tile holds the shared trash icon, so every row lines up the same way
            // whatever the name length.
            Surface(
                modifier = Modifier.size(32.dp),
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.secondaryContainer,
                content = SharedComposableContent.trashIcon,
            )
            Spacer(Modifier.width(10.dp))
            // The weighted column takes only the space the icon and button leave, so a long name
            // cannot push Restore off the row.
            Column(Modifier.weight(1f)) {
                Text(
                    item.originalName,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelLarge,
                )
                Text(
                    "${formatBytes(item.originalSizeBytes)} \u00b7 ${item.daysRemaining} day(s) left",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The lambda captures this row's item, so each Restore button passes on its own id and
            // never the display name.
            TextButton(onClick = { onRestore(item.id) }, content = SharedButtonLabels.restoreButtonLabel)
        }
    }
}
