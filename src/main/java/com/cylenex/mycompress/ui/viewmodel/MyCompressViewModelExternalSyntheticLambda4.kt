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

class MyCompressViewModelExternalSyntheticLambda4(
    private val customValue: Int,
    private val maxResolution: MaxResolution,
    private val classId: Int
) : (CompressSettings) -> CompressSettings {

    override fun invoke(settings: CompressSettings): CompressSettings {
        return when (classId) {
            // For example, customValue 70 gives imageQuality 70 and qualityPreset CUSTOM, while
            // every video field keeps its old value.
            0 -> settings.copy(
                qualityPreset = QualityPreset.CUSTOM,
                imageQuality = customValue,
                maxResolution = maxResolution,
            )
            1 -> {
                val preset = VideoQualityPreset.CUSTOM
                val quality = customValue
                // The same number goes into both videoQuality and the nullable customVideoQuality,
                // so the two are equal after this update.
                val boxedQuality: Int? = quality
                settings.copy(
                    videoQualityPreset = preset,
                    videoQuality = quality,
                    customVideoQuality = boxedQuality,
                    videoMaxResolution = maxResolution,
                )
            }
            2 -> {
                val preset = VideoQualityPreset.CUSTOM
                val quality = customValue
                val boxedQuality: Int? = quality
                settings.copy(
                    videoQualityPreset = preset,
                    videoQuality = quality,
                    customVideoQuality = boxedQuality,
                    videoMaxResolution = maxResolution,
                )
            }
            else -> settings.copy(
                qualityPreset = QualityPreset.CUSTOM,
                imageQuality = customValue,
                maxResolution = maxResolution,
            )
        }
    }
}
