/*
 * Builds one shared Material 3 Typography at class load, giving every text style the system
 * sans-serif family. Sizes descend from a 30 sp bold style to a 12 sp medium one, each with an
 * explicit line height.
 */
package com.cylenex.mycompress.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private val defaultFamily = FontFamily.SansSerif

/**
 * Uygulamanın tipografisi; tüm stiller sistem sans-serif fontunu kullanır.
 *
 * Created once when TypeKt loads and never replaced, so every caller sees the same instance.
 * Line heights mostly sit 6 sp above the font size, such as 22 sp text on 28 sp lines, except 15
 * on 22 and 12 on 16; only the first and fourth styles set letter spacing. The display styles,
 * headlineMedium, bodySmall and labelSmall keep the Material defaults.
 */
val MyCompressTypography = Typography(
    headlineLarge = TextStyle(fontSize = 30.sp, fontWeight = FontWeight.Bold, fontFamily = defaultFamily, letterSpacing = (-0.5).sp, lineHeight = 36.sp),
    headlineSmall = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold, fontFamily = defaultFamily, lineHeight = 28.sp),
    titleLarge = TextStyle(fontSize = 19.sp, fontWeight = FontWeight.SemiBold, fontFamily = defaultFamily, lineHeight = 25.sp),
    titleMedium = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = defaultFamily, letterSpacing = 0.1.sp, lineHeight = 22.sp),
    titleSmall = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, fontFamily = defaultFamily, lineHeight = 20.sp),
    bodyLarge = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Normal, fontFamily = defaultFamily, lineHeight = 22.sp),
    bodyMedium = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.Normal, fontFamily = defaultFamily, lineHeight = 19.sp),
    labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = defaultFamily, lineHeight = 20.sp),
    labelMedium = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, fontFamily = defaultFamily, lineHeight = 16.sp),
)
