/*
 * Turns picked files or a scanned folder tree into classified queue items, then compresses the
 * queued ones and publishes ordered progress snapshots. Inspection reads each source's name, size
 * and MIME type, classifies it as image, video, archive candidate or already compressed, and
 * hashes only files whose size collides with another's to spot duplicates. startBatch launches one
 * coroutine per queued item on the lane dispatcher for its kind. Each coroutine encodes into a
 * staging temp file, hands it to SafeFileReplacer to verify and commit, and maps the outcome into
 * an updated item plus a history row. Pause, resume and cancel share the isPaused flow, the
 * volatile cancel flag and the active job, and every write to the progress flow goes through
 * stateMutex.
 */
package com.cylenex.mycompress.engine.batch

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import com.cylenex.mycompress.data.db.CompressionHistoryEntity
import com.cylenex.mycompress.data.db.MyCompressDao
import com.cylenex.mycompress.data.safety.CommitOutcome
import com.cylenex.mycompress.data.safety.SafeFileReplacer
import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.engine.archive.ArchiveCompressionEngine
import com.cylenex.mycompress.engine.archive.ArchivePlan
import com.cylenex.mycompress.engine.image.ImageCompressionEngine
import com.cylenex.mycompress.engine.video.VideoCompressionEngine
import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.cylenex.mycompress.ui.contract.BatchCompressionGateway
import com.cylenex.mycompress.ui.contract.BatchProgressSnapshot
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.CompressFileItem
import com.cylenex.mycompress.ui.contract.CompressJobOptions
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.FileJobStatus
import com.cylenex.mycompress.ui.contract.MediaKind
import com.cylenex.mycompress.ui.contract.OutputCategory
import java.io.File
import java.security.MessageDigest
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import com.cylenex.mycompress.engine.batch.inspectFiles as inspectPickedFiles
import com.cylenex.mycompress.engine.batch.inspectFolder as inspectPickedFolder

/**
 * Batch compression gateway: inspects picked files and folders, then runs image,
 * video and archive compression on separate worker lanes and publishes progress
 * snapshots.
 */
