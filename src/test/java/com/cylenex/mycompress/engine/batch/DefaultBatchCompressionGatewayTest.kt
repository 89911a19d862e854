/*
 * Runs DefaultBatchCompressionGateway end to end with the real image, video and archive engines
 * over an in-memory Room database. Local stubs stand in for MediaStore and the documents provider.
 * inspectFiles and inspectFolder first build the item list, marking duplicates and refusing unsafe
 * URIs. startBatch then runs it, and the tests watch batchProgress until it reaches a target run
 * state. The tests cover output placement under Compressed/<category>, originals policies (trash,
 * delete, keep and consent for another app's MediaStore row), pause, resume and cancel, and
 * verifyAndCommit's size, verification and name-collision rules.
 */
package com.cylenex.mycompress.engine.batch

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.documentfile.provider.DocumentFile
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cylenex.mycompress.data.db.MyCompressDatabase
import com.cylenex.mycompress.data.safety.CommitOutcome
import com.cylenex.mycompress.data.safety.SafeFileReplacer
import com.cylenex.mycompress.data.safety.TrashManagerGateway
import com.cylenex.mycompress.engine.archive.ArchiveCompressionEngine
import com.cylenex.mycompress.engine.image.ImageCompressionEngine
import com.cylenex.mycompress.engine.video.VideoCompressionEngine
import com.cylenex.mycompress.stubs.LocalFolderDocumentsProvider
import com.cylenex.mycompress.stubs.LocalFolderMediaStoreProvider
import com.cylenex.mycompress.ui.contract.BatchProgressSnapshot
import com.cylenex.mycompress.ui.contract.BatchRunState
import com.cylenex.mycompress.ui.contract.CompressFileItem
import com.cylenex.mycompress.ui.contract.CompressSettings
import com.cylenex.mycompress.ui.contract.FileJobStatus
import com.cylenex.mycompress.ui.contract.MaxResolution
import com.cylenex.mycompress.ui.contract.MediaKind
import com.cylenex.mycompress.ui.contract.OriginalsPolicy
import com.cylenex.mycompress.ui.contract.OutputCategory
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(shadows = [LocalFolderDocumentsProvider.DocumentsQueryShadow::class])
class DefaultBatchCompressionGatewayTest {
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A fresh in-memory database per test instance, so trash and history checks see only this
     * test's rows.
     */
    private val dao = Room.inMemoryDatabaseBuilder(context, MyCompressDatabase::class.java).build().dao()
    private val replacer = SafeFileReplacer(context, TrashManagerGateway(context, dao))
    // Built as MyCompressApplication builds it.
    private val gateway = DefaultBatchCompressionGateway(
        context, ImageCompressionEngine(context), VideoCompressionEngine(context), ArchiveCompressionEngine(context), replacer, dao,
    )
    /**
     * Settings shared by most tests. toJobOptions derives the job options from the same object
     * that is passed alongside them.
     */
    private val settings = CompressSettings(defaultMaxResolution = MaxResolution.SD_480P)

