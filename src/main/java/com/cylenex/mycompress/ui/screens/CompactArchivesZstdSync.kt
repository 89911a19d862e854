/*
 * Copies the saved archive level into the slider state as a float.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.MutableFloatState

import com.cylenex.mycompress.ui.contract.CompressSettings

internal suspend fun syncZstdSlider(settings: CompressSettings, zstdSlider: MutableFloatState) {
    zstdSlider.floatValue = settings.archiveLevel.toFloat()
}
