/*
 * Checks that the shared app database and its gateways agree end to end. History rows become
 * recent-history items and per-kind saved totals. Watched-folder rows add up scan counters, and
 * seen-file keys stay with their own folder. The trash gateway moves files into app storage,
 * restores them, purges expired entries and empties the trash. Tables are cleared before every
 * test so one test's rows never reach another's totals. Storage numbers come from Robolectric's
 * StatFs shadow and media samples from a local MediaStore stub, so the byte counts written here
 * fix the expected values.
 */
package com.cylenex.mycompress.data

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cylenex.mycompress.data.db.CompressionHistoryEntity
import com.cylenex.mycompress.data.db.MyCompressDatabase
import com.cylenex.mycompress.data.db.SeenFolderFileEntity
import com.cylenex.mycompress.data.db.TrashEntryEntity
import com.cylenex.mycompress.data.db.WatchedFolderEntity
import com.cylenex.mycompress.data.safety.TrashManagerGateway
import com.cylenex.mycompress.data.storage.DeviceStorageStatsGateway
import com.cylenex.mycompress.stubs.LocalFolderMediaStoreProvider
import com.cylenex.mycompress.ui.contract.HistoryLogItem
import com.cylenex.mycompress.ui.contract.MediaKind
import com.cylenex.mycompress.ui.contract.MediaSampleStats
import com.cylenex.mycompress.ui.contract.SavedTotals
import com.cylenex.mycompress.ui.contract.StorageOverview
import com.cylenex.mycompress.ui.contract.TrashItem
import java.io.File
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowStatFs

