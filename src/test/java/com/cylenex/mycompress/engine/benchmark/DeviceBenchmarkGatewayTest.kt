package com.cylenex.mycompress.engine.benchmark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.ParcelFileDescriptor
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cylenex.mycompress.engine.image.ImageCompressionEngine
import com.cylenex.mycompress.ui.contract.BenchmarkGateway
import java.io.File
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
        // Robolectric's native graphics must first decode from a descriptor on the test thread, or
        // its JNI class cache set up from a benchmark worker aborts the VM.
        val warmUp = File(context.cacheDir, "warm-up.png").apply { outputStream().use { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        ParcelFileDescriptor.open(warmUp, ParcelFileDescriptor.MODE_READ_ONLY).use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor) }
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
