/*
 * Draws one of three settings sections from a single content lambda, with classId, fixed by the
 * secondary constructor used, choosing the branch in invoke. The eight fields are shared slots
 * whose types differ per constructor, and each branch casts them back to exactly what its own
 * constructor stored. Branches 0 and 2 draw a settings body inside a lazy-list item with different
 * motion styles. Branch 1 draws, inside a column, an animated watched-folder block above a
 * wrapping row of video settings.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.animation.Scale
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.unit.dp

import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.MyCompressUiState

// Content lambda shared by three settings sections; classId selects which section is drawn.
internal class SettingsSectionsLambda private constructor(
    private val classId: Int,
    private val settings: Any,
    private val mediaSamples: Any,
    private val onSelectVideoCodec: Function<*>,
    private val onPreviewVideoCustomBitrateKbps: Function1<*, *>,
    private val onUpdateVideoCustomBitrateKbps: Function1<*, *>,
    private val onSelectVideoMaxResolution: Function1<*, *>,
    private val onToggleRemoveVideoAudio: Function<*>
) : Function3<Any?, Any?, Any?, Unit> {
    /**
     * Parameter order differs from storage order: onSelectVideoCodec, passed sixth, lands in the
     * fourth slot, which branch 0 casts back to Function1.
     */
    constructor(
        settings: CompressSettings,
        mediaSamples: MediaSampleStats,
        onPreviewVideoCustomBitrateKbps: Function1<*, *>,
        onUpdateVideoCustomBitrateKbps: Function1<*, *>,
        onSelectVideoMaxResolution: Function1<*, *>,
        onSelectVideoCodec: Function1<*, *>,
        onToggleRemoveVideoAudio: Function1<*, *>
    ) : this(0, settings, mediaSamples, onSelectVideoCodec, onPreviewVideoCustomBitrateKbps, onUpdateVideoCustomBitrateKbps, onSelectVideoMaxResolution, onToggleRemoveVideoAudio)

    /**
     * Stores the ui state in the mediaSamples slot and a two-argument callback in the
     * onSelectVideoCodec slot; branch 1 passes that callback to WatchedFoldersContent.
     */
    constructor(
        state: MyCompressUiState,
        onSelectVideoCodec: Function2<*, *, *>,
        onPreviewVideoCustomBitrateKbps: Function1<*, *>,
        settings: CompressSettings,
        onUpdateVideoCustomBitrateKbps: Function1<*, *>,
        onSelectVideoMaxResolution: Function1<*, *>,
        onToggleRemoveVideoAudio: Function0<*>
    ) : this(1, settings, state, onSelectVideoCodec, onPreviewVideoCustomBitrateKbps, onUpdateVideoCustomBitrateKbps, onSelectVideoMaxResolution, onToggleRemoveVideoAudio)

    /**
     * Here the settings slot holds a MyCompressUiState and the mediaSamples slot holds a
     * Function0, which are the types branch 2 casts to.
     */
    constructor(
        settings: MyCompressUiState,
        mediaSamples: Function0<*>,
        onSelectVideoCodec: Function2<*, *, *>,
        onPreviewVideoCustomBitrateKbps: Function1<*, *>,
        onUpdateVideoCustomBitrateKbps: Function1<*, *>,
        onSelectVideoMaxResolution: Function1<*, *>,
        onToggleRemoveVideoAudio: Function0<*>
    ) : this(2, settings, mediaSamples, onSelectVideoCodec, onPreviewVideoCustomBitrateKbps, onUpdateVideoCustomBitrateKbps, onSelectVideoMaxResolution, onToggleRemoveVideoAudio)

    /**
     * Arguments arrive untyped, so a scope or composer of another type, or a non-numeric flag,
     * ends in a ClassCastException.
     */
    override fun invoke(arg0: Any?, arg1: Any?, arg2: Any?) {
        when (classId) {
            0 -> {
                arg0 as LazyItemScopeImpl
                val composer = arg1 as ComposerImpl
                val changed = (arg2 as Number).toInt()
                // With changed = 16, 16 and 0x11 gives 16, so a skipping composer jumps to the
                // group end; with changed = 17 the result is 17 and the section is drawn again.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Rebuilds the body from the slots cast back to the classId 0 types and wraps
                    // it in the SLIDE_FROM_RIGHT motion.
                    SectionMotionBox(
                        SectionMotionStyle.SLIDE_FROM_RIGHT,
                        rememberComposableLambda(
                            830615064,
                            SettingsSectionBody(
                                settings as CompressSettings,
                                mediaSamples as MediaSampleStats,
                                onPreviewVideoCustomBitrateKbps,
                                onUpdateVideoCustomBitrateKbps,
                                onSelectVideoMaxResolution,
                                onSelectVideoCodec as Function1<*, *>,
                                onToggleRemoveVideoAudio as Function1<*, *>
                            ),
                            composer
                        ),
                        composer,
                        54
                    )
                }
            }
            1 -> {
                val columnScope = arg0 as ColumnScopeInstance
                val composer = arg1 as ComposerImpl
                var dirty = (arg2 as Number).toInt()
                // When the bits under mask 6 are unset, the composer is asked whether the column
                // scope changed: 4 records a change, 2 records no change.
                if ((dirty and 6) == 0) {
                    dirty = dirty or if (composer.changed(columnScope)) 4 else 2
                }
                // Worked case: dirty = 16 with an unchanged scope becomes 18, and 18 and 0x13
                // gives 18, so a skipping composer skips. A changed scope gives 20, and 20 and
                // 0x13 gives 16, so both children are drawn.
                if ((dirty and 0x13) == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val state = mediaSamples as MyCompressUiState
                    // Shows the watched-folders block only while state.watchedFolders is
                    // non-empty, animating it as the list gains its first entry or loses its last;
                    // the scope bits of dirty under mask 14 are forwarded.
                    Scale.AnimatedVisibility(
                        columnScope,
                        !state.watchedFolders.isEmpty(),
                        null,
                        null,
                        null,
                        null,
                        rememberComposableLambda(
                            -45153616,
                            WatchedFoldersContent(
                                state,
                                onSelectVideoCodec as Function2<*, *, *>,
                                onPreviewVideoCustomBitrateKbps,
                                4
                            ),
                            composer
                        ),
                        composer,
                        dirty and 14 or 0x180000,
                        30
                    )
                    // Drawn whether or not any folders are watched; items wrap onto new lines with
                    // 6 dp between items and 4 dp between lines.
                    FlowRow(
                        null,
                        Arrangement.spacedBy(6.dp),
                        Arrangement.spacedBy(4.dp),
                        0,
                        0,
                        null,
                        rememberComposableLambda(
                            -847279805,
                            VideoSettingsRow(
                                settings as CompressSettings,
                                onUpdateVideoCustomBitrateKbps,
                                onSelectVideoMaxResolution,
                                state,
                                onToggleRemoveVideoAudio as Function0<*>
                            ),
                            composer
                        ),
                        composer,
                        0x1801B0
                    )
                }
            }
            else -> {
                arg0 as LazyItemScopeImpl
                val composer = arg1 as ComposerImpl
                val changed = (arg2 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Uses the same skip rule as branch 0; this body takes the RISE_GLIDE motion
                    // and the classId 2 slot types.
                    SectionMotionBox(
                        SectionMotionStyle.RISE_GLIDE,
                        rememberComposableLambda(
                            -512514406,
                            SettingsSectionBody(
                                settings as MyCompressUiState,
                                mediaSamples as Function0<*>,
                                onSelectVideoCodec as Function2<*, *, *>,
                                onPreviewVideoCustomBitrateKbps,
                                onUpdateVideoCustomBitrateKbps,
                                onSelectVideoMaxResolution,
                                onToggleRemoveVideoAudio as Function0<*>
                            ),
                            composer
                        ),
                        composer,
                        54
                    )
                }
            }
        }
    }
}
