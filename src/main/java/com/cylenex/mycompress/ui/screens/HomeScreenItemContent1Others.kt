/*
 * The two settings variants of HomeScreenItemContent1 (classId 2 and above, SectionMotionBox
 * wrappers around HomeScreenSpeedBenchmarkHomeCard1), moved here unchanged so the update card and
 * the Activity Overview variants could build on their own. Still in compiled form.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ThreadMap_jvmKt

import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MyCompressUiState

internal class HomeScreenItemContent1Others(
        private val availableUpdate: Any?,
        private val state: Any?,
        private val onUpdateNow: Function<*>,
        private val onDismissUpdate: Any?,
        private val classId: Int
): Function3<LazyItemScopeImpl, ComposerImpl, Int, Unit> {

    /**
     * Stores onAction in the availableUpdate slot and fixes classId to 2, matching the casts that
     * branch 2 performs.
     */
    constructor(
            state: MyCompressUiState,
            onAction: Function1<*, *>,
            onFirstAction: Function0<*>,
            onSecondAction: Function0<*>
    ) : this(onAction, state, onFirstAction, onSecondAction, 2)

    /**
     * Item bodies take the lazy item scope, the composer and the change flags; the scope is not
     * read by any branch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(item: LazyItemScopeImpl, composer: ComposerImpl, changed: Int) {
        when (classId) {
            // Built through the secondary constructor, so the availableUpdate slot holds a
            // one-argument action and the other two slots hold no-argument callbacks.
            2 -> {
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val style = SectionMotionStyle.UPDATE_GLOW
                    val firstAction = onUpdateNow as Function0<*>
                    val secondAction = onDismissUpdate as Function0<*>
                    val uiState = state as MyCompressUiState
                    val action = availableUpdate as Function1<*, *>
                    SettingsScreenKt.SectionMotionBox(
                        style,
                        ThreadMap_jvmKt.rememberComposableLambda(
                            -702089185,
                            HomeScreenSpeedBenchmarkHomeCard1(uiState, action, firstAction, secondAction, 1),
                            composer
                        ),
                        composer, 54
                    )
                }
            }
            else -> {
                // Covers classId 3 and above; here availableUpdate holds the settings and state
                // holds the action, the reverse of what the slot names suggest.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val style = SectionMotionStyle.SCALE_POP
                    val firstAction = onUpdateNow as Function1<*, *>
                    val secondAction = onDismissUpdate as Function1<*, *>
                    val settings = availableUpdate as CompressSettings
                    val action = state as Function1<*, *>
                    SettingsScreenKt.SectionMotionBox(
                        style,
                        ThreadMap_jvmKt.rememberComposableLambda(
                            -2121222762,
                            HomeScreenSpeedBenchmarkHomeCard1(settings, action, firstAction, secondAction, 2),
                            composer
                        ),
                        composer, 54
                    )
                }
            }
        }
    }
}
