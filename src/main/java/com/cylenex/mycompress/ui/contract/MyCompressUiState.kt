/*
 * Holds one immutable snapshot of the compression screen and derives display values from it.
 * `summary` is computed once when the object is built, in a single pass over `files`. Its result
 * is kept in the one shared slot `BatchFilesSummary.lastCachedPair`, keyed by list identity.
 * `batchDestinationSummary` and `progressFraction` read that summary on every access.
 * `effectiveMediaSamples` fills in empty photo or video sample stats from the current selection,
 * or else from recent history.
 */
package com.cylenex.mycompress.ui.contract

data class MyCompressUiState(
    val storageOverview: StorageOverview,
    val savedTotals: SavedTotals,
    val recentHistory: List<HistoryLogItem>,
    val mediaSamples: MediaSampleStats,
    val settings: CompressSettings,
    val jobOptions: CompressJobOptions,
    val batchState: BatchRunState,
    val files: List<CompressFileItem>,
    val completedCount: Int,
    val totalActionableCount: Int,
    val batchSavedBytes: Long,
    val trashItems: List<TrashItem>,
    val watchedFolders: List<WatchedFolderItem>,
    val isAutoScanRunning: Boolean,
    val isBatteryOptimizationIgnored: Boolean,
    val benchmark: BenchmarkState, val update: UpdateUiState,
    val isInspectingSelection: Boolean
) {
    // Cached per files list instance so repeated state copies don't rescan the batch
    val summary: BatchFilesSummary = if (files.isEmpty()) {
        // An empty list skips both the loop and the cache and never replaces the cached pair.
        BatchFilesSummary.EMPTY
    } else {
        val cached = BatchFilesSummary.lastCachedPair
        // The cache holds only one pair and compares by reference (`===`). A copy that reuses the
        // same list hits the cache, but an equal list in a new instance is scanned again.
        if (cached != null && cached.first === files) {
            cached.second
        } else {
            var images = 0
            var videos = 0
            var archives = 0
            var duplicates = 0
            var completed = 0
            var alreadySmallCount = 0
            var hasDoneImages = false
            var hasDoneVideos = false
            var hasDoneArchives = false
            var savedBytes = 0L
            var primaryUri: String? = null
            val allDoneUris = ArrayList<Pair<String, String>>()
            var runningCount = 0
            var progressSum = 0f
            var activeName: String? = null
            // -1 means no running item has been seen yet; it is reported as 0 once the loop ends.
            var activeProgress = -1

            for (item in files) {
                // This adds the original size of every item, whatever its status, so
                // `totalSelectedBytes` is the size of the whole batch.
                savedBytes += item.originalSizeBytes
                if (item.duplicateOfName != null) duplicates++
                when (item.kind) {
                    MediaKind.IMAGE -> images++
                    MediaKind.VIDEO -> videos++
                    MediaKind.ARCHIVE_CANDIDATE -> archives++
                    else -> {}
                }
                when (item.status) {
                    FileJobStatus.RUNNING -> {
                        runningCount++
                        val prog = item.progressPercent.coerceIn(0, 99)
                        progressSum += prog / 100f
                        // The strict comparison keeps the first item on a tie, so the item named
                        // is the furthest-along running file in list order.
                        if (prog > activeProgress) {
                            activeName = item.name
                            activeProgress = prog
                        }
                    }
                    FileJobStatus.DONE -> {
                        completed++
                        when (item.kind) {
                            MediaKind.IMAGE -> hasDoneImages = true
                            MediaKind.VIDEO -> hasDoneVideos = true
                            MediaKind.ARCHIVE_CANDIDATE -> hasDoneArchives = true
                            else -> {}
                        }
                        // Only done items with a non-blank output URI are collected. `primaryUri`
                        // ends up as the last such item in list order.
                        if (!item.outputUriString.isNullOrBlank()) {
                            primaryUri = item.outputUriString
                            allDoneUris.add(item.outputUriString to item.mimeType)
                        }
                    }
                    FileJobStatus.SKIPPED -> {
                        val note = item.statusNote
                        // A SKIPPED status counts only if its note contains this text,
                        // ignoring case. A null or different note is not counted.
                        if (note != null && note.contains("Already small", ignoreCase = true)) {
                            alreadySmallCount++
                        }
                    }
                    else -> {}
                }
            }

            val result = BatchFilesSummary(
                imageCount = images,
                videoCount = videos,
                archiveCandidateCount = archives,
                duplicateCount = duplicates,
                savedDoneCount = completed,
                skippedAlreadySmallCount = alreadySmallCount,
                totalSelectedBytes = savedBytes,
                hasDoneImages = hasDoneImages,
                hasDoneVideos = hasDoneVideos,
                hasDoneArchives = hasDoneArchives,
                lastDoneOutputUri = primaryUri,
                doneOutputs = allDoneUris,
                runningCount = runningCount,
                runningProgressFractionSum = progressSum,
                leadRunningFileName = activeName,
                leadRunningFilePercent = if (activeProgress < 0) 0 else activeProgress
            )
            // This stores the result in the shared slot and replaces whatever list was cached
            // there before.
            BatchFilesSummary.lastCachedPair = files to result
            result
        }
    }

    val batchDestinationSummary: String
        get() {
            val baseLabel = settings.outputBaseLabel
            val categories = buildList {
                val s = summary
                if (s.hasDoneImages) add("Photos")
                if (s.hasDoneVideos) add("Videos")
                if (s.hasDoneArchives) add("Archives")
            }
            // The label depends on which kinds have finished. With base "Out" and finished photos
            // and videos, it gives "Out/{Photos, Videos}".
            return when (categories.size) {
                0 -> baseLabel
                1 -> "$baseLabel/${categories.first()}"
                else -> "$baseLabel/{${categories.joinToString(", ")}}"
            }
        }

    val effectiveMediaSamples: MediaSampleStats
        get() {
            var photoBytes = mediaSamples.samplePhotoBytes
            var photoCount = mediaSamples.photoSampleCount
            var photoSource = mediaSamples.photoSourceLabel
            var videoBytes = mediaSamples.sampleVideoBytes
            var videoCount = mediaSamples.videoSampleCount
            var videoSource = mediaSamples.videoSourceLabel
            var videoDuration = mediaSamples.sampleVideoDurationMillis

            // Selected files are used only when the stored stats have no photo samples. Recent
            // history is used only when no selected photo qualifies.
            if (mediaSamples.photoSampleCount <= 0) {
                // Images under 30,000 bytes are left out of the average.
                val selectedPhotos = files.filter { it.kind == MediaKind.IMAGE && it.originalSizeBytes >= 30_000L }
                if (selectedPhotos.isNotEmpty()) {
                    // Integer division truncates the average, and it is then raised to at least
                    // 50,000 bytes.
                    val avg = selectedPhotos.sumOf { it.originalSizeBytes } / selectedPhotos.size
                    photoBytes = avg.coerceAtLeast(50_000L)
                    photoCount = selectedPhotos.size
                    photoSource = "selected photos (${selectedPhotos.size})"
                } else {
                    val foundPhotos = recentHistory.filter { it.mediaKind == MediaKind.IMAGE && it.originalBytes >= 30_000L }
                    if (foundPhotos.isNotEmpty()) {
                        val avg = foundPhotos.sumOf { it.originalBytes } / foundPhotos.size
                        photoBytes = avg.coerceAtLeast(50_000L)
                        photoCount = foundPhotos.size
                        photoSource = "recent batches (${foundPhotos.size})"
                    }
                }
            }

            if (mediaSamples.videoSampleCount <= 0) {
                // Videos under 150,000 bytes are left out, and the average is raised to at least
                // 200,000 bytes.
                val selectedVideos = files.filter { it.kind == MediaKind.VIDEO && it.originalSizeBytes >= 150_000L }
                if (selectedVideos.isNotEmpty()) {
                    val average = selectedVideos.sumOf { it.originalSizeBytes } / selectedVideos.size
                    videoBytes = average.coerceAtLeast(200_000L)
                    // Only durations of at least one second count toward the average duration.
                    val videosDuration = selectedVideos.mapNotNull { it.durationMillis?.takeIf { d -> d >= 1000L } }
                    videoDuration = if (videosDuration.isNotEmpty()) {
                        videosDuration.sum() / videosDuration.size
                    } else {
                        (videoBytes * 8L / 16_000L).coerceIn(3_000L, 10L * 60_000L)
                    }
                    videoCount = selectedVideos.size
                    videoSource = "selected videos (${selectedVideos.size})"
                } else {
                    val foundVideos = recentHistory.filter { it.mediaKind == MediaKind.VIDEO && it.originalBytes >= 150_000L }
                    if (foundVideos.isNotEmpty()) {
                        val avg = foundVideos.sumOf { it.originalBytes } / foundVideos.size
                        videoBytes = avg.coerceAtLeast(200_000L)
                        // History entries carry no duration here, so this path always uses the
                        // size-based estimate.
                        videoDuration = (videoBytes * 8L / 16_000L).coerceIn(3_000L, 10L * 60_000L)
                        videoCount = foundVideos.size
                        videoSource = "recent batches (${foundVideos.size})"
                    }
                }
            }

            // The copy keeps every other field of `mediaSamples` unchanged.
            return mediaSamples.copy(
                samplePhotoBytes = photoBytes,
                photoSampleCount = photoCount,
                photoSourceLabel = photoSource,
                sampleVideoBytes = videoBytes,
                sampleVideoDurationMillis = videoDuration,
                videoSampleCount = videoCount,
                videoSourceLabel = videoSource
            )
        }

    val progressFraction: Float
        get() {
            // This guard also prevents division by zero below.
            if (totalActionableCount <= 0) return 0f
            // Only the COMPLETED state reports a full bar.
            return if (batchState == BatchRunState.COMPLETED) {
                1f
            } else {
                // This uses the state's own `completedCount`, not `summary.completedCount`. For
                // example, 3 completed plus a running sum of 0.5 out of 5 gives 0.7.
                val base = completedCount.toFloat() + summary.runningProgressFractionSum
                (base / totalActionableCount).coerceIn(0f, 0.995f)
            }
        }
}
