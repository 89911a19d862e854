/*
 * Compresses one source, read from a file path or through the content resolver, into a temp file
 * in one of three forms: plain Zstd, a single tar entry inside Zstd, or a single-entry ZIP. It
 * returns a label that names the format and the level used. Progress goes out through two
 * callbacks: onProgress fires for every read chunk, and onTempProgress gets a percentage that
 * starts at 6, rises within 6 to 90 as bytes are counted against the known size, and ends at 92.
 * verifyZstdStream decodes a finished temp file to confirm that it reads back and, for tar, that
 * it has tar shape.
 */
package com.cylenex.mycompress.engine.archive

import android.content.Context
import android.net.Uri
import com.github.luben.zstd.ZstdInputStream
import com.github.luben.zstd.ZstdOutputStream
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class ArchiveCompressionEngine(
    private val context: Context,
) {

    companion object {
        /**
         * Entries are lowercase with no leading dot, and Set lookup is exact, so a query must be
         * in that form to match.
         */
        val ALREADY_COMPRESSED_EXTENSIONS: Set<String> = setOf(
            "zst", "tzst", "zip", "gz", "tgz", "bz2", "xz", "lz4", "lzma", "7z", "rar",
            "apk", "aab", "jar", "mp3", "aac", "m4a", "ogg", "opus", "flac",
            "heic", "heif", "avif", "jxl", "gif",
        )

        /**
         * Decodes the whole file and counts the output bytes. When verifyAsTar is set, it also
         * keeps the first 512 decoded bytes. Any exception while opening or decoding, such as from
         * a damaged frame, yields false.
         */
        fun verifyZstdStream(
            tempFile: File,
            inputSizeBytes: Long,
            verifyAsTar: Boolean,
        ): Boolean {
            return try {
                val buffer = ByteArray(64 * 1024)
                val tarHeader = ByteArray(512)
                var totalOut = 0L
                var tarHeaderSize = 0

                BufferedInputStream(
                    FileInputStream(tempFile),
                    64 * 1024,
                ).use { raw ->
                    ZstdInputStream(raw).use { zstd ->
                        while (true) {
                            val read = zstd.read(buffer)
                            if (read < 0) break
                            totalOut += read.toLong()
                            // The header can span several reads: if the first read returns 100
                            // bytes, the next read fills the remaining 412.
                            if (verifyAsTar && tarHeaderSize < tarHeader.size) {
                                val copy = minOf(read, tarHeader.size - tarHeaderSize)
                                System.arraycopy(buffer, 0, tarHeader, tarHeaderSize, copy)
                                tarHeaderSize += copy
                            }
                        }
                    }
                }

                if (verifyAsTar) {
                    // A tar result needs a full 512-byte header, a total that is a multiple of the
                    // 512-byte block size, and the ustar magic at offset 257.
                    if (tarHeaderSize < tarHeader.size) return false
                    if (totalOut % 512L != 0L) return false
                    String(tarHeader, 257, 5, StandardCharsets.US_ASCII) == "ustar"
                } else {
                    // Elvis binds tighter than ==. A negative size always passes. A zero size
                    // becomes null, so totalOut is compared with itself and passes. A size of 1000
                    // passes only if exactly 1000 bytes were decoded.
                    inputSizeBytes < 0L || totalOut == inputSizeBytes.takeIf { it > 0L } ?: totalOut
                }
            } catch (e: Exception) {
                false
            }
        }
    }

    /**
     * A negative fileSizeBytes means the size is unknown. tempFile is opened for writing, which
     * replaces its contents. Stream errors are not caught and reach the caller.
     */
    fun compressSingleToTempFile(
        sourceUri: Uri,
        originalName: String,
        fileSizeBytes: Long,
        levelOrQuality: Int,
        format: ArchiveFormat,
        tempFile: File,
        onProgress: () -> Unit,
        onTempProgress: ((Int) -> Unit)?,
    ): String {
        // For example, a level of 0 becomes 1 and a level of 22 becomes 19.
        val safeLevel = levelOrQuality.coerceIn(1, 19)
        onTempProgress?.invoke(6)

        // This is a var because the tar path replaces an unknown size with a counted one.
        var knownInputSize = fileSizeBytes
        var processedBytes = 0L
        var lastPercent = 6

        // Maps processed bytes onto the 6..90 progress range, reporting in steps of at least 2.
        fun reportProgress(delta: Int, totalHint: Long) {
            // Nothing is reported when the callback is missing, the read was empty, or the total
            // is unknown or zero. For unknown sizes the percentage jumps from 6 straight to 92.
            if (onTempProgress == null || delta <= 0 || totalHint <= 0L) return
            processedBytes += delta.toLong()
            // With a total of 1,000,000 and 500,000 bytes processed, the result is 6 + 42 = 48.
            // The clamp holds it at 90 if more bytes arrive than expected.
            val percent = (6 + (processedBytes * 84L / totalHint).toInt()).coerceIn(6, 90)
            // Emitting only jumps of at least 2 points limits how often the callback fires.
            if (percent >= lastPercent + 2) {
                lastPercent = percent
                onTempProgress.invoke(percent)
            }
        }

        return when (format) {
            // onProgress runs before every read, including the last read that reports end of
            // stream.
            ArchiveFormat.ZSTD_SINGLE -> {
                openUriStream(sourceUri).use { source: InputStream ->
                    tempFile.outputStream().buffered(64 * 1024).use { fileOut: OutputStream ->
                        ZstdOutputStream(fileOut, safeLevel).use { zstd: ZstdOutputStream ->
                            zstd.setChecksum(true)
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                onProgress()
                                val read = source.read(buffer)
                                if (read < 0) break
                                zstd.write(buffer, 0, read)
                                reportProgress(read, knownInputSize)
                            }
                            zstd.flush()
                        }
                    }
                }
                // This is sent only after all streams are closed and the file is complete.
                onTempProgress?.invoke(92)
                "Zstd L$safeLevel (.zst)"
            }
            ArchiveFormat.TAR_ZSTD -> {
                // The tar header needs the size before any data is written. An unknown size
                // therefore costs a full counting pass, and the source must be readable twice. A
                // size of zero is kept as it is.
                if (knownInputSize < 0L) {
                    var counted = 0L
                    openUriStream(sourceUri).use { source: InputStream ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val read = source.read(buffer)
                            if (read < 0) break
                            counted += read.toLong()
                        }
                    }
                    knownInputSize = counted
                }
                var tarEntryCount = 0L
                openUriStream(sourceUri).use { source: InputStream ->
                    tempFile.outputStream().buffered(64 * 1024).use { fileOut: OutputStream ->
                        ZstdOutputStream(fileOut, safeLevel).use { zstd: ZstdOutputStream ->
                            zstd.setChecksum(true)
                            TarStreamWriter(zstd).use { tar ->
                                tar.writeEntry(originalName, knownInputSize, source) {
                                    onProgress()
                                    tarEntryCount += 1
                                    // Each callback counts as one 64 KiB chunk, so the percentage
                                    // is an estimate. maxOf keeps the total positive for an empty
                                    // file, and the clamp then holds the value at 90.
                                    reportProgress(64 * 1024, maxOf(knownInputSize, 1L))
                                }
                                // Terminate the archive with two zero blocks.
                                if (!tar.finished) {
                                    // The trailer goes straight to the zstd stream, not through
                                    // the tar writer. finished is set afterwards to record that it
                                    // has been written.
                                    val zeroBlock = tar.zeroBlock
                                    zstd.write(zeroBlock)
                                    zstd.write(zeroBlock)
                                    zstd.flush()
                                    tar.finished = true
                                }
                            }
                            zstd.flush()
                        }
                    }
                }
                onTempProgress?.invoke(92)
                "Tar+Zstd L$safeLevel (.tar.zst)"
            }
            ArchiveFormat.ZIP_FALLBACK -> {
                // Levels map as 1–2 to 3, 3–5 to the default (-1), 6–12 to 7, and 13–19 to 9. The
                // label shows the mapped value, so level 4 reads "L-1".
                val zipLevel = when {
                    safeLevel <= 2 -> 3
                    safeLevel <= 5 -> Deflater.DEFAULT_COMPRESSION
                    safeLevel <= 12 -> 7
                    else -> Deflater.BEST_COMPRESSION
                }
                openUriStream(sourceUri).use { source: InputStream ->
                    ZipOutputStream(tempFile.outputStream().buffered(64 * 1024)).use { zip ->
                        zip.setLevel(zipLevel)
                        // The entry uses originalName exactly as given.
                        val entry = ZipEntry(originalName)
                        zip.putNextEntry(entry)
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            onProgress()
                            val read = source.read(buffer)
                            if (read < 0) break
                            zip.write(buffer, 0, read)
                            reportProgress(read, knownInputSize)
                        }
                        zip.closeEntry()
                        // finish writes the central directory, which the ZIP needs before the
                        // stream closes.
                        zip.finish()
                    }
                }
                onTempProgress?.invoke(92)
                "ZIP Deflate L$zipLevel (.zip)"
            }
        }
    }

    /**
     * "file" URIs open their path directly, and a null path throws IllegalArgumentException. Other
     * schemes go through the content resolver, and a null stream becomes IllegalArgumentException.
     * The caller owns the returned stream and must close it.
     */
    fun openUriStream(uri: Uri): InputStream {
        return when (uri.scheme) {
            "file" -> {
                val path = requireNotNull(uri.path)
                File(path).inputStream()
            }
            else -> {
                context.contentResolver.openInputStream(uri)
                    ?: throw IllegalArgumentException("Cannot open archive source stream: $uri")
            }
        }
    }
}
