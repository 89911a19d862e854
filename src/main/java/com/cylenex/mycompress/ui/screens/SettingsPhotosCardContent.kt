/*
 * Wraps the photos settings card as composable content, so it can be passed as the content of a
 * wrapper such as SectionMotionBox. The nine
 * captured values go unchanged to CompactPhotosSettingsCard.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.Composable
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MediaSampleStats

class SettingsPhotosCardContent(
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
        // The arguments are positional and must follow the card's parameter order. The WebP and
        // EXIF toggles are both (Boolean) -> Unit, so swapping them would compile silently.
        CompactPhotosSettingsCard(settings, stats, onPreviewDefaultCustomQuality, onDefaultCustomQualityChange, onSelectDefaultMaxResolution, onSelectTargetPhotoSizeKb, onToggleDefaultTurboMode, onToggleDefaultPngToWebp, onToggleDefaultKeepExif)
    }
}
