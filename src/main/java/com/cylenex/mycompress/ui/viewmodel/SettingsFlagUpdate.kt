/*
 * A settings transform that sets one Boolean field, chosen by an integer code, to a fixed value,
 * so it fits the lambda that persistSettings takes.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.CompressSettings

internal class SettingsFlagUpdate(private val flag: Int, private val value: Boolean) :
    (CompressSettings) -> CompressSettings {
    /**
     * Codes 0 to 7 map to the fields listed; any other code, negatives included, sets
     * checkUpdatesEnabled.
     */
    override fun invoke(old: CompressSettings): CompressSettings = when (flag) {
        0 -> old.copy(keepExif = value)
        1 -> old.copy(removeVideoAudio = value)
        2 -> old.copy(turboModeEnabled = value)
        3 -> old.copy(skipDuplicatesByDefault = value)
        4 -> old.copy(convertPngToWebp = value)
        5 -> old.copy(autoChargingOnly = value)
        6 -> old.copy(preferHevcHardware = value)
        7 -> old.copy(notificationsEnabled = value)
        else -> old.copy(checkUpdatesEnabled = value)
    }
}
