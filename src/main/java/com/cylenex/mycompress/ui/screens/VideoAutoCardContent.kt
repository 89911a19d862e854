/*
 * One content-lambda class serves two cards. The constructor that takes settings and stats sets
 * classId 0 and shows the video settings card, and the one that takes the UI state sets classId 1
 * and shows the auto-compress card. Both feed the same private fields, typed Any where the two
 * cases differ, and invoke casts them back according to classId before calling the matching card.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.Composable
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.VideoCodec

// classId 0 shows the video settings card, classId 1 the auto-compress card
class VideoAutoCardContent private constructor(
    private val classId: Int,
    private val settings: Any,
    private val stats: Any,
    private val onPreviewVideoBitrate: Any,
    private val onUpdateVideoBitrate: Any,
    private val onSelectVideoMaxResolution: Any,
    private val onSelectVideoCodec: Any,
    private val onToggleRemoveVideoAudio: Any,
) {
    constructor(
        settings: CompressSettings,
        stats: MediaSampleStats,
        onPreviewVideoBitrate: (Int) -> Unit,
        onUpdateVideoBitrate: (Int) -> Unit,
        onSelectVideoMaxResolution: (MaxResolution) -> Unit,
        onSelectVideoCodec: (VideoCodec) -> Unit,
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
     * The values go into slots named for the video card: uiState into settings, onAddFolder into
     * stats, onToggleFolder into onSelectVideoCodec and onBatteryExemption into
     * onToggleRemoveVideoAudio.
     */
    constructor(
        uiState: MyCompressUiState,
        onAddFolder: () -> Unit,
        onToggleFolder: (String, Boolean) -> Unit,
        onRemoveFolder: (String) -> Unit,
        onChargingOnly: (Boolean) -> Unit,
        onIdleOnly: (Boolean) -> Unit,
        onBatteryExemption: () -> Unit,
    ) : this(
        1,
        uiState,
        onAddFolder,
        onRemoveFolder,
        onChargingOnly,
        onIdleOnly,
        onToggleFolder,
        onBatteryExemption,
    )

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // classId is only ever 0 or 1, set by the constructors, so the else branch is reached
        // only for the auto-compress card. The casts in each branch must mirror that
        // constructor's slot assignment, and any change to one side must be made on the other.
        when (classId) {
            0 -> CompactVideosSettingsCard(settings as CompressSettings, stats as MediaSampleStats, onPreviewVideoBitrate as (Int) -> Unit, onUpdateVideoBitrate as (Int) -> Unit, onSelectVideoMaxResolution as (MaxResolution) -> Unit, onSelectVideoCodec as (VideoCodec) -> Unit, onToggleRemoveVideoAudio as (Boolean) -> Unit)
            else -> CompactAutoCompressCard(settings as MyCompressUiState, stats as () -> Unit, onSelectVideoCodec as (String, Boolean) -> Unit, onPreviewVideoBitrate as (String) -> Unit, onUpdateVideoBitrate as (Boolean) -> Unit, onSelectVideoMaxResolution as (Boolean) -> Unit, onToggleRemoveVideoAudio as () -> Unit)
        }
    }
}
