/*
 * Composes SettingsScreen under Robolectric on a very tall screen and checks, card by card, the
 * callbacks its controls fire. Every callback appends a string to calls, and the list is
 * copy-on-write because one handler may run off the main thread. The screen records refresh by
 * itself when it is composed, which is why most tests compare calls.drop(1). Sections lower down
 * are reached by scrolling the lazy list to a section key. State changes between clicks go through
 * set, which recomposes the same screen.
 */
package com.cylenex.mycompress.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManagerInitializer
import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.BenchmarkState
import com.cylenex.mycompress.ui.contract.CompressSettings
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
import com.cylenex.mycompress.ui.theme.CustomThemeGenerator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Robolectric lays the screen out at 420 by 5,000 dp.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w420dp-h5000dp")
class SettingsScreenTest {
    @get:Rule val rule = createComposeRule()
    // The rule's effects resume unconfined, so shareLogs may add from an IO thread while waitUntil reads.
    private val calls: MutableList<String> = CopyOnWriteArrayList()
    private val ui = mutableStateOf(
        MyCompressUiState(
            StorageOverview(64L shl 30, 8L shl 30), SavedTotals(0, 0, 0, 0, 0), emptyList(), MediaSampleStats(),
            CompressSettings(), CompressSettings().toJobOptions(), BatchRunState.IDLE, emptyList(), 0, 0, 0,
            emptyList(), emptyList(), false, false, BenchmarkState(false, null, null),
            UpdateUiState("1.0", 10, false, null, UpdateDownloadState.Idle), false,
        ),
    )

    private fun set(change: MyCompressUiState.() -> MyCompressUiState) { ui.value = ui.value.change() }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun <T> r(name: String): (T) -> Unit = { calls += "$name $it" }
    private fun r0(name: String): () -> Unit = { calls += name }
    /**
     * Matches nodes that expose the SetProgress action, which here are the sliders. The tests pick
     * them by index in composition order: 0 accent hue, 1 photo quality, 2 video bitrate, 3
     * archive level.
     */
    private fun hasSetProgress() = androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
    private fun sliders() = rule.onAllNodes(hasSetProgress())
    /**
     * Scrolls the one scrollable node until the item with this key is composed.
     */
    private fun scrollTo(key: String) = rule.onNode(hasScrollAction()).performScrollToKey(key)

    private fun screen() = rule.setContent {
        SettingsScreen(
            ui.value, PaddingValues(), r("theme"), r("preview"), r("commit"), r0("pickOutput"), r0("resetOutput"),
            r0("openOutput"), r0("addFolder"), { id, on -> calls += "folder $id $on" }, r("removeFolder"), r("charging"),
            r("idle"), r0("battery"), r("preset"), r("previewQ"), r("quality"), r("maxRes"), r("target"), r("videoPreset"),
            r("previewKbps"), r("kbps"), r("videoMaxRes"), r("codec"), r("noAudio"), r("turbo"), r("webp"), r("exif"),
            r("skipDup"), r("level"), r("format"), r("originals"), r("notify"), r0("export"), r0("import"), r("shareLogs"),
            r("restore"), r0("emptyTrash"), r0("clearHistory"), r0("refresh"), r("autoCheck"), r0("checkNow"), r0("install"),
        )
    }

    @Test
    fun updateCardChecksInstallsAReadyUpdateAndSwitchesAutoCheck() {
        screen()
        // With no update known, clicking the header runs checkNow.
        click("Installed v1.0 · tap to check now")
        click("Auto-check for updates")
        // Release 12 is newer than the installed code 10, but nothing is downloaded yet.
        set { copy(update = update.copy(availableUpdate = UpdateReleaseInfo(12, "1.2", "u", "s", ""))) }
        // A newer release that is not downloaded yet: the header checks again instead of installing.
        click("v1.2 is available · tap to check again")
        set { copy(update = update.copy(downloadState = UpdateDownloadState.ReadyToInstall("/apk", "1.2"))) }
        // Once the download state is ReadyToInstall, the header label changes and its click
        // installs instead of checking.
        click("v1.2 verified · tap to install")
        assertEquals(listOf("refresh", "checkNow", "autoCheck false", "checkNow", "install"), calls)
    }

