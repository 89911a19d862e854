/*
 * Pins the pure rules of the UI contract: how CompressSettings becomes job options, the byte
 * arithmetic of SavingsEstimator, and the batch summary that MyCompressUiState derives. No UI is
 * composed. Each case builds file items through one helper whose defaults describe a queued JPEG,
 * so a case names only the fields it varies and then compares exact numbers.
 */
package com.cylenex.mycompress.ui.contract

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ContractRulesTest {
    /**
     * The name doubles as the id and as the last segment of the file URI; the compressed size,
     * resolution, fingerprint and duration stay null.
     */
    private fun item(
        name: String,
        kind: MediaKind,
        size: Long,
        status: FileJobStatus = FileJobStatus.QUEUED,
        mime: String = "image/jpeg",
        duplicateOf: String? = null,
        note: String? = null,
        progress: Int = 0,
        output: String? = null,
    ) = CompressFileItem(
        id = name, uriString = "file:///sdcard/$name", parentTreeUriString = null, name = name, mimeType = mime,
        kind = kind, originalSizeBytes = size, status = status, compressedSizeBytes = null, outputUriString = output,
        statusNote = note, resolutionLabel = null, contentFingerprint = null, duplicateOfName = duplicateOf,
        durationMillis = null, progressPercent = progress,
    )

    @Test
    fun settingsBecomeJobOptions() {
        val custom = CompressSettings(
            defaultPreset = QualityPreset.CUSTOM, customQuality = 70, turboModeEnabled = true, archiveLevel = 9,
            videoPreset = VideoQualityPreset.CUSTOM, videoCustomBitrateKbps = 30_000, skipDuplicatesByDefault = false,
        ).toJobOptions()
        assertEquals(70, custom.quality)
        assertTrue(custom.turboModeEnabled)
        assertEquals(9, custom.archiveZstdLevel)
        // The settings ask for 30,000 kbps but the options carry 25,000, so a custom video bitrate
        // above that value is capped.
        assertEquals(25_000, custom.customVideoBitrateKbps)
        assertEquals(false, custom.skipDuplicates)

        // The SMALL preset maps to quality 68, and a custom bitrate of 0 comes out as null rather
        // than 0.
        val preset = CompressSettings(defaultPreset = QualityPreset.SMALL, customVideoBitrateKbps = 0).toJobOptions()
        assertEquals(68, preset.quality)
        assertNull(preset.customVideoBitrateKbps)
        // With the HIGH video preset a custom bitrate of 3,000 still passes through, so it is not
        // tied to the CUSTOM preset.
        assertEquals(
            3_000,
            CompressSettings(videoPreset = VideoQualityPreset.HIGH, customVideoBitrateKbps = 3_000).toJobOptions().customVideoBitrateKbps,
        )
        // forceOpaqueArgb sets the alpha byte to FF and keeps the RGB bits as they are.
        assertEquals(0xFF123456.toInt(), 0x00123456.forceOpaqueArgb())
    }

    @Test
    fun savingsEstimateFollowsKindAndOptions() {
        val settings = CompressSettings()
        // Clearing the photo target leaves the quality ratio as the only source of the estimate.
        val options = settings.toJobOptions().copy(targetPhotoSizeKb = null)
        val photo = item("a.jpg", MediaKind.IMAGE, 1_000_000)
        // The last argument is the quality to estimate with; here it is the options' own 82.
        val saved = SavingsEstimator.estimateSavedBytes(listOf(photo), options, settings, options.quality)
        // Quality 82 at the calibrated MozJPEG ratio 0.62, no resolution cap.
        assertEquals(620_000L, saved)
        // Duplicates are skipped, already-compressed files save nothing.
        val skipped = listOf(
            item("b.jpg", MediaKind.IMAGE, 1_000_000, duplicateOf = "a.jpg"),
            item("c.zip", MediaKind.ALREADY_COMPRESSED, 1_000_000, mime = "application/zip"),
        )
        assertEquals(0L, SavingsEstimator.estimateSavedBytes(skipped, options, settings, options.quality))
        // A PNG stays lossless unless PNG to WebP is on.
        val png = listOf(item("p.png", MediaKind.IMAGE, 1_000_000, mime = "image/png"))
        // 1,000,000 bytes at 15% saves 150,000; as WebP at 38% it saves 380,000.
        assertEquals(150_000L, SavingsEstimator.estimateSavedBytes(png, options, settings, 82))
        assertEquals(380_000L, SavingsEstimator.estimateSavedBytes(png, options.copy(convertPngToWebp = true), settings, 82))
        // A photo target size wins over a smaller ratio estimate.
        val targeted = options.copy(targetPhotoSizeKb = 100)
        // A 100 KB target is 102,400 bytes of output, so 897,600 bytes are saved, against 620,000
        // from the ratio.
        assertEquals(1_000_000L - 102_400L, SavingsEstimator.estimateSavedBytes(listOf(photo), targeted, settings, 82))
        // Archives: zstd level 3 saves 0.55, the zip fallback 0.48.
        val doc = listOf(item("d.txt", MediaKind.ARCHIVE_CANDIDATE, 1_000_000, mime = "text/plain"))
        assertEquals(550_000L, SavingsEstimator.estimateSavedBytes(doc, options.copy(archiveZstdLevel = 3), settings, 82))
        assertEquals(480_000L, SavingsEstimator.estimateSavedBytes(doc, options.copy(archiveFormat = ArchiveFormat.ZIP_FALLBACK), settings, 82))
        // Resolution caps add savings in order.
        val boosts = MaxResolution.entries.map { SavingsEstimator.resolutionSavingsBoost(it) }
        assertEquals(boosts.sorted(), boosts)
    }

    @Test
    fun uiStateSummarisesTheBatch() {
        val settings = CompressSettings()
        val files = listOf(
            item("a.jpg", MediaKind.IMAGE, 100, FileJobStatus.DONE, output = "content://out/a"),
            item("b.mp4", MediaKind.VIDEO, 200, FileJobStatus.RUNNING, mime = "video/mp4", progress = 50),
            item("c.txt", MediaKind.ARCHIVE_CANDIDATE, 300, FileJobStatus.SKIPPED, note = "Already small"),
            item("d.jpg", MediaKind.IMAGE, 400, duplicateOf = "a.jpg"),
        )
        val state = MyCompressUiState(
            storageOverview = StorageOverview(), savedTotals = SavedTotals(0, 0, 0, 0, 0), recentHistory = emptyList(),
            mediaSamples = MediaSampleStats(), settings = settings, jobOptions = settings.toJobOptions(),
            batchState = BatchRunState.RUNNING, files = files, completedCount = 1, totalActionableCount = 3,
            batchSavedBytes = 0, trashItems = emptyList(), watchedFolders = emptyList(), isAutoScanRunning = false,
            isBatteryOptimizationIgnored = false, benchmark = BenchmarkState(false, null, null),
            update = UpdateUiState("1.0", 1, false, null, UpdateDownloadState.Idle), isInspectingSelection = false,
        )
        val s = state.summary
        // The duplicate d.jpg still counts as an image; the DONE file is the one saved, and the
        // SKIPPED file with its note is the one counted as already small.
        assertEquals(listOf(2, 1, 1, 1, 1, 1), listOf(s.imageCount, s.videoCount, s.archiveCandidateCount, s.duplicateCount, s.savedDoneCount, s.skippedAlreadySmallCount))
        // All four sizes are summed whatever their status: 100 + 200 + 300 + 400.
        assertEquals(1_000L, s.totalSelectedBytes)
        // The done output is paired with its file's MIME type; the files without an output URI add
        // no pair.
        assertEquals(listOf("content://out/a" to "image/jpeg"), s.doneOutputs)
        assertEquals("b.mp4", s.leadRunningFileName)
        assertEquals(0.5f, state.progressFraction, 0.001f)
        // With default settings the destination summary names the photos folder, even though the
        // batch also holds a video and a text file.
        assertEquals("Download/Compressed/Photos", state.batchDestinationSummary)
    }
}
