/*
 * Realigns the HSV slider states and the hex text with the active accent color, but only when the
 * color the sliders currently describe differs from it.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import com.cylenex.mycompress.ui.theme.CustomThemeGenerator
import com.cylenex.mycompress.ui.theme.formatHexRgb

suspend fun syncCompactAppearance(
    activeAccentArgb: Int,
    hue: MutableFloatState,
    sat: MutableFloatState,
    bri: MutableFloatState,
    hexInput: MutableState<String>,
) {
    // Both sides are masked to their low 24 bits, so alpha is ignored. For example, an accent of
    // 0x80FF0000 matched by sliders that yield pure red returns early and leaves every state
    // untouched.
    val currentRgb = CustomThemeGenerator.hsvToArgb(
        hue.floatValue,
        sat.floatValue,
        bri.floatValue,
    ) and 0xFFFFFF
    if (currentRgb == (activeAccentArgb and 0xFFFFFF)) return
    val hsv = CustomThemeGenerator.argbToHsv(activeAccentArgb)
    hue.floatValue = hsv.hue
    sat.floatValue = hsv.saturation
    bri.floatValue = hsv.value
    hexInput.value = activeAccentArgb.formatHexRgb()
}
