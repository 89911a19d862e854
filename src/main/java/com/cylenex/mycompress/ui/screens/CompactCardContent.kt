/*
 * The auto-compress card: watched folders that are compressed in the background, added from the
 * header, each with its own switch and remove button, then the charging-only, idle-only and
 * battery chips that set when the background work may run.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.Composable

import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.icons.MyCompressIcons

@Composable
fun CompactAutoCompressCard(
    state: MyCompressUiState,
    onAddWatchedFolder: () -> Unit,
    onToggleWatchedFolder: (String, Boolean) -> Unit,
    onRemoveWatchedFolder: (String) -> Unit,
    onToggleAutoChargingOnly: (Boolean) -> Unit,
    onToggleAutoIdleOnly: (Boolean) -> Unit,
    onRequestBatteryOptimizationExemption: () -> Unit,
) {
    CompactSettingsCard(
        title = "Auto-compress",
        subtitle = if (state.watchedFolders.isEmpty()) "No folders watched" else "${state.watchedFolders.size} folder(s) watched",
        icon = MyCompressIcons.Folder,
        headerAction = { CompactFolderButton(onAddWatchedFolder) },
    ) {
        AutoCompressCardBody(
            state, onToggleWatchedFolder, onRemoveWatchedFolder, state.settings,
            onToggleAutoChargingOnly, onToggleAutoIdleOnly, onRequestBatteryOptimizationExemption,
        )
    }
}
