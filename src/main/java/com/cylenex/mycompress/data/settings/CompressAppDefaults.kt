/*
 * Defaults the settings store falls back to for keys it has not stored yet; they match the
 * defaults of CompressSettings.
 */
package com.cylenex.mycompress.data.settings

object CompressAppDefaults {
    const val DefaultCustomPrimaryArgb = 0xFF006B5A.toInt()
    const val DefaultUseCustomSurfaceTint = false
    const val DefaultCustomSurfaceTintArgb = 0xFFF3FAF7.toInt()
    const val ExperimentalImageSpeedEnabledByDefault = false
    const val DefaultPngToWebpEnabled = false
    const val ExperimentalVideoSpeedEnabledByDefault = true
    const val DefaultBackgroundNotificationsEnabled = true
    const val DefaultSkipDuplicatesEnabled = true
    const val DefaultCheckUpdatesEnabled = true
}
