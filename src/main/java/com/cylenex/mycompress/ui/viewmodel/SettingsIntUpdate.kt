/*
 * Writes one stored integer into a copy of CompressSettings, with classId choosing the field: 0
 * sets archiveLevel, 1 sets a custom accent color, and any other value sets dismissedUpdateVersionCode.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.AccentPalette
import com.cylenex.mycompress.ui.contract.CompressSettings

class SettingsIntUpdate(
    private val value: Int,
    private val classId: Int
) : (CompressSettings) -> CompressSettings {

    override fun invoke(settings: CompressSettings): CompressSettings {
        return when (classId) {
            0 -> settings.copy(archiveLevel = value)
            // Choosing the custom palette also sets useCustomSurfaceTint to false.
            1 -> settings.copy(
                accentPalette = AccentPalette.CUSTOM,
                customPrimaryArgb = value,
                useCustomSurfaceTint = false,
            )
            else -> settings.copy(dismissedUpdateVersionCode = value)
        }
    }
}
