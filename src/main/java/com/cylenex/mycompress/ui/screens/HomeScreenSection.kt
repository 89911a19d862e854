/*
 * Renders three Compose sections of the compression app through one class whose `classId` picks
 * which body runs: the auto-compress home card, the seven-day trash bottom sheet and the
 * compression history card. The three stored values mean
 * something different in each case and are cast to whatever that case needs.
 * (The navigation bar variant is in HomeNavigationBarSection.kt; the watched-folder list, photo
 * target-size selector and settings motion box are plain composables of the settings screen.)
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.components.AppCardDefaults
import com.cylenex.mycompress.ui.components.SharedComposableContent
import com.cylenex.mycompress.ui.components.SharedButtonLabels
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.TrashItem
import com.cylenex.mycompress.ui.icons.MyCompressIcons

/**
 * The fields are untyped because each `classId` reads them differently: a UI state, a list, a
 * no-argument or a one-argument callback. If a `classId` is paired with the wrong values, the first
 * cast in its body throws a `ClassCastException`. The history card also takes the open and share
 * callbacks of its rows.
 */
@Suppress("UNCHECKED_CAST")
class HomeScreenSection(
    @JvmField val state: Any?,
    @JvmField val onAddAutoCompressFolder: Any?,
    @JvmField val onRunAutoScanNow: Any?,
    @JvmField val classId: Int,
    @JvmField val onOpenFile: (String, String) -> Unit = { _, _ -> },
    @JvmField val onShareFile: (String, String) -> Unit = { _, _ -> },
) {

    // Bottom-sheet content: the listed items, the per-item action and the optional header action.
    constructor(
        items: List<*>?,
        onItemAction: ((Any?) -> Unit)?,
        onHeaderAction: (() -> Unit)?
    ) : this(items, onHeaderAction, onItemAction, 1)

    @Composable
    operator fun invoke(): Unit = when (classId) {
        // Home card: passes the watched folders, the scan-running flag and both callbacks straight
        // to `AutoCompressHomeCard`.
        0 -> {
            // Here `state` must be a `MyCompressUiState`, and both callbacks take no
            // arguments.
            val uiState = state as MyCompressUiState
            AutoCompressHomeCard(
                uiState.watchedFolders,
                uiState.isAutoScanRunning,
                onAddAutoCompressFolder as () -> Unit,
                onRunAutoScanNow as () -> Unit,
            )
        }

        // Trash bottom sheet built by the secondary constructor. At that point `state` holds the
        // item list, `onAddAutoCompressFolder` holds the optional header action and
        // `onRunAutoScanNow` holds the per-item action.
        1 -> {
            // An empty list hides the header action and, below, swaps the lazy list for a
            // placeholder surface.
            val items = state as List<*>
            val topArrangement = Arrangement.Top
            val startAlignment = Alignment.Start
            // Outer column
            // Full width, with 20 horizontal padding and 28 bottom padding.
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 28.dp),
                verticalArrangement = topArrangement,
                horizontalAlignment = startAlignment,
            ) {
                // Header row
                // The header row centres its children vertically and lays them out from the start,
                // so the title column comes first and the header button sits after it.
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // Weighted title column
                    // With weight 1 and fill set, the title column takes all the row width the button
                    // leaves over, which pushes the button to the row's end.
                    Column(Modifier.weight(1f), verticalArrangement = topArrangement, horizontalAlignment = startAlignment) {
                        // The title uses `titleLarge` and the subtitle uses `bodySmall`, both read from
                        // the current `LocalTypography`. The subtitle's colour is `onSurfaceVariant`.
                        Text("7-Day Safety Trash", style = MaterialTheme.typography.titleLarge)
                        // A 2-unit spacer separates the title from the subtitle inside the weighted
                        // column.
                        Spacer(Modifier.height(2.dp))
                        Text(
                            "Originals auto-clean after 7 days. Restore anytime.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Closes the title column's node. The row stays open so the header action can join
                    // it.
                    // Header action, only while there are items
                    // A button appears only when both conditions hold: the list has items and a header
                    // action was given. A null action with items present shows nothing.
                    if (!items.isEmpty()) {
                        val onHeaderAction = onAddAutoCompressFolder as (() -> Unit)?
                        if (onHeaderAction != null) {
                            TextButton(onClick = onHeaderAction, content = SharedButtonLabels.emptyAllButtonLabel)
                        }
                    }
                }
                // Closes the header row node. The 14-unit spacer after it then lands in the outer
                // column.
                Spacer(Modifier.height(14.dp))
                if (items.isEmpty()) {
                    // The placeholder uses the inner card shape and `surfaceVariant` at 45% alpha,
                    // filled by the empty-trash text.
                    Surface(
                        Modifier.fillMaxWidth(),
                        shape = AppCardDefaults.InnerShape,
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
                        content = SharedComposableContent.trashEmptyText
                    )
                } else {
                    val onItemAction = onRunAutoScanNow as (Any?) -> Unit
                    // List items are spaced 10 units apart.
                    // The lazy list fills the width and shows one restorable row per item, each
                    // handing its id to the item action.
                    LazyColumn(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        items(items) { TrashItemCardRow(it as TrashItem, onItemAction) }
                    }
                }
            }
            // Closes the outer column node opened at the start of this branch.
        }

        // History card: `state` is the UI state, `onAddAutoCompressFolder` a no-argument callback
        // and `onRunAutoScanNow` is not read.
        else -> {
            val uiState = state as MyCompressUiState
            // The title is built from the count of recent history entries and the two text
            // pieces around it.
            val title = "Compression History (" + uiState.recentHistory.size + ")"
            val leadingIcon = MyCompressIcons.SqueezedFileLogo
            // The header accessory exists only when there is history. With an empty history,
            // null is passed and the card shows no accessory.
            val headerAccessory = if (!uiState.recentHistory.isEmpty()) {
                @Composable { ClickActionContent(onAddAutoCompressFolder as () -> Unit, 5)() }
            } else {
                null
            }
            // The card receives the title, a fixed subtitle, the logo icon, the optional
            // accessory and one row per history entry.
            AppSectionCard(
                title = title, subtitle = "Verified smaller outputs saved to Compressed/", icon = leadingIcon,
                action = headerAccessory,
            ) {
                uiState.recentHistory.forEach { HistoryLogRow(it, onOpenFile, onShareFile) }
            }
        }
    }
}
