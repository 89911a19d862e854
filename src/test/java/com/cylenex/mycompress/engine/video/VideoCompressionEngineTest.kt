/*
 * Runs the video engine against a one-second 720p clip that ffmpeg generates on first use and
 * keeps under target/, with JCodec-backed codecs installed before each test. Outputs are checked
 * by running the external ffmpeg and ffprobe tools, so both must be on the path, and streams()
 * fails unless a full decode prints no error. The cases cover encoding with default and reduced
 * options, rejection of a truncated file, and the pure bitrate and size planning in planEncode.
 */
package com.cylenex.mycompress.engine.video

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cylenex.mycompress.stubs.JCodecMediaCodecs
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class VideoCompressionEngineTest {
    @get:Rule val tmp = TemporaryFolder()
    private val engine = VideoCompressionEngine(ApplicationProvider.getApplicationContext())
    private val options = CompressSettings().toJobOptions()

    /** 1 s of noisy 1280×720 H.264 High without B-frames at ~12 Mbit/s, with AAC audio, as a phone records. */
    private val clip = File("target/clip-720p.mp4").apply {
        // Generated once and reused on later runs; delete the file to rebuild it after changing
        // the command.
        if (!exists()) {
            run(
                "ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc2=size=1280x720:rate=30,noise=alls=6:allf=t",
                "-f", "lavfi", "-i", "sine", "-t", "1", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-bf", "0",
                "-b:v", "10M", "-c:a", "aac", path,
            )
        }
    }

    @Before
    fun installCodecs() = JCodecMediaCodecs.install()

    private fun run(vararg command: String): String {
        // Output is read fully before waitFor, with stderr merged in, so the child cannot block on
        // a full pipe; a non-zero exit fails the test with that output as the message.
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        assertEquals(output, 0, process.waitFor())
        return output
    }

    /** Codec and size of each stream as ffprobe reads them, once ffmpeg has decoded the whole file without error. */
    private fun streams(file: File): List<String> {
        assertEquals("", run("ffmpeg", "-v", "error", "-i", file.path, "-f", "null", "-"))
        // Lines are sorted so the check does not depend on stream order, which is why aac comes
        // before h264.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,width,height", "-of", "csv=p=0", file.path)
            .trim().lines().sorted()
    }

    @Test
    fun compressesClipUnderEachVideoOption() = runBlocking {
        val progress = mutableListOf<Int>()
        val out = tmp.newFile("balanced.mp4")
        val result = engine.compressToTempFile(Uri.fromFile(clip), clip.length(), options, out, progress::add)
        // HEVC is preferred, but only an H.264 encoder is offered.
        assertEquals(VideoEncodeResult(1280, 720, out.length(), "HW H.264"), result)
        assertTrue(out.length() < clip.length())
        assertEquals(listOf("aac", "h264,1280,720"), streams(out))
        // Progress must never go backwards and must end at 90 or above.
        assertEquals(progress.sorted(), progress)
        assertTrue(progress.last() >= 90)
        val source = engine.probeVideo(Uri.fromFile(clip), clip.length())
        val probe = engine.probeVideo(Uri.fromFile(out), out.length())
        assertEquals(1280 to 720, probe.displayWidth to probe.displayHeight)
        // The source is above 8 Mbit/s and about one second long; the output keeps the duration
        // within 50 ms of one second while lowering the bitrate.
        assertTrue(source.sourceBitrateBps > 8_000_000 && source.durationMillis in 950..1050)
        assertTrue(probe.sourceBitrateBps < source.sourceBitrateBps && probe.durationMillis in 950..1050)

        val small = tmp.newFile("small.mp4")
        val scaled = engine.compressToTempFile(
            Uri.fromFile(clip), clip.length(),
            options.copy(videoMaxResolution = MaxResolution.SD_480P, removeVideoAudio = true, customVideoBitrateKbps = 800),
            small, null,
        )
        // 1280×720 capped to an 854 long edge gives 720 × 854 / 1280 = 480.4, so 480.
        assertEquals(854 to 480, scaled.width to scaled.height)
        assertTrue(small.length() < out.length())
        // With audio removed, only the video stream remains.
        assertEquals(listOf("h264,854,480"), streams(small))
    }

    @Test
    fun truncatedClipFailsCleanly() {
        // Keeps half of the clip's bytes, so the file is cut mid-stream.
        val cut = tmp.newFile("cut.mp4").apply { writeBytes(clip.readBytes().copyOf(clip.length().toInt() / 2)) }
        val uri = Uri.fromFile(cut)
        assertThrows(IllegalStateException::class.java) {
            // runBlocking sits inside the lambda because assertThrows takes a plain,
            // non-suspending block.
            runBlocking { engine.compressToTempFile(uri, cut.length(), options, tmp.newFile("out.mp4"), null) }
        }
        assertThrows(IllegalStateException::class.java) { engine.probeVideo(uri, cut.length()) }
    }

    @Test
    fun planCapsLongEdgeAndBitrate() {
        // BALANCED: 4000 kbps at 1080p scaled to 720p's pixels, a quarter more for H.264.
        assertEquals(VideoEncodePlan(1280, 720, 2_222_222, "video/avc"), VideoCompressionEngine.planEncode(1280, 720, 20_000_000, options, false))
        // Odd 1279×719 comes back as even 1280×720.
        assertEquals(VideoEncodePlan(1280, 720, 1_777_777, "video/hevc"), VideoCompressionEngine.planEncode(1279, 719, 20_000_000, options, true))
        // Capped at half the source bitrate; the custom bitrate wins over the preset; no cap when the source bitrate is unknown.
        assertEquals(1_500_000, VideoCompressionEngine.planEncode(1280, 720, 3_000_000, options, true).bitrateBps)
        val custom = options.copy(customVideoBitrateKbps = 800, videoMaxResolution = MaxResolution.SD_480P)
        // Portrait 1080×1920 keeps its orientation: the 1920 long edge caps to 854, and 1080 × 854
        // / 1920 = 480.4 gives 480. A source bitrate of 0 means no cap, so the custom 800 kbps
        // becomes 944,000 for H.264.
        assertEquals(VideoEncodePlan(480, 854, 944_000, "video/avc"), VideoCompressionEngine.planEncode(1080, 1920, 0, custom, false))
    }
}
