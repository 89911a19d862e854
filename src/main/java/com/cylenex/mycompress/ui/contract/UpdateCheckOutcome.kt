/*
 * The four results of an update check: disabled, up to date, an available release, or a failure
 * carrying a reason.
 */
package com.cylenex.mycompress.ui.contract

sealed interface UpdateCheckOutcome {
    data object Disabled : UpdateCheckOutcome

    data object UpToDate : UpdateCheckOutcome

    data class UpdateAvailable(
        val release: UpdateReleaseInfo,
    ) : UpdateCheckOutcome

    data class Failed(
        val reason: String,
    ) : UpdateCheckOutcome
}
