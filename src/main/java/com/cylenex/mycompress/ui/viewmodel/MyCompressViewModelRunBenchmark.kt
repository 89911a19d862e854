/*
 * Runs the dual-engine benchmark at the given quality and shows a running status while it works.
 * On success it builds a speed and savings summary, shifts the measured saving ratios by quality
 * and persists them to settings. On failure it records a non-fatal report and shows an error
 * status. Both paths clear isRunning.
 */
package com.cylenex.mycompress.ui.viewmodel

import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.ui.contract.BenchmarkState

import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.flow.update

internal suspend fun MyCompressViewModel.runBenchmarkSuspend(quality: Int) {
    // Carries the previous result over so it stays visible during the new run.
    _uiState.update { state ->
        state.copy(
            benchmark =
                BenchmarkState(
                    isRunning = true,
                    lastResult = state.benchmark.lastResult,
                    message = "Testing MozJPEG & Turbo on 10 photos…",
                ),
        )
    }
    runCatching { benchmarkGateway.runDualEngineBenchmark(quality) }
        .onSuccess { result ->
            val mozPct = (result.mozJpegSavingRatio * 100).roundToInt()
            val turboPct = (result.turboSavingRatio * 100).roundToInt()
            // Locale.US fixes a period as the decimal separator whatever the device locale.
            val summary =
                String.format(
                    Locale.US,
                    "MozJPEG %.1f MB/s (−%d%%) · Turbo %.1f MB/s (−%d%%)",
                    result.mozJpegMbPerSec,
                    mozPct,
                    result.turboMbPerSec,
                    turboPct,
                )
            // Shift the measured savings by the chosen quality relative to 82, then clamp.
            val qualityOffset = (quality - 82) * 0.0115f
            // Example: quality 90 and a measured ratio of 0.60 give 0.60 + 8 × 0.0115 = 0.692;
            // quality 100 with 0.70 gives 0.907, clamped to 0.82.
            val deviceMoz = (result.mozJpegSavingRatio + qualityOffset).coerceIn(0.3f, 0.82f)
            val deviceTurbo = (result.turboSavingRatio + qualityOffset).coerceIn(0.25f, 0.78f)
            persistSettings { s ->
                s.copy(
                    calibratedMozJpegSavingRatioQ82 = deviceMoz,
                    calibratedTurboSavingRatioQ82 = deviceTurbo,
                )
            }
            _uiState.update { state ->
                state.copy(
                    benchmark =
                        BenchmarkState(
                            isRunning = false,
                            lastResult = result,
                            message = summary,
                        ),
                )
            }
        }.onFailure { err ->
            CrashReporter.recordNonFatal("runBenchmark", err)
            // Failure keeps the last successful result, so only the status text changes.
            _uiState.update { state ->
                state.copy(
                    benchmark =
                        BenchmarkState(
                            isRunning = false,
                            lastResult = state.benchmark.lastResult,
                            message = "Benchmark could not complete on this device.",
                        ),
                )
            }
        }
}
