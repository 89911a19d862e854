/*
 * Reschedules auto-compress work with a new charging-only flag and keeps the current idle-only
 * setting.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.runUpdateAutoChargingOnly(enabled: Boolean) {
    val idleOnly = _uiState.value.settings.autoIdleOnly
    autoCompressGateway.syncWorkSchedule(
        chargingOnly = enabled,
        idleOnly = idleOnly,
    )
}
