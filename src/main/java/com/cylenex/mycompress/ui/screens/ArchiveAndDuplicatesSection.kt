/*
 * Shows a batch's archive and duplicate options in one section card. Each control appears only
 * when the summary reports matching files, forwards edits through a callback and is disabled when
 * controlsEditable is false.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.icons.MyCompressIcons

@Composable
internal fun LazyItemScope.ArchiveAndDuplicatesSection(
    state: MyCompressUiState,
    onSelectArchiveFormat: (ArchiveFormat) -> Unit,
    controlsEditable: Boolean,
    onToggleSkipDuplicates: (Boolean) -> Unit
) {
    AppSectionCard(
        title = "Archives & Duplicates",
        subtitle = "Batch handling",
        icon = MyCompressIcons.ArchiveFile,
        contentSpacing = 8.dp
    ) {
        // The format picker appears only when there are archive candidates. If neither count is
        // positive, the card has no body.
        if (state.summary.archiveCandidateCount > 0) {
            Text(
                text = "Archive Format · Zstd Level ${state.jobOptions.archiveZstdLevel}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
            val archiveLabels = ArchiveFormat.entries.map { it.label }
            // indexOf returns -1 when the stored format is not an entry, and that falls back to
            // index 0, the first segment.
            val archiveSelectedIndex = ArchiveFormat.entries.indexOf(state.jobOptions.archiveFormat).takeIf { it >= 0 } ?: 0
            // The lambda is remembered per callback, so the segmented row gets the same lambda on
            // each recomposition. A segment index maps back to the entry at that position, in the
            // same order as archiveLabels.
            val onSelectArchiveIndex = remember(onSelectArchiveFormat) {
                { index: Int -> onSelectArchiveFormat(ArchiveFormat.entries[index]) }
            }
            CompactSegmentedRow(
                options = archiveLabels,
                selectedIndex = archiveSelectedIndex,
                onSelect = onSelectArchiveIndex,
                enabled = controlsEditable
            )
        }
        if (state.summary.duplicateCount > 0) {
            CompactSwitchRow(
                title = "${state.summary.duplicateCount} duplicate(s) detected",
                checked = state.jobOptions.skipDuplicates,
                enabled = controlsEditable,
                onCheckedChange = onToggleSkipDuplicates
            )
        }
    }
}
