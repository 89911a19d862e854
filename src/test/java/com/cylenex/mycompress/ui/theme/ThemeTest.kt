/*
 * Tests the theme helpers: HSV and ARGB conversion must round-trip, hex text must format and parse
 * strictly, and MyCompressTheme must build schemes whose primary, surface and brightness follow
 * the mode, accent and tint.
 */
package com.cylenex.mycompress.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cylenex.mycompress.ui.contract.AccentPalette
import com.cylenex.mycompress.ui.contract.AppThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ThemeTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun hsvAndArgbRoundTrip() {
        for (argb in intArrayOf(0xFF006B5A.toInt(), 0xFFFF0000.toInt(), 0xFF808080.toInt(), 0xFF000000.toInt(), 0xFF3A7BD5.toInt())) {
            val hsv = CustomThemeGenerator.argbToHsv(argb)
            assertEquals(argb, CustomThemeGenerator.hsvToArgb(hsv.hue, hsv.saturation, hsv.value))
        }
        // The 0x80 alpha is ignored, so pure blue reads as hue 240 with full saturation and value.
        assertEquals(HsvColor(240f, 1f, 1f), CustomThemeGenerator.argbToHsv(0x800000FF.toInt()))
        assertEquals(0xFFFFFFFF.toInt(), CustomThemeGenerator.hsvToArgb(123f, 0f, 1f))
    }

    @Test
    fun hexFormatAndParse() {
        assertEquals("#006B5A", 0xFF006B5A.toInt().formatHexRgb())
        // Only the low 24 bits are formatted, so the 0x20 alpha byte is dropped.
        assertEquals("#0000FF", 0x200000FF.formatHexRgb())
        assertEquals(0xFF006B5A.toInt(), "#006b5a".parseHexRgbOrNull())
        assertEquals(0xFF00FF00.toInt(), " 00FF00 ".parseHexRgbOrNull())
        // "-12345" and "+12345" are six characters but fail the hex-digit check, which rejects a
        // sign.
        for (bad in listOf("", "#", "#12345", "#1234567", "#GG0000", "-12345", "+12345")) assertNull(bad, bad.parseHexRgbOrNull())
    }

    @Test
    fun modeAccentAndSurfaceTintRecolourTheScheme() {
        val schemes = mutableListOf<ColorScheme>()
        rule.setContent {
            MyCompressTheme(AppThemeMode.LIGHT, AccentPalette.OCEAN, 0, false, 0) { schemes += MaterialTheme.colorScheme }
            MyCompressTheme(AppThemeMode.LIGHT, AccentPalette.CUSTOM, 0xFF3366CC.toInt(), true, 0xFFF3FAF7.toInt()) { schemes += MaterialTheme.colorScheme }
            MyCompressTheme(AppThemeMode.DARK, AccentPalette.CUSTOM, 0xFF3366CC.toInt(), false, 0) { schemes += MaterialTheme.colorScheme }
        }
        rule.waitForIdle()
        // The three schemes arrive in composition order.
        val (ocean, custom, dark) = schemes
        // A light seeded scheme uses the seed itself as primary.
        assertEquals(Color(AccentPalette.OCEAN.swatchHex), ocean.primary)
        assertEquals(Color(0xFF3366CC), custom.primary)
        assertEquals(Color(0xFFF3FAF7), custom.surface)
        // A dark primary is the seed lerped 40% towards white, so it is brighter than the light
        // primary, which is the seed unchanged.
        assertTrue(dark.background.luminance() < 0.2f && dark.primary.luminance() > custom.primary.luminance())
    }
}
