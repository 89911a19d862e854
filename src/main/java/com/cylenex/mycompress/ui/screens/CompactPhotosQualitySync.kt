/*
 * Pushes the settings' effective quality into the slider's float state, so the slider position
 * matches the stored setting.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.MutableFloatState
import com.cylenex.mycompress.ui.contract.CompressSettings

/** Resets the compact quality slider to the settings' effective quality. */
internal fun syncCompactPhotosQualitySlider(
    settings: CompressSettings,
    qualitySlider: MutableFloatState,
) {
    val effectiveQuality = settings.effectiveQuality.toFloat()
    // Writing floatValue changes snapshot state, so composables reading the slider recompose.
    qualitySlider.floatValue = effectiveQuality
}