class DefaultBatchCompressionGateway(
    internal val context: Context,
    private val imageEngine: ImageCompressionEngine,
    private val videoEngine: VideoCompressionEngine,
    private val archiveEngine: ArchiveCompressionEngine,
    internal val safeFileReplacer: SafeFileReplacer,
    private val dao: MyCompressDao,
) : BatchCompressionGateway {
    /**
     * Job of the batch now running; startBatch cancels the previous one before replacing it, and
     * cancelBatch cancels it and clears the reference.
     */
    private var activeBatchJob: Job? = null

    // Cooperative cancellation flag, checked by the worker in addition to Job.cancel().
    @Volatile
    internal var isBatchCancelledFlag: Boolean = false

    /**
     * The SupervisorJob keeps one failed batch coroutine from cancelling the scope for later
     * batches, and uncaught exceptions go to CrashReporter's handler.
     */
    internal val engineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + CrashReporter.coroutineExceptionHandler("BatchEngineScope"),
    )
    // Lane dispatchers — avoids backing up all workers with slow/serial encoders.
    internal val imageWorkerDispatcher = Dispatchers.Default.limitedParallelism(4)
    /**
     * One video at a time, so at most one video item is encoding while up to four images and two
     * archives run beside it.
     */
    internal val videoWorkerDispatcher = Dispatchers.Default.limitedParallelism(1)
    /**
     * Archive work runs on a slice of the IO pool, capped at two concurrent items.
     */
    internal val archiveWorkerDispatcher = Dispatchers.IO.limitedParallelism(2)

    // Inspect phase uses a wider dispatcher so folder/multi-file metadata probing
    // is not limited by the compression-lane concurrency policy.
    internal val inspectWorkerDispatcher = Dispatchers.IO.limitedParallelism(6)

    /**
     * Holds the latest snapshot; writers replace it whole under stateMutex, and collectors only
     * ever see the newest value.
     */
    private val _batchProgress = MutableStateFlow(BatchProgressSnapshot())
    override val batchProgress: Flow<BatchProgressSnapshot> = _batchProgress.asStateFlow()

    // Flow to coordinate pending delete consent requests with the UI
    internal val _deleteConsentRequests = MutableSharedFlow<IntentSender>(extraBufferCapacity = 4, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Recovery IntentSenders from committed replacements are pushed here for the UI to launch;
     * with room for four unread senders, tryEmit never suspends, and the oldest sender is dropped
     * when the buffer is full.
     */
    override val deleteConsentRequests: Flow<IntentSender> = _deleteConsentRequests.asSharedFlow()

    /** Originals whose recovery sender went out, deleted once the user grants it. */
    private val recoveryPendingOriginals = Collections.synchronizedList(mutableListOf<Uri>())

    /**
     * Gate for workers that have not started: they suspend until this reads false, while work
     * already inside an engine keeps going.
     */
    internal val isPaused = MutableStateFlow(false)
    /**
     * Serializes writes to _batchProgress so a pause or resume read-modify-write cannot interleave
     * with a worker replacing the snapshot.
     */
    private val stateMutex = Mutex()

    /**
     * Checks each picked URI with UriSafetyGuard and probes it on the IO pool; the fuller body
     * lives in DefaultBatchCompressionGatewayInspectFiles.kt. Results keep the order the
     * URIs were given, and that order later decides which of two identical files counts as the
     * original.
     */
    override suspend fun inspectFiles(uris: List<Uri>): List<CompressFileItem> =
        withContext(Dispatchers.IO) {
            inspectPickedFiles(uris)
        }

    /**
     * Walks the picked tree on the IO pool, skipping hidden names and earlier outputs; the fuller
     * body lives in DefaultBatchCompressionGatewayInspectFolder.kt.
     */
    override suspend fun inspectFolder(folderTreeUri: Uri): List<CompressFileItem> =
        withContext(Dispatchers.IO) {
            inspectPickedFolder(folderTreeUri)
        }

    // Auto-compress entry point: hidden, non-file and empty documents are skipped.
    fun inspectDocumentForAutoCompress(file: DocumentFile, parentTreeUri: Uri): CompressFileItem? {
        val name = file.name ?: return null
        if (name.startsWith(".")) return null
        if (!file.isFile) return null

        val mime = file.type ?: guessMimeFromName(name)

        val size = file.length().coerceAtLeast(0L)
        if (size <= 0L) return null

        // Called for one file at a time, so there is no size table and no fingerprinting, and the
        // returned item is never marked as a duplicate.
        return buildInspectedItem(file.uri, parentTreeUri, name, mime, size, fingerprintIndex = null)
    }

    /**
     * Resets the pause and cancel state, rebuilds the items for this run, publishes them at once,
     * then launches the work and returns without waiting for it. An item with duplicateOfName set
     * is SKIPPED only when skipDuplicates is on; otherwise it is requeued like any other media
     * item.
     */
    override suspend fun startBatch(
        items: List<CompressFileItem>,
        options: CompressJobOptions,
        settings: CompressSettings,
    ) {
        // The old job is cancelled as cancelBatch does it, and it and its pending snapshots are
        // awaited, so none of them lands after the flags below are reset for the new run.
        isBatchCancelledFlag = true
        activeBatchJob?.cancel()
        engineScope.coroutineContext[Job]!!.children.toList().joinAll()
        isPaused.value = false
        isBatchCancelledFlag = false

        // Prepare initial state with queue ordering preserved
        val itemMap = ConcurrentHashMap<String, CompressFileItem>(items.size)
        // orderedIds keeps the caller's order for every snapshot, while itemMap is updated
        // concurrently by workers on several lanes.
        val orderedIds = ArrayList<String>(items.size)

        items.forEach { item ->
            // Items flagged as duplicates are pre-skipped when duplicate skipping is on.
            val initialItem: CompressFileItem = when {
                // With skipDuplicates on, a flagged image lands here and is never queued; with it
                // off, the same item falls to the next branch and becomes QUEUED again even though
                // inspection marked it SKIPPED.
                options.skipDuplicates && item.duplicateOfName != null -> {
                    item.copy(
                        status = FileJobStatus.SKIPPED,
                        statusNote = "Duplicate of ${item.duplicateOfName} — skipped",
                        progressPercent = 0,
                    )
                }

                // Earlier outputs and progress are cleared so a rerun of the same items starts
                // from zero, and the note shows the resolution label until a worker replaces it.
                item.kind == MediaKind.IMAGE || item.kind == MediaKind.VIDEO || item.kind == MediaKind.ARCHIVE_CANDIDATE -> {
                    item.copy(
                        status = FileJobStatus.QUEUED,
                        compressedSizeBytes = null,
                        outputUriString = null,
                        statusNote = item.resolutionLabel,
                        progressPercent = 0,
                    )
                }

                else -> {
                    // Only ALREADY_COMPRESSED items reach this branch, and they keep the status
                    // and note that inspection gave them.
                    item.copy(progressPercent = 0)
                }
            }
            itemMap[item.id] = initialItem
            orderedIds.add(item.id)
        }

        // Reconstruct snapshot in initial ordering sequence
        val initialItems = orderedIds.mapNotNull { itemMap[it] }

        // Execution queue fetches pure QUEUED elements
        val jobQueue = initialItems.filter { it.status == FileJobStatus.QUEUED }
        // Only queued items are counted, so skipped ones appear in snapshots but never in the job
        // counters; for example, ten items with three skipped start at 0 of 7.
        val totalJobs = jobQueue.size
        val completedJobs = AtomicInteger(0)
        val reclaimedBytes = AtomicLong(0L)

        // Initial snapshot published immediately
        val publishTimestamp = AtomicLong(0L)
        // Collects URIs whose originals await delete consent from every lane; it is synchronized
        // because workers on different dispatchers append to it.
        val pendingMediaDeleteUris = Collections.synchronizedList(mutableListOf<Uri>())

        // Forced, so the first snapshot is never swallowed by the 50 ms throttle.
        publishSnapshot(
            lastEmitMillis = publishTimestamp,
            orderedIds = orderedIds,
            completedCounter = completedJobs,
            totalActionable = totalJobs,
            savedBytesCounter = reclaimedBytes,
            workingMap = itemMap,
            runState = BatchRunState.RUNNING,
            force = true,
        )

        // runBatch fans out one child per queued item and publishes the final snapshot:
        // COMPLETED after every child, or CANCELLED / interrupted rows when the run ends early. It
        // starts atomically, so a cancel that comes before it runs still publishes the CANCELLED rows.
        activeBatchJob = engineScope.launch(start = CoroutineStart.ATOMIC) {
            runBatch(
                totalActionable = totalJobs,
                batchGateway = this@DefaultBatchCompressionGateway,
                options = options,
                settings = settings,
                pendingMediaDeleteUris = pendingMediaDeleteUris,
                orderedIds = orderedIds,
                workingMap = itemMap,
                actionableItems = jobQueue,
                completedCounter = completedJobs,
                savedBytesCounter = reclaimedBytes,
                lastEmitMillis = publishTimestamp,
            )
        }
    }

    /**
     * Sets the gate before taking the lock so that workers which have not yet passed it stay
     * suspended; the snapshot switches to PAUSED only from RUNNING, leaving a completed or idle
     * state as it is.
     */
    override suspend fun pauseBatch() {
        isPaused.value = true
        stateMutex.withLock {
            val cur = _batchProgress.value
            if (cur.runState == BatchRunState.RUNNING) {
                _batchProgress.value = cur.copy(runState = BatchRunState.PAUSED)
            }
        }
    }

    /**
     * Reverse of pauseBatch: opens the gate and turns PAUSED back into RUNNING, leaving other
     * states alone.
     */
    override suspend fun resumeBatch() {
        isPaused.value = false
        stateMutex.withLock {
            val cur = _batchProgress.value
            if (cur.runState == BatchRunState.PAUSED) {
                _batchProgress.value = cur.copy(runState = BatchRunState.RUNNING)
            }
        }
    }

    /**
     * The flag is set first so that in-flight commits, whose continue check reads it, see the
     * cancel before coroutine cancellation reaches them. Unpausing lets suspended children wake
     * and observe the cancellation, staging temp files are removed, and runBatch then
     * publishes the CANCELLED snapshot.
     */
    override fun cancelBatch() {
        isBatchCancelledFlag = true
        isPaused.value = false
        activeBatchJob?.cancel()
        activeBatchJob = null
        safeFileReplacer.cleanupAllStagingFiles()
    }

    override suspend fun clearBatch() {
        // Waits for the cancelled run, one cancelled earlier and their pending snapshots to publish
        // their last snapshot, so the empty one below stays.
        cancelBatch()
        engineScope.coroutineContext[Job]!!.children.toList().joinAll()
        // After cancelling, replaces the snapshot with an empty default under the lock, so the UI
        // shows no items.
        stateMutex.withLock { _batchProgress.value = BatchProgressSnapshot() }
    }

    /**
     * A granted MediaStore delete request has already removed its rows; originals that waited on a
     * recovery sender only gained access, so they are deleted here. A refusal keeps them.
     */
    override suspend fun onSystemDeleteConsentResult(granted: Boolean) {
        val originals = synchronized(recoveryPendingOriginals) { recoveryPendingOriginals.toList().also { recoveryPendingOriginals.clear() } }
        if (!granted) return
        withContext(Dispatchers.IO) {
            originals.forEach { uri ->
                runCatching { context.contentResolver.delete(uri, null, null) }.onFailure { CrashReporter.recordNonFatal("consentDelete", it) }
            }
        }
    }

    /**
     * Compresses one item according to its kind and returns an updated copy instead of throwing,
     * except on cancellation. pendingMediaDeleteUris and onProgress may be null when the caller does not
     * track them.
     */
    suspend fun compressSingleItemHeadless(
        item: CompressFileItem,
        options: CompressJobOptions,
        settings: CompressSettings,
        pendingMediaDeleteUris: MutableList<Uri>?,
        onProgress: ((Int) -> Unit)?,
    ): CompressFileItem {
        // Records the current action for crash reports, for example "compress_video" together with
        // the MIME type and size.
        CrashReporter.updateAction(
            "compress_" + item.kind.name.lowercase(Locale.US),
            item.mimeType,
            item.originalSizeBytes,
        )
        return try {
            val sourceUri = Uri.parse(item.uriString)
            // The parent tree and the output base are optional, and a null value is passed
            // straight on to the commit step.
            val parentTreeUri = item.parentTreeUriString?.let { Uri.parse(it) }
            val outputBaseTreeUri = settings.outputBaseTreeUri?.let { Uri.parse(it) }
            when (item.kind) {
                MediaKind.IMAGE -> compressImageItem(
                    item, sourceUri, parentTreeUri, outputBaseTreeUri, options, settings, pendingMediaDeleteUris, onProgress,
                )

                MediaKind.VIDEO -> compressVideoItem(
                    item, sourceUri, parentTreeUri, outputBaseTreeUri, options, settings, pendingMediaDeleteUris, onProgress,
                )

                MediaKind.ARCHIVE_CANDIDATE -> compressArchiveItem(
                    item, sourceUri, parentTreeUri, outputBaseTreeUri, options, settings, pendingMediaDeleteUris, onProgress,
                )

                // Already-compressed items never reach an engine; they come back SKIPPED with
                // progress reset.
                MediaKind.ALREADY_COMPRESSED -> item.copy(
                    status = FileJobStatus.SKIPPED,
                    statusNote = "Already compressed",
                    progressPercent = 0,
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the batch job is not mistaken for a failed item;
            // java.util.concurrent.CancellationException is the type coroutine cancellation uses
            // on the JVM.
            throw e
        } catch (t: Throwable) {
            // Any other error, including one from URI parsing or the commit step, becomes FAILED
            // with the exception's simple class name in the note.
            CrashReporter.recordNonFatal("compressSingleItem(${item.kind})", t)
            item.copy(
                status = FileJobStatus.FAILED,
                statusNote = "Failed (${t.javaClass.simpleName}) · Original kept",
                progressPercent = 0,
            )
        }
    }

    /**
     * Encodes into a staging file named by the engine's plan, then has SafeFileReplacer verify and
     * commit it under PHOTOS. The finally block deletes the temp file on every path, including the
     * early FAILED return and cancellation.
     */
    private suspend fun compressImageItem(
        item: CompressFileItem,
        sourceUri: Uri,
        parentTreeUri: Uri?,
        outputBaseTreeUri: Uri?,
        options: CompressJobOptions,
        settings: CompressSettings,
        pendingMediaDeleteUris: MutableList<Uri>?,
        onProgress: ((Int) -> Unit)?,
    ): CompressFileItem {
        val plan = imageEngine.buildEncodePlan(item.name, item.mimeType, options)
        val tempFile = safeFileReplacer.createStagingTempFile(plan.tempSuffix)
        try {
            // Only encoding errors are caught here with the photo-specific note; errors from
            // verifyAndCommit propagate to compressSingleItemHeadless.
            val encoded = try {
                imageEngine.compressToTempFile(sourceUri, plan, options, tempFile, onProgress)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                CrashReporter.recordNonFatal("ImageEncode", t)
                tempFile.delete()
                return item.copy(
                    status = FileJobStatus.FAILED,
                    statusNote = "Unreadable photo · Original kept",
                    progressPercent = 0,
                )
            }
            // Progress jumps to 96 once encoding ends, leaving the last few percent for
            // verification and commit; mapOutcomeToItem sets 100 only on success.
            onProgress?.invoke(96)
            // The verifier also reports whether to keep going, and it turns false as soon as
            // cancelBatch sets the flag.
            val outcome = safeFileReplacer.verifyAndCommit(
                sourceUri,
                tempFile,
                item.originalSizeBytes,
                settings.originalsPolicy,
                parentTreeUri,
                outputBaseTreeUri,
                OutputCategory.PHOTOS,
                plan.targetDisplayName,
                plan.targetMimeType,
                verifyTempOutput = { output -> !isBatchCancelledFlag && imageEngine.verifyEncodedImage(output) },
                originalName = item.name,
                sourceMimeType = item.mimeType,
            )
            // The resolution label comes from the encoded output's dimensions, for example
            // "1920×1080".
            return mapOutcomeToItem(
                item, outcome, plan.targetMimeType, encoded.engineLabel,
                "${encoded.width}×${encoded.height}", pendingMediaDeleteUris,
            )
        } finally {
            runCatching { tempFile.delete() }
        }
    }

    /**
     * Follows the same encode, verify and commit steps as images, but always targets MP4 in the
     * VIDEOS category.
     */
    private suspend fun compressVideoItem(
        item: CompressFileItem,
        sourceUri: Uri,
        parentTreeUri: Uri?,
        outputBaseTreeUri: Uri?,
        options: CompressJobOptions,
        settings: CompressSettings,
        pendingMediaDeleteUris: MutableList<Uri>?,
        onProgress: ((Int) -> Unit)?,
    ): CompressFileItem {
        val dot = item.name.lastIndexOf('.')
        // Strips only the last extension, and only when the dot is not the first character:
        // "clip.mov" becomes "clip.mp4", "a.b.mkv" becomes "a.b.mp4", and ".hidden" becomes
        // ".hidden.mp4".
        val baseName = if (dot > 0) item.name.substring(0, dot) else item.name
        val targetDisplayName = "$baseName.mp4"
        val tempFile = safeFileReplacer.createStagingTempFile(".mp4")
        try {
            val encoded = try {
                videoEngine.compressToTempFile(sourceUri, item.originalSizeBytes, options, tempFile, onProgress)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                CrashReporter.recordNonFatal("VideoEncode", t)
                tempFile.delete()
                return item.copy(
                    status = FileJobStatus.FAILED,
                    statusNote = "Video transcode failed · Original kept",
                    progressPercent = 0,
                )
            }
            // Same 96 percent handoff as for images before the commit begins.
            onProgress?.invoke(96)
            val outcome = safeFileReplacer.verifyAndCommit(
                sourceUri,
                tempFile,
                item.originalSizeBytes,
                settings.originalsPolicy,
                parentTreeUri,
                outputBaseTreeUri,
                OutputCategory.VIDEOS,
                targetDisplayName,
                "video/mp4",
                // The lambda reports whether to keep going, and it turns false as soon as cancelBatch
                // sets the flag.
                verifyTempOutput = { !isBatchCancelledFlag },
                originalName = item.name,
                sourceMimeType = item.mimeType,
            )
            return mapOutcomeToItem(
                item, outcome, "video/mp4", encoded.engineLabel,
                "${encoded.width}×${encoded.height}", pendingMediaDeleteUris,
            )
        } finally {
            runCatching { tempFile.delete() }
        }
    }

    /**
     * Archives keep the full original name and add the format's extension, so "notes.txt" becomes
     * "notes.txt.zst", "notes.txt.tar.zst" or "notes.txt.zip".
     */
    private suspend fun compressArchiveItem(
        item: CompressFileItem,
        sourceUri: Uri,
        parentTreeUri: Uri?,
        outputBaseTreeUri: Uri?,
        options: CompressJobOptions,
        settings: CompressSettings,
        pendingMediaDeleteUris: MutableList<Uri>?,
        onProgress: ((Int) -> Unit)?,
    ): CompressFileItem {
        val plan = when (options.archiveFormat) {
            ArchiveFormat.ZSTD_SINGLE ->
                ArchivePlan(item.name + ".zst", "application/zstd", ".zst", ArchiveFormat.ZSTD_SINGLE)

            ArchiveFormat.TAR_ZSTD ->
                ArchivePlan(item.name + ".tar.zst", "application/zstd", ".tar.zst", ArchiveFormat.TAR_ZSTD)

            ArchiveFormat.ZIP_FALLBACK ->
                ArchivePlan(item.name + ".zip", "application/zip", ".zip", ArchiveFormat.ZIP_FALLBACK)
        }
        val tempFile = safeFileReplacer.createStagingTempFile(plan.tempSuffix)
        try {
            val engineLabel = try {
                // The engine calls this checkpoint before each read: it waits out a pause and stops
                // the encode once the batch is cancelled, while the commit step below checks the
                // negation, which is true while work may continue.
                archiveEngine.compressSingleToTempFile(
                    sourceUri,
                    item.name,
                    item.originalSizeBytes,
                    options.archiveZstdLevel,
                    options.archiveFormat,
                    tempFile,
                    {
                        // Acts as a checkpoint: returning Unit lets the batch continue, while a set cancel
                        // flag or a cancelled active job throws CancellationException instead.
                        if (!isBatchCancelledFlag && activeBatchJob?.isCancelled != true) {
                            // Block while paused; a cancel during the pause ends the wait without throwing.
                            while (isPaused.value && !isBatchCancelledFlag) {
                                // Polls the pause flag every 50 ms, and an interrupt during the sleep
                                // becomes a CancellationException.
                                try { Thread.sleep(50) } catch (e: InterruptedException) { throw CancellationException("Interrupted while paused") }
                            }
                            return@compressSingleToTempFile
                        }
                        throw CancellationException("Batch cancelled")
                    },
                    onProgress,
                )
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                CrashReporter.recordNonFatal("ArchiveEncode", t)
                tempFile.delete()
                return item.copy(
                    status = FileJobStatus.FAILED,
                    statusNote = "Archive failed · Original kept",
                    progressPercent = 0,
                )
            }
            onProgress?.invoke(96)
            val outcome = safeFileReplacer.verifyAndCommit(
                sourceUri,
                tempFile,
                item.originalSizeBytes,
                settings.originalsPolicy,
                parentTreeUri,
                outputBaseTreeUri,
                OutputCategory.ARCHIVES,
                plan.targetDisplayName,
                plan.targetMimeType,
                verifyTempOutput = { output ->
                    !isBatchCancelledFlag && (plan.format == ArchiveFormat.ZIP_FALLBACK ||
                        ArchiveCompressionEngine.verifyZstdStream(output, item.originalSizeBytes, plan.format == ArchiveFormat.TAR_ZSTD))
                },
                originalName = item.name,
                sourceMimeType = item.mimeType,
            )
            // Archives have no resolution, so the note is the engine label alone.
            return mapOutcomeToItem(item, outcome, plan.targetMimeType, engineLabel, null, pendingMediaDeleteUris)
        } finally {
            runCatching { tempFile.delete() }
        }
    }

    /**
     * Maps a commit outcome onto the item. SkippedNoGain and FailedVerification return early with
     * no output; Committed records any pending consent, emits any recovery sender, writes a
     * history row and marks the item DONE at 100 percent.
     */
    private suspend fun mapOutcomeToItem(
        item: CompressFileItem,
        outcome: CommitOutcome,
        targetMimeType: String,
        engineLabel: String,
        resolutionLabel: String?,
        pendingMediaDeleteUris: MutableList<Uri>?,
    ): CompressFileItem {
        val committed = when (outcome) {
            is CommitOutcome.Committed -> outcome
            is CommitOutcome.SkippedNoGain -> return item.copy(
                status = FileJobStatus.SKIPPED,
                compressedSizeBytes = null,
                outputUriString = null,
                statusNote = "Already small · Original kept",
                progressPercent = 0,
            )

            is CommitOutcome.FailedVerification -> return item.copy(
                status = FileJobStatus.FAILED,
                compressedSizeBytes = null,
                outputUriString = null,
                statusNote = "${outcome.reason} · Original kept",
                progressPercent = 0,
            )
        }

        // Added only when the caller supplied a list, since callers of compressSingleItemHeadless
        // may pass null.
        committed.pendingDeleteConsentUri?.let { pendingUri -> pendingMediaDeleteUris?.add(pendingUri) }
        // tryEmit does not suspend; if four senders are still unread, the oldest is dropped to
        // make room.
        committed.recoveryIntentSender?.let { sender ->
            recoveryPendingOriginals.add(Uri.parse(item.uriString))
            _deleteConsentRequests.tryEmit(sender)
        }

        // Clamped so an output larger than its source records zero savings instead of a negative
        // number.
        val savedBytes = (item.originalSizeBytes - committed.outputSizeBytes).coerceAtLeast(0L)
        // A failed history insert is reported, but it does not change the DONE result, because the
        // file is already committed.
        runCatching {
            dao.insertHistory(
                CompressionHistoryEntity(
                    0L,
                    item.name,
                    item.uriString,
                    committed.outputUri.toString(),
                    targetMimeType,
                    item.kind.name,
                    engineLabel,
                    item.originalSizeBytes,
                    committed.outputSizeBytes,
                    savedBytes,
                    System.currentTimeMillis(),
                ),
            )
        }.onFailure { CrashReporter.recordNonFatal("insertHistory", it) }

        // Joins the non-null labels, so an engine label and "1280×720" become "label · 1280×720",
        // and with both null the note is an empty string.
        val note = listOfNotNull(engineLabel, resolutionLabel).joinToString(" · ")
        return item.copy(
            status = FileJobStatus.DONE,
            compressedSizeBytes = committed.outputSizeBytes,
            outputUriString = committed.outputUri.toString(),
            statusNote = note,
            progressPercent = 100,
        )
    }

    /**
     * Posts a low-importance, silent completion notification for background runs.
     */
    fun postQuietCompletionNotification(
        totalFiles: Int,
        notificationId: Int,
        totalSavedBytes: Long,
        title: String,
    ) {
        // From Android 13 on, posting needs the POST_NOTIFICATIONS runtime permission; without it
        // the method returns quietly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return
            }
        }
        try {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Creating the channel on every call is allowed, because the system keeps a single
            // channel per id and reuses it.
            val channelId = "my_compress_quiet_done"
            // IMPORTANCE_LOW — shows in the shade but without any sound or popup.
            val channel = NotificationChannel(
                channelId,
                "My Compressor Quiet Updates",
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                setShowBadge(false)
            }
            manager.createNotificationChannel(channel)

            // Format total saved MB
            val savedMbStr = String.format(Locale.US, "%.1f MB", totalSavedBytes.toDouble() / (1024.0 * 1024.0))

            val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText("$totalFiles files · Saved $savedMbStr")
                .setSilent(true)
                .setAutoCancel(true)

            // Posting again with the same notificationId replaces the earlier notification with
            // that id.
            manager.notify(notificationId, builder.build())
        } catch (t: Throwable) {
            // A notification that cannot be posted is not worth failing the run for.
        }
    }

    /**
     * Worker snapshots use this so that a pause requested mid-batch survives the next publish
     * instead of being overwritten with RUNNING.
     */
    internal fun currentActiveState(): BatchRunState =
        if (isPaused.value) BatchRunState.PAUSED else BatchRunState.RUNNING

    /**
     * True when the folder has a direct subfolder named Photos, Videos or Archives in any letter
     * case; a null child name never matches, and a listing failure counts as no match.
     */
    internal fun hasMyCompressCategorySubdir(folder: DocumentFile): Boolean {
        val children = runCatching { folder.listFiles() }.getOrDefault(emptyArray())
        for (child in children) {
            if (child.isDirectory) {
                if (child.name.equals("Photos", ignoreCase = true) ||
                    child.name.equals("Videos", ignoreCase = true) ||
                    child.name.equals("Archives", ignoreCase = true)
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The else branch covers archive candidates, since already-compressed items are never queued,
     * and shows the format's extension.
     */
    internal fun runningLabelFor(item: CompressFileItem, options: CompressJobOptions): String =
        when (item.kind) {
            MediaKind.IMAGE -> if (options.turboModeEnabled) "Turbo JPEG/WebP" else "MozJPEG / WebP"
            MediaKind.VIDEO -> if (options.preferHevcHardware) "HW H.265" else "HW H.264"
            else -> "Lossless ${options.archiveFormat.extension}"
        }

    internal fun queryRawUriMetadata(uri: Uri): RawInspectedEntry? {
        if (uri.scheme == "file") {
            val path = uri.path ?: return null
            val file = File(path)
            if (!file.exists() || !file.isFile) return null
            return RawInspectedEntry(uri, null, file.name, guessMimeFromName(file.name), file.length())
        }

        // Fallback name used when the query gives none, taken from the last path segment, or
        // "file" when the URI has no path.
        var displayName = uri.lastPathSegment?.substringAfterLast('/') ?: "file"
        // Size stays 0 when the provider reports none, and a zero size keeps the file out of
        // fingerprinting.
        var sizeBytes = 0L
        // Query errors are swallowed, so the entry is still returned with the fallback name and
        // size.
        runCatching {
            context.contentResolver.query(uri, arrayOf("_display_name", "_size"), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex("_display_name")
                    val sizeIndex = cursor.getColumnIndex("_size")
                    if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                        displayName = cursor.getString(nameIndex)
                    }
                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                        sizeBytes = cursor.getLong(sizeIndex).coerceAtLeast(0L)
                    }
                }
            }
        }

        // A listed extension wins over the provider's type, which wins over the general lookup, so
        // "a.mkv" is video/x-matroska whatever the provider reports.
        val mimeType = guessMimeFromKnownExtensionOrNull(displayName)
            ?: runCatching { context.contentResolver.getType(uri) }.getOrNull()
            ?: guessMimeFromName(displayName)
        return RawInspectedEntry(uri, null, displayName, mimeType, sizeBytes)
    }

    /**
     * Builds inspected items; only files whose size matches another file's size
     * get a content fingerprint for duplicate detection.
     */
    internal fun List<RawInspectedEntry>.materializeInspectedItemsWithLazyCollisionFingerprints(
        entries: List<RawInspectedEntry> = this,
    ): List<CompressFileItem> {
        if (entries.isEmpty()) return emptyList()

        // Counts how many entries share each positive size; entries of size zero are not counted.
        val sizeCounts = HashMap<Long, Int>(entries.size)
        for (entry in entries) {
            if (entry.sizeBytes > 0L) {
                sizeCounts[entry.sizeBytes] = (sizeCounts[entry.sizeBytes] ?: 0) + 1
            }
        }

        // One index spans every entry of this call and maps each fingerprint to the first display
        // name seen with it.
        val fingerprintIndex = HashMap<String, String>()
        val items = ArrayList<CompressFileItem>(entries.size)
        for (entry in entries) {
            // Only sizes shared by two or more entries get the index: with sizes 500, 500 and 800,
            // just the two 500-byte files are hashed, since a file with a unique size cannot have
            // a byte-identical twin in the list.
            val sizeCollides = entry.sizeBytes > 0L && (sizeCounts[entry.sizeBytes] ?: 0) >= 2
            items.add(
                buildInspectedItem(
                    entry.uri,
                    entry.parentTreeUri,
                    entry.displayName,
                    entry.mimeType,
                    entry.sizeBytes,
                    if (sizeCollides) fingerprintIndex else null,
                ),
            )
        }
        return items
    }

    /**
     * Classifies by MIME type or extension with a fixed priority: image, then video, then already
     * compressed, then archive candidate. Already-compressed files are neither fingerprinted nor
     * marked as duplicates; a duplicate of any other kind keeps its kind but starts SKIPPED.
     */
    private fun buildInspectedItem(
        uri: Uri,
        parentTreeUri: Uri?,
        displayName: String,
        mimeType: String,
        sizeBytes: Long,
        fingerprintIndex: HashMap<String, String>?,
    ): CompressFileItem {
        val mimeLower = mimeType.lowercase(Locale.US)
        val ext = displayName.substringAfterLast('.', "").lowercase(Locale.US)
        // Either the MIME type or the extension is enough, so "photo.png" with a generic
        // octet-stream type still counts as an image.
        val isImage = mimeLower in SUPPORTED_IMAGE_MIMES || ext in SUPPORTED_IMAGE_EXTS
        // Any video/ MIME type qualifies, even one whose extension is not in VIDEO_EXTS.
        val isVideo = mimeLower.startsWith("video/") || ext in VIDEO_EXTS

        // Non-media files already stored in a compressed format are not worth archiving.
        val isAlreadyCompressed = if (!isImage && !isVideo) {
            val archiveExt = displayName.substringAfterLast('.', "").lowercase(Locale.ROOT)
            // The extension is checked first, and the MIME list below applies only when it does
            // not match.
            if (archiveExt in ArchiveCompressionEngine.ALREADY_COMPRESSED_EXTENSIONS) {
                true
            } else {
                val archiveMime = mimeLower.lowercase(Locale.ROOT)
                // Audio types and common container or package types count as already compressed.
                archiveMime.startsWith("audio/") ||
                    archiveMime == "application/zip" ||
                    archiveMime == "application/gzip" ||
                    archiveMime == "application/zstd" ||
                    archiveMime == "application/x-7z-compressed" ||
                    archiveMime == "application/vnd.android.package-archive"
            }
        } else {
            false
        }

        // Fingerprints only when an index was given, the size is positive and the file is worth
        // compressing; a read failure yields null, which leaves the file queued.
        val fingerprint = if (fingerprintIndex != null && sizeBytes > 0L && !isAlreadyCompressed) {
            fingerprintOrNull(uri, sizeBytes)
        } else {
            null
        }
        // The first file seen with a fingerprint owns it; later ones are duplicates of it.
        val duplicateOfName = if (fingerprint != null && fingerprintIndex != null) {
            // The first file with a given fingerprint stores its name and gets null, and later
            // matches return that name: "b.jpg" seen after "a.jpg" with the same fingerprint gets
            // "Duplicate of a.jpg".
            fingerprintIndex[fingerprint] ?: run {
                fingerprintIndex[fingerprint] = displayName
                null
            }
        } else {
            null
        }

        val duplicateNote = duplicateOfName?.let { "Duplicate of $it" }
        val duplicateAwareStatus = if (duplicateOfName != null) FileJobStatus.SKIPPED else FileJobStatus.QUEUED
        val kind: MediaKind
        val status: FileJobStatus
        val note: String?
        var resolutionLabel: String? = null
        var durationMillis: Long? = null
        when {
            isImage -> {
                kind = MediaKind.IMAGE
                status = duplicateAwareStatus
                note = duplicateNote
            }

            isVideo -> {
                // A failed probe leaves duration and resolution null instead of failing the
                // inspection.
                val probe = runCatching { videoEngine.probeVideo(uri, sizeBytes) }.getOrNull()
                durationMillis = probe?.durationMillis
                resolutionLabel = probe?.let { "${it.displayWidth}×${it.displayHeight}" }
                kind = MediaKind.VIDEO
                status = duplicateAwareStatus
                // The duplicate note takes precedence over the resolution shown for a video.
                note = duplicateNote ?: resolutionLabel
            }

            isAlreadyCompressed -> {
                kind = MediaKind.ALREADY_COMPRESSED
                status = FileJobStatus.SKIPPED
                note = "Already compressed — skipped"
            }

            else -> {
                kind = MediaKind.ARCHIVE_CANDIDATE
                status = duplicateAwareStatus
                note = duplicateNote
            }
        }

        // Each call draws a fresh random UUID, so the same file inspected twice yields two items
        // with different ids.
        return CompressFileItem(
            UUID.randomUUID().toString(),
            uri.toString(),
            parentTreeUri?.toString(),
            displayName,
            mimeType,
            kind,
            sizeBytes,
            status,
            null,
            null,
            note,
            resolutionLabel,
            fingerprint,
            duplicateOfName,
            durationMillis,
            0,
        )
    }

    /**
     * Replaces the whole snapshot from the shared map and counters. Forced calls always publish,
     * while other calls are dropped within 50 ms of the last publish: with the mark at 1,000 ms, a
     * call at 1,030 returns, and a call at 1,060 publishes and moves the mark to 1,060.
     */
    internal suspend fun publishSnapshot(
        lastEmitMillis: AtomicLong,
        orderedIds: List<String>,
        completedCounter: AtomicInteger,
        totalActionable: Int,
        savedBytesCounter: AtomicLong,
        workingMap: Map<String, CompressFileItem>,
        runState: BatchRunState,
        force: Boolean,
    ) {
        val now = System.currentTimeMillis()
        val last = lastEmitMillis.get()
        if (!force) {
            if (now - last < 50) return
            // When two workers pass the time check together, only the one whose compareAndSet
            // succeeds publishes, and the other returns.
            if (!lastEmitMillis.compareAndSet(last, now)) return
        } else {
            // Forced calls move the mark too, so throttled calls also wait 50 ms after them.
            lastEmitMillis.set(now)
        }
        stateMutex.withLock {
            _batchProgress.value = BatchProgressSnapshot(
                runState = runState,
                files = orderedIds.mapNotNull { workingMap[it] },
                completedCount = completedCounter.get(),
                totalActionableCount = totalActionable,
                batchSavedBytes = savedBytesCounter.get(),
            )
        }
    }

    /**
     * parentTreeUri holds the scanned folder's tree for folder scans and is null for individually
     * picked URIs.
     */
    internal data class RawInspectedEntry(
        val uri: Uri,
        val parentTreeUri: Uri?,
        val displayName: String,
        val mimeType: String,
        val sizeBytes: Long,
    )

    companion object {

        private val SUPPORTED_IMAGE_MIMES = setOf(
            "image/jpeg",
            "image/jpg",
            "image/png",
            "image/webp",
        )
        private val SUPPORTED_IMAGE_EXTS = setOf("jpg", "jpeg", "png", "webp")
        private val VIDEO_EXTS = setOf(
            "mp4", "mkv", "mov", "webm", "avi", "3gp", "m4v", "ts",
        )

        /**
         * Size of the head and tail windows that are hashed for the duplicate
         * fingerprint.
         */
        private const val FINGERPRINT_CHUNK_BYTES = 64L * 1024L

        /**
         * Returns null when there is no dot, when the dot is first (".zip") or last ("clip."), or
         * when the extension is not listed; "ts" is not listed here and is left to MimeTypeMap.
         */
        private fun guessMimeFromKnownExtensionOrNull(name: String): String? {
            val dot = name.lastIndexOf('.')
            if (dot <= 0 || dot == name.lastIndex) return null
            return when (name.substring(dot + 1).lowercase(Locale.US)) {
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                "webp" -> "image/webp"
                "mp4", "m4v" -> "video/mp4"
                "mkv" -> "video/x-matroska"
                "mov" -> "video/quicktime"
                "webm" -> "video/webm"
                "avi" -> "video/x-msvideo"
                "3gp" -> "video/3gpp"
                "zip" -> "application/zip"
                "zst", "tzst" -> "application/zstd"
                else -> null
            }
        }

        /** Lowercase hex alphabet for fingerprint strings. */
        private val HEX_DIGITS = "0123456789abcdef".toCharArray()

        /**
         * One read chunk buffer per thread, allocated lazily and then reused across
         * fingerprint calls on the same thread, so inspecting many files does not
         * allocate a fresh 64KB array per file.
         */
        private val fingerprintBufferPool = ThreadLocal<ByteArray>()

        /**
         * Always returns a type: the listed extensions first, then Android's MimeTypeMap, and
         * application/octet-stream when neither knows the extension or there is none.
         */
        internal fun guessMimeFromName(name: String): String {
            guessMimeFromKnownExtensionOrNull(name)?.let { return it }

            val ext = name.substringAfterLast('.', "").lowercase(Locale.US)
            if (ext.isEmpty()) return "application/octet-stream"

            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                ?: "application/octet-stream"
        }
    }

    /**
     * Size-aware fingerprint: SHA-256 over the declared file size (8 bytes, lowest
     * byte first), then only the first and (if the file is longer than one chunk)
     * last [FINGERPRINT_CHUNK_BYTES] of content — not the whole file.
     *
     * Returns null on any read failure rather than throwing — the caller treats a
     * null fingerprint as "can't tell" and leaves the file in the normal queue.
     */
    @Suppress("MagicNumber", "LongLambdaArgument")
    private fun fingerprintOrNull(uri: Uri, sizeBytes: Long): String? {
        // Zero or negative sizes never get a fingerprint.
        if (sizeBytes <= 0L) return null
        // Any exception inside the block becomes null through getOrNull.
        return runCatching {
            val digest = MessageDigest.getInstance("SHA-256")
            var remaining = sizeBytes
            // For example, a size of 300 (0x12C) feeds 0x2C, 0x01 and six zero bytes, so files
            // whose head and tail match but whose sizes differ hash differently.
            repeat(8) {
                digest.update((remaining and 0xFF).toByte())
                remaining = remaining ushr 8
            }

            // Reused across calls on this thread — see [fingerprintBufferPool].
            // Only the bytes actually read in this call are fed to the digest.
            val buffer = fingerprintBufferPool.get() ?: ByteArray(FINGERPRINT_CHUNK_BYTES.toInt()).also {
                fingerprintBufferPool.set(it)
            }

            if (uri.scheme == android.content.ContentResolver.SCHEME_FILE) {
                val file = File(requireNotNull(uri.path))
                java.io.RandomAccessFile(file, "r").use { raf ->
                    val firstRead = raf.read(buffer)
                    if (firstRead > 0) digest.update(buffer, 0, firstRead)

                    if (sizeBytes > FINGERPRINT_CHUNK_BYTES) {
                        // The tail never starts before the end of the head read, so no byte is
                        // hashed twice: for a 102,400-byte file the seek target of 36,864 is
                        // raised to 65,536, and the last 36,864 bytes are read.
                        raf.seek((sizeBytes - FINGERPRINT_CHUNK_BYTES).coerceAtLeast(firstRead.toLong()))
                        val lastRead = raf.read(buffer)
                        if (lastRead > 0) digest.update(buffer, 0, lastRead)
                    }
                }
            } else {
                context.contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
                    java.io.FileInputStream(pfd.fileDescriptor).use { fis ->
                        val channel = fis.channel
                        // Positional reads do not move the channel's position, so the head read
                        // and the tail read do not affect each other.
                        val headRead = channel.read(java.nio.ByteBuffer.wrap(buffer), 0)
                        if (headRead > 0) digest.update(buffer, 0, headRead)

                        if (sizeBytes > FINGERPRINT_CHUNK_BYTES) {
                            // Same overlap rule as on the file path, with headRead floored at 0 in
                            // case the head read reported end of stream as -1.
                            val tailOffset = (sizeBytes - FINGERPRINT_CHUNK_BYTES).coerceAtLeast(maxOf(0L, headRead.toLong()))
                            val tailRead = channel.read(java.nio.ByteBuffer.wrap(buffer), tailOffset)
                            if (tailRead > 0) digest.update(buffer, 0, tailRead)
                        }
                    }
                } ?: run {
                    // This path hashes only the head, so a file larger than one chunk fingerprints
                    // differently here than through a descriptor, and such files match only when
                    // both are read the same way. When no stream opens either, fingerprintOrNull
                    // returns null.
                    context.contentResolver.openInputStream(uri)?.use { stream ->
                        // Fallback for providers that don't expose an FD. A
                        // forward-only stream can't seek to the tail, so only the
                        // first chunk is read here.
                        val headRead = readFullChunk(stream, buffer, 0, FINGERPRINT_CHUNK_BYTES.toInt())
                        if (headRead > 0) digest.update(buffer, 0, headRead)
                    } ?: return null
                }
            }

            // The 32-byte digest becomes a 64-character lowercase hex string.
            digest.digest().toHexString()
        }.getOrNull()
    }

    /**
     * [java.io.InputStream.read] makes no guarantee to fill the buffer in a single
     * call, so this loops until [maxBytes] is reached or EOF is hit.
     */
    private fun readFullChunk(stream: java.io.InputStream, buffer: ByteArray, offset: Int, maxBytes: Int): Int {
        // Returns the number of bytes actually read, which may be less than maxBytes at end of
        // stream; a read that returns 0 also ends the loop.
        var totalRead = 0
        while (totalRead < maxBytes) {
            val read = stream.read(buffer, offset + totalRead, maxBytes - totalRead)
            if (read <= 0) break
            totalRead += read
        }
        return totalRead
    }

    /**
     * Each byte yields two characters, high nibble first: 0xAB becomes "ab" and 0x05 becomes "05".
     */
    private fun ByteArray.toHexString(): String {
        val hexChars = CharArray(size * 2)
        for (i in indices) {
            // Masking with 0xFF turns negative byte values into 0 to 255 before they are used as
            // indexes.
            val v = this[i].toInt() and 0xFF
            hexChars[i * 2] = HEX_DIGITS[v ushr 4]
            hexChars[i * 2 + 1] = HEX_DIGITS[v and 0x0F]
        }
        return String(hexChars)
    }
}
