/*
 * Composes the photos section for one lazy-list item by wrapping the photos card in a
 * SectionMotionBox that slides in from the left. The content is a SettingsPhotosCardContent built
 * from the same nine values.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.Composable
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MediaSampleStats

class SettingsPhotosItem(
    private val settings: CompressSettings,
    private val stats: MediaSampleStats,
    private val onPreviewDefaultCustomQuality: (Int) -> Unit,
    private val onDefaultCustomQualityChange: (Int) -> Unit,
    private val onSelectDefaultMaxResolution: (MaxResolution) -> Unit,
    private val onSelectTargetPhotoSizeKb: (Int?) -> Unit,
    private val onToggleDefaultTurboMode: (Boolean) -> Unit,
    private val onToggleDefaultPngToWebp: (Boolean) -> Unit,
    private val onToggleDefaultKeepExif: (Boolean) -> Unit,
) {
    @Composable
    operator fun invoke() {
        SectionMotionBox(style = SectionMotionStyle.SLIDE_FROM_LEFT) {
            SettingsPhotosCardContent(settings, stats, onPreviewDefaultCustomQuality, onDefaultCustomQualityChange, onSelectDefaultMaxResolution, onSelectTargetPhotoSizeKb, onToggleDefaultTurboMode, onToggleDefaultPngToWebp, onToggleDefaultKeepExif)()
        }
    }
}
