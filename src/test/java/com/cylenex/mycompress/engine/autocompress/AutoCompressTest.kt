package com.cylenex.mycompress.engine.autocompress

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkManagerInitializer
import com.cylenex.mycompress.MyCompressApplication
import com.cylenex.mycompress.stubs.LocalFolderDocumentsProvider
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = MyCompressApplication::class, shadows = [LocalFolderDocumentsProvider.DocumentsQueryShadow::class])
class AutoCompressTest {
    @get:Rule val tmp = TemporaryFolder()
    private val app: MyCompressApplication = ApplicationProvider.getApplicationContext()

    private fun photo(dir: File, name: String, seed: Int) = File(dir, name).also { f ->
        val rnd = Random(seed)
        val px = IntArray(800 * 600) { i -> 0xFF000000.toInt() or ((i % 800 * 250 / 800 + rnd.nextInt(8)) shl 16) or ((i / 800 * 250 / 600) shl 8) or (i % 170) }
        f.outputStream().use { Bitmap.createBitmap(px, 800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    /** Runs the main looper (broadcasts, WorkManager callbacks) until [done] holds. */
    private fun awaitMain(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun works(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

    @Test
    fun watchedFolderCompressesOnlyNewFilesByScanNowAndScheduledWorker() = runBlocking {
        // As androidx.startup's InitializationProvider does when the app starts.
        AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer::class.java)
        // Lets the app's own schedule sync (1.4 s after launch) pass first: WorkManager 2.10 can stop a
        // sweep whose constraints are met just after a re-sync bumped its generation.
        Thread.sleep(3000)
        // Turbo keeps the MozJPEG library (one sandbox only) out of this shadowed sandbox.
        val dir = tmp.newFolder("Camera")
        val old = photo(dir, "old.jpg", 1)
        val tree = LocalFolderDocumentsProvider.install(app, dir)
        // Outputs go to Camera/Compressed/Photos, which scans must leave alone.
        app.settingsGateway.updateSettings(
            app.settingsGateway.settings.first().copy(turboModeEnabled = true, autoChargingOnly = true, outputBaseTreeUri = tree.toString()),
        )
        val folder = app.autoCompressGateway.addTargetFolder(tree)!!
        val outputs = File(dir, "Compressed/Photos")

        // Scan now: the file there before the folder was added stays untouched.
        photo(dir, "new1.jpg", 2)
        assertEquals(1, app.autoCompressGateway.runImmediateScan())
        assertEquals(0, app.autoCompressGateway.runImmediateScan())
        assertTrue(old.exists() && !File(dir, "new1.jpg").exists())
        assertEquals(listOf("new1.jpg"), outputs.list()!!.toList())

        // The sweep waits for charging; once the device charges, the worker compresses the next file.
        val sweep = works(DefaultAutoCompressGateway.PERIODIC_WORK).single()
        assertTrue(sweep.constraints.requiresCharging() && !sweep.constraints.requiresDeviceIdle())
        val trigger = works(DefaultAutoCompressGateway.MEDIA_TRIGGER_WORK).single()
        assertEquals(2, trigger.constraints.contentUriTriggers.size)
        photo(dir, "new2.jpg", 3)
        app.sendBroadcast(Intent(BatteryManager.ACTION_CHARGING))
        awaitMain { outputs.list()!!.size == 2 }
        awaitMain { runBlocking { app.autoCompressGateway.watchedFolders.first() }.single().autoCompressedCount == 2 }
        assertTrue(old.exists() && !File(dir, "new2.jpg").exists())

        assertEquals(folder.id, app.autoCompressGateway.addTargetFolder(Uri.parse(folder.treeUriString))!!.id)

        // After a reboot the receiver re-syncs from the saved flags.
        app.settingsGateway.updateSettings(app.settingsGateway.settings.first().copy(autoChargingOnly = false, autoIdleOnly = true))
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        awaitMain { works(DefaultAutoCompressGateway.PERIODIC_WORK).single().constraints.requiresDeviceIdle() }
        assertTrue(works(DefaultAutoCompressGateway.MEDIA_TRIGGER_WORK).last().constraints.let { it.requiresDeviceIdle() && !it.requiresCharging() })

        // With no enabled folder left, nothing stays scheduled and nothing is scanned.
        app.autoCompressGateway.setFolderEnabled(folder.id, false)
        photo(dir, "new3.jpg", 4)
        assertEquals(0, app.autoCompressGateway.runImmediateScan())
        assertTrue((works(DefaultAutoCompressGateway.PERIODIC_WORK) + works(DefaultAutoCompressGateway.MEDIA_TRIGGER_WORK)).all { it.state == WorkInfo.State.CANCELLED })
    }

    @Test
    fun restrictedFolderIsRefused() = runBlocking {
        val before = app.autoCompressGateway.watchedFolders.first()
        assertNull(app.autoCompressGateway.addTargetFolder(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata")))
        assertNull(app.autoCompressGateway.addTargetFolder(Uri.parse("content://com.android.externalstorage.documents/tree/primary:Android/obb")))
        assertEquals(before, app.autoCompressGateway.watchedFolders.first())
    }
}
