/*
 * Draws the Auto-Compress row of the home card: a tinted icon tile, then a bold title over a
 * one-line subtitle, then one or two action buttons on the right. All state comes in through the
 * constructor and is read fresh on each composition. Only whether activeFolders is empty matters;
 * its elements are never read. The callbacks go straight to the buttons, and the class never calls
 * them itself.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The instance is called like a composable function through invoke().
 */
class AutoCompressHomeCardBody(
    val activeFolders: List<*>,
    val onAddAutoFolder: () -> Unit,
    val isAutoScanRunning: Boolean,
    val onScanAutoNow: () -> Unit,
    val subtitle: String
) {

    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp, vertical = 13.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 34 dp tile matches the 34 dp buttons, and the row centers everything
                // vertically. Its color is the primary container at 72 percent opacity.
                Surface(
                    modifier = Modifier.size(34.dp),
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.72f),
                    content = SharedSlotContent.folderIcon
                )
                Spacer(modifier = Modifier.width(11.dp))
                // Weight 1 gives this column all width left after the tile, spacers and buttons.
                // The buttons keep their size, and a long subtitle is cut to one line with an
                // ellipsis instead of pushing them aside.
                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        text = "Auto-Compress",
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall
                    )
                    Text(
                        text = subtitle,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                Spacer(modifier = Modifier.width(8.dp))
                // With no folders, the only action offered is adding the first one. Once any
                // folder exists, both scan and add appear, each with 10 dp side padding instead of
                // 12.
                if (activeFolders.isEmpty()) {
                    FilledTonalButton(
                        onClick = onAddAutoFolder,
                        modifier = Modifier.height(34.dp),
                        shape = RoundedCornerShape(11.dp),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                        content = { HomeButtonLabel(24).invoke(this) }
                    )
                } else {
                    // The button is disabled while a scan runs, so onScanAutoNow cannot be fired
                    // again from here until the flag clears.
                    OutlinedButton(
                        onClick = onScanAutoNow,
                        modifier = Modifier.height(34.dp),
                        enabled = !isAutoScanRunning,
                        shape = RoundedCornerShape(11.dp),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)
                    ) {
                        // Builds a label object from the same running flag and invokes it at once
                        // in the button's content slot.
                        AutoCompressHomeCardContent(isAutoScanRunning)()
                    }
                    Spacer(modifier = Modifier.width(6.dp))
                    FilledTonalButton(
                        onClick = onAddAutoFolder,
                        modifier = Modifier.height(34.dp),
                        shape = RoundedCornerShape(11.dp),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                        content = { HomeButtonLabel(25).invoke(this) }
                    )
                }
            }
        }
    }
}
