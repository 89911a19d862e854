/*
 * Samples device media stats into UI state, using default stats when sampling throws.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.ui.contract.MediaSampleStats
import kotlinx.coroutines.flow.update

internal suspend fun MyCompressViewModel.loadMediaSamples() {
    val stats = runCatching { storageGateway.sampleDeviceMediaStats() }
        .getOrDefault(MediaSampleStats())
    // Equal stats return the same state object, skipping a needless copy.
    _uiState.update { current ->
        if (current.mediaSamples == stats) current else current.copy(mediaSamples = stats)
    }
}
