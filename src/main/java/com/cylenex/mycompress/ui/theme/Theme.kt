/*
 * The app's Material 3 theme. The colour scheme is seeded from the accent (a palette swatch or the
 * custom colour), or taken from the wallpaper for the DYNAMIC palette on Android 12 and later; the
 * optional custom surface tint recolours the surfaces. The theme mode picks light or dark, and
 * the system bar icons follow it.
 */
package com.cylenex.mycompress.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import com.cylenex.mycompress.ui.contract.AccentPalette
import com.cylenex.mycompress.ui.contract.AppThemeMode
import com.cylenex.mycompress.ui.contract.CompressSettings

@Composable
fun MyCompressTheme(
    themeMode: AppThemeMode,
    accentPalette: AccentPalette,
    customPrimaryArgb: Int,
    useCustomSurfaceTint: Boolean,
    customSurfaceTintArgb: Int,
    content: @Composable () -> Unit,
) {
    val darkTheme = when (themeMode) {
        AppThemeMode.SYSTEM -> isSystemInDarkTheme()
        AppThemeMode.LIGHT -> false
        AppThemeMode.DARK -> true
    }
    val context = LocalContext.current
    var colorScheme = if (accentPalette == AccentPalette.DYNAMIC && Build.VERSION.SDK_INT >= 31) {
        if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
    } else {
        seededColorScheme(CompressSettings(accentPalette = accentPalette, customPrimaryArgb = customPrimaryArgb).effectiveAccentArgb, darkTheme)
    }
    if (useCustomSurfaceTint) {
        val tint = Color(customSurfaceTintArgb)
        // A light theme takes the tint as its surface; a dark one only leans towards it.
        val surface = if (darkTheme) lerp(colorScheme.surface, tint, 0.08f) else tint
        colorScheme = colorScheme.copy(surface = surface, background = surface, surfaceTint = tint)
    }
    val view = LocalView.current
    SideEffect { SystemBarsAppearanceUpdate(view, darkTheme).invoke() }
    MaterialTheme(colorScheme = colorScheme, typography = MyCompressTypography, content = content)
}

/** Roles from one seed: secondary is the seed with less saturation, tertiary its hue turned by 60 degrees. */
private fun seededColorScheme(seedArgb: Int, dark: Boolean): ColorScheme {
    val hsv = CustomThemeGenerator.argbToHsv(seedArgb)
    val seed = Color(seedArgb)
    val secondary = Color(CustomThemeGenerator.hsvToArgb(hsv.hue, hsv.saturation * 0.45f, hsv.value))
    val tertiary = Color(CustomThemeGenerator.hsvToArgb((hsv.hue + 60f) % 360f, hsv.saturation, hsv.value))
    fun light(c: Color, f: Float) = lerp(c, Color.White, f)
    fun deep(c: Color, f: Float) = lerp(c, Color.Black, f)
    val roles = if (dark) {
        darkColorScheme(
            primary = light(seed, 0.4f), onPrimary = deep(seed, 0.7f),
            primaryContainer = deep(seed, 0.45f), onPrimaryContainer = light(seed, 0.8f),
            secondary = light(secondary, 0.4f), onSecondary = deep(secondary, 0.7f),
            secondaryContainer = deep(secondary, 0.5f), onSecondaryContainer = light(secondary, 0.8f),
            tertiary = light(tertiary, 0.4f), onTertiary = deep(tertiary, 0.7f),
            tertiaryContainer = deep(tertiary, 0.5f), onTertiaryContainer = light(tertiary, 0.8f),
        )
    } else {
        lightColorScheme(
            primary = seed, onPrimary = Color.White,
            primaryContainer = light(seed, 0.78f), onPrimaryContainer = deep(seed, 0.6f),
            secondary = deep(secondary, 0.15f), onSecondary = Color.White,
            secondaryContainer = light(secondary, 0.8f), onSecondaryContainer = deep(secondary, 0.65f),
            tertiary = tertiary, onTertiary = Color.White,
            tertiaryContainer = light(tertiary, 0.78f), onTertiaryContainer = deep(tertiary, 0.6f),
        )
    }
    // Surfaces are a neutral leaning slightly towards the seed, a little more for each raised level.
    fun tone(f: Float) = lerp(if (dark) Color(0xFF111413) else Color.White, seed, f)
    return roles.copy(
        background = tone(0.03f), surface = tone(0.03f), surfaceVariant = tone(0.14f),
        surfaceContainerLowest = tone(0.01f), surfaceContainerLow = tone(0.05f), surfaceContainer = tone(0.07f),
        surfaceContainerHigh = tone(0.10f), surfaceContainerHighest = tone(0.13f),
    )
}
