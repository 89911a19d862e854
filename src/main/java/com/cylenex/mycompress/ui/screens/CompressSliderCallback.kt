/*
 * Mirrors every slider drag into the shared slider state. It then turns the raw position into a
 * photo quality or a video bitrate. onChange is called only when that value differs from the
 * current job options, so small drags inside one step send nothing.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.MutableFloatState
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import kotlin.math.roundToInt

// classId 0 drives the photo quality slider, any other value the custom video bitrate slider
class CompressSliderCallback(
    val state: MyCompressUiState,
    val onChange: (Int) -> Unit,
    val sliderValue: MutableFloatState,
    val classId: Int,
) : Function1<Float, Unit> {
    override fun invoke(position: Float) { when (classId) { 0 -> { sliderValue.floatValue = position
                            // Example: 7.4 rounds to 7 and is raised to 10, and 100.4 stays 100.
                            val quality = position.roundToInt().coerceIn(10, 100)
                            if (quality != state.jobOptions.quality) {
                                onChange(quality)
                            }
                        }
                        else -> {
                            sliderValue.floatValue = position
                            // Bitrate snaps down to whole hundreds of kbps
                            val kbps =
                                ((position.roundToInt() / 100) * 100).coerceIn(500, 16_000)
                            // A null custom bitrate always triggers onChange, even on the first
                            // step.
                            if (state.jobOptions.customVideoBitrateKbps == null || kbps != state.jobOptions.customVideoBitrateKbps) {
                                onChange(kbps)
                            }
                        }
            } } }
