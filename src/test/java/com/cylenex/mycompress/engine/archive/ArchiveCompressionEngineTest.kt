/*
 * Round-trips a repetitive text through ArchiveCompressionEngine in every ArchiveFormat at levels
 * 1 and 19. It checks labels, progress bounds and ratio, then decodes each output with the
 * matching reader. It also fixes the byte layout of TarStreamWriter's ustar headers. Finally it
 * shows that input shorter than its declared size aborts a tar write, and that verifyZstdStream
 * rejects a wrong length, the wrong tar flag and truncated data.
 */
package com.cylenex.mycompress.engine.archive

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.github.luben.zstd.ZstdInputStream
import com.github.luben.zstd.ZstdOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream

@RunWith(AndroidJUnit4::class)
class ArchiveCompressionEngineTest {
    @get:Rule val tmp = TemporaryFolder()
    private val engine = ArchiveCompressionEngine(ApplicationProvider.getApplicationContext())
    /**
     * About 6 000 near-identical lines, so every format must shrink the input below a quarter of
     * its size.
     */
    private val text = (1..6000).joinToString("\n") { "line $it: the quick brown fox ${it % 97} jumps" }.toByteArray()

    @Test
    fun textFileCompressesInEachFormatAndLevel() {
        val src = tmp.newFile("notes.txt").apply { writeBytes(text) }
        for (level in listOf(1, 19)) for (format in ArchiveFormat.values()) {
            val out = tmp.newFile()
            val progress = mutableListOf<Int>()
            var chunks = 0
            // The tar path counts the bytes itself when the size is unknown.
            val size = if (format == ArchiveFormat.TAR_ZSTD && level == 1) -1L else text.size.toLong()
            val label = engine.compressSingleToTempFile(Uri.fromFile(src), src.name, size, level, format, out, { chunks++ }) { progress += it }
            assertTrue(out.length() < text.size / 4)
            assertTrue(chunks > 0)
            // Every format and level reports 6 first and 92 last.
            assertEquals(listOf(6, 92), listOf(progress.first(), progress.last()))
            val back = when (format) {
                ArchiveFormat.ZSTD_SINGLE -> {
                    assertEquals("Zstd L$level (.zst)", label)
                    // Checked with the exact decoded length and the tar flag off.
                    assertTrue(ArchiveCompressionEngine.verifyZstdStream(out, text.size.toLong(), false))
                    ZstdInputStream(out.inputStream()).readBytes()
                }
                ArchiveFormat.TAR_ZSTD -> {
                    assertEquals("Tar+Zstd L$level (.tar.zst)", label)
                    assertTrue(ArchiveCompressionEngine.verifyZstdStream(out, -1, true))
                    val tar = ZstdInputStream(out.inputStream()).readBytes()
                    // Header, data padded to 512, then the two zero blocks written once.
                    assertEquals(512 + (text.size + 511) / 512 * 512 + 1024, tar.size)
                    tar.copyOfRange(512, 512 + text.size)
                }
                ArchiveFormat.ZIP_FALLBACK -> {
                    // The ZIP fallback maps level 1 to Deflate 3 and level 19 to Deflate 9.
                    assertEquals(if (level == 1) "ZIP Deflate L3 (.zip)" else "ZIP Deflate L9 (.zip)", label)
                    ZipInputStream(out.inputStream()).use { assertEquals("notes.txt", it.nextEntry!!.name); it.readBytes() }
                }
            }
            assertArrayEquals(text, back)
        }
    }

    @Test
    fun tarHeaderRules() {
        val sink = ByteArrayOutputStream()
        ZstdOutputStream(sink).use { z ->
            TarStreamWriter(z).use { tar ->
                tar.writeEntry("\\DCIM\\a.txt", 1000, ByteArray(1000).inputStream()) {}
                // 60 + 1 + 110 = 171 characters, longer than the 100-byte name field.
                tar.writeEntry("d".repeat(60) + "/" + "f".repeat(110), 0, ByteArray(0).inputStream()) {}
            }
        }
        val tar = ZstdInputStream(sink.toByteArray().inputStream()).readBytes()
        // Reads a header field of a 512-byte block and strips its NUL padding.
        fun field(block: Int, off: Int, len: Int) = String(tar, block * 512 + off, len).trimEnd('\u0000')
        assertEquals("DCIM/a.txt", field(0, 0, 100))
        assertEquals("0000644", field(0, 100, 8))
        // 1 000 in octal is 1750, zero-padded to 11 digits.
        assertEquals("00000001750", field(0, 124, 12))
        assertEquals("ustar", field(0, 257, 6))
        assertEquals("00", field(0, 263, 2))
        // The checksum counts its own field as spaces.
        val header = tar.copyOfRange(0, 512).also { it.fill(0x20, 148, 156) }
        // The checksum is the sum of unsigned header bytes, written as six octal digits.
        assertEquals(header.sumOf { it.toInt() and 0xFF }.toString(8).padStart(6, '0'), field(0, 148, 6))
        // 1000 data bytes pad to 1024; a long name splits at its last '/' into prefix and a cut name.
        assertEquals("f".repeat(100), field(3, 0, 100))
        // The prefix field sits at offset 345 and is 155 bytes long.
        assertEquals("d".repeat(60), field(3, 345, 155))
        // Four blocks (two headers and two data blocks, none for the empty entry) plus the 1
        // 024-byte end marker.
        assertEquals(4 * 512 + 1024, tar.size)
    }

    @Test
    fun brokenInputsFailCleanly() {
        val src = tmp.newFile("short.txt").apply { writeBytes(text) }
        val out = tmp.newFile()
        // A declared size the stream cannot deliver aborts the tar instead of writing a bad one.
        val err = runCatching {
            // Declares 10 bytes more than the file holds.
            engine.compressSingleToTempFile(Uri.fromFile(src), src.name, text.size + 10L, 3, ArchiveFormat.TAR_ZSTD, out, {}, null)
        }.exceptionOrNull()
        assertTrue(err is IllegalStateException)
        engine.compressSingleToTempFile(Uri.fromFile(src), src.name, text.size.toLong(), 3, ArchiveFormat.ZSTD_SINGLE, out, {}, null)
        // An expected length off by one fails.
        assertFalse(ArchiveCompressionEngine.verifyZstdStream(out, text.size + 1L, false))
        // A plain zstd stream fails when the tar check is asked for.
        assertFalse(ArchiveCompressionEngine.verifyZstdStream(out, -1, true))
        // Cuts the file to half its length to corrupt the stream.
        out.writeBytes(out.readBytes().copyOf(out.length().toInt() / 2))
        assertFalse(ArchiveCompressionEngine.verifyZstdStream(out, -1, false))
    }
}
