package com.cylenex.mycompress.ui.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.DocumentsContract
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManagerInitializer
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cylenex.mycompress.MyCompressApplication
import com.cylenex.mycompress.stubs.LocalFolderDocumentsProvider
import com.cylenex.mycompress.stubs.LocalFolderMediaStoreProvider
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.FileJobStatus
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MyCompressUiEvent
import com.cylenex.mycompress.ui.contract.MyCompressUiState
import com.cylenex.mycompress.ui.contract.QualityPreset
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
class MyCompressViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<MyCompressApplication>()
    private val dir = File(app.filesDir.parentFile, "picked").apply { mkdirs() }
    private val events = mutableListOf<MyCompressUiEvent>()

    @Before
    fun reset() = runBlocking(Dispatchers.IO) {
        // WorkManager starts the way androidx.startup starts it in the app.
        AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer::class.java)
        app.database.clearAllTables()
        app.settingsGateway.updateSettings(com.cylenex.mycompress.ui.contract.CompressSettings())
    }

    /**
     * Built the way MainActivity gets it: from the Application's factory. It is handed on once the
     * first stored settings have set up the job, as they have before a user's first tap; a job edit
     * made earlier would be replaced by them.
     */
    private fun newViewModel() = app.viewModelFactory.create(MyCompressViewModel::class.java).also { vm ->
        CoroutineScope(Dispatchers.Main.immediate).launch { vm.uiEvents.collect { events += it } }
        idle()
        vm.await("first stored settings") { vm.hasInitializedJobFromSettings }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun stored() = runBlocking(Dispatchers.IO) { app.settingsGateway.settings.first() }

    private fun MyCompressViewModel.await(what: String, condition: (MyCompressUiState) -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition(uiState.value)) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what: ${uiState.value.batchState} $events" }
            Thread.sleep(20)
            idle()
        }
    }

    private fun photo(name: String, seed: Int) = File(dir, name).also { f ->
        val rnd = Random(seed)
        val px = IntArray(800 * 600) { i -> 0xFF000000.toInt() or ((i % 800 * 250 / 800 + rnd.nextInt(6)) shl 16) or ((i / 800 * 250 / 600) shl 8) }
        f.outputStream().use { Bitmap.createBitmap(px, 800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
        ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY).use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor) }
    }

    private fun notes(name: String) = File(dir, name).apply { writeText((1..3000).joinToString("\n") { "line $it of the notes" }) }

    @Test
    @Config(shadows = [LocalFolderDocumentsProvider.DocumentsQueryShadow::class])
    fun pickStartRunsToDoneThenRestoreFromTrash() {
        val vm = newViewModel()
        // Picked as the phone's picker hands them on: document URIs of the documents provider.
        LocalFolderDocumentsProvider.install(app, dir)
        LocalFolderMediaStoreProvider.install()
        val files = listOf(photo("a.jpg", 1), photo("b.jpg", 2), notes("n.txt"))
        val original = files[0].readBytes()
        val picks = files.map { DocumentsContract.buildDocumentUri(LocalFolderDocumentsProvider.AUTHORITY, "${dir.name}/${it.name}") }
        vm.onFilesPicked(picks)
        vm.await("READY") { it.batchState == BatchRunState.READY }
        assertEquals(3, vm.uiState.value.totalActionableCount)
        assertTrue(MyCompressUiEvent.OpenCompressSetup in events)

        vm.startBatch()
        vm.await("DONE") { it.batchState == BatchRunState.COMPLETED }
        assertTrue(vm.uiState.value.files.all { it.status == FileJobStatus.DONE && it.compressedSizeBytes!! < it.originalSizeBytes })
        vm.await("history and trash") { it.recentHistory.size == 3 && it.trashItems.size == 3 }

        val trashed = vm.uiState.value.trashItems.first { it.originalName == "a.jpg" }
        vm.restoreFromTrash(trashed.id)
        vm.await("restore") { state -> state.trashItems.none { it.id == trashed.id } && MyCompressUiEvent.ShowMessage("Original restored from Trash.") in events }
        // The picked document was deleted, so the original comes back in Download.
        assertTrue(original.contentEquals(File(Environment.getExternalStorageDirectory(), "Download/a.jpg").readBytes()))
        assertEquals(listOf("b.jpg", "n.txt"), vm.uiState.value.trashItems.map { it.originalName }.sorted())
    }

    @Test
    fun pauseHoldsAndResumeFinishes() {
        val vm = newViewModel()
        vm.onFilesPicked((1..4).map { Uri.fromFile(photo("p$it.jpg", it)) })
        vm.await("READY") { it.batchState == BatchRunState.READY }
        vm.startBatch()
        vm.pauseBatch()
        vm.await("PAUSED") { it.batchState == BatchRunState.PAUSED }
        Thread.sleep(500)
        idle()
        val held = vm.uiState.value.completedCount
        Thread.sleep(500)
        idle()
        assertEquals(held, vm.uiState.value.completedCount)
        vm.resumeBatch()
        vm.await("DONE") { it.batchState == BatchRunState.COMPLETED }
        assertEquals(4, vm.uiState.value.files.count { it.status == FileJobStatus.DONE })
    }

    @Test
    fun settingsPersistJobEditsStayInTheJob() {
        val vm = newViewModel()
        vm.updateDefaultPreset(QualityPreset.SMALL)
        vm.updateVideoMaxResolution(MaxResolution.HD_720P)
        vm.setJobKeepExif(false)
        idle()
        assertEquals(false, vm.uiState.value.jobOptions.keepExif)
        assertEquals(true, vm.uiState.value.settings.keepExif)
        // A new view model reads the stored settings back.
        vm.await("stored") {
            val stored = runBlocking(Dispatchers.IO) { app.settingsGateway.settings.first() }
            stored.defaultPreset == QualityPreset.SMALL && stored.videoMaxResolution == MaxResolution.HD_720P
        }
        val again = newViewModel()
        again.await("stored settings") { it.settings.defaultPreset == QualityPreset.SMALL }
        assertEquals(MaxResolution.HD_720P, again.uiState.value.settings.videoMaxResolution)
        assertEquals(68, again.uiState.value.jobOptions.quality)
    }

    @Test
    fun backupExportThenImportRestores() {
        val vm = newViewModel()
        vm.updateArchiveLevel(17f)
        vm.await("stored") { runBlocking(Dispatchers.IO) { app.settingsGateway.settings.first() }.archiveLevel == 17 }
        var json = ""
        vm.exportSettingsBackup { json = it; true }
        vm.await("export") { json.isNotEmpty() }
        vm.updateArchiveLevel(2f)
        vm.await("changed") { runBlocking(Dispatchers.IO) { app.settingsGateway.settings.first() }.archiveLevel == 2 }
        vm.importSettingsBackup { json }
        vm.await("import") { stored().archiveLevel == 17 && MyCompressUiEvent.ShowMessage("Settings restored from backup.") in events }
    }

    @Test
    fun guardsAndStorageRefreshThrottle() {
        val vm = newViewModel()
        // An empty pick does nothing; starting with nothing actionable only tells the user.
        vm.onFilesPicked(emptyList())
        idle()
        assertEquals(false, vm.uiState.value.isInspectingSelection)
        vm.onFilesPicked(listOf(Uri.fromFile(File(dir, "missing.jpg"))))
        vm.await("inspected") { !it.isInspectingSelection }
        vm.startBatch()
        idle()
        assertEquals(BatchRunState.IDLE, vm.uiState.value.batchState)

        // Storage refreshes inside 1.5 s are dropped unless forced.
        idle()
        val field = MyCompressViewModel::class.java.getDeclaredField("lastStorageRefreshElapsedMs").apply { isAccessible = true }
        val first = field.getLong(vm)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        vm.refreshStorageStats(force = false)
        assertEquals(first, field.getLong(vm))
        vm.refreshStorageStats(force = true)
        assertNotEquals(first, field.getLong(vm))
        assertTrue(SystemClock.elapsedRealtime() >= field.getLong(vm))
    }
}
