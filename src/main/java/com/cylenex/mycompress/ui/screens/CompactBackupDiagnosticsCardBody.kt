/*
 * Renders three rows of a settings card inside a caller's column: a notifications toggle, settings
 * backup export and import, and a crash-log row with history and log actions. Every control only
 * forwards to a callback it was given. What it shows (switch position, log count, which buttons
 * appear) comes from settings, crashLogCount and state. A change on screen therefore depends on
 * the caller passing updated values on the next recomposition.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MyCompressUiState

internal class CompactBackupDiagnosticsCardBody(
    private val onToggleNotifications: (Boolean) -> Unit,
    private val settings: CompressSettings,
    private val onExportSettingsBackup: () -> Unit,
    private val onImportSettingsBackup: () -> Unit,
    private val crashLogCount: Int,
    private val state: MyCompressUiState,
    private val onClearHistory: () -> Unit,
    private val onViewCrashLogs: () -> Unit,
    private val onShareCrashLogsNow: () -> Unit,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Tapping anywhere on the row sends the inverse of the current setting. The Switch below
        // sends its new checked value to the same callback, so both paths lead to
        // onToggleNotifications. If the callback does not update settings, the switch stays where
        // it was.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = {
                            onToggleNotifications(!settings.notificationsEnabled)
                        },
                    ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the two text lines take the free width, which pushes the Switch to
            // the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Batch notifications",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    "Show progress & space saved for background runs",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Switch(
                checked = settings.notificationsEnabled,
                onCheckedChange = onToggleNotifications,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons take weight(1f), so they split the row evenly after the 8dp gap.
            FilledTonalButton(
                onClick = onExportSettingsBackup,
                modifier = Modifier.weight(1f).height(34.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                content = { Text("Export") },
            )
            OutlinedButton(
                onClick = onImportSettingsBackup,
                modifier = Modifier.weight(1f).height(34.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                content = { Text("Import") },
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The count label takes the leftover width, so the action buttons after it sit
            // together at the row's end.
            Text(
                "Flight recorder ($crashLogCount)",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Clear history appears only while state.recentHistory has entries, and it is hidden
            // when the list is empty.
            if (state.recentHistory.isNotEmpty()) {
                TextButton(
                    onClick = onClearHistory,
                    modifier = Modifier.height(28.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                    content = { Text("Clear history") },
                )
            }
            // View is always shown, even when crashLogCount is zero.
            TextButton(
                onClick = onViewCrashLogs,
                modifier = Modifier.height(28.dp),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                content = { Text("View") },
            )
            // Share appears only when at least one crash log is counted. A count of zero or less
            // hides it.
            if (crashLogCount > 0) {
                TextButton(
                    onClick = onShareCrashLogsNow,
                    modifier = Modifier.height(28.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                    content = { Text("Share") },
                )
            }
        }
    }
}
