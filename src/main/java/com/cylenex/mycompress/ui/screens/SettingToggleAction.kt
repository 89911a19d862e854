/*
 * Toggles one boolean setting chosen by toggleId by passing the negation of its current value to
 * onSettingsChange.
 */
package com.cylenex.mycompress.ui.screens

import com.cylenex.mycompress.ui.contract.CompressSettings

private class SettingToggleAction(
    private val onSettingsChange: (Boolean) -> Unit,
    private val settings: CompressSettings,
    private val toggleId: Int
) : () -> Unit {
    override fun invoke() {
        // Ids 0 to 7 each pick a named flag, and any other id, including negatives, toggles
        // removeVideoAudio. Every branch sends its result to the same callback, so that callback
        // has to match the flag the id selects.
        when (toggleId) {
            0 -> onSettingsChange(!settings.checkUpdatesEnabled)
            1 -> onSettingsChange(!settings.autoChargingOnly)
            2 -> onSettingsChange(!settings.autoIdleOnly)
            3 -> onSettingsChange(!settings.notificationsEnabled)
            4 -> onSettingsChange(!settings.turboModeEnabled)
            5 -> onSettingsChange(!settings.convertPngToWebp)
            6 -> onSettingsChange(!settings.keepExif)
            7 -> onSettingsChange(!settings.skipDuplicatesByDefault)
            else -> onSettingsChange(!settings.removeVideoAudio)
        }
    }
}
