/*
 * Stand-in for the device's MediaStore provider, which Robolectric lacks: a plain ContentProvider
 * over the external storage folder that lists its image and video files, newest first, with the
 * columns the media queries read (size, relative path, date added, and for videos the duration and
 * frame size read from the MP4 boxes mvhd and tkhd). install registers it under MediaStore.AUTHORITY.
 * Rows inserted under RELATIVE_PATH and DISPLAY_NAME become files there, addressed by id for
 * query, open, update and delete; a row another app owns (OWNER_PACKAGE_NAME) is deleted only
 * through a delete request, whose consent intent call hands back.
 */
package com.cylenex.mycompress.stubs

import android.app.PendingIntent
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.Environment
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import java.io.File
import java.io.FileNotFoundException
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.Robolectric

class LocalFolderMediaStoreProvider : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val video = uri.pathSegments.contains("video")
        val root = Environment.getExternalStorageDirectory()
        val extensions = if (video) setOf("mp4", "m4v", "mov", "3gp") else setOf("jpg", "jpeg", "png", "webp", "heic", "gif")
        val files = if (uri.lastPathSegment?.toLongOrNull() != null) sequenceOf(row(uri)) else root.walk().filter { it.isFile && it.extension.lowercase() in extensions }.sortedByDescending { it.lastModified() }
        val columns = projection ?: arrayOf(MediaColumns.SIZE, MediaColumns.RELATIVE_PATH, MediaColumns.DATE_ADDED)
        return MatrixCursor(columns).apply {
            for (file in files) {
                val (durationMs, width, height) = if (video) mp4Info(file) else Triple(null, null, null)
                addRow(columns.map { column ->
                    when (column) {
                        MediaColumns.SIZE -> file.length()
                        MediaColumns.DISPLAY_NAME -> file.name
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

    private val rows = ConcurrentHashMap<Long, Pair<File, String?>>()
    private val nextId = AtomicLong(1)

    private fun row(uri: Uri) = rows[ContentUris.parseId(uri)]?.first ?: throw FileNotFoundException(uri.toString())

    override fun getType(uri: Uri): String? = null

    /** Like MediaStore, a taken name gets " (1)", " (2)"... before its extension. */
    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val dir = File(Environment.getExternalStorageDirectory(), values!!.getAsString(MediaColumns.RELATIVE_PATH)).apply { mkdirs() }
        val name = values.getAsString(MediaColumns.DISPLAY_NAME)
        val file = generateSequence(0) { it + 1 }.map { if (it == 0) name else "${name.substringBeforeLast('.')} ($it).${name.substringAfterLast('.')}" }
            .map { File(dir, it) }.first { it.createNewFile() }
        val id = nextId.getAndIncrement()
        rows[id] = file to values.getAsString(MediaColumns.OWNER_PACKAGE_NAME)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(row(uri), ParcelFileDescriptor.parseMode(mode))

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (file, owner) = rows[ContentUris.parseId(uri)] ?: return 0
        if (owner != null && owner != context!!.packageName) throw SecurityException("$uri is owned by $owner")
        rows.remove(ContentUris.parseId(uri))
        return if (file.delete()) 1 else 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = if (rows.containsKey(ContentUris.parseId(uri))) 1 else 0

    /** MediaStore.createDeleteRequest: the consent intent the system would show for the rows. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = if (method != "create_delete_request") null else Bundle().apply {
        putParcelable("result", PendingIntent.getActivity(context, 0, Intent("android.provider.action.DELETE_REQUEST"), PendingIntent.FLAG_IMMUTABLE))
    }

    companion object {
        fun install(): LocalFolderMediaStoreProvider =
            Robolectric.setupContentProvider(LocalFolderMediaStoreProvider::class.java, MediaStore.AUTHORITY)
    }
}
