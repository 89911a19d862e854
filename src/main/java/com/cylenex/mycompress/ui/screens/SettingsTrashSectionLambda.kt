/*
 * Supplies lazy-list item content that wraps CompactStatsHeaderContent in the COMPRESS_SETTLE
 * motion. The ui state, seven callbacks and the trash sheet state are forwarded to it unchanged on
 * every draw.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda

import com.cylenex.mycompress.ui.contract.MyCompressUiState

/**
 * showTrashSheet is the same MutableState object its creator holds, so any write made through it
 * is shared with that holder.
 */
internal class SettingsTrashSectionLambda(
    private val state: MyCompressUiState,
    private val onPickOutputBaseFolder: Function0<*>,
    private val onResetOutputBaseFolder: Function0<*>,
    private val onOpenCompressedFolder: Function0<*>,
    private val onSelectOriginalsPolicy: Function1<*, *>,
    private val onToggleDefaultSkipDuplicates: Function1<*, *>,
    private val onEmptyTrash: Function0<*>,
    private val showTrashSheet: MutableState<*>
) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(arg0: Any?, arg1: Any?, arg2: Any?) {
        arg0 as LazyItemScopeImpl
        val composer = arg1 as ComposerImpl
        val changed = (arg2 as Number).toInt()
        // Skips when the flags masked with 0x11 equal 16 and the composer is skipping; for
        // example, changed = 17 fails this test and the section is redrawn.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            SectionMotionBox(
                SectionMotionStyle.COMPRESS_SETTLE,
                rememberComposableLambda(
                    -1184079141,
                    CompactStatsHeaderContent(
                        state,
                        onPickOutputBaseFolder,
                        onResetOutputBaseFolder,
                        onOpenCompressedFolder,
                        onSelectOriginalsPolicy,
                        onToggleDefaultSkipDuplicates,
                        onEmptyTrash,
                        showTrashSheet
                    ),
                    composer
                ),
                composer,
                54
            )
        }
    }
}
