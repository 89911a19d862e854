/*
 * Holds the context, image engine and coroutine dispatcher that the benchmark extension functions
 * use, and defines the per-pass metrics record those passes return.
 */
package com.cylenex.mycompress.engine.benchmark

import android.content.Context

import com.cylenex.mycompress.engine.image.ImageCompressionEngine

import kotlinx.coroutines.CoroutineDispatcher

class DeviceBenchmarkGateway(
    internal val appContext: Context,
    internal val imageEngine: ImageCompressionEngine,
    internal val cpuIo: CoroutineDispatcher
) {
    data class SinglePassMetrics(
        val mbPerSec: Float,
        val savingRatio: Float,
        val elapsedMs: Long
    )
}
