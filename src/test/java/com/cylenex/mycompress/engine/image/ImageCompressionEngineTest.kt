/*
 * Exercises the image engine end to end on Robolectric: each case writes a synthetic source with
 * Bitmap.compress, optionally stamps EXIF tags, asks the engine for an encode plan and runs
 * compressToTempFile into a TemporaryFolder file. The shared compress helper is the usual path,
 * and for every encode it checks that the output verifies, is smaller than its source and matches
 * the reported byte count. Separate cases pin EXIF handling, orientation baking, the target-size
 * loop's progress, PNG and WebP planning, plan naming rules and rejection of corrupt input.
 */
package com.cylenex.mycompress.engine.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cylenex.mycompress.ui.contract.CompressJobOptions
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.MaxResolution
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import java.io.File
import kotlin.math.abs
import kotlin.random.Random

@RunWith(AndroidJUnit4::class)
class ImageCompressionEngineTest {
    @get:Rule val tmp = TemporaryFolder()
    private val engine = ImageCompressionEngine(ApplicationProvider.getApplicationContext())
    /**
     * Default settings turned into job options; each case derives a variant with copy() so it
     * changes only the fields it is about.
     */
    private val options = CompressSettings().toJobOptions()

    /** A photo-like bitmap: smooth gradients with a little sensor noise. */
    private fun photo(w: Int, h: Int): Bitmap {
        // A fixed seed keeps the pixels, and so every size asserted below, the same on each run.
        val rnd = Random(7)
        val px = IntArray(w * h) { i ->
            val x = i % w; val y = i / w; val n = rnd.nextInt(12)
            // Channel values stay below 256, so no channel spills into the next. Red is x*240/w
            // plus noise 0..11, so x = 900 of 1800 gives 120..131, and blue is (x+y)%200 plus
            // noise, at most 210.
            0xFF000000.toInt() or ((x * 240 / w + n) shl 16) or ((y * 240 / h + n) shl 8) or ((x + y) % 200 + n)
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888)
    }

    private fun write(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int, name: String) =
        tmp.newFile(name).also { f -> f.outputStream().use { bitmap.compress(format, quality, it) } }

