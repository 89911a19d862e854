/*
 * Supplies the bodies of several lazy list items, chosen by classId: the update-available card, an
 * Activity Overview section card, and two SectionMotionBox wrappers around
 * HomeScreenSpeedBenchmarkHomeCard1. The four captured slots are untyped, and each branch casts
 * them to what it needs, so one slot holds a different kind of value in each variant. Callers and
 * the secondary constructor must put each value in the slot its branch casts from, otherwise the
 * cast throws ClassCastException during composition.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.graphics.vector.ImageVector

import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.UpdateDownloadState
import com.cylenex.mycompress.ui.contract.UpdateReleaseInfo
import com.cylenex.mycompress.ui.icons.MyCompressIcons

import kotlin.ResultKt

import okio.Okio

// Lazy list item bodies with four captured values; classId selects the variant
internal class HomeScreenItemContent1(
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
            0 -> {
                // When the flags masked with 0x11 equal 16 and the composer is skipping, the item
                // keeps its previous output.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Only the download state is read from the ui state; the card also receives
                    // the release info and the two callbacks directly.
                    val downloadState: UpdateDownloadState = (state as MyCompressUiState).update.downloadState
                    ResultKt.UpdateAvailableCard(
                        availableUpdate as UpdateReleaseInfo, downloadState,
                        onUpdateNow as () -> Unit, onDismissUpdate as () -> Unit, composer, 0
                    )
                }
            }
            1 -> {
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val uiState = state as MyCompressUiState
                    val outputBaseLabel = uiState.settings.outputBaseLabel
                    // Example: a slot value of "3.2 MB" with output label "Downloads" yields "3.2
                    // MB saved · Downloads".
                    val subtitle = (availableUpdate as String) + " saved \u00b7 " + outputBaseLabel
                    val icon: ImageVector = MyCompressIcons.History
                    // The actions slot holds variant 2 of HomeScreenContent3, an outlined button
                    // whose click runs the callback held in onUpdateNow.
                    val actions = ThreadMap_jvmKt.rememberComposableLambda(
                        1065692437,
                        HomeScreenContent3(onUpdateNow as () -> Unit, 2),
                        composer
                    )
                    // In this variant the onDismissUpdate slot holds a snapshot int state, which
                    // is handed on to ActivityOverviewContent together with the ui state.
                    val intState = onDismissUpdate as ParcelableSnapshotMutableIntState
                    Okio.AppSectionCard_y12PT0E(
                        null, "Activity Overview", subtitle, icon, actions, 0L, 0L, 0.0f, 0.0f,
                        ThreadMap_jvmKt.rememberComposableLambda(
                            -213232278,
                            ActivityOverviewContent(intState, uiState, 0),
                            composer
                        ),
                        composer, 805330992, 481
                    )
                }
            }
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
