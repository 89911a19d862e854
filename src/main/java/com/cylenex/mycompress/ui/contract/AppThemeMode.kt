package com.cylenex.mycompress.ui.contract

/** Light or dark appearance, or following the system setting. */
enum class AppThemeMode(val label: String) {
    SYSTEM("System"),
    LIGHT("Light"),
    DARK("Dark"),
}
