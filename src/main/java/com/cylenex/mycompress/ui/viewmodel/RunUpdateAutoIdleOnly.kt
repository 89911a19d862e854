/*
 * Reschedules auto-compress work with a new idle-only flag and keeps charging-only unchanged.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.runUpdateAutoIdleOnly(enabled: Boolean) {
    val charging = _uiState.value.settings.autoChargingOnly
    autoCompressGateway.syncWorkSchedule(charging, enabled)
}
