/*
 * The app's 7-day trash for originals. Moving an original to trash copies it into app-private
 * storage (filesDir/trash) and records a row that expires 7 days later; the caller deletes the
 * original itself. Restoring copies the file back to its original place, or into Download when that
 * place is gone, and drops the row.
 */
package com.cylenex.mycompress.data.safety

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.documentfile.provider.DocumentFile
import com.cylenex.mycompress.data.db.MyCompressDao
import com.cylenex.mycompress.data.db.TrashEntryEntity
import com.cylenex.mycompress.ui.contract.TrashGateway
import com.cylenex.mycompress.ui.contract.TrashItem
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

private val DAY_MILLIS = TimeUnit.DAYS.toMillis(1)

class TrashManagerGateway(
    private val context: Context,
    private val dao: MyCompressDao,
) : TrashGateway {

    /** Newest first; days remaining round up, so a fresh entry shows 7 and an expired one 0. */
    override val trashItems: Flow<List<TrashItem>> = dao.observeTrashEntries().map { entries ->
        val now = System.currentTimeMillis()
        entries.map {
            TrashItem(it.id, it.originalName, it.originalSizeBytes, ((it.expiresAtMillis - now + DAY_MILLIS - 1) / DAY_MILLIS).coerceAtLeast(0L).toInt())
        }
    }

    /** Throws when the original cannot be read, so the caller keeps the original. */
    suspend fun moveOriginalToTrash(originalName: String, sourceUri: Uri, mimeType: String, parentTreeUri: Uri?) = withContext(Dispatchers.IO) {
        val id = UUID.randomUUID().toString()
        val trashFile = File(File(context.filesDir, "trash").apply { mkdirs() }, id)
        val size = context.contentResolver.openInputStream(sourceUri)?.use { input -> trashFile.outputStream().use { input.copyTo(it) } }
            ?: throw IOException("Cannot read $sourceUri")
        val now = System.currentTimeMillis()
        dao.insertTrashEntry(
            TrashEntryEntity(id, originalName, mimeType, sourceUri.toString(), parentTreeUri?.toString(), trashFile.absolutePath, size, now, now + 7 * DAY_MILLIS),
        )
    }

    /**
     * A new file of the original name in the parent tree, or else the original uri, gets the bytes back.
     * A single pick has no parent tree and its document was deleted, so it comes back as a new file in Download.
     */
    override suspend fun restoreFromTrash(entryId: String): Boolean = withContext(Dispatchers.IO) {
        val entry = dao.getTrashEntryById(entryId) ?: return@withContext false
        val trashFile = File(entry.trashFilePath)
        fun copyBackTo(target: Uri) = context.contentResolver.openOutputStream(target, "w")?.use { out -> trashFile.inputStream().use { it.copyTo(out) } } != null
        val restored = runCatching {
            val target = entry.parentTreeUri
                ?.let { DocumentFile.fromTreeUri(context, Uri.parse(it))?.createFile(entry.mimeType, entry.originalName)?.uri }
                ?: Uri.parse(entry.originalUri)
            copyBackTo(target)
        }.getOrDefault(false) || entry.parentTreeUri == null && !entry.originalUri.startsWith("file:") && runCatching {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, entry.originalName)
                put(MediaStore.MediaColumns.MIME_TYPE, entry.mimeType)
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }
            val target = context.contentResolver.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values)!!
            runCatching { copyBackTo(target) }.getOrDefault(false).also { if (!it) context.contentResolver.delete(target, null, null) }
        }.getOrDefault(false)
        if (restored) {
            trashFile.delete()
            dao.deleteTrashEntryById(entryId)
        }
        restored
    }

    override suspend fun emptyAllTrash(): Int = withContext(Dispatchers.IO) {
        val entries = dao.getAllTrashEntries()
        entries.forEach { File(it.trashFilePath).delete() }
        dao.deleteAllTrashEntries()
        entries.size
    }

    override suspend fun purgeExpiredTrash(): Int = withContext(Dispatchers.IO) {
        val expired = dao.getExpiredTrashEntries(System.currentTimeMillis())
        expired.forEach {
            File(it.trashFilePath).delete()
            dao.deleteTrashEntryById(it.id)
        }
        expired.size
    }
}
