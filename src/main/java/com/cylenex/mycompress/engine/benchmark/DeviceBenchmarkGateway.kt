/*
 * Holds the context, image engine and coroutine dispatcher that the benchmark extension functions
 * use, and defines the per-pass metrics record those passes return.
 * It also times one encoding pass and writes the photo-like sample JPEGs the passes read.
 */
package com.cylenex.mycompress.engine.benchmark

import android.content.Context
import android.graphics.Bitmap

import com.cylenex.mycompress.engine.image.ImageCompressionEngine
import com.cylenex.mycompress.engine.benchmark.runDualEngineBenchmark as runDualBenchmark
import com.cylenex.mycompress.ui.contract.BenchmarkGateway
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.DualBenchmarkResult

import java.io.File
import kotlin.math.sin
import kotlin.random.Random

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class DeviceBenchmarkGateway(
    internal val appContext: Context,
    internal val imageEngine: ImageCompressionEngine,
    internal val cpuIo: CoroutineDispatcher = Dispatchers.Default
) : BenchmarkGateway {
    // The argument is the JPEG quality both passes encode at.
    override suspend fun runDualEngineBenchmark(quality: Int): DualBenchmarkResult = runDualBenchmark(quality)

    /** Encodes every sample once (Turbo or MozJPEG) and measures input MB/s and the bytes saved. */
    internal suspend fun runTimedPass(
        benchDir: File,
        sampleFiles: List<File>,
        totalInputBytes: Long,
        quality: Int,
        turboMode: Boolean,
        label: String
    ): SinglePassMetrics {
        val options = CompressSettings().toJobOptions().copy(quality = quality, turboModeEnabled = turboMode)
        val plan = imageEngine.buildEncodePlan("sample.jpg", "image/jpeg", options)
        val startNanos = System.nanoTime()
        val outputBytes = encodeBenchmarkOutputs(sampleFiles, benchDir, label, plan, options).sum()
        val elapsedMs = ((System.nanoTime() - startNanos) / 1_000_000L).coerceAtLeast(1L)
        return SinglePassMetrics(
            mbPerSec = totalInputBytes / (1024f * 1024f) / (elapsedMs / 1000f),
            savingRatio = (1f - outputBytes.toFloat() / totalInputBytes).coerceIn(0f, 1f),
            elapsedMs = elapsedMs
        )
    }

    /** A 1280×960 camera-like frame (sky and ground gradients, texture, sensor noise) saved at quality 95. */
    internal fun generatePhotographicSampleJpeg(file: File, seed: Int) {
        val rnd = Random(seed)
        val width = 1280
        val height = 960
        val horizon = height / 3 + rnd.nextInt(height / 3)
        val tint = rnd.nextInt(40)
        val pixels = IntArray(width * height) { i ->
            val x = i % width
            val y = i / width
            val noise = rnd.nextInt(-6, 7)
            val texture = (sin(x * 0.05 + seed) * sin(y * 0.07) * 18).toInt() + noise
            val (r, g, b) = if (y < horizon) {
                Triple(90 + y * 60 / horizon + tint + noise, 150 + y * 40 / horizon + noise, 235 - tint + noise)
            } else {
                Triple(120 + texture + x * 40 / width, 100 + texture + tint, 60 + texture)
            }
            (0xFF shl 24) or (r.coerceIn(0, 255) shl 16) or (g.coerceIn(0, 255) shl 8) or b.coerceIn(0, 255)
        }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        try {
            file.outputStream().buffered().use { check(bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it)) }
        } finally {
            bitmap.recycle()
        }
    }

    data class SinglePassMetrics(
        val mbPerSec: Float,
        val savingRatio: Float,
        val elapsedMs: Long
    )
}
