package com.cylenex.mycompress.engine.benchmark

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cylenex.mycompress.engine.image.ImageCompressionEngine
import com.cylenex.mycompress.ui.contract.BenchmarkGateway
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

// Default config on purpose: the MozJPEG stand-in library attaches to one Robolectric sandbox only.
@RunWith(AndroidJUnit4::class)
class DeviceBenchmarkGatewayTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun dualBenchmarkTimesMozJpegAndTurboPassesAndCleansUp() = runBlocking {
        val gateway: BenchmarkGateway = DeviceBenchmarkGateway(context, ImageCompressionEngine(context))
        val result = gateway.runDualEngineBenchmark(82)
        assertTrue(result.mozJpegElapsedMs > 0 && result.turboElapsedMs > 0)
        assertTrue(result.mozJpegMbPerSec > 0f && result.turboMbPerSec > 0f)
        assertTrue(result.turboSavingRatio in 0.1f..0.95f)
        // Progressive, optimised Huffman tables: the MozJPEG pass saves more at the same quality.
        assertTrue("$result", result.mozJpegSavingRatio > result.turboSavingRatio)
        assertEquals(emptyList<String>(), context.cacheDir.list()!!.filter { it.startsWith("benchmark_") })
    }
}
