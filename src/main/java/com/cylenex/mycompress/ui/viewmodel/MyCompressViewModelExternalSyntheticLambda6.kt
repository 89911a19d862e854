/*
 * Writes one stored integer into a copy of CompressSettings, with classId choosing the field: 0
 * sets maxParallelJobs, 1 sets a custom accent color, and any other value sets trashRetentionDays.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.AccentPalette
import com.cylenex.mycompress.ui.contract.CompressSettings

class MyCompressViewModelExternalSyntheticLambda6(
    private val limit: Int,
    private val classId: Int
) : (CompressSettings) -> CompressSettings {

    override fun invoke(settings: CompressSettings): CompressSettings {
        return when (classId) {
            0 -> settings.copy(maxParallelJobs = limit)
            // Choosing the custom palette also sets useDynamicColor to false.
            1 -> settings.copy(
                accentPalette = AccentPalette.CUSTOM,
                customAccentColor = limit,
                useDynamicColor = false,
            )
            else -> settings.copy(trashRetentionDays = limit)
        }
    }
}