    /**
     * A gradient with a little noise, saved at quality 100, so recompressing it yields a smaller
     * file.
     */
    private fun photo(dir: File, name: String, format: Bitmap.CompressFormat, seed: Int = 7) = File(dir, name).also { f ->
        val rnd = Random(seed)
        val px = IntArray(900 * 600) { i -> 0xFF000000.toInt() or ((i % 900 * 250 / 900 + rnd.nextInt(6)) shl 16) or ((i / 900 * 250 / 600) shl 8) or (i % 150) }
        f.outputStream().use { Bitmap.createBitmap(px, 900, 600, Bitmap.Config.ARGB_8888).compress(format, 100, it) }
        // Robolectric's native graphics must first decode from a descriptor on the test thread, or
        // its JNI class cache set up from a worker lane aborts the VM.
        ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY).use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor) }
    }

    /**
     * Repetitive lines, so the archive output is always smaller than the source.
     */
    private fun notes(dir: File, name: String, lines: Int = 4000) =
        File(dir, name).apply { writeText((1..lines).joinToString("\n") { "line $it of the field notes" }) }

    /**
     * Starts the batch and blocks for up to 60 s until a snapshot reaches the wanted state, then
     * returns that snapshot.
     */
    private fun run(items: List<CompressFileItem>, s: CompressSettings = settings, state: BatchRunState = BatchRunState.COMPLETED) = runBlocking {
        gateway.startBatch(items, s.toJobOptions(), s)
        withTimeout(60_000) { gateway.batchProgress.first { it.runState == state } }
    }

    private fun BatchProgressSnapshot.byName() = files.associateBy { it.name }

    @Test
    fun pickedFilesBatchRunsToDoneWithTrashAndHistory() = runBlocking {
        val dir = tmp.newFolder("DCIM")
        val jpeg = photo(dir, "a.jpg", Bitmap.CompressFormat.JPEG)
        photo(dir, "b.png", Bitmap.CompressFormat.PNG, seed = 3)
        // Byte-identical to a.jpg, so inspection marks it as a duplicate.
        jpeg.copyTo(File(dir, "a copy.jpg"))
        notes(dir, "notes.txt")
        // Sizes are captured before the batch moves the originals away.
        val sizes = dir.listFiles()!!.associate { it.name to it.length() }
        // A camera app's photo, picked as a content:// MediaStore row that only a delete request may remove.
        LocalFolderMediaStoreProvider.install()
        // A row owned by another package, so the app cannot simply delete it.
        val camera = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "c.jpg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera")
            put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, "com.example.camera")
        })!!
        val cameraFile = photo(File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "c.jpg", Bitmap.CompressFormat.JPEG, seed = 5)
        val picks = listOf("a.jpg", "b.png", "a copy.jpg", "notes.txt").map { Uri.fromFile(File(dir, it)) } + camera
        val items = gateway.inspectFiles(picks)
        // Only the third item, "a copy.jpg", is marked as a duplicate of a.jpg.
        assertEquals(listOf(null, null, "a.jpg", null, null), items.map { it.duplicateOfName })

        // Collection starts before the batch runs, so the consent request emitted during the run
        // is not missed.
        val consent = async { gateway.deleteConsentRequests.first() }
        val done = run(items).byName()
        assertEquals(FileJobStatus.SKIPPED, done.getValue("a copy.jpg").status)
        // Its output went to Download/Compressed; the original waits for the user's consent.
        val cameraOut = File(Environment.getExternalStorageDirectory(), "Download/Compressed/Photos/c.jpg")
        assertEquals(FileJobStatus.DONE, done.getValue("c.jpg").status)
        assertTrue(cameraOut.length() in 12 until cameraFile.length())
        withTimeout(5_000) { consent.await() }
        // The camera original is still present because its removal waits on the consent request.
        assertTrue(cameraFile.exists())
        // Photos keep their names under Photos, while text goes to Archives with a .zst suffix.
        for ((name, category, output) in listOf(Triple("a.jpg", "Photos", "a.jpg"), Triple("b.png", "Photos", "b.png"), Triple("notes.txt", "Archives", "notes.txt.zst"))) {
            val row = done.getValue(name)
            assertEquals(name, FileJobStatus.DONE, row.status)
            val out = File(dir, "Compressed/$category/$output")
            assertEquals(Uri.fromFile(out).toString(), row.outputUriString)
            // The lower bound of 12 bytes rules out an empty or truncated output, and the upper
            // bound requires a real gain.
            assertTrue(name, out.length() in 12 until sizes.getValue(name))
            assertFalse(File(dir, name).exists())
        }
        // Each original went to the 7-day trash; each output got one history row.
        assertEquals(setOf("a.jpg", "b.png", "notes.txt", "c.jpg"), dao.getAllTrashEntries().map { it.originalName }.toSet())
        assertEquals(setOf("a.jpg", "b.png", "notes.txt", "c.jpg"), dao.observeRecentHistory().first().map { it.fileName }.toSet())
    }

    @Test
    fun pauseHoldsAndResumeFinishes() = runBlocking {
        val dir = tmp.newFolder()
        // Large files of distinct sizes, so most are still queued when the pause lands.
        val items = gateway.inspectFiles((1..6).map { Uri.fromFile(notes(dir, "n$it.txt", 100_000 + it)) })
        val keep = settings.copy(originalsPolicy = OriginalsPolicy.KEEP_ORIGINAL)
        gateway.startBatch(items, keep.toJobOptions(), keep)
        gateway.pauseBatch()
        // Gives rows already in flight time to finish before the snapshot is read.
        Thread.sleep(1500)
        val paused = gateway.batchProgress.first()
        assertEquals(BatchRunState.PAUSED, paused.runState)
        // At least two rows were never started while paused.
        assertTrue(paused.files.count { it.status == FileJobStatus.QUEUED } >= 2)
        gateway.resumeBatch()
        val done = withTimeout(60_000) { gateway.batchProgress.first { it.runState == BatchRunState.COMPLETED } }
        assertEquals(6, done.completedCount)
        // Everything completes after resume, and KEEP_ORIGINAL leaves every source in place.
        assertTrue(done.files.all { it.status == FileJobStatus.DONE && File(dir, it.name).exists() })
    }

    @Test
    fun cancelStopsWithCancelledRows() = runBlocking {
        val dir = tmp.newFolder()
        val items = gateway.inspectFiles((1..4).map { Uri.fromFile(notes(dir, "n$it.txt", 300_000 + it)) })
        gateway.startBatch(items, settings.toJobOptions(), settings)
        // Cancels straight after starting, so some rows may be running and others queued.
        gateway.cancelBatch()
        val cancelled = withTimeout(60_000) { gateway.batchProgress.first { it.runState == BatchRunState.CANCELLED } }
        // Rows in flight and rows still queued alike end skipped, their originals untouched.
        assertTrue(cancelled.files.all { it.status == FileJobStatus.SKIPPED && it.statusNote == "Cancelled · Original kept" && File(dir, it.name).exists() })
        // Nothing reached the trash and no output folder was filled.
        assertTrue(dao.getAllTrashEntries().isEmpty() && File(dir, "Compressed").list().isNullOrEmpty())
    }

    @Test
    fun folderBatchThroughTreeUri() = runBlocking {
        val root = tmp.newFolder("storage")
        // Creates Pictures/Trip and keeps Pictures as the folder to scan.
        val pictures = File(root, "Pictures/Trip").apply { mkdirs() }.parentFile!!
        photo(pictures, "sea.jpg", Bitmap.CompressFormat.JPEG)
        photo(File(pictures, "Trip"), "hill.jpg", Bitmap.CompressFormat.JPEG, seed = 9)
        File(pictures, ".nomedia").writeText("")
        // Files already under Compressed must not be picked up by the scan.
        photo(File(pictures, "Compressed/Photos").apply { mkdirs() }, "old.jpg", Bitmap.CompressFormat.JPEG)
        val out = File(root, "Out").apply { mkdir() }
        val tree = LocalFolderDocumentsProvider.install(context, pictures)
        val outTree = LocalFolderDocumentsProvider.install(context, out)

        val items = gateway.inspectFolder(tree)
        // .nomedia and Compressed/Photos/old.jpg are skipped, and the top folder's file comes
        // before the subfolder's.
        assertEquals(listOf("sea.jpg", "hill.jpg"), items.map { it.name })
        // Each file remembers the folder it was found in.
        assertEquals(listOf("Pictures", "Trip"), items.map { DocumentFile.fromTreeUri(context, Uri.parse(it.parentTreeUriString))!!.name })

        // Outputs go to a separate tree, and DELETE_ORIGINAL removes sources without creating
        // trash entries.
        val s = settings.copy(originalsPolicy = OriginalsPolicy.DELETE_ORIGINAL, outputBaseTreeUri = outTree.toString())
        val done = run(items, s)
        assertTrue(done.files.all { it.status == FileJobStatus.DONE })
        // Files from both folders land together in one Photos folder.
        assertEquals(listOf("hill.jpg", "sea.jpg"), File(out, "Compressed/Photos").list()!!.sorted())
        assertFalse(File(pictures, "sea.jpg").exists() || File(pictures, "Trip/hill.jpg").exists())
        assertEquals(2, dao.observeRecentHistory().first().size)
        assertTrue(dao.getAllTrashEntries().isEmpty())
    }

    @Test
    fun unsafeUrisAreRefused() = runBlocking {
        // A file in the app's private storage, a /proc path and a relative URI are all refused at
        // inspection.
        val secret = File(context.filesDir, "secret.jpg").also { photo(it.parentFile!!, it.name, Bitmap.CompressFormat.JPEG) }
        assertTrue(gateway.inspectFiles(listOf(Uri.fromFile(secret), Uri.parse("file:///proc/self/status"), Uri.parse("relative.jpg"))).isEmpty())
        // A readable single document inside a volume's Android/data, named as the storage provider names it.
        LocalFolderDocumentsProvider.install(context, tmp.newFolder("primary:Android").also { notes(File(it, "data").apply { mkdir() }, "n.txt") })
        assertTrue(gateway.inspectFiles(listOf(DocumentsContract.buildDocumentUri(LocalFolderDocumentsProvider.AUTHORITY, "primary:Android/data/n.txt"))).isEmpty())
        val staged = replacer.createStagingTempFile("jpg").apply { writeBytes(ByteArray(100)) }
        // verifyAndCommit refuses a private source too, and deletes the staged file.
        assertEquals(
            CommitOutcome.FailedVerification("Blocked restricted path"),
            replacer.verifyAndCommit(Uri.fromFile(secret), staged, 1000, OriginalsPolicy.DELETE_ORIGINAL, null, null, OutputCategory.PHOTOS,
                "secret.jpg", "image/jpeg", verifyTempOutput = { true }, originalName = "secret.jpg", sourceMimeType = "image/jpeg"),
        )
        assertTrue(secret.exists() && !staged.exists())
    }

    @Test
    fun duplicatesNeedEqualSizeAndContent() = runBlocking {
        val dir = tmp.newFolder()
        // x and z share content and size. w shares the prefix but is one byte longer. p.zip is
        // already compressed.
        val files = listOf("x.txt" to "aaaa", "y.txt" to "bbbb", "z.txt" to "aaaa", "w.txt" to "aaaaa", "p.zip" to "aaaa")
            .map { (name, text) -> File(dir, name).apply { writeText(text) } }
        val items = gateway.inspectFiles(files.map { Uri.fromFile(it) }).associateBy { it.name }
        assertEquals("x.txt", items.getValue("z.txt").duplicateOfName)
        assertEquals(FileJobStatus.SKIPPED, items.getValue("z.txt").status)
        assertNull(items.getValue("y.txt").duplicateOfName)
        // A size no other file shares is never hashed; already-compressed files are never duplicates.
        assertNull(items.getValue("w.txt").contentFingerprint)
        assertEquals(MediaKind.ALREADY_COMPRESSED to null, items.getValue("p.zip").let { it.kind to it.duplicateOfName })
        // With duplicate skipping off the twin is queued and compressed like the rest.
        val s = settings.copy(skipDuplicatesByDefault = false, originalsPolicy = OriginalsPolicy.KEEP_ORIGINAL)
        val rows = run(items.values.toList(), s).byName()
        // The 4-byte twin runs like any other row, finds no gain and keeps its original.
        assertEquals("Already small · Original kept", rows.getValue("z.txt").statusNote)
        assertEquals("Already compressed — skipped", rows.getValue("p.zip").statusNote)
    }

    @Test
    fun verifyAndCommitRefusesAndNamesCollisions() = runBlocking {
        val dir = tmp.newFolder()
        val source = notes(dir, "log.txt", 200)
        // Stages a file of the given size and commits it. Every outcome must remove the staged
        // file.
        fun commit(bytes: Int, name: String = "log.txt.zst", verified: Boolean = true) = runBlocking {
            val staged = replacer.createStagingTempFile(".zst").apply { writeBytes(ByteArray(bytes) { it.toByte() }) }
            replacer.verifyAndCommit(Uri.fromFile(source), staged, source.length(), OriginalsPolicy.MOVE_TO_TRASH_7_DAYS, null, null,
                OutputCategory.ARCHIVES, name, "application/zstd", verifyTempOutput = { verified }, originalName = "log.txt", sourceMimeType = "text/plain")
                .also { assertFalse(staged.exists()) }
        }
        // An 11-byte output fails the size sanity check.
        assertEquals(CommitOutcome.FailedVerification("Output failed size sanity (11 B)"), commit(11))
        // An output as large as the source is a skip, not a commit.
        assertEquals(CommitOutcome.SkippedNoGain(), commit(source.length().toInt()))
        assertEquals(CommitOutcome.FailedVerification("Failed decode/checksum verification"), commit(100, verified = false))
        // None of the three refusals touched the source or created a trash entry.
        assertTrue(source.exists() && dao.getAllTrashEntries().isEmpty())
        // A taken name gets _1, _2 before the extension, .tar.zst counted as one.
        File(dir, "Compressed/Archives").mkdirs()
        File(dir, "Compressed/Archives/log.tar.zst").writeText("old")
        // "log.tar.zst" is taken, so the suffix goes before ".tar.zst" and not before ".zst".
        val first = commit(100, "log.tar.zst") as CommitOutcome.Committed
        assertEquals("log_1.tar.zst", first.outputUri.lastPathSegment)
        // Gives the source 500 bytes again, so source.length() stays above the 100-byte output.
        source.writeText("x".repeat(500))
        // Both log.tar.zst and log_1.tar.zst are taken, so the next free name is log_2.tar.zst.
        assertEquals("log_2.tar.zst", (commit(100, "log.tar.zst") as CommitOutcome.Committed).outputUri.lastPathSegment)
    }
}
