/*
 * Supplies the bodies of two lazy list items, chosen by classId: the update-available card and an
 * Activity Overview section card. The four captured slots are untyped, and each branch casts them
 * to what it needs, so one slot holds a different kind of value in each variant. Callers must put
 * each value in the slot its branch casts from, otherwise the cast throws ClassCastException
 * during composition.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.UpdateDownloadState
import com.cylenex.mycompress.ui.contract.UpdateReleaseInfo
import com.cylenex.mycompress.ui.icons.MyCompressIcons

// Lazy list item bodies with four captured values; classId selects the variant
internal class UpdateOrOverviewItem(
        private val availableUpdate: Any?,
        private val state: Any?,
        private val onUpdateNow: Function<*>,
        private val onDismissUpdate: Any?,
        private val classId: Int
) {

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                // Only the download state is read from the ui state; the card also receives
                // the release info and the two callbacks directly.
                val downloadState: UpdateDownloadState = (state as MyCompressUiState).update.downloadState
                UpdateAvailableCard(
                    availableUpdate as UpdateReleaseInfo, downloadState,
                    onUpdateNow as () -> Unit, onDismissUpdate as () -> Unit
                )
            }
            else -> {
                val uiState = state as MyCompressUiState
                val outputBaseLabel = uiState.settings.outputBaseLabel
                // Example: a slot value of "3.2 MB" with output label "Downloads" yields "3.2
                // MB saved · Downloads".
                val subtitle = (availableUpdate as String) + " saved \u00b7 " + outputBaseLabel
                val icon: ImageVector = MyCompressIcons.History
                // In this variant the onDismissUpdate slot holds a snapshot int state, which
                // is handed on to ActivityOverviewContent together with the ui state.
                val intState = onDismissUpdate as MutableIntState
                // The actions slot holds variant 2 of ClickActionContent, an outlined button
                // whose click runs the callback held in onUpdateNow.
                AppSectionCard(
                    title = "Activity Overview", subtitle = subtitle, icon = icon,
                    action = { ClickActionContent(onUpdateNow as () -> Unit, 2)() },
                ) {
                    ActivityOverviewContent(intState, uiState)
                }
            }
        }
    }
}

/**
 * The saved bytes of the kind picked in the segmented row (all, photos, videos or archives), then
 * the compressed-file count and the free space on the device.
 */
@Composable
internal fun ActivityOverviewContent(selectedKind: MutableIntState, state: MyCompressUiState) {
    val totals = state.savedTotals
    CompactSegmentedRow(
        options = listOf("All", "Photos", "Videos", "Archives"),
        selectedIndex = selectedKind.intValue,
        onSelect = { selectedKind.intValue = it },
    )
    val saved = when (selectedKind.intValue) {
        1 -> totals.imageSavedBytes
        2 -> totals.videoSavedBytes
        3 -> totals.archiveSavedBytes
        else -> totals.totalSavedBytes
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        StatChip("Saved", formatBytes(saved), MyCompressIcons.SqueezedFileLogo, Modifier.weight(1f))
        StatChip("Files", totals.totalCompressedFiles.toString(), MyCompressIcons.ArchiveFile, Modifier.weight(1f))
        StatChip("Free", formatBytes(state.storageOverview.freeBytes), MyCompressIcons.Folder, Modifier.weight(1f))
    }
}
