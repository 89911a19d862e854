/*
 * Handles settings events for one of six roles chosen by classId. Resolution picks arrive as an
 * index into MaxResolution.entries, and slider moves arrive as a Float. Every branch writes the
 * shared slider state before onChange fires, so the slider already shows the new position when
 * listeners react. onChange gets a MaxResolution for picks and an Int for slider moves, so the
 * receiver has to tell them apart by type.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.MutableFloatState
import com.cylenex.mycompress.ui.contract.MaxResolution
import kotlin.math.roundToInt

// Picking a resolution also moves the quality (0, 3) or bitrate (1, else) slider to that resolution's default
class CompressSettingsCallback(
    val onChange: (Any) -> Unit,
    val sliderValue: MutableFloatState,
    val classId: Int,
) : Function1<Any, Unit> {
    /**
     * picked must be an Int that is a valid index into the entries; anything else throws before the
     * slider or onChange is touched.
     */
    override fun invoke(picked: Any) { when (classId) { 0 -> { val resolution = MaxResolution.entries[picked as Int]
                                // The default quality falls as the ordinal rises, so ordinal 2
                                // sets 76. An ordinal above 4 throws instead of setting a value.
                                sliderValue.floatValue = when (resolution.ordinal) {
                                    0 -> 92f
                                    1 -> 84f
                                    2 -> 76f
                                    3 -> 66f
                                    4 -> 52f
                                    else -> throw NoWhenBranchMatchedException()
                                }
                                onChange(resolution)
                            }
                            1 -> { val resolution = MaxResolution.entries[picked as Int]
                                sliderValue.floatValue = when (resolution.ordinal) {
                                    // Bitrate defaults in kbps follow the same order, so ordinal 0
                                    // gives 8500 and ordinal 4 gives 1200.
                                    0 -> 8500f
                                    1 -> 6000f
                                    2 -> 4000f
                                    3 -> 2200f
                                    4 -> 1200f
                                    else -> throw NoWhenBranchMatchedException()
                                }
                                onChange(resolution)
                            }
                            // This slider's value is rounded but never clamped or snapped, so 73.6
                            // is sent as 74.
                            2 -> { val value = picked as Float
                                sliderValue.floatValue = value
                                onChange(value.roundToInt())
                            }
                            3 -> { val resolution = MaxResolution.entries[picked as Int]
                                sliderValue.floatValue = when (resolution.ordinal) {
                                    0 -> 92f
                                    1 -> 84f
                                    2 -> 76f
                                    3 -> 66f
                                    4 -> 52f
                                    else -> throw NoWhenBranchMatchedException()
                                }
                                onChange(resolution)
                            }
                            4 -> {
                                val value = picked as Float
                                sliderValue.floatValue = value
                                // Example: 15999.9 rounds to 16000 and stays 16000. A drag to 480
                                // snaps to 400 and clamps to 500.
                                onChange(((value.roundToInt() / 100) * 100).coerceIn(500, 16_000))
                            }
                            else -> { val resolution = MaxResolution.entries[picked as Int]
                                sliderValue.floatValue = when (resolution.ordinal) {
                                    0 -> 8500f
                                    1 -> 6000f
                                    2 -> 4000f
                                    3 -> 2200f
                                    4 -> 1200f
                                    else -> throw NoWhenBranchMatchedException()
                                }
                                onChange(resolution)
                            }
            } } }
