/*
 * One repeatable call object serves two different compact cards, and an integer tag set by the
 * factory decides whether invoke calls CompactAutoCompressCard or CompactVideosSettingsCard. The
 * seven arguments are stored untyped in slots p0 to p6 and are cast back only inside invoke. The
 * slot each factory fills must therefore match the slot each branch reads, or the casts throw at
 * invocation. The constructor is private, so only the two factories can set the tag and the slot
 * layout, and they always set them together.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl

import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.MyCompressUiState

class CompactCardContent private constructor(
    private val classId: Int,
    private val p0: Any?,
    private val p1: Any?,
    private val p2: Any?,
    private val p3: Any?,
    private val p4: Any?,
    private val p5: Any?,
    private val p6: Any?,
    private val changed: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changedArg: Any?): Any? {
        // Tag 0 selects the auto-compress card; any other value, which is 1 when the object comes
        // from videosSettings, selects the videos card.
        when (classId) {
            0 ->
                CompactAutoCompressCard(
                    p0 as MyCompressUiState, p1 as () -> Unit, p2 as (Boolean, Boolean) -> Unit,
                    p3 as (Int) -> Unit, p4 as (Boolean) -> Unit, p5 as (Boolean) -> Unit,
                    p6 as () -> Unit, composer as ComposerImpl,
                    AnchoredGroupPath.updateChangedFlags(changed or 1),
                )
            else ->
                CompactVideosSettingsCard(
                    p0 as CompressSettings,
                    p1 as MediaSampleStats,
                    p3 as (Int) -> Unit, p4 as (Int) -> Unit,
                    p5 as (com.cylenex.mycompress.ui.contract.VideoCompressionMode) -> Unit,
                    p6 as (Boolean) -> Unit, p2 as (Int) -> Unit, composer as ComposerImpl,
                    AnchoredGroupPath.updateChangedFlags(changed or 1),
                )
        }
        return Unit
    }

    companion object {
        /**
         * Tag 0 keeps the arguments in their declared order, from the state in p0 through
         * watchFolderPicker in p6.
         */
        fun autoCompress(state: MyCompressUiState, openAutoCompressGuide: () -> Unit,
                         onEnabledChange: (Boolean, Boolean) -> Unit, onModeChange: (Int) -> Unit,
                         onImageAfterChange: (Boolean) -> Unit, onVideoAfterChange: (Boolean) -> Unit,
                         watchFolderPicker: () -> Unit, changed: Int,
        ): CompactCardContent =
            CompactCardContent(0, state, openAutoCompressGuide, onEnabledChange, onModeChange,
                onImageAfterChange, onVideoAfterChange, watchFolderPicker, changed,
            )

        /**
         * Under tag 1, onTargetMbChange goes into slot p2 and the other callbacks shift to p3
         * through p6. The videos branch reads p2 last, so CompactVideosSettingsCard still receives
         * it as its final callback.
         */
        fun videosSettings(settings: CompressSettings,
                           estimatedOriginalMb: MediaSampleStats,
                           onSmartOverheadChange: (Int) -> Unit,
                           onEstimatorChange: (Int) -> Unit,
                           onPresetChange: (com.cylenex.mycompress.ui.contract.VideoCompressionMode) -> Unit,
                           onExamplesModeChange: (Boolean) -> Unit,
                           onTargetMbChange: (Int) -> Unit, changed: Int,
        ): CompactCardContent =
            CompactCardContent(1, settings, estimatedOriginalMb, onTargetMbChange,
                onSmartOverheadChange, onEstimatorChange, onPresetChange,
                onExamplesModeChange, changed,
            )
    }
}