    /**
     * Quality 100 makes the source large enough that every later re-encode can shrink it, as
     * compress() asserts.
     */
    private fun jpegWithExif(): File = write(photo(1800, 1200), Bitmap.CompressFormat.JPEG, 100, "photo.jpg").also {
        ExifInterface(it).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            setAttribute(ExifInterface.TAG_MAKE, "Cylenex")
            setAttribute(ExifInterface.TAG_GPS_LATITUDE, "40/1,24/1,0/1")
            // saveAttributes rewrites the file in place, so the returned File already carries the
            // rotation, make and GPS tags.
            saveAttributes()
        }
    }

    private fun compress(src: File, mime: String, opts: CompressJobOptions, progress: MutableList<Int>? = null): Pair<ImageEncodeResult, File> {
        val plan = engine.buildEncodePlan(src.name, mime, opts)
        val out = tmp.newFile()
        val result = engine.compressToTempFile(Uri.fromFile(src), plan, opts, out) { progress?.add(it) }
        assertTrue(engine.verifyEncodedImage(out))
        // Every case relies on the output being strictly smaller than the input, which is why
        // sources are written at top quality or as PNG.
        assertTrue(out.length() < src.length())
        assertEquals(out.length(), result.bytesWritten)
        return result to out
    }

    @Test
    fun jpegPhotoCompressesKeepingOrBakingExif() {
        val src = jpegWithExif()
        val (kept, keptFile) = compress(src, "image/jpeg", options)
        assertEquals("MozJPEG JNI", kept.engineLabel)
        // With EXIF kept, the pixels stay in stored order and the rotate-90 tag is copied, so the
        // size is unchanged.
        assertEquals(1800 to 1200, kept.width to kept.height)
        ExifInterface(keptFile).let {
            assertEquals("Cylenex", it.getAttribute(ExifInterface.TAG_MAKE))
            assertEquals(ExifInterface.ORIENTATION_ROTATE_90, it.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        }
        // Dropping EXIF bakes the rotation into the pixels; a lower quality gives a smaller file.
        val (baked, bakedFile) = compress(src, "image/jpeg", options.copy(keepExif = false, quality = 50))
        assertEquals(1200 to 1800, baked.width to baked.height)
        assertTrue(baked.bytesWritten < kept.bytesWritten)
        assertNull(ExifInterface(bakedFile).getAttribute(ExifInterface.TAG_MAKE))
        // Turbo mode takes Bitmap.compress; the power-of-two sample (2) keeps the edge above the cap.
        val (small, _) = compress(src, "image/jpeg", options.copy(turboModeEnabled = true, maxResolution = MaxResolution.SD_480P))
        assertEquals("Turbo (libjpeg-turbo)", small.engineLabel)
        // 1800×1200 capped to an 854 long edge gives 1200 × 854 / 1800 = 569.3, so 569; the kept
        // tag still carries the rotation, so width stays the long side.
        assertEquals(854 to 569, small.width to small.height)
    }

    @Test
    fun droppedExifBakesEveryOrientationIntoThePixels() {
        // Noisy quadrants red, green, blue, yellow; each orientation lists the colours shown at the
        // top-left, top-right, bottom-left and bottom-right corners (EXIF 5 is the main-diagonal
        // transpose, 7 the anti-diagonal one).
        val colours = intArrayOf(0xFFFF0000.toInt(), 0xFF00FF00.toInt(), 0xFF0000FF.toInt(), 0xFFFFFF00.toInt())
        val rnd = Random(5)
        // The index is 0 for left or 1 for right, plus 2 for the bottom half, so the source
        // corners read red, green, blue, yellow; the xor noise touches only the low five bits of
        // each channel.
        val quadrants = Bitmap.createBitmap(IntArray(320 * 192) { i ->
            colours[(if (i % 320 < 160) 0 else 1) + (if (i / 320 < 96) 0 else 2)] xor (rnd.nextInt(24) * 0x010101)
        }, 320, 192, Bitmap.Config.ARGB_8888)
        // Orientation 6 is a quarter turn clockwise: the old bottom-left (blue, 2) moves to
        // top-left and the old top-left (red, 0) moves to top-right, giving 2031.
        val shown = mapOf(1 to "0123", 2 to "1032", 3 to "3210", 4 to "2301", 5 to "0213", 6 to "2031", 7 to "3120", 8 to "1302")
        for ((orientation, corners) in shown) {
            // A fresh file per orientation, because saveAttributes edits the JPEG in place.
            val src = write(quadrants, Bitmap.CompressFormat.JPEG, 100, "o$orientation.jpg")
            ExifInterface(src).apply { setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString()); saveAttributes() }
            val out = BitmapFactory.decodeFile(compress(src, "image/jpeg", options.copy(keepExif = false)).second.path)
            // Samples sit four pixels in from each edge, so each falls inside one quadrant
            // whatever the output size.
            val seen = listOf(4 to 4, out.width - 5 to 4, 4 to out.height - 5, out.width - 5 to out.height - 5).map { (x, y) ->
                val c = out.getPixel(x, y)
                // Picks the nearest reference colour by summed absolute difference over the blue,
                // green and red bytes (shifts 0, 8, 16); alpha is ignored.
                colours.indices.minBy { k -> (0..16 step 8).sumOf { abs((c shr it and 255) - (colours[k] shr it and 255)) } }
            }.joinToString("")
            assertEquals("orientation $orientation", corners, seen)
        }
    }

    @Test
    fun targetSizeLoopLowersQualityUntilMet() {
        val src = jpegWithExif()
        val progress = mutableListOf<Int>()
        // Quality 100 on a 1800×1200 photo starts above 100 KB, so the engine must step the
        // quality down until bytesWritten is at most 102,400.
        val (result, _) = compress(src, "image/jpeg", options.copy(quality = 100, targetPhotoSizeKb = 100), progress)
        assertTrue(result.bytesWritten <= 100 * 1024)
        // The progress sequence is pinned: its first four values, its last two and 73 somewhere
        // between, so any change to how the loop reports progress breaks this test.
        assertEquals(listOf(10, 24, 50, 64), progress.take(4))
        assertEquals(listOf(88, 92), progress.takeLast(2))
        assertTrue(73 in progress)
    }

    @Test
    fun pngAndWebpFollowTheirPlans() {
        val bitmap = photo(1600, 1000)
        val png = write(bitmap, Bitmap.CompressFormat.PNG, 100, "shot.png")
        // 1600×1000 under a 1280 cap gives 1000 × 1280 / 1600 = 800.
        val (asPng, pngOut) = compress(png, "image/png", options.copy(maxResolution = MaxResolution.HD_720P))
        assertEquals("PNG Lossless" to (1280 to 800), asPng.engineLabel to (asPng.width to asPng.height))
        assertEquals("image/png", BitmapFactory.Options().also { BitmapFactory.decodeFile(pngOut.path, it) }.outMimeType)
        // PNG to WebP is lossless: every pixel survives.
        val (asWebp, webpOut) = compress(png, "image/png", options.copy(convertPngToWebp = true))
        assertEquals("WebP Lossless", asWebp.engineLabel)
        val pixels = { b: Bitmap -> IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) } }
        assertArrayEquals(pixels(bitmap), pixels(BitmapFactory.decodeFile(webpOut.path)))
        val webp = write(bitmap, Bitmap.CompressFormat.WEBP_LOSSY, 100, "pic.webp")
        // A WebP source at default settings keeps WebP and is planned lossy.
        assertEquals("WebP Lossy", compress(webp, "image/webp", options).first.engineLabel)
    }

    @Test
    fun encodePlanRules() {
        // Quality defaults to 82 here, so only the last two cases probe the quality boundary.
        fun plan(name: String, mime: String, quality: Int = 82, toWebp: Boolean = false) =
            engine.buildEncodePlan(name, mime, options.copy(quality = quality, convertPngToWebp = toWebp))
        // Formats outside the kept set become JPEG, and the name takes .jpg in place of its
        // extension.
        assertEquals(ImageEncodePlan("IMG.jpg", "image/jpeg", ".jpg", TargetImageFormat.JPEG), plan("IMG.heic", "image/heic"))
        // An empty MIME falls back to the name; a .JPEG name stays as written while the plan still
        // reports .jpg.
        assertEquals(ImageEncodePlan("a.JPEG", "image/jpeg", ".jpg", TargetImageFormat.JPEG), plan("a.JPEG", ""))
        // A leading-dot name with no other extension gets .jpg appended rather than replaced.
        assertEquals(ImageEncodePlan(".hidden.jpg", "image/jpeg", ".jpg", TargetImageFormat.JPEG), plan(".hidden", "image/bmp"))
        assertEquals(ImageEncodePlan("s.png", "image/png", ".png", TargetImageFormat.PNG), plan("s.png", "image/png"))
        assertEquals(ImageEncodePlan("s.webp", "image/webp", ".webp", TargetImageFormat.WEBP_LOSSLESS), plan("s.png", "", toWebp = true))
        // WebP at quality 98 is planned lossless and at 97 lossy, so the threshold lies between
        // them.
        assertEquals(TargetImageFormat.WEBP_LOSSLESS, plan("w.webp", "image/webp", quality = 98).format)
        assertEquals(TargetImageFormat.WEBP_LOSSY, plan("w", "image/webp", quality = 97).format)
    }

    @Test
    fun corruptInputFailsCleanly() {
        val junk = tmp.newFile("broken.jpg").apply { writeBytes(Random(1).nextBytes(4096)) }
        val plan = engine.buildEncodePlan(junk.name, "image/jpeg", options)
        // Random bytes under a .jpg name must raise IllegalArgumentException specifically, not
        // return a result or throw another type.
        assertTrue(runCatching { engine.compressToTempFile(Uri.fromFile(junk), plan, options, tmp.newFile(), null) }
            .exceptionOrNull() is IllegalArgumentException)
        assertFalse(engine.verifyEncodedImage(junk))
        // A real JPEG header over truncated data decodes to nothing.
        val cut = jpegWithExif().readBytes().copyOf(600)
        assertFalse(engine.verifyEncodedImage(tmp.newFile().apply { writeBytes(cut) }))
    }
}
