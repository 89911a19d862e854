/*
 * Converts accent colours between ARGB ints and HSV (hue 0..360, saturation and value 0..1) for the
 * custom colour picker and the seeded colour scheme, and writes or reads them as "#RRGGBB" text.
 */
package com.cylenex.mycompress.ui.theme

import com.cylenex.mycompress.ui.contract.forceOpaqueArgb
import java.util.Locale

object CustomThemeGenerator {
    /** Opaque ARGB for the HSV triple; out-of-range components are clamped by the platform. */
    fun hsvToArgb(hue: Float, saturation: Float, value: Float): Int =
        android.graphics.Color.HSVToColor(floatArrayOf(hue, saturation, value))

    /** HSV of the colour; its alpha is ignored. */
    fun argbToHsv(argb: Int): HsvColor {
        val hsv = FloatArray(3)
        android.graphics.Color.colorToHSV(argb, hsv)
        return HsvColor(hsv[0], hsv[1], hsv[2])
    }
}

/** "#RRGGBB" in upper case; the alpha byte is dropped. */
fun Int.formatHexRgb(): String = String.format(Locale.ROOT, "#%06X", this and 0xFFFFFF)

/** The opaque colour of "#RRGGBB" or "RRGGBB" (any case, surrounding blanks ignored), or null for other text. */
fun String.parseHexRgbOrNull(): Int? {
    val digits = trim().removePrefix("#")
    if (digits.length != 6 || digits.any { Character.digit(it, 16) < 0 }) return null
    return digits.toInt(16).forceOpaqueArgb()
}
