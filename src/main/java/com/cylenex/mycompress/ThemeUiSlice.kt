/*
 * Pairs a theme mode with one accent colour held as an ARGB int.
 */
package com.cylenex.mycompress

import com.cylenex.mycompress.ui.contract.AppThemeMode

data class ThemeUiSlice(val themeMode: AppThemeMode, val accentArgb: Int)
