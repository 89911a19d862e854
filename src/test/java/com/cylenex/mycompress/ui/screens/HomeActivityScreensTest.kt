/*
 * Composes HomeScreen and ActivityScreen under Robolectric and checks the labels they render and
 * the callbacks their buttons fire; it also pins the byte formatting helpers. Every callback
 * appends a string to calls. Most tests compose once and then rewrite the shared snapshot state
 * with set between clicks. In this way one composition walks through several batch, update,
 * benchmark, auto-compress and trash states before the full call list is compared.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.BenchmarkState
import com.cylenex.mycompress.ui.contract.CompressFileItem
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.DualBenchmarkResult
import com.cylenex.mycompress.ui.contract.FileJobStatus
import com.cylenex.mycompress.ui.contract.HistoryLogItem
import com.cylenex.mycompress.ui.contract.MediaKind
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.SavedTotals
import com.cylenex.mycompress.ui.contract.StorageOverview
import com.cylenex.mycompress.ui.contract.TrashItem
import com.cylenex.mycompress.ui.contract.UpdateDownloadState
import com.cylenex.mycompress.ui.contract.UpdateReleaseInfo
import com.cylenex.mycompress.ui.contract.UpdateUiState
import com.cylenex.mycompress.ui.contract.WatchedFolderItem
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w420dp-h2600dp")
class HomeActivityScreensTest {
    @get:Rule val rule = createComposeRule()
    private val calls = mutableListOf<String>()
    /**
     * 64 GiB total and 8 GiB free are built with shifts. The first saved total, 3,355,443 bytes,
     * and the last, 7, feed the home stats labels.
     */
    private val ui = mutableStateOf(
        MyCompressUiState(
            StorageOverview(64L shl 30, 8L shl 30), SavedTotals(3_355_443, 2_000_000, 1_000_000, 355_443, 7), emptyList(),
            MediaSampleStats(), CompressSettings(), CompressSettings().toJobOptions(), BatchRunState.IDLE, emptyList(), 0, 0, 0,
            emptyList(), emptyList(), false, false, BenchmarkState(false, null, null),
            UpdateUiState("1.0", 10, false, null, UpdateDownloadState.Idle), false,
        ),
    )

    private fun rec(name: String): () -> Unit = { calls += name }
    private fun rec2(name: String): (String, String) -> Unit = { uri, mime -> calls += "$name $uri $mime" }
    private fun set(change: MyCompressUiState.() -> MyCompressUiState) { ui.value = ui.value.change() }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    /**
     * One 2,000,000-byte JPEG at 40% progress; it gets a 500,000-byte compressed size only when an
     * output URI is given.
     */
    private fun file(status: FileJobStatus, out: String? = null) = CompressFileItem(
        "1", "file:///in/a.jpg", null, "a.jpg", "image/jpeg", MediaKind.IMAGE, 2_000_000, status,
        out?.let { 500_000L }, out, null, null, null, null, null, 40,
    )

    private fun home() = rule.setContent {
        HomeScreen(
            ui.value, PaddingValues(), rec("photos"), rec("any"), rec("folder"), rec("addAuto"), rec("scan"), rec("setup"),
            rec("openFolder"), rec("pause"), rec("resume"), rec("clear"), rec("bench"), rec("update"), rec("dismiss"),
        )
    }

    private fun activity() = rule.setContent {
        ActivityScreen(
            ui.value, PaddingValues(), rec("openFolder"), rec2("open"), rec2("share"), { calls += "restore $it" },
            rec("emptyTrash"), rec("clearHistory"), rec("clearBatch"),
        )
    }

    @Test
    fun byteLabels() {
        // A value under 1 KB stays in bytes; 3,355,443 / 1,048,576 ≈ 3.2 MB and 1,610,612,736 /
        // 1,073,741,824 = 1.5 GB.
        assertEquals("512 B", formatBytes(512))
        assertEquals("3.2 MB", formatBytes(3_355_443))
        assertEquals("1.5 GB", formatBytes(1_610_612_736))
        // formatCompactMb keeps one decimal for 419,430 bytes (0.4 MB) but shows 12,582,912 bytes,
        // exactly 12 MiB, as 12 MB.
        assertEquals("0.4 MB", 419_430L.formatCompactMb())
        assertEquals("12 MB", 12_582_912L.formatCompactMb())
    }

    @Test
    fun homeShowsStatsPickersAndBatchStripButtons() {
        set { copy(files = listOf(file(FileJobStatus.QUEUED)), batchState = BatchRunState.READY) }
        home()
        rule.onNodeWithText("3.2 MB saved").assertExists()
        rule.onNodeWithText("7 files").assertExists()
        rule.onNodeWithText("8.0 GB free of 64.0 GB").assertExists()
        // Configure & start records setup and Cancel records clear; the order of the clicks is the
        // order expected in calls.
        listOf("Photos & Videos", "Any", "Folder", "Configure & start", "Cancel").forEach(::click)
        // A running batch shows the running file's name and a Pause button.
        set { copy(batchState = BatchRunState.RUNNING, files = listOf(file(FileJobStatus.RUNNING)), totalActionableCount = 1) }
        rule.onNodeWithText("a.jpg").assertExists()
        click("Pause")
        set { copy(batchState = BatchRunState.PAUSED) }
        click("Resume")
        // A completed batch with a done output offers Open folder; one whose only file FAILED
        // offers Start again, which records setup.
        set { copy(batchState = BatchRunState.COMPLETED, files = listOf(file(FileJobStatus.DONE, "content://out/a.jpg"))) }
        click("Open folder")
        set { copy(batchState = BatchRunState.COMPLETED, files = listOf(file(FileJobStatus.FAILED))) }
        click("Start again")
        set { copy(isInspectingSelection = true) }
        // While the selection is being inspected, the Any picker is disabled; it is only checked,
        // not clicked, so no call is added.
        rule.onNodeWithText("Any").assertIsNotEnabled()
        assertEquals(listOf("photos", "any", "folder", "setup", "clear", "pause", "resume", "openFolder", "setup"), calls)
    }

    @Test
    fun updateCardShowsOnlyANewerUndismissedRelease() {
        // Release code 12 is newer than the installed 10 and not dismissed, so the card shows
        // Update Now and Not now.
        set { copy(update = update.copy(availableUpdate = UpdateReleaseInfo(12, "1.2", "https://example.invalid/a.apk", "00", "Faster"))) }
        home()
        click("Update Now")
        click("Not now")
        // A download error shows its message and a Retry button that records update again.
        set { copy(update = update.copy(downloadState = UpdateDownloadState.Error("Checksum mismatch"))) }
        rule.onNodeWithText("Checksum mismatch").assertExists()
        click("Retry")
        // Dismissing code 12 in settings hides the card, Retry included, even while the error
        // state remains.
        set { copy(settings = settings.copy(dismissedUpdateVersionCode = 12)) }
        rule.onNodeWithText("Retry").assertDoesNotExist()
        assertEquals(listOf("update", "dismiss", "update"), calls)
    }

    @Test
    fun speedTestCardRunsAndShowsBothEngines() {
        home()
        click("Run test")
        // The first and fourth values are shown as speeds with one decimal, and the second and
        // fifth as rounded negative percentages: 0.437 becomes −44% and 0.3 becomes −30%.
        set { copy(benchmark = BenchmarkState(false, DualBenchmarkResult(12.345f, 0.437f, 900, 40f, 0.3f, 300, 0), "Done")) }
        rule.onNodeWithText("12.3 MB/s (−44%)").assertExists()
        rule.onNodeWithText("40.0 MB/s (−30%)").assertExists()
        // With a result present the button reads Run again and records bench, as Run test did.
        click("Run again")
        assertEquals(listOf("bench", "bench"), calls)
    }

    @Test
    fun autoCompressCardAddsFolderAndScans() {
        home()
        // + Folder, and later + Add once a folder exists, both record addAuto.
        click("+ Folder")
        // 1,048,576 saved bytes is shown as 1.0 MB in the watched-folder summary.
        set { copy(watchedFolders = listOf(WatchedFolderItem("w", "content://tree/DCIM", "DCIM", true, 3, 1_048_576, null))) }
        rule.onNodeWithText("1 folder(s) watched · 1.0 MB saved").assertExists()
        click("Scan")
        click("+ Add")
        set { copy(isAutoScanRunning = true) }
        // While an auto scan runs, the Scan button is gone.
        rule.onNodeWithText("Scan").assertDoesNotExist()
        assertEquals(listOf("addAuto", "scan", "addAuto"), calls)
    }

    @Test
    fun activityListsHistoryRowsThatOpenAndShare() {
        set {
            copy(recentHistory = listOf(HistoryLogItem(1, "clip.mp4", "content://out/clip.mp4", "video/mp4", MediaKind.VIDEO, "HEVC", 9_000_000, 3_000_000, 6_000_000, 0)))
        }
        activity()
        // The header counts the history rows; the row's Open and Share icons pass its output URI
        // and MIME type.
        rule.onNodeWithText("Compression History (1)").assertExists()
        rule.onNodeWithText("clip.mp4").assertExists()
        rule.onNodeWithContentDescription("Open").performClick()
        rule.onNodeWithContentDescription("Share").performClick()
        // With no batch present, Clear here belongs to the history section and records
        // clearHistory.
        click("Clear")
        click("Open Folder")
        assertEquals(
            listOf("open content://out/clip.mp4 video/mp4", "share content://out/clip.mp4 video/mp4", "clearHistory", "openFolder"),
            calls,
        )
    }

    @Test
    fun activityBatchRowsOpenAndShareDoneFiles() {
        set { copy(files = listOf(file(FileJobStatus.DONE, "content://out/a.jpg")), batchState = BatchRunState.COMPLETED) }
        activity()
        rule.onNodeWithText("Active Batch (1)").assertExists()
        rule.onNodeWithContentDescription("Open compressed file").performClick()
        rule.onNodeWithContentDescription("Share compressed file").performClick()
        // With no history present, the only Clear belongs to the batch section and records
        // clearBatch.
        click("Clear")
        assertEquals(listOf("open content://out/a.jpg image/jpeg", "share content://out/a.jpg image/jpeg", "clearBatch"), calls)
    }

    @Test
    fun activityTrashRowsRestoreAndEmptyAll() {
        activity()
        rule.onNodeWithText("Trash is empty.").assertExists()
        set { copy(trashItems = listOf(TrashItem("t1", "old.jpg", 2_097_152, 5))) }
        // 2,097,152 bytes is 2.0 MB, followed by the item's 5 days left.
        rule.onNodeWithText("2.0 MB · 5 day(s) left").assertExists()
        // Restore passes the trash item's id.
        click("Restore")
        click("Empty")
        assertEquals(listOf("restore t1", "emptyTrash"), calls)
    }
}
