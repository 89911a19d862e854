/*
 * Composes the photos section for one lazy-list item by wrapping the photos card in a
 * SectionMotionBox that slides in from the left. The content is a SettingsPhotosCardContent built
 * from the same nine values and passed through rememberComposableLambda, so the wrapper receives a
 * remembered composable lambda rather than a new plain object on each call.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MediaSampleStats

class SettingsPhotosItem(
    private val settings: CompressSettings,
    private val stats: MediaSampleStats,
    private val onPreviewDefaultCustomQuality: (Int) -> Unit,
    private val onDefaultCustomQualityChange: (Int) -> Unit,
    private val onSelectDefaultMaxResolution: (VideoMaxResolution) -> Unit,
    private val onSelectTargetPhotoSizeKb: (Int?) -> Unit,
    private val onToggleDefaultTurboMode: (Boolean) -> Unit,
    private val onToggleDefaultPngToWebp: (Boolean) -> Unit,
    private val onToggleDefaultKeepExif: (Boolean) -> Unit,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    /**
     * lazyItemScope is never read, so no item-scope modifiers are applied to this section.
     */
    override fun invoke(lazyItemScope: LazyItemScope, composer: Composer, i: Int) {
        // Nothing changed since the last composition: skip this group
        if (i and 17 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        com.cylenex.mycompress.ui.screens.SectionMotionBox(SectionMotionStyle.SLIDE_FROM_LEFT, rememberComposableLambda(1502179799, true, SettingsPhotosCardContent(settings, stats, onPreviewDefaultCustomQuality, onDefaultCustomQualityChange, onSelectDefaultMaxResolution, onSelectTargetPhotoSizeKb, onToggleDefaultTurboMode, onToggleDefaultPngToWebp, onToggleDefaultKeepExif), composer, 54), composer, 54)
    }
}