    @Test
    fun appearanceCardSetsThemeAndPreviewsThenCommitsColours() {
        screen()
        click("Dark")
        // Setting the hue to 0 keeps the default accent's saturation and value; the slider reports
        // the colour first as a preview, then as a commit.
        sliders()[0].performSemanticsAction(SemanticsActions.SetProgress) { it(0f) }
        val accent = CustomThemeGenerator.argbToHsv(CompressSettings().effectiveAccentArgb)
        val red = CustomThemeGenerator.hsvToArgb(0f, accent.saturation, accent.value)
        click("Fine-tune")
        // A typed hex commits at once as an opaque ARGB int, without a preview.
        rule.onNodeWithText("Hex").performTextReplacement("#0000FF")
        assertEquals(listOf("theme DARK", "preview $red", "commit $red", "commit ${0xFF0000FF.toInt()}"), calls.drop(1))
    }

    @Test
    fun photosCardSetsQualityResolutionChipsAndTargetSize() {
        screen()
        // Moving quality to 60 previews it, switches the preset to CUSTOM, then commits, in that
        // order.
        sliders()[1].performSemanticsAction(SemanticsActions.SetProgress) { it(60f) }
        // The first 720p chip belongs to the photo card; the video card's chip is index 1.
        rule.onAllNodesWithText("720p")[0].performClick()
        // Each toggle reports its flipped value, so Keep EXIF starts on while Turbo and PNG→WebP
        // start off.
        listOf("Turbo 4×", "PNG→WebP", "Keep EXIF", "Size Cap", "500 KB").forEach(::click)
        // Feeding the chosen target back into settings brings up the ≤ 500 KB label before Off is
        // clicked.
        set { copy(settings = settings.copy(targetPhotoSizeKb = 500)) }
        rule.onNodeWithText("≤ 500 KB").assertExists()
        click("Off")
        assertEquals(
            listOf("previewQ 60.0", "preset CUSTOM", "quality 60.0", "maxRes HD_720P", "turbo true", "webp true", "exif false", "target 500", "target null"),
            calls.drop(1),
        )
    }

    @Test
    fun videosAndArchivesCardsSetBitrateResolutionCodecAudioLevelAndFormat() {
        screen()
        sliders()[2].performSemanticsAction(SemanticsActions.SetProgress) { it(8000f) }
        rule.onAllNodesWithText("720p")[1].performClick()
        // Matched by substring because the codec chip's text holds more than H.264.
        rule.onNode(hasText("H.264", substring = true)).performClick()
        click("Remove audio")
        // 7.4 is reported as 7.0, a whole level.
        sliders()[3].performSemanticsAction(SemanticsActions.SetProgress) { it(7.4f) }
        click("Zip (.zip)")
        assertEquals(
            listOf("previewKbps 8000.0", "videoPreset CUSTOM", "kbps 8000.0", "videoMaxRes HD_720P", "codec AVC_H264", "noAudio true", "level 7.0", "format ZIP_FALLBACK"),
            calls.drop(1),
        )
    }

    @Test
    fun autoCompressCardAddsEnablesAndRemovesFoldersAndSetsConditions() {
        // One enabled watched folder, so the card shows a DCIM row with its remove button.
        set { copy(watchedFolders = listOf(WatchedFolderItem("w1", "content://tree/DCIM", "DCIM", true, 3, 1_048_576, null))) }
        screen()
        scrollTo("sec_autocompress")
        click("Folder")
        click("DCIM")
        rule.onNodeWithContentDescription("Remove folder").performClick()
        listOf("Charging only", "Idle only", "Battery optimized").forEach(::click)
        // Entries starting with folder are filtered out, so whatever the DCIM click reports is not
        // compared.
        assertEquals(listOf("addFolder", "removeFolder w1", "charging true", "idle true", "battery"), calls.drop(1).filter { !it.startsWith("folder") })
    }

