/*
 * A suspend function object that, each time it runs, writes seedKbps as a float into the shared
 * slider state; for example, a seed of 128 sets the slider to 128f.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.CoroutineScope

/** Resets the bitrate slider to the seeded kbps value when launched. */
internal class BitrateSliderEffect(
    private val seedKbps: Int,
    private val bitrateSlider: MutableFloatState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(
        scope: CoroutineScope
    ) {
        bitrateSlider.floatValue = seedKbps.toFloat()
    }
}
