/*
 * Drives one compression batch from launch to its final published state. compressActionableItems runs the
 * per-file work, and it shares workingMap and the atomic counters with this function, which reads
 * them afterwards to build snapshots. After a normal finish, the order is a forced COMPLETED
 * snapshot, then a MediaStore delete-consent request for any pending originals, then an optional
 * completion notification. Both failure paths first clean up staging files. They then rewrite only
 * unfinished rows and publish a forced snapshot, so the UI never keeps rows shown as running or
 * queued.
 */
package com.cylenex.mycompress.engine.batch

import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.CompressFileItem
import com.cylenex.mycompress.ui.contract.CompressJobOptions
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.FileJobStatus

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Runs the compression batch inside [coroutineScope] and publishes a final snapshot.
 *
 * On [CancellationException], rows still in flight are marked **skipped** and the exception is rethrown;
 * on any other failure, they are marked **failed**.
 */
internal suspend fun CoroutineScope.runBatch(
    totalActionable: Int,
    batchGateway: DefaultBatchCompressionGateway,
    options: CompressJobOptions,
    settings: CompressSettings,
    pendingMediaDeleteUris: MutableList<android.net.Uri>?,
    orderedIds: List<String>,
    workingMap: ConcurrentHashMap<String, CompressFileItem>,
    actionableItems: List<CompressFileItem>,
    completedCounter: AtomicInteger,
    savedBytesCounter: AtomicLong,
    lastEmitMillis: AtomicLong,
) {
    try {
        // The nested coroutineScope suspends here until every child started by compressActionableItems has
        // finished. A failing or cancelled child surfaces as an exception at this point, which the
        // catch blocks below handle.
        coroutineScope {
            compressActionableItems(
                totalActionable = totalActionable,
                gateway = batchGateway,
                options = options,
                settings = settings,
                actionableItems = actionableItems,
                pendingMediaDeleteUris = pendingMediaDeleteUris,
                orderedIds = orderedIds,
                workingMap = workingMap,
                completedCounter = completedCounter,
                savedBytesCounter = savedBytesCounter,
                lastEmitMillis = lastEmitMillis,
            )
        }
        CrashReporter.updateAction()
        batchGateway.publishSnapshot(
            force = true,
            orderedIds = orderedIds,
            workingMap = workingMap,
            completedCounter = completedCounter,
            totalActionable = totalActionable,
            savedBytesCounter = savedBytesCounter,
            runState = BatchRunState.COMPLETED,
            lastEmitMillis = lastEmitMillis,
        )

        // A delete-consent request is built only when there are pending URIs.
        if (!pendingMediaDeleteUris.isNullOrEmpty()) {
            val intentSender = batchGateway.safeFileReplacer.buildMediaStoreDeleteConsentSender(pendingMediaDeleteUris)
            // The consent sender is emitted only when one was built.
            if (intentSender != null) batchGateway._deleteConsentRequests.tryEmit(intentSender)
        }

        // The notification is posted only when at least one file completed, so a batch where every
        // file was skipped or failed stays silent.
        if (settings.notificationsEnabled && completedCounter.get() > 0) {
            batchGateway.postQuietCompletionNotification(
                completedCounter.get(),
                1001,
                savedBytesCounter.get(),
                "Compression complete",
            )
        }
    } catch (cancelled: CancellationException) {
        batchGateway.isBatchCancelledFlag = true
        CrashReporter.updateAction()
        batchGateway.safeFileReplacer.cleanupAllStagingFiles()
        // Rows still in flight are marked skipped rather than failed.
        for (id in orderedIds) {
            val existing = workingMap[id] ?: continue
            // Only RUNNING or QUEUED rows change, so finished results keep their status. For
            // example, with five ids (two done, one running and two queued), three rows become
            // SKIPPED.
            if (existing.status == FileJobStatus.RUNNING || existing.status == FileJobStatus.QUEUED) {
                workingMap[id] = existing.copy(
                    status = FileJobStatus.SKIPPED,
                    statusNote = "Cancelled · Original kept",
                )
            }
        }
        batchGateway.publishSnapshot(
            force = true,
            orderedIds = orderedIds,
            workingMap = workingMap,
            completedCounter = completedCounter,
            totalActionable = totalActionable,
            savedBytesCounter = savedBytesCounter,
            runState = BatchRunState.CANCELLED,
            lastEmitMillis = lastEmitMillis,
        )
        // The exception is rethrown so cancellation keeps propagating to the caller's scope.
        // Swallowing it would let the parent carry on as if the batch had ended normally.
        throw cancelled
    } catch (error: Throwable) {
        // This catch must stay after the CancellationException catch, because a Throwable clause
        // listed first would also take cancellations.
        CrashReporter.recordNonFatal("BatchLaunch", error)
        CrashReporter.updateAction()
        batchGateway.safeFileReplacer.cleanupAllStagingFiles()
        for (id in orderedIds) {
            val existing = workingMap[id] ?: continue
            // The same unfinished-row rule as the cancel path applies here, but those rows become
            // FAILED with an interruption message.
            if (existing.status == FileJobStatus.RUNNING || existing.status == FileJobStatus.QUEUED) {
                workingMap[id] = existing.copy(
                    status = FileJobStatus.FAILED,
                    statusNote = "Interrupted · Original kept",
                )
            }
        }
        // The run state published here is COMPLETED, as on the success path, so the failure shows
        // only through the FAILED rows.
        batchGateway.publishSnapshot(
            force = true,
            orderedIds = orderedIds,
            workingMap = workingMap,
            completedCounter = completedCounter,
            totalActionable = totalActionable,
            savedBytesCounter = savedBytesCounter,
            runState = BatchRunState.COMPLETED,
            lastEmitMillis = lastEmitMillis,
        )
    }
}