@RunWith(AndroidJUnit4::class)
class DataLayerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val database = MyCompressDatabase.getInstance(context)
    private val dao = database.dao()
    /**
     * Both gateways share the same dao, so rows inserted directly through it show up in their
     * flows.
     */
    private val storage = DeviceStorageStatsGateway(context, dao)
    private val trash = TrashManagerGateway(context, dao)

    /**
     * Runs on Dispatchers.IO because Room refuses clearAllTables on the main thread, which is the
     * thread Robolectric runs the test on.
     */
    @Before
    fun emptyTables() = runBlocking(Dispatchers.IO) { database.clearAllTables() }

    /**
     * Sizes come from saved: for saved = 100 the row records 300 bytes in and 200 out. Id 0 lets
     * insertHistory assign the id it returns.
     */
    private fun history(name: String, kind: String, saved: Long, at: Long) =
        CompressionHistoryEntity(0, name, "file:///in/$name", "file:///out/$name", "image/jpeg", kind, "mozjpeg", saved * 3, saved * 2, saved, at)

    /**
     * Creates any missing parent folders and writes under the external storage root unless another
     * root is given.
     */
    private fun file(path: String, bytes: ByteArray, root: File = Environment.getExternalStorageDirectory()) =
        File(root, path).apply { parentFile!!.mkdirs(); writeBytes(bytes) }

    @Test
    fun historyRowReachesRecentHistoryAndSavedTotals() = runBlocking {
        val id = dao.insertHistory(history("a.jpg", "IMAGE", 100, 1_000))
        // The mapped item keeps the output URI, drops the input URI and turns the kind string into
        // MediaKind.
        assertEquals(
            HistoryLogItem(id, "a.jpg", "file:///out/a.jpg", "image/jpeg", MediaKind.IMAGE, "mozjpeg", 300, 200, 100, 1_000),
            storage.recentHistory.first().single(),
        )
        // One IMAGE row fills the total and the second slot with 100 and leaves the other two kind
        // slots at 0, with a count of 1.
        assertEquals(SavedTotals(100, 100, 0, 0, 1), storage.savedTotals.first())
    }

    @Test
    fun totalsSplitByKindHistoryIsNewestFirstAndClears() = runBlocking {
        dao.insertHistory(history("old.bin", "LEGACY", 5, 1_000))
        dao.insertHistory(history("v.mp4", "VIDEO", 300, 3_000))
        dao.insertHistory(history("z.zst", "ARCHIVE_CANDIDATE", 40, 2_000))
        // 345 = 5 + 300 + 40. The LEGACY row counts toward the total and the row count, but in
        // none of the per-kind slots.
        assertEquals(SavedTotals(345, 0, 300, 40, 3), storage.savedTotals.first())
        val items = storage.recentHistory.first()
        // Ordered by timestamp, newest first (3 000, 2 000, 1 000), not by insertion order.
        assertEquals(listOf("v.mp4", "z.zst", "old.bin"), items.map { it.fileName })
        // Even though LEGACY is left out of the per-kind totals, the history item still maps it to
        // IMAGE.
        assertEquals(MediaKind.IMAGE, items.last().mediaKind)
        storage.clearCompressionHistory()
        assertEquals(SavedTotals(0, 0, 0, 0, 0), storage.savedTotals.first())
    }

    @Test
    fun watchedFolderCountersAddUpAndSeenKeysStayPerFolder() = runBlocking {
        dao.upsertWatchedFolder(WatchedFolderEntity("f1", "content://tree/a", "A", addedAtMillis = 1))
        dao.upsertWatchedFolder(WatchedFolderEntity("f2", "content://tree/b", "B", enabled = false, addedAtMillis = 2))
        dao.recordWatchedFolderScanResult("f1", 3, 250, 99)
        dao.recordWatchedFolderScanResult("f1", 2, 50, 120)
        // Two scans add up: 3 + 2 = 5 files and 250 + 50 = 300 bytes. The last number is replaced
        // rather than added (99, then 120). The folder stays enabled by default.
        assertEquals(WatchedFolderEntity("f1", "content://tree/a", "A", true, 5, 300, 120, 1), dao.getWatchedFolderByUri("content://tree/a"))
        assertEquals(listOf("f1"), dao.getEnabledWatchedFolders().map { it.id })
        dao.setWatchedFolderEnabled("f2", true)
        // After re-enabling, f2 (added at 2) comes before f1 (added at 1).
        assertEquals(listOf("f2", "f1"), dao.observeWatchedFolders().first().filter { it.enabled }.map { it.id })
        dao.insertSeenFiles(listOf(SeenFolderFileEntity("f1|x", "f1", "content://x", "x.jpg", 10, 1), SeenFolderFileEntity("f2|y", "f2", "content://y", "y.jpg", 10, 1)))
        dao.deleteSeenFilesForFolder("f2")
        // Deleting f2's seen files leaves f1's key in place.
        assertEquals(listOf("f1|x"), dao.getSeenKeysForFolder("f1"))
        assertEquals(emptyList<String>(), dao.getSeenKeysForFolder("f2"))
    }

    @Test
    fun trashMoveThenRestore() = runBlocking {
        val original = file("DCIM/a.jpg", "photo".toByteArray())
        trash.moveOriginalToTrash("a.jpg", Uri.fromFile(original), "image/jpeg", null)
        // The test removes the original itself, so the restore below has to write the bytes back
        // from the trash copy.
        original.delete()
        val item = trash.trashItems.first().single()
        // 5 is the byte length of "photo", and 7 is the days left on a fresh entry.
        assertEquals(TrashItem(item.id, "a.jpg", 5, 7), item)
        assertTrue(trash.restoreFromTrash(item.id))
        assertEquals("photo", original.readText())
        assertEquals(emptyList<TrashItem>(), trash.trashItems.first())
        // Once restored, the entry is gone, so a second restore reports false.
        assertFalse(trash.restoreFromTrash(item.id))
    }

    @Test
    fun purgeTakesOnlyExpiredAndEmptyTakesAll() = runBlocking {
        trash.moveOriginalToTrash("b.jpg", Uri.fromFile(file("DCIM/b.jpg", ByteArray(3))), "image/jpeg", null)
        val expired = file("old", ByteArray(4), context.filesDir)
        // This entry's timestamps sit at the start of the epoch, so it reports 0 days left and is
        // the only one the purge takes.
        dao.insertTrashEntry(TrashEntryEntity("old", "old.jpg", "image/jpeg", "file:///gone", null, expired.path, 4, 0, 1_000))
        assertEquals(listOf(0, 7), trash.trashItems.first().map { it.daysRemaining }.sorted())
        assertEquals(1, trash.purgeExpiredTrash())
        assertFalse(expired.exists())
        assertEquals(listOf("b.jpg"), trash.trashItems.first().map { it.originalName })
        assertEquals(1, trash.emptyAllTrash())
        // The trash directory under filesDir still exists but holds no files.
        assertEquals(emptyList<String>(), File(context.filesDir, "trash").list()!!.toList())
        assertEquals(emptyList<TrashItem>(), trash.trashItems.first())
    }

    /**
     * Builds an ISO base media box: a 4-byte big-endian size that includes the 8 header bytes, the
     * 4-character type, then the body. For example, mdat with 300 000 bytes has size 300 008.
     */
    private fun box(type: String, vararg parts: ByteArray): ByteArray {
        val body = parts.fold(ByteArray(0)) { all, part -> all + part }
        return ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()
    }

    /** An MP4 with mvhd (timescale 1000) and one track's tkhd, then [payload] bytes of mdat. */
    private fun mp4(durationMs: Int, width: Int, height: Int, payload: Int): ByteArray {
        // Version-0 mvhd body: version/flags, creation and modification times, timescale 1000,
        // then the duration, so durationMs is read directly as milliseconds.
        val mvhd = ByteBuffer.allocate(100).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs).array()
        // Version-0 tkhd body: width and height sit at offsets 76 and 80 as 16.16 fixed point,
        // hence the shift by 16.
        val tkhd = ByteBuffer.allocate(84).apply { position(76); putInt(width shl 16); putInt(height shl 16) }.array()
        return box("ftyp", "isom".toByteArray(), ByteArray(4)) + box("moov", box("mvhd", mvhd), box("trak", box("tkhd", tkhd))) + box("mdat", ByteArray(payload))
    }

    @Test
    fun storageOverviewAndMediaSampleReadTheDevice() = runBlocking {
        // Registers 1 000 total, 400 free and 300 available blocks. The overview reports total and
        // available, not free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300)
        assertEquals(StorageOverview(1000L * ShadowStatFs.BLOCK_SIZE, 300L * ShadowStatFs.BLOCK_SIZE), storage.getDeviceStorageOverview())

        LocalFolderMediaStoreProvider.install()
        file("DCIM/Camera/a.jpg", ByteArray(200_000))
        file("DCIM/Camera/b.jpg", ByteArray(400_000))
        file("DCIM/Camera/tiny.jpg", ByteArray(1_000))
        file("Download/Compressed/c.jpg", ByteArray(900_000))
        val clip = file("Movies/clip.mp4", mp4(2_000, 1280, 720, 300_000))
        file("Movies/short.mp4", mp4(500, 640, 480, 300_000))
        // 300 000 is the midpoint of 200 000 and 400 000, so tiny.jpg and the copy under
        // Download/Compressed are left out. Only the 2 000 ms clip counts as a video, not the 500
        // ms one.
        assertEquals(
            MediaSampleStats(300_000, 2, "your photos (2 recent)", clip.length(), 2_000, 1280, 720, 1, "your videos (1 recent)"),
            storage.sampleDeviceMediaStats(),
        )
    }
}
