/*
 * Applies a custom quality level and maximum resolution to a CompressSettings value and returns a
 * modified copy, leaving the input unchanged. The classId chosen at construction picks the target.
 * Values 0 and any unlisted value set the image fields under QualityPreset.CUSTOM. Values 1 and 2
 * set the video fields under VideoQualityPreset.CUSTOM.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.QualityPreset
import com.cylenex.mycompress.ui.contract.VideoQualityPreset

class CustomQualityUpdate(
    private val customValue: Int,
    private val maxResolution: MaxResolution,
    private val classId: Int
) : (CompressSettings) -> CompressSettings {

    override fun invoke(settings: CompressSettings): CompressSettings {
        return when (classId) {
            // For example, customValue 70 gives customQuality 70 and defaultPreset CUSTOM, while
            // every video field keeps its old value.
            0 -> settings.copy(
                defaultPreset = QualityPreset.CUSTOM,
                customQuality = customValue,
                defaultMaxResolution = maxResolution,
            )
            1 -> {
                // The same number goes into both videoCustomBitrateKbps and the nullable customVideoBitrateKbps,
                // so the two are equal after this update.
                settings.copy(
                    videoPreset = VideoQualityPreset.CUSTOM,
                    videoCustomBitrateKbps = customValue,
                    customVideoBitrateKbps = customValue,
                    videoMaxResolution = maxResolution,
                )
            }
            2 -> {
                settings.copy(
                    videoPreset = VideoQualityPreset.CUSTOM,
                    videoCustomBitrateKbps = customValue,
                    customVideoBitrateKbps = customValue,
                    videoMaxResolution = maxResolution,
                )
            }
            else -> settings.copy(
                defaultPreset = QualityPreset.CUSTOM,
                customQuality = customValue,
                defaultMaxResolution = maxResolution,
            )
        }
    }
}
