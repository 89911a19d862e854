/*
 * Writes files as a POSIX ustar archive straight into a zstd-compressed stream, one entry at a
 * time and with no seeking back. Each writeEntry call emits a 512-byte header from writeHeader,
 * then copies exactly the declared byte count through a shared buffer, then zero-pads to the next
 * block boundary. writeOctal fills the numeric header fields at offsets fixed in the companion,
 * and close must come after the last entry to append the end-of-archive blocks.
 */
package com.cylenex.mycompress.engine.archive

import com.github.luben.zstd.ZstdOutputStream
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets

/**
 * Hand-rolled POSIX ustar writer that streams straight into a [ZstdOutputStream], one
 * entry at a time.
 *
 * ustar scope (see [writeHeader]):
 * - 100-byte `name` field stores the leaf; >100 byte paths split across `prefix` (155).
 * - Numeric fields are octal ASCII, NUL-terminated, zero-padded on the left.
 * - `typeflag='0'` (regular file); we do not emit directories, symlinks, or xattrs.
 * - Sizes above 0x1FFFFFFFF use the GNU base-256 extension so we never silently truncate.
 *
 * Not goals: sparse files, gid/uid mapping, PAX headers, hardlink dedupe.
 */
class TarStreamWriter(
    zstdOut: ZstdOutputStream
) : Closeable {

    private val out: OutputStream = zstdOut
    private val copyBuffer = ByteArray(64 * 1024)
    /**
     * Never written to; supplies both the entry padding and the two end-of-archive blocks.
     */
    internal val zeroBlock = ByteArray(BLOCK_SIZE)
    /**
     * Set only after the terminator is fully written, so if a write in close throws, a later close
     * writes the terminator again.
     */
    internal var finished = false

    /**
     * Writes a single regular-file entry. [size] MUST equal the number of bytes
     * [stream] will yield; we cannot rewind the encoder to fix the header after the
     * fact, so a caller lying about [size] corrupts the archive on extraction.
     *
     * [onBytesRead] fires before each chunk is read; throwing from that callback
     * aborts the entry and leaves the tar in an unrecoverable intermediate state.
     */
    fun writeEntry(
        entryName: String,
        size: Long,
        stream: InputStream,
        onBytesRead: () -> Unit
    ) {
        val mtimeMs = System.currentTimeMillis()
        require(size >= 0) { "Tar entry size must be non-negative: $size" }

        // Example: "\\DCIM\\a.jpg" becomes "DCIM/a.jpg", and "//" trims to an empty name that
        // becomes "file".
        val cleanName = entryName.replace('\\', '/').trimStart('/').ifBlank { "file" }
        // The timestamp is stored as whole seconds, and a negative clock reading becomes 0.
        val mtimeSeconds = (mtimeMs / 1000L).coerceAtLeast(0L)

        // The header goes out first and already carries the final size, since nothing written to
        // out can be revisited.
        writeHeader(
            entryName = cleanName,
            size = size,
            mtimeSeconds = mtimeSeconds
        )

        var remaining = size
        while (remaining > 0L) {
            onBytesRead()
            // Never asks for more than what is left, so exactly size bytes are copied even if the
            // stream holds more; any extra bytes stay unread.
            val toRead = remaining.coerceAtMost(copyBuffer.size.toLong()).toInt()
            val n = stream.read(copyBuffer, 0, toRead)
            if (n < 0) {
                // Upstream stream ended before we got the declared size - don't silently
                // produce a malformed tar, blow up so the caller can record a failure.
                throw IllegalStateException(
                    "Unexpected EOF while writing tar entry '$cleanName' " +
                        "(${remaining} bytes short)"
                )
            }
            out.write(copyBuffer, 0, n)
            remaining -= n
        }

        // 512-byte block padding on the next boundary so the following header lines up.
        val paddingNeeded = (BLOCK_SIZE - ((size % BLOCK_SIZE).toInt())) % BLOCK_SIZE
        // Example: size 1000 leaves 1000 % 512 = 488, so 24 zero bytes follow; size 1024 gives 512
        // % 512 = 0 and no padding.
        if (paddingNeeded > 0) {
            out.write(zeroBlock, 0, paddingNeeded)
        }
    }

    /**
     * Emits the two-block zero terminator required by the POSIX tar spec. Idempotent;
     * safe to call from `finally` paths.
     */
    override fun close() {
        if (finished) return
        // 1024 zero bytes in all; the zstd stream is flushed but not closed here.
        out.write(zeroBlock)
        out.write(zeroBlock)
        out.flush()
        finished = true
    }

    private fun writeHeader(
        entryName: String,
        size: Long,
        mtimeSeconds: Long
    ) {
        // Starts all zeros, so linkname and the bytes between the version and prefix fields stay
        // NUL.
        val header = ByteArray(BLOCK_SIZE)
        val nameBytes = entryName.toByteArray(StandardCharsets.UTF_8)

        if (nameBytes.size <= FIELD_NAME_LEN) {
            System.arraycopy(nameBytes, 0, header, OFS_NAME, nameBytes.size)
        } else {
            // A name over 100 bytes splits at its last '/': the part before goes to prefix and the
            // rest to name, each cut to its field length; with no '/', the whole name is cut to
            // 100 bytes.
            val splitIdx = entryName.lastIndexOf('/')
            val prefixStr = if (splitIdx > 0) entryName.substring(0, splitIdx) else ""
            val leafStr = if (splitIdx > 0) entryName.substring(splitIdx + 1) else entryName
            val prefixBytes = prefixStr.toByteArray(StandardCharsets.UTF_8)
            val leafBytes = leafStr.toByteArray(StandardCharsets.UTF_8)
            System.arraycopy(leafBytes, 0, header, OFS_NAME, leafBytes.size.coerceAtMost(FIELD_NAME_LEN))
            System.arraycopy(prefixBytes, 0, header, OFS_PREFIX, prefixBytes.size.coerceAtMost(FIELD_PREFIX_LEN))
        }

        // 420 is 644 in octal, written as "0000644" plus a NUL; owner and group ids are 0.
        writeOctal(420L, header, OFS_MODE, FIELD_MODE_LEN)
        writeOctal(0L, header, OFS_UID, FIELD_UID_LEN)
        writeOctal(0L, header, OFS_GID, FIELD_GID_LEN)

        // Eleven octal digits hold at most 8^11 - 1 = 0x1FFFFFFFF (8589934591) bytes, the most the
        // 12-byte field can carry as text.
        if (size > 0x1FFFFFFFFL) {
            // GNU base-256: high bit set on the first byte signals "treat the rest of the
            // field as a big-endian binary integer" instead of octal text.
            header[OFS_SIZE_FIELD] = 0x80.toByte()
            var v = size
            // Fills bytes 11 down to 1 of the field, lowest byte last; 11 bytes cover all 64 bits
            // of a Long, so nothing is dropped.
            for (i in (OFS_SIZE_FIELD + FIELD_SIZE_LEN - 1) downTo (OFS_SIZE_FIELD + 1)) {
                header[i] = (v and 0xFF).toByte()
                v = v ushr 8
            }
        } else {
            writeOctal(size, header, OFS_SIZE_FIELD, FIELD_SIZE_LEN)
        }
        writeOctal(mtimeSeconds, header, OFS_MTIME, FIELD_MTIME_LEN)

        // Checksum: pad the field with spaces, sum all bytes (unsigned), then write the
        // result as 6 octal digits + NUL + space.
        for (i in OFS_CHKSUM until (OFS_CHKSUM + FIELD_CHKSUM_LEN)) header[i] = 0x20
        header[OFS_TYPEFLAG] = '0'.code.toByte()
        "ustar\u0000".toByteArray(StandardCharsets.US_ASCII).apply {
            System.arraycopy(this, 0, header, OFS_MAGIC, this.size)
        }
        header[OFS_MAGIC_VER] = '0'.code.toByte()
        header[OFS_MAGIC_VER + 1] = '0'.code.toByte()

        // Summed only after every other field is set, because the checksum covers the whole block.
        var sum = 0L
        for (b in header) sum += (b.toLong() and 0xFF)
        // The largest possible sum, 512 * 255 = 130560, is 377000 in octal, so six digits always
        // suffice.
        writeOctal(sum, header, OFS_CHKSUM, 7)
        header[OFS_CHKSUM + 7] = 0x20

        out.write(header)
    }

    /**
     * Example: value 1000 with length 12 is 1750 in octal, padded to "00000001750", followed by a
     * NUL.
     */
    private fun writeOctal(value: Long, dst: ByteArray, offset: Int, length: Int) {
        // POSIX numeric fields are NUL-terminated octal, left-padded with '0'. Reserve
        // one slot for the NUL, then drop the string into the leading slots.
        val width = length - 1
        val oct = value.toString(8)
        require(width >= 0) { "Desired length $width is less than zero." }
        val padded = when {
            oct.length >= width -> oct
            else -> "0".repeat(width - oct.length) + oct
        }
        val bytes = padded.toByteArray(StandardCharsets.US_ASCII)
        // If the octal value still overflows (caller passed something huge), keep the
        // trailing (low-order) digits.
        val n = bytes.size.coerceAtMost(width)
        val srcOff = bytes.size - n
        System.arraycopy(bytes, srcOff, dst, offset + width - n, n)
        dst[offset + length - 1] = 0
    }

    /**
     * Each offset is the previous offset plus that field's length, except prefix, which is fixed
     * at 345. The chain gives size at 124, chksum at 148, typeflag at 156 and magic at 257.
     */
    private companion object {
        const val BLOCK_SIZE = 512

        const val OFS_NAME = 0
        const val FIELD_NAME_LEN = 100
        const val OFS_MODE = OFS_NAME + FIELD_NAME_LEN
        const val FIELD_MODE_LEN = 8
        const val OFS_UID = OFS_MODE + FIELD_MODE_LEN
        const val FIELD_UID_LEN = 8
        const val OFS_GID = OFS_UID + FIELD_UID_LEN
        const val FIELD_GID_LEN = 8
        const val OFS_SIZE_FIELD = OFS_GID + FIELD_GID_LEN
        const val FIELD_SIZE_LEN = 12
        const val OFS_MTIME = OFS_SIZE_FIELD + FIELD_SIZE_LEN
        const val FIELD_MTIME_LEN = 12
        const val OFS_CHKSUM = OFS_MTIME + FIELD_MTIME_LEN
        const val FIELD_CHKSUM_LEN = 8
        const val OFS_TYPEFLAG = OFS_CHKSUM + FIELD_CHKSUM_LEN
        const val OFS_LINKNAME = OFS_TYPEFLAG + 1
        const val FIELD_LINKNAME_LEN = 100
        const val OFS_MAGIC = OFS_LINKNAME + FIELD_LINKNAME_LEN
        const val FIELD_MAGIC_LEN = 6
        const val OFS_MAGIC_VER = OFS_MAGIC + FIELD_MAGIC_LEN
        const val OFS_PREFIX = 345
        const val FIELD_PREFIX_LEN = 155
    }
}
