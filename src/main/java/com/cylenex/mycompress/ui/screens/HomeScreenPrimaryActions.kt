/*
 * Composable helpers for the home screen. One forwards the settings and the selection-inspection
 * flag from MyCompressUiState to PrimaryActionCard, along with the four pick and open callbacks.
 * The other draws three filter chips for auto-compress conditions. Each chip reads its selected
 * state from the values passed in and reports clicks through a callback, so it only changes once
 * the caller supplies updated settings or state.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MyCompressUiState

@Composable
internal fun HomeScreenPrimaryActions(
    state: MyCompressUiState,
    onPickPhotosAndVideos: () -> Unit,
    onPickAnyFiles: () -> Unit,
    onPickFolder: () -> Unit,
    onOpenCompressedFolder: () -> Unit,
) {
    PrimaryActionCard(
        isInspectingSelection = state.isInspectingSelection,
        settings = state.settings,
        onPickPhotosAndVideos = onPickPhotosAndVideos,
        onPickAnyFiles = onPickAnyFiles,
        onPickFolder = onPickFolder,
        onOpenCompressedFolder = onOpenCompressedFolder,
    )
}

@Composable
internal fun AutoCompressConditionChips(
    settings: CompressSettings,
    onAutoChargingOnlyChange: (Boolean) -> Unit,
    onAutoIdleOnlyChange: (Boolean) -> Unit,
    state: MyCompressUiState,
    onRequestIgnoreBatteryOptimization: () -> Unit,
) {
    // Each click passes the opposite of the current flag: if autoChargingOnly is true, the
    // callback receives false.
    FilterChip(
        selected = settings.autoChargingOnly,
        onClick = { onAutoChargingOnlyChange(!settings.autoChargingOnly) },
        label = { Text("Charging only") },
    )
    FilterChip(
        selected = settings.autoIdleOnly,
        onClick = { onAutoIdleOnlyChange(!settings.autoIdleOnly) },
        label = { Text("Idle only") },
    )
    // This chip can only request the exemption. Once isBatteryOptimizationIgnored is true,
    // clicking does nothing, so the chip cannot be turned off from here.
    FilterChip(
        selected = state.isBatteryOptimizationIgnored,
        onClick = {
            if (!state.isBatteryOptimizationIgnored) onRequestIgnoreBatteryOptimization()
        },
        label = {
            Text(if (state.isBatteryOptimizationIgnored) "Battery unrestricted" else "Battery optimized")
        },
    )
}
