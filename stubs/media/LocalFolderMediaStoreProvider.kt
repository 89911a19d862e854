/*
 * Stand-in for the device's MediaStore provider, which Robolectric lacks: a plain ContentProvider
 * over the external storage folder that lists its image and video files, newest first, with the
 * columns the media queries read (size, relative path, date added, and for videos the duration and
 * frame size read from the MP4 boxes mvhd and tkhd). install registers it under MediaStore.AUTHORITY.
 */
package com.cylenex.mycompress.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import java.io.File
import java.io.RandomAccessFile
import org.robolectric.Robolectric

class LocalFolderMediaStoreProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val video = uri.pathSegments.contains("video")
        val root = Environment.getExternalStorageDirectory()
        val extensions = if (video) setOf("mp4", "m4v", "mov", "3gp") else setOf("jpg", "jpeg", "png", "webp", "heic", "gif")
        val files = root.walk().filter { it.isFile && it.extension.lowercase() in extensions }.sortedByDescending { it.lastModified() }
        val columns = projection ?: arrayOf(MediaColumns.SIZE, MediaColumns.RELATIVE_PATH, MediaColumns.DATE_ADDED)
        return MatrixCursor(columns).apply {
            for (file in files) {
                val (durationMs, width, height) = if (video) mp4Info(file) else Triple(null, null, null)
                addRow(columns.map { column ->
                    when (column) {
                        MediaColumns.SIZE -> file.length()
                        MediaColumns.RELATIVE_PATH -> file.parentFile!!.relativeTo(root).path + "/"
                        MediaColumns.DATE_ADDED -> file.lastModified() / 1000
                        MediaColumns.DURATION -> durationMs
                        MediaColumns.WIDTH -> width
                        MediaColumns.HEIGHT -> height
                        else -> null
                    }
                })
            }
        }
    }

    /** Duration in ms from mvhd and the first track's width and height (16.16 fixed point, the last 8 bytes of tkhd). */
    private fun mp4Info(file: File): Triple<Long?, Int?, Int?> = RandomAccessFile(file, "r").use { f ->
        var info = Triple<Long?, Int?, Int?>(null, null, null)
        fun walk(start: Long, end: Long) {
            var pos = start
            while (pos + 8 <= end) {
                f.seek(pos)
                val size = f.readInt().toLong() and 0xFFFFFFFFL
                val type = ByteArray(4).also { f.readFully(it) }.decodeToString()
                if (size < 8) return
                when (type) {
                    "moov", "trak" -> walk(pos + 8, pos + size)
                    "mvhd" -> {
                        val v1 = f.readInt() ushr 24 == 1
                        f.skipBytes(if (v1) 16 else 8)
                        val timescale = f.readInt().toLong()
                        val duration = if (v1) f.readLong() else f.readInt().toLong() and 0xFFFFFFFFL
                        info = info.copy(first = duration * 1000 / timescale)
                    }
                    "tkhd" -> if (info.second == null) {
                        f.seek(pos + size - 8)
                        info = info.copy(second = f.readInt() ushr 16, third = f.readInt() ushr 16)
                    }
                }
                pos += size
            }
        }
        walk(0, f.length())
        info
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    companion object {
        fun install(): LocalFolderMediaStoreProvider =
            Robolectric.setupContentProvider(LocalFolderMediaStoreProvider::class.java, MediaStore.AUTHORITY)
    }
}
