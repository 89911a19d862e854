/*
 * One content-lambda class serves two cards. The constructor that takes settings and stats sets
 * classId 0 and shows the video settings card, and the one that takes the UI state sets classId 1
 * and shows the auto-compress card. Both feed the same private fields, typed Any where the two
 * cases differ, and invoke casts them back according to classId before calling the matching card.
 */
package com.cylenex.mycompress.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composer
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.MyCompressUiState

// classId 0 shows the video settings card, classId 1 the auto-compress card
class VideoAutoCardContent private constructor(
    private val classId: Int,
    private val settings: Any,
    private val stats: Any,
    private val onPreviewVideoBitrate: (Int) -> Unit,
    private val onUpdateVideoBitrate: (Int?) -> Unit,
    private val onSelectVideoMaxResolution: (VideoMaxResolution) -> Unit,
    private val onSelectVideoCodec: Any,
    private val onToggleRemoveVideoAudio: Any,
) : Function2<Composer, Int, Unit> {
    constructor(
        settings: CompressSettings,
        stats: MediaSampleStats,
        onPreviewVideoBitrate: (Int) -> Unit,
        onUpdateVideoBitrate: (Int?) -> Unit,
        onSelectVideoMaxResolution: (VideoMaxResolution) -> Unit,
        onSelectVideoCodec: (VideoCodecChoice) -> Unit,
        onToggleRemoveVideoAudio: (Boolean) -> Unit,
    ) : this(
        0,
        settings,
        stats,
        onPreviewVideoBitrate,
        onUpdateVideoBitrate,
        onSelectVideoMaxResolution,
        onSelectVideoCodec,
        onToggleRemoveVideoAudio,
    )

    /**
     * The values go into slots named for the video card: uiState into settings, onToggle into
     * stats, onCodecSelected into onSelectVideoCodec and onRemoveAudioToggle into
     * onToggleRemoveVideoAudio.
     */
    constructor(
        uiState: MyCompressUiState,
        onToggle: () -> Unit,
        onCodecSelected: (Context, Uri) -> Unit,
        onBitratePreview: (Int) -> Unit,
        onBitrateSelected: (Int?) -> Unit,
        onMaxResolutionSelected: (VideoMaxResolution) -> Unit,
        onRemoveAudioToggle: () -> Unit,
    ) : this(
        1,
        uiState,
        onToggle,
        onBitratePreview,
        onBitrateSelected,
        onMaxResolutionSelected,
        onCodecSelected,
        onRemoveAudioToggle,
    )

    override fun invoke(composer: Composer, i: Int) {
        // Nothing changed since the last composition: skip this group
        if (i and 3 == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // classId is only ever 0 or 1, set by the constructors, so the else branch is reached
            // only for the auto-compress card. The casts in each branch must mirror that
            // constructor's slot assignment, and any change to one side must be made on the other.
            when (classId) {
                0 -> CompactVideosSettingsCard(settings as CompressSettings, stats as MediaSampleStats, onPreviewVideoBitrate, onUpdateVideoBitrate, onSelectVideoMaxResolution, onSelectVideoCodec as (VideoCodecChoice) -> Unit, onToggleRemoveVideoAudio as (Boolean) -> Unit, composer, 0)
                else -> CompactAutoCompressCard(settings as MyCompressUiState, stats as () -> Unit, onSelectVideoCodec as (Context, Uri) -> Unit, onPreviewVideoBitrate, onUpdateVideoBitrate, onSelectVideoMaxResolution, onToggleRemoveVideoAudio as () -> Unit, composer, 0)
            }
        }
    }
}