    @Test
    fun safetyCardPicksOutputSetsPolicyAndTrash() {
        // An output folder and one trash item are set so the output and trash rows have something
        // to act on.
        set { copy(settings = settings.copy(outputBaseTreeUri = "content://tree/out"), trashItems = listOf(TrashItem("t1", "old.jpg", 2_048, 5))) }
        screen()
        scrollTo("sec_safety_trash")
        // Eight clicks give seven calls: the 回收站 (1) header records nothing and is clicked before
        // its Restore row.
        listOf("选择/更改", "查看", "清除", "Keep", "默认跳过重复内容", "清空", "回收站 (1)", "Restore").forEach(::click)
        assertEquals(
            listOf("pickOutput", "openOutput", "resetOutput", "originals KEEP_ORIGINAL", "skipDup false", "emptyTrash", "restore t1"),
            calls.drop(1),
        )
    }

    @Test
    fun backupCardTogglesNotificationsExportsImportsAndClearsHistory() {
        set { copy(recentHistory = listOf(HistoryLogItem(1, "a.jpg", "content://o/a.jpg", "image/jpeg", MediaKind.IMAGE, "MozJPEG", 9, 3, 6, 0))) }
        screen()
        scrollTo("sec_backup_diagnostics")
        // Batch notifications reports false, so notifications start on.
        listOf("Batch notifications", "Export", "Import", "Clear history").forEach(::click)
        assertEquals(listOf("notify false", "export", "import", "clearHistory"), calls.drop(1))
    }

    @Test
    fun crashLogsShowAfterARecordedCrashAndShareHandsThemOn() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // WorkManager starts as androidx.startup starts it in the app, so the app's start-up
        // schedule sync (1.4 s in) cannot fail and record a crash log of its own mid-test.
        AppInitializer.getInstance(context).initializeComponent(WorkManagerInitializer::class.java)
        // Set before recordNonFatal, so the non-fatal is recorded against the same context that
        // getLogCount reads at the end.
        CrashReporter.appContext = context
        CrashReporter.recordNonFatal("settings-test", IllegalStateException("boom"))
        screen()
        scrollTo("sec_backup_diagnostics")
        // The test polls for up to 5 s for the header to show one log, rather than asserting at
        // once.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Flight recorder (1)").fetchSemanticsNodes().isNotEmpty() }
        click("View")
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Diagnostic Logs").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("boom", substring = true).assertExists()
        click("Close")
        click("Share")
        rule.waitUntil(5_000) { calls.any { it.startsWith("shareLogs") } }
        // single also proves that exactly one share call was made, and that it carries the
        // recorded tag and label.
        assertEquals(true, calls.single { it.startsWith("shareLogs") }.contains("NON-FATAL settings-test"))
        click("View")
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Clear").fetchSemanticsNodes().isNotEmpty() }
        click("Clear")
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Flight recorder (0)").fetchSemanticsNodes().isNotEmpty() }
        // The reporter's own count is 0 too, so Clear empties the stored logs, not only the list
        // on screen.
        assertEquals(0, CrashReporter.getLogCount(context))
    }

    @Test
    fun accentSyncLeavesMatchingSlidersAlone() = runBlocking {
        // Hue 0 with full saturation and brightness describes pure red.
        val hue = mutableFloatStateOf(0f); val sat = mutableFloatStateOf(1f); val bri = mutableFloatStateOf(1f)
        val hex = mutableStateOf("typed")
        // Alpha is ignored: a half-transparent red still matches sliders that describe red.
        syncCompactAppearance(0x80FF0000.toInt(), hue, sat, bri, hex)
        // Matching sliders leave everything alone, including hex text that is not a colour.
        assertEquals("typed", hex.value)
        syncCompactAppearance(0xFF0000FF.toInt(), hue, sat, bri, hex)
        // Blue does not match, so the sliders move to hue 240 and the hex text is rewritten from
        // the colour.
        assertEquals(listOf(240f, 1f, 1f, "#0000FF"), listOf(hue.floatValue, sat.floatValue, bri.floatValue, hex.value))
    }
}
