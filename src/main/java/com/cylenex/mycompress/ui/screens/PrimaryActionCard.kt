/*
 * The compress hero of the home screen: the output folder chip, the three pickers, which are off
 * while a selection is being inspected, and the promise under them.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.icons.MyCompressIcons

@Composable
fun PrimaryActionCard(
    isInspectingSelection: Boolean,
    settings: CompressSettings,
    onPickPhotosAndVideos: () -> Unit,
    onPickAnyFiles: () -> Unit,
    onPickFolder: () -> Unit,
    onOpenCompressedFolder: () -> Unit,
) {
    AppSectionCard(
        title = "Compress",
        subtitle = if (isInspectingSelection) "Reading your selection\u2026" else "Photos, videos or any files",
        icon = MyCompressIcons.SqueezedFileLogo,
        action = {
            // The chip names the output folder and opens it.
            Surface(
                onClick = onOpenCompressedFolder,
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f),
            ) { OutputFolderChip(settings).Content() }
        },
    ) {
        with(PrimaryActionCardSlot(isInspectingSelection)) {
            PickButtons(onPickPhotosAndVideos, onPickAnyFiles, onPickFolder)
        }
        HomeButtonLabel(13).invoke(this)
    }
}
