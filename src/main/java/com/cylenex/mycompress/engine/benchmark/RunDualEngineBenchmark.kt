/*
 * Builds ten sample JPEGs in a fresh cache subdirectory, then runs a timed "moz" pass and a timed
 * "turbo" pass over the same files at one clamped quality. It combines both passes' metrics into a
 * single result with a sample count of 10.
 */
package com.cylenex.mycompress.engine.benchmark

import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.ui.contract.DualBenchmarkResult

import java.io.File
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Generates a set of sample JPEGs and encodes them once with the "moz" pass and once
 * with the "turbo" pass, reporting throughput, saving ratio and elapsed time of each.
 * The temporary benchmark directory is always removed afterwards.
 */
suspend fun DeviceBenchmarkGateway.runDualEngineBenchmark(
    quality: Int
): DualBenchmarkResult = withContext(Dispatchers.IO) {
    // The random UUID gives each run its own directory, so concurrent runs never share or delete
    // each other's files.
    val benchDir = File(appContext.cacheDir, "benchmark_${UUID.randomUUID()}")
    benchDir.mkdirs()
    try {
        // Out-of-range qualities are pinned, e.g. 5 becomes 10 and 150 becomes 100.
        val clampedQuality = quality.coerceIn(10, 100)

        // Each sample gets a distinct second argument of idx * 41: 0, 41, 82, up to 369.
        val sampleFiles = (0 until 10).map { idx ->
            File(benchDir, "sample_$idx.jpg")
                .also { generatePhotographicSampleJpeg(it, idx * 41) }
        }
        // The total stays positive even if every sample is empty, because 0 becomes 1.
        val totalInputBytes = sampleFiles.sumOf { it.length() }.coerceAtLeast(1L)

        CrashReporter.updateAction("benchmark_dual", "image/jpeg", totalInputBytes)

        // The passes run one after the other on identical inputs and differ only in the boolean
        // flag and label.
        val mozResult   = runTimedPass(benchDir, sampleFiles, totalInputBytes, clampedQuality, false, "moz")
        val turboResult = runTimedPass(benchDir, sampleFiles, totalInputBytes, clampedQuality, true,  "turbo")

        DualBenchmarkResult(
            mozResult.mbPerSec,
            mozResult.savingRatio,
            mozResult.elapsedMs,
            turboResult.mbPerSec,
            turboResult.savingRatio,
            turboResult.elapsedMs,
            10
        )
    } catch (ce: kotlinx.coroutines.CancellationException) {
        // Cancellation is rethrown before the Throwable branch, so it is never recorded as a
        // non-fatal.
        throw ce
    } catch (t: Throwable) {
        CrashReporter.recordNonFatal("DeviceBenchmarkGateway", t)
        throw t
    } finally {
        CrashReporter.updateAction()
        // Files are deleted before the directory because a non-empty directory cannot be removed.
        benchDir.listFiles()?.forEach { runCatching { it.delete() } }
        runCatching { benchDir.delete() }
    }
}
