/*
 * Keeps the watched folders (SAF tree URIs) in the database and compresses the files that appear in
 * them. Adding a folder refuses restricted system locations and marks every file already there as
 * seen, so only files that arrive later are compressed. A scan walks each enabled folder, skips the
 * Compressed output folders, hands each unseen file to the batch gateway's headless path with the
 * saved settings, and records the count and saved bytes. The schedule is a periodic safety-net
 * sweep plus a one-shot media content trigger, both under the charging-only and idle-only flags.
 */
package com.cylenex.mycompress.engine.autocompress

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.documentfile.provider.DocumentFile
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.cylenex.mycompress.data.db.MyCompressDao
import com.cylenex.mycompress.data.db.SeenFolderFileEntity
import com.cylenex.mycompress.data.db.WatchedFolderEntity
import com.cylenex.mycompress.data.safety.UriSafetyGuard
import com.cylenex.mycompress.engine.batch.DefaultBatchCompressionGateway
import com.cylenex.mycompress.ui.contract.AutoCompressGateway
import com.cylenex.mycompress.ui.contract.FileJobStatus
import com.cylenex.mycompress.ui.contract.SettingsGateway
import com.cylenex.mycompress.ui.contract.WatchedFolderItem
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class DefaultAutoCompressGateway(
    private val context: Context,
    private val dao: MyCompressDao,
    private val settingsGateway: SettingsGateway,
    private val batchGateway: DefaultBatchCompressionGateway,
) : AutoCompressGateway {
    // One scan at a time, so the worker and "scan now" never compress the same new file twice.
    private val scanMutex = Mutex()

    override val watchedFolders: Flow<List<WatchedFolderItem>> = dao.observeWatchedFolders().map { folders -> folders.map { it.toItem() } }

    /** Null for a restricted or unreadable tree; a folder already watched keeps its row and seen files. */
    override suspend fun addTargetFolder(treeUri: Uri): WatchedFolderItem? = withContext(Dispatchers.IO) {
        if (!UriSafetyGuard.isSafeUserSelectedUri(context, treeUri)) return@withContext null
        val root = runCatching { DocumentFile.fromTreeUri(context, treeUri) }.getOrNull() ?: return@withContext null
        // Background scans need the picker's grant to outlive this process.
        runCatching {
            context.contentResolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        val folder = dao.getWatchedFolderByUri(treeUri.toString()) ?: WatchedFolderEntity(
            id = UUID.randomUUID().toString(),
            treeUri = treeUri.toString(),
            displayName = root.name ?: treeUri.lastPathSegment ?: "Folder",
            addedAtMillis = System.currentTimeMillis(),
        ).also { created ->
            // Files already in the folder are marked seen: only new ones get compressed.
            dao.insertSeenFiles(listFolderFiles(root).map { seenEntity(created.id, it) })
            dao.upsertWatchedFolder(created)
        }
        syncFromSettings()
        folder.toItem()
    }

    override suspend fun removeTargetFolder(folderId: String) {
        dao.deleteSeenFilesForFolder(folderId)
        dao.deleteWatchedFolder(folderId)
        syncFromSettings()
    }

    override suspend fun setFolderEnabled(folderId: String, enabled: Boolean) {
        dao.setWatchedFolderEnabled(folderId, enabled)
        syncFromSettings()
    }

    override suspend fun runImmediateScan(): Int = scanAllEnabledFolders()

    /** Compresses the unseen files of every enabled folder; returns how many were compressed. */
    suspend fun scanAllEnabledFolders(): Int = withContext(Dispatchers.IO) {
        scanMutex.withLock {
            val settings = settingsGateway.settings.first()
            val options = settings.toJobOptions()
            var total = 0
            for (folder in dao.getEnabledWatchedFolders()) {
                val treeUri = Uri.parse(folder.treeUri)
                val root = runCatching { DocumentFile.fromTreeUri(context, treeUri) }.getOrNull() ?: continue
                val seenKeys = dao.getSeenKeysForFolder(folder.id).toHashSet()
                // Keyed before compressing, while each file still has its size and time.
                val newFiles = listFolderFiles(root).map { seenEntity(folder.id, it) to it }.filter { it.first.compositeKey !in seenKeys }
                var compressed = 0
                var savedBytes = 0L
                for ((_, file) in newFiles) {
                    val item = batchGateway.inspectDocumentForAutoCompress(file, treeUri)
                    if (item != null) {
                        val done = batchGateway.compressSingleItemHeadless(item, options, settings, null, null)
                        if (done.status == FileJobStatus.DONE) {
                            compressed++
                            savedBytes += done.savedBytes
                        }
                    }
                }
                // Failed and skipped files are marked too, so a file is tried once.
                dao.insertSeenFiles(newFiles.map { it.first })
                dao.recordWatchedFolderScanResult(folder.id, compressed, savedBytes, System.currentTimeMillis())
                total += compressed
            }
            total
        }
    }

    /** A periodic sweep and the media trigger while any folder is enabled; neither otherwise. */
    override suspend fun syncWorkSchedule(chargingOnly: Boolean, idleOnly: Boolean) {
        val workManager = WorkManager.getInstance(context)
        if (dao.getEnabledWatchedFolders().isEmpty()) {
            workManager.cancelUniqueWork(PERIODIC_WORK)
            workManager.cancelUniqueWork(MEDIA_TRIGGER_WORK)
            return
        }
        val sweep = PeriodicWorkRequestBuilder<AutoCompressWorker>(6, TimeUnit.HOURS)
            .setConstraints(constraints(chargingOnly, idleOnly).build())
            .build()
        workManager.enqueueUniquePeriodicWork(PERIODIC_WORK, ExistingPeriodicWorkPolicy.UPDATE, sweep)
        armMediaContentTriggerWork(workManager, chargingOnly, idleOnly)
    }

    /** One-shot work run when photos or videos change in MediaStore; the worker re-arms it. */
    fun armMediaContentTriggerWork(workManager: WorkManager, chargingOnly: Boolean, idleOnly: Boolean) {
        val trigger = OneTimeWorkRequestBuilder<AutoCompressWorker>()
            .setConstraints(
                constraints(chargingOnly, idleOnly)
                    .addContentUriTrigger(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true)
                    .addContentUriTrigger(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true)
                    .build(),
            )
            .build()
        workManager.enqueueUniqueWork(MEDIA_TRIGGER_WORK, ExistingWorkPolicy.REPLACE, trigger)
    }

    private suspend fun syncFromSettings() {
        val settings = settingsGateway.settings.first()
        syncWorkSchedule(settings.autoChargingOnly, settings.autoIdleOnly)
    }

    private fun constraints(chargingOnly: Boolean, idleOnly: Boolean) =
        Constraints.Builder().setRequiresCharging(chargingOnly).setRequiresDeviceIdle(idleOnly)

    /** Every file under [root], leaving out hidden entries and the Compressed output folders. */
    private fun listFolderFiles(root: DocumentFile): List<DocumentFile> {
        val files = ArrayList<DocumentFile>()
        val pending = ArrayDeque(listOf(root))
        while (pending.isNotEmpty()) {
            for (child in runCatching { pending.removeFirst().listFiles() }.getOrDefault(emptyArray())) {
                val name = child.name ?: continue
                if (name.startsWith(".") || UriSafetyGuard.isInsideCompressedOutputFolder(child.uri.toString())) continue
                if (child.isDirectory) pending.add(child) else files.add(child)
            }
        }
        return files
    }

    private fun WatchedFolderEntity.toItem() =
        WatchedFolderItem(id, treeUri, displayName, enabled, autoCompressedCount, totalSavedBytes, lastScanMillis)

    // A file replaced under the same name (other size or time) counts as new.
    private fun seenEntity(folderId: String, file: DocumentFile): SeenFolderFileEntity {
        val size = file.length()
        val modified = file.lastModified()
        return SeenFolderFileEntity("$folderId|${file.uri}|$size|$modified", folderId, file.uri.toString(), file.name.orEmpty(), size, modified)
    }

    companion object {
        const val PERIODIC_WORK = "auto_compress_sweep"
        const val MEDIA_TRIGGER_WORK = "auto_compress_media_trigger"
    }
}
