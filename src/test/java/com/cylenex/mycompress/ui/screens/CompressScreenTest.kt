/*
 * Composes CompressScreen under Robolectric and checks the savings estimate labels and the order
 * of the callbacks each control fires. Every callback appends a short string to calls. Only the
 * target-size and PNG→WebP handlers also rewrite jobOptions in the ui state, and because the
 * screen reads that snapshot state inside setContent, such a change recomposes it with a new
 * estimate. The batch tests set batchState before or between clicks to reach the buttons each run
 * state offers.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.BenchmarkState
import com.cylenex.mycompress.ui.contract.CompressFileItem
import com.cylenex.mycompress.ui.contract.CompressJobOptions
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.FileJobStatus
import com.cylenex.mycompress.ui.contract.MediaKind
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.SavedTotals
import com.cylenex.mycompress.ui.contract.SavingsEstimator
import com.cylenex.mycompress.ui.contract.StorageOverview
import com.cylenex.mycompress.ui.contract.UpdateDownloadState
import com.cylenex.mycompress.ui.contract.UpdateUiState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Robolectric lays the screen out at 420 by 2,600 dp.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w420dp-h2600dp")
class CompressScreenTest {
    @get:Rule val rule = createComposeRule()
    private val calls = mutableListOf<String>()
    /**
     * The two files total 3,000,000 bytes, which the screen shows as 2.9 MB (3,000,000 / 1,048,576
     * ≈ 2.86).
     */
    private val photo = file("1", "IMG_20240512_101500.jpg", "image/jpeg", MediaKind.IMAGE, 2_000_000)
    private val png = file("2", "Screenshot_20240601-090000.png", "image/png", MediaKind.IMAGE, 1_000_000)
    /**
     * Positional arguments: a READY batch holding both files, none completed, two actionable, no
     * saved bytes, with default settings and job options.
     */
    private val ui = mutableStateOf(
        MyCompressUiState(
            StorageOverview(), SavedTotals(0, 0, 0, 0, 0), emptyList(), MediaSampleStats(), CompressSettings(),
            CompressSettings().toJobOptions(), BatchRunState.READY, listOf(photo, png), 0, 2, 0, emptyList(), emptyList(),
            false, false, BenchmarkState(false, null, null), UpdateUiState("1.0", 10, false, null, UpdateDownloadState.Idle), false,
        ),
    )

    /**
     * A compressed size of a third of the original is set only when an output URI is given;
     * progress starts at 0.
     */
    private fun file(id: String, name: String, mime: String, kind: MediaKind, size: Long, status: FileJobStatus = FileJobStatus.QUEUED, out: String? = null) =
        CompressFileItem(id, "content://media/external/$id", null, name, mime, kind, size, status, out?.let { size / 3 }, out, null, null, null, null, null, 0)

    private fun rec(name: String): () -> Unit = { calls += name }
    private fun <T> rec1(name: String): (T) -> Unit = { calls += "$name $it" }
    /**
     * Applies the change to the current job options and stores a new state, which recomposes the
     * screen.
     */
    private fun job(change: CompressJobOptions.() -> CompressJobOptions) { ui.value = ui.value.copy(jobOptions = ui.value.jobOptions.change()) }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    private fun screen() = rule.setContent {
        CompressScreen(
            ui.value, rec("back"), rec1("preset"), rec1("quality"), rec1("maxRes"),
            { kb: Int? -> calls += "target $kb"; job { copy(targetPhotoSizeKb = kb) } },
            rec1("videoPreset"), rec1("kbps"), rec1("videoRes"), rec1("codec"), rec1("mute"), rec1("turbo"),
            { on: Boolean -> calls += "webp $on"; job { copy(convertPngToWebp = on) } },
            rec1("exif"), rec1("dups"), rec1("archive"), rec("start"), rec("pause"), rec("resume"), rec("cancel"),
            rec("openFolder"), { u, m -> calls += "open $u $m" }, { u, m -> calls += "shareOne $u $m" }, rec1("share"),
        )
    }

    @Test
    fun estimateMovesWithPngToWebp() {
        screen()
        // Quality 82 saves 62% of the JPEG; the PNG saves 15% lossless or 38% as WebP.
        rule.onNodeWithText("\u2248 1.3 MB").assertExists()
        // Before the click the JPEG saves 1,240,000 and the PNG 150,000, which is 1,390,000 bytes
        // or about 1.3 MB. With WebP the PNG saves 380,000, so 1,620,000 bytes (about 1.5 MB) are
        // saved and 1,380,000 bytes (about 1.3 MB) are left of 3,000,000.
        click("PNG\u2192WebP")
        rule.onNodeWithText("\u2248 1.5 MB").assertExists()
        rule.onNodeWithText("2.9 MB \u2192 \u2248 1.3 MB").assertExists()
        assertEquals(listOf("webp true"), calls)
    }

    @Test
    fun sizeCapPicksATarget() {
        screen()
        // Under the cap the JPEG keeps 512,000 bytes and so saves 1,488,000; with the PNG's
        // unchanged 150,000 that is 1,638,000 bytes, shown as 1.6 MB.
        click("Size cap")
        click("500 KB")
        // The JPEG is held to 500 KB, which beats its ratio estimate; the label now names the cap.
        rule.onNodeWithText("\u2248 1.6 MB").assertExists()
        // Off sends null, which clears the target.
        click("Off")
        assertEquals(listOf("target 500", "target null"), calls)
    }

    @Test
    fun compressStartsTheBatch() {
        screen()
        // The button label carries the number of files in the batch.
        click("Compress 2 file(s)")
        assertEquals(listOf("start"), calls)
    }

    @Test
    fun pauseResumeCancelFollowTheRunState() {
        ui.value = ui.value.copy(batchState = BatchRunState.RUNNING)
        screen()
        click("Pause")
        click("Cancel")
        // Changing the state after setContent recomposes the same screen, which now offers Resume.
        ui.value = ui.value.copy(batchState = BatchRunState.PAUSED)
        click("Resume")
        assertEquals(listOf("pause", "cancel", "resume"), calls)
    }

    @Test
    fun finishedBatchOpensSharesAndLeaves() {
        val done = photo.copy(status = FileJobStatus.DONE, compressedSizeBytes = 600_000, outputUriString = "content://out/1")
        // 1,400,000 saved bytes is about 1.34 MB, shown as Saved 1.3 MB.
        ui.value = ui.value.copy(batchState = BatchRunState.COMPLETED, files = listOf(done), completedCount = 1, totalActionableCount = 1, batchSavedBytes = 1_400_000)
        screen()
        rule.onNodeWithText("Saved 1.3 MB").assertExists()
        click("Open Folder")
        click("Share")
        click("Done")
        // Share receives the done outputs as a list of URI and MIME pairs, printed here through
        // Pair's toString.
        assertEquals(listOf("openFolder", "share [(content://out/1, image/jpeg)]", "back"), calls)
    }

    @Test
    fun videoEstimateFollowsTheCustomBitrate() {
        val settings = CompressSettings()
        val clip = file("3", "VID_20240512.mp4", "video/mp4", MediaKind.VIDEO, 50_000_000).copy(durationMillis = 60_000)
        // Each call estimates the one clip at quality 82 with the HEVC hardware preference off,
        // and the 16-byte tolerance absorbs floating rounding. For saved(16_000): 16,000 × 1.18 +
        // 96 = 18,976 kbps over 60 s is 142,320,000 bytes, above the 50,000,000-byte source, and
        // the expected result is 0, so a saving never goes negative.
        fun saved(kbps: Int?, mute: Boolean = false) = SavingsEstimator.estimateSavedBytes(
            listOf(clip), settings.toJobOptions().copy(customVideoBitrateKbps = kbps, preferHevcHardware = false, removeVideoAudio = mute), settings, 82,
        )
        // 2000 kbps as AVC (x1.18) plus 96 kbps audio for 60 s is 18,420,000 bytes of 50,000,000.
        assertEquals(31_580_000.0, saved(2_000).toDouble(), 16.0)
        // Muting drops the 96 kbps audio track, so 96,000 / 8 × 60 = 720,000 more bytes are saved.
        assertEquals(31_580_000.0 + 720_000.0, saved(2_000, mute = true).toDouble(), 16.0)
        // A bitrate above the source's saves nothing.
        assertEquals(0L, saved(16_000))
    }
}
