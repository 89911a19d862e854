/*
 * Compresses every actionable item of a batch at the same time, running each one on a dispatcher
 * chosen by its kind, and waits for all of them to finish. Each task waits out a pause, marks its
 * item RUNNING in the shared workingMap, compresses it through the gateway while raising its
 * progress, then stores the result and updates the counters. All tasks share workingMap, the
 * counters and lastEmitMillis, and every publishSnapshot call passes force = false.
 */
package com.cylenex.mycompress.engine.batch

import com.cylenex.mycompress.ui.contract.CompressFileItem
import com.cylenex.mycompress.ui.contract.CompressJobOptions
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.FileJobStatus
import com.cylenex.mycompress.ui.contract.MediaKind
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Returns one Unit per item, in input order, once every task is done. An empty list returns an
 * empty list right away, and awaitAll throws as soon as any task fails.
 */
internal suspend fun CoroutineScope.compressActionableItems(
    gateway: DefaultBatchCompressionGateway,
    actionableItems: List<CompressFileItem>,
    options: CompressJobOptions,
    settings: CompressSettings,
    pendingMediaDeleteUris: MutableList<android.net.Uri>?,
    orderedIds: List<String>,
    totalActionable: Int,
    workingMap: ConcurrentHashMap<String, CompressFileItem>,
    completedCounter: AtomicInteger,
    savedBytesCounter: AtomicLong,
    lastEmitMillis: AtomicLong
): List<Unit> = actionableItems.map { selectedItem ->
    // Images and videos have their own workers; everything else goes to the archive worker
    val workerDispatcher = when (selectedItem.kind) {
        MediaKind.IMAGE -> gateway.imageWorkerDispatcher
        MediaKind.VIDEO -> gateway.videoWorkerDispatcher
        else -> gateway.archiveWorkerDispatcher
    }
    // The lane's parallelism limit decides how many items of this kind run at once;
    // the remaining children wait for a free slot.
    async(workerDispatcher) {
        // Suspend until the batch is no longer paused
        if (gateway.isPaused.value) {
            gateway.isPaused.first { !it }
        }
        // Throws if the job was cancelled while paused, so a cancelled item is never marked
        // RUNNING.
        ensureActive()
        // Marks the item as started by replacing its note with the engine label; this
        // publish is throttled and may be dropped.
        // Starts the bar at 4, and the callback accepts only higher values. A reported 3 is
        // ignored, and a reported 10 takes its place.
        workingMap[selectedItem.id] = selectedItem.copy(
            status = FileJobStatus.RUNNING,
            statusNote = gateway.runningLabelFor(selectedItem, options),
            progressPercent = 4
        )
        gateway.publishSnapshot(
            lastEmitMillis = lastEmitMillis,
            orderedIds = orderedIds,
            completedCounter = completedCounter,
            totalActionable = totalActionable,
            savedBytesCounter = savedBytesCounter,
            workingMap = workingMap,
            runState = gateway.currentActiveState(),
            force = false
        )

        val finalItem = gateway.compressSingleItemHeadless(
            item = selectedItem,
            options = options,
            settings = settings,
            pendingMediaDeleteUris = pendingMediaDeleteUris
        ) { progress ->
            val bounded = progress.coerceIn(1, 99)
            // Ignores a callback for an item that has no entry in the map.
            val current = workingMap[selectedItem.id] ?: return@compressSingleItemHeadless
            // Progress never moves backward. With the entry at 40, a reported 150 is clamped to 99
            // and stored, and a later 30 is dropped. After the final item replaces the entry, a
            // late callback no longer sees RUNNING and changes nothing.
            if (current.status == FileJobStatus.RUNNING && bounded > current.progressPercent) {
                workingMap.replace(selectedItem.id, current, current.copy(
                    statusNote = gateway.runningLabelFor(selectedItem, options),
                    progressPercent = bounded
                ))
                // Publishes in a new coroutine on the engine scope, so the callback does not wait
                // for the snapshot.
                gateway.engineScope.launch {
                    gateway.publishSnapshot(
                        lastEmitMillis = lastEmitMillis,
                        orderedIds = orderedIds,
                        completedCounter = completedCounter,
                        totalActionable = totalActionable,
                        savedBytesCounter = savedBytesCounter,
                        workingMap = workingMap,
                        runState = gateway.currentActiveState(),
                        force = false
                    )
                }
            }
        }

        // Overwrites the running entry with the final item, whatever its status.
        workingMap[selectedItem.id] = finalItem
        if (finalItem.status == FileJobStatus.DONE) {
            savedBytesCounter.addAndGet(finalItem.savedBytes)
        }
        // compressSingleItemHeadless turns every failure except cancellation into a
        // FAILED item, so each child that starts is counted as completed here.
        // Counts every finished item, not only DONE ones. The count is raised after the map and
        // the saved bytes are updated, so the next snapshot shows them together.
        completedCounter.incrementAndGet()
        gateway.publishSnapshot(
            lastEmitMillis = lastEmitMillis,
            orderedIds = orderedIds,
            completedCounter = completedCounter,
            totalActionable = totalActionable,
            savedBytesCounter = savedBytesCounter,
            workingMap = workingMap,
            runState = gateway.currentActiveState(),
            force = false
        )
    }
}.awaitAll()
