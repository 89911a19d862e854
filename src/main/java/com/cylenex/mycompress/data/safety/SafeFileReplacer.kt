/*
 * Checks a compressed temp file, writes it into a Compressed/<category> folder, and can then
 * remove the original. verifyAndCommit runs the steps in a fixed order: a URI guard, a size check,
 * the caller's verifier, an optional Trash backup, the write, and the delete of the original.
 * writeVerifiedToCompressedFolder tries each destination in turn and falls through whenever one
 * returns null. Each copy compares the bytes written with the temp file's length and deletes the
 * partial output when they differ. Temp files live in cacheDir/compress_staging, and
 * verifyAndCommit always deletes the one it was given.
 */
package com.cylenex.mycompress.data.safety

import android.app.RecoverableSecurityException
import android.content.Context
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.documentfile.provider.DocumentFile
import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.ui.contract.OriginalsPolicy
import com.cylenex.mycompress.ui.contract.OutputCategory
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Verifies compressed outputs and commits them under a `Compressed/` folder.
 */
class SafeFileReplacer(
    private val context: Context,
    private val trashManager: TrashManagerGateway
) {
    /** Clears compression temp files in [cacheDir]/compress_staging. */
    fun cleanupAllStagingFiles() {
        // Only direct children are deleted, and each delete is wrapped so one failure does not
        // stop the rest. listFiles returning null leaves nothing to do.
        val dir = File(context.cacheDir, "compress_staging").apply { mkdirs() }
        dir.listFiles()?.forEach { runCatching { it.delete() } }
    }

    /**
     * Fresh temp path under `cacheDir/compress_staging` for [verifyAndCommit].
     */
    fun createStagingTempFile(suffix: String): File {
        // Normalises the suffix, so "jpg" and ".jpg" both give ".jpg".
        val ext = if (suffix.startsWith(".")) suffix else ".$suffix"
        val dir = File(context.cacheDir, "compress_staging").apply { mkdirs() }
        // Only a path is returned and no file is created here. The random UUID keeps concurrent
        // staging names from colliding.
        return File(dir, "stage_${UUID.randomUUID()}$ext")
    }

    /**
     * Used only when the caller passes a non-positive original size. Any failure yields 0, which
     * verifyAndCommit treats as unknown and which skips the smaller-than-original check. A
     * descriptor whose length is unknown also yields 0, because the value is coerced to be at
     * least 0.
     */
    private fun probeSourceByteLength(uri: Uri): Long =
        if (uri.scheme == "file") {
            runCatching {
                File(requireNotNull(uri.path)).length()
            }.getOrDefault(0L)
        } else {
            runCatching {
                context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { afd ->
                    afd.length.coerceAtLeast(0)
                } ?: 0L
            }.getOrDefault(0L)
        }

    /**
     * Builds an [IntentSender] for one delete-request consent covering [uris] (Android 11+).
     * SAF / file URIs are omitted — only `media` rows can use [MediaStore.createDeleteRequest].
     * Returns null when there is nothing to delete, API &lt; 30, or the OS rejects the request.
     */
    fun buildMediaStoreDeleteConsentSender(uris: Collection<Uri>): IntentSender? {
        // createDeleteRequest exists only from API 30, so older devices get null.
        if (uris.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
        val mediaOnly = uris.mapNotNull { resolveMediaStoreUriForDelete(it) }
        // Two picker URIs that map to the same media row would otherwise appear twice in one
        // consent request.
        val distinct = mediaOnly.distinct()
        if (distinct.isEmpty()) return null
        // A failure is recorded as non-fatal and null is returned, so callers never see the
        // exception.
        val result = runCatching {
            MediaStore.createDeleteRequest(context.contentResolver, distinct).intentSender
        }
        result.exceptionOrNull()?.let { CrashReporter.recordNonFatal("createDeleteRequest", it) }
        return result.getOrNull()
    }

    /** Result of [tryDeleteOriginal]: either immediate success, a plain consent URI, or an [IntentSender] (e.g. [RecoverableSecurityException]). */
    data class DeleteAttempt(
        val deleted: Boolean,
        val requiresMediaStoreDeleteRequestUri: Uri? = null,
        val recoverableSender: IntentSender? = null
    )

    /**
     * Tries to delete the original.
     * Never throws: on failure returns [DeleteAttempt] with an optional consent follow-up.
     */
    private fun tryDeleteOriginal(uri: Uri): DeleteAttempt {
        return try {
            if (uri.scheme == "file") {
                return DeleteAttempt(File(requireNotNull(uri.path)).delete())
            }

            // Document URIs: try DocumentsContract first.
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // A thrown error maps to false and falls through to the resolver path, so one more
                // delete attempt is made.
                val okDoc = runCatching {
                    DocumentsContract.deleteDocument(context.contentResolver, uri)
                }.getOrDefault(false)
                if (okDoc) return DeleteAttempt(deleted = true)
            }

            val mediaStoreUri = resolveMediaStoreUriForDelete(uri)
            // A picker URI that cannot be mapped to a media row is never passed to the resolver's
            // delete.
            if (uri.path?.contains("/picker/") == true && mediaStoreUri == null) {
                return DeleteAttempt(deleted = false)
            }

            // Non-media URIs, such as a document whose deleteDocument failed, are tried as they
            // are.
            val candidate = mediaStoreUri ?: uri
            val rows = context.contentResolver.delete(candidate, null, null)
            if (rows > 0) return DeleteAttempt(deleted = true)

            // 11+: ask for consent through a MediaStore delete request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mediaStoreUri != null) {
                // Zero rows deleted for a media row on API 30+ hands back that row, so the caller
                // can batch it into buildMediaStoreDeleteConsentSender.
                return DeleteAttempt(deleted = false, requiresMediaStoreDeleteRequestUri = mediaStoreUri)
            }

            DeleteAttempt(deleted = false)
        } catch (e: SecurityException) {
            // The API 30+ branch is checked first, so on those devices a media row always gets a
            // delete-request URI rather than the recoverable sender. The
            // RecoverableSecurityException intent is used only when no media row resolves.
            val mediaStoreUri = resolveMediaStoreUriForDelete(uri)
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mediaStoreUri != null ->
                    DeleteAttempt(deleted = false, requiresMediaStoreDeleteRequestUri = mediaStoreUri)
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e is RecoverableSecurityException ->
                    DeleteAttempt(deleted = false, recoverableSender = e.userAction.actionIntent.intentSender)
                else -> DeleteAttempt(deleted = false)
            }
        } catch (_: Throwable) {
            // Any other error ends in a plain "not deleted" result, so this method never throws.
            DeleteAttempt(deleted = false)
        }
    }

    /**
     * Maps a `media` URI to the row used for deletion.
     * Picker URIs (`media/picker/…`) are mapped with `getMediaUri` on API 29+; on API &lt; 29 they resolve to null.
     * Non-`media` URIs resolve to null.
     */
    private fun resolveMediaStoreUriForDelete(uri: Uri): Uri? {
        if (uri.authority != MediaStore.AUTHORITY) return null
        val path = uri.path ?: return null
        if ("/picker/" in path) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
            return runCatching { MediaStore.getMediaUri(context, uri) }.getOrNull()
        }
        return uri
    }

    /**
     * Copies [tempFile] into `Compressed/<category>/`: next to a `file://` source, otherwise
     * under the output base tree, MediaStore Downloads (29+), the parent tree, or public Downloads (&lt; 29).
     * The [category] part is always the deepest directory. Returns the URI of the committed item or null on failure.
     */
    private fun writeVerifiedToCompressedFolder(
        sourceUri: Uri,
        parentTreeUri: Uri?,
        outputBaseTreeUri: Uri?,
        category: OutputCategory,
        targetDisplayName: String,
        targetMimeType: String,
        tempFile: File,
        expectedBytes: Long
    ): Uri? {
        val subFolder = category.folderName

        // Raw filesystem path.
        if (sourceUri.scheme == "file") {
            val file = File(requireNotNull(sourceUri.path))
            val baseDir = file.parentFile
            val compressedDir = File(File(baseDir, "Compressed"), subFolder).apply { mkdirs() }
            val outFile = resolveUniqueLocalFile(compressedDir, targetDisplayName)
            return runCatching {
                // The copy uses a 64 KiB buffer, and fd.sync pushes the data to storage before the
                // stream closes. A sync failure is ignored. A count that differs from
                // expectedBytes deletes the partial file.
                val n = tempFile.inputStream().use { input ->
                    outFile.outputStream().use { output ->
                        val copied = input.copyTo(output, 65536)
                        runCatching { output.fd.sync() }
                        copied
                    }
                }
                if (n == expectedBytes) Uri.fromFile(outFile) else {
                    outFile.delete()
                    null
                }
            }.getOrNull()
        }

        // App-selected base folder.
        if (outputBaseTreeUri != null) {
            // The output base tree takes priority for every non-file source. A null result
            // continues to the next destination.
            val saf = writeIntoSafCompressedTree(
                outputBaseTreeUri, category, targetDisplayName, targetMimeType, tempFile, expectedBytes
            )
            if (saf != null) return saf
        }

        // Prefer MediaStore on 29+; outputs go under Downloads/Compressed/<category>.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // IS_PENDING=1 keeps the new row hidden while it is written, and it is cleared only
            // after the byte count matches. With DIRECTORY_DOWNLOADS, a category folder "Images"
            // gives the relative path Download/Compressed/Images.
            val mediaStoreCompressed = runCatching {
                val collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                val relativeDir = "${Environment.DIRECTORY_DOWNLOADS}/Compressed/$subFolder"
                val values = android.content.ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, targetDisplayName)
                    put(MediaStore.MediaColumns.MIME_TYPE, targetMimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, relativeDir)
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
                // return@runCatching null ends this branch as a successful null, which lets
                // control fall through to the SAF fallback.
                val destUri = context.contentResolver.insert(collection, values) ?: return@runCatching null
                // "wt" truncates, so the new row holds only the copied bytes. A null stream
                // deletes the row that was just inserted.
                val output = context.contentResolver.openOutputStream(destUri, "wt")
                if (output == null) {
                    context.contentResolver.delete(destUri, null, null)
                    return@runCatching null
                }
                // A copy that throws deletes the row as well before the failure ends this branch.
                val written = runCatching { output.use { stream ->
                    tempFile.inputStream().use { input -> input.copyTo(stream, 65536) }
                } }.onFailure { context.contentResolver.delete(destUri, null, null) }.getOrThrow()
                if (written != expectedBytes) {
                    context.contentResolver.delete(destUri, null, null)
                    return@runCatching null
                }
                val clearPending = android.content.ContentValues().apply {
                    put(MediaStore.MediaColumns.IS_PENDING, 0)
                }
                // The number of rows updated is not checked. The URI is returned whenever the byte
                // count matched.
                context.contentResolver.update(destUri, clearPending, null, null)
                destUri
            }.getOrNull()
            if (mediaStoreCompressed != null) return mediaStoreCompressed
        }

        // SAF fallback when MediaStore routing fails.
        if (parentTreeUri != null) {
            // Reached when no base tree was given, when the base tree failed, or when the
            // MediaStore insert or copy failed.
            val saf = writeIntoSafCompressedTree(
                parentTreeUri, category, targetDisplayName, targetMimeType, tempFile, expectedBytes
            )
            if (saf != null) return saf
        }

        // Final API <29 fallback: direct filesystem under public Downloads.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Runs only below API 29. On API 29+ the method reaches the final null.
            return runCatching {
                val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val compressedDir = File(downloads, "Compressed")
                val categoryDir = File(compressedDir, subFolder).apply { mkdirs() }
                val outFile = resolveUniqueLocalFile(categoryDir, targetDisplayName)
                val n = tempFile.inputStream().use { input ->
                    outFile.outputStream().use { output ->
                        val copied = input.copyTo(output, 65536)
                        runCatching { output.fd.sync() }
                        copied
                    }
                }
                if (n == expectedBytes) Uri.fromFile(outFile) else {
                    outFile.delete()
                    null
                }
            }.getOrNull()
        }

        return null
    }

    private fun writeIntoSafCompressedTree(
        treeUri: Uri,
        category: OutputCategory,
        targetDisplayName: String,
        targetMimeType: String,
        tempFile: File,
        expectedBytes: Long
    ): Uri? {
        val subFolder = category.folderName
        return runCatching {
            // Lanes commit at the same time, so finding or creating the folders and the file is
            // serialized; two lanes creating Compressed/Photos together would get "Photos (1)".
            val outDoc = synchronized(this@SafeFileReplacer) {
                // A tree whose own name is "Compressed", compared without regard to case, is used
                // directly, which avoids Compressed/Compressed nesting.
                val tree = DocumentFile.fromTreeUri(context, treeUri) ?: return@runCatching null
                val compressedDoc = if (tree.name.equals("Compressed", true)) {
                    tree
                } else {
                    tree.findFile("Compressed")?.takeIf { it.isDirectory }
                        ?: tree.createDirectory("Compressed")
                        ?: return@runCatching null
                }

                // A non-directory child with the category name is not reused, so createDirectory is
                // called instead.
                val targetDir = compressedDoc.findFile(subFolder)?.takeIf { it.isDirectory }
                    ?: compressedDoc.createDirectory(subFolder)
                    ?: return@runCatching null

                // The name is made unique before createFile, so an existing output in the folder is
                // never overwritten.
                val resolvedName = resolveUniqueSafName(targetDir, targetDisplayName)

                targetDir.createFile(targetMimeType, resolvedName)
            } ?: return@runCatching null

            val outUri = outDoc.uri
            // A null stream gives -1. That can never equal expectedBytes, which verifyAndCommit
            // keeps at 12 or more, so the created document is deleted.
            val n = context.contentResolver.openOutputStream(outUri, "wt")?.use { output ->
                tempFile.inputStream().use { input -> input.copyTo(output, 65536) }
            } ?: -1L

            if (n != expectedBytes) {
                runCatching { DocumentsContract.deleteDocument(context.contentResolver, outUri) }
                return@runCatching null
            }
            outUri
        }.getOrNull()
    }

    /**
     * Splits a name so that "_n" can go before the extension. "backup.tar.zst" gives ("backup",
     * ".tar.zst"), "photo.JPG" gives ("photo", ".JPG"), and "README" or ".hidden" give an empty
     * extension. A name that is only ".tar.zst" fails the length check and splits as (".tar",
     * ".zst").
     */
    private fun splitNameAndExt(name: String): Pair<String, String> {
        val lower = name.lowercase()
        if (lower.endsWith(".tar.zst") && name.length > 8) {
            return name.dropLast(8) to name.substring(name.length - 8)
        }
        val idx = name.lastIndexOf('.')
        return if (idx <= 0) name to "" else name.substring(0, idx) to name.substring(idx)
    }

    /**
     * If "a.jpg" exists, the loop tries a_1.jpg, a_2.jpg and so on, and returns the first that
     * does not exist. The counter caps the search, so the last candidate it can reach is
     * a_9999.jpg.
     */
    private fun resolveUniqueLocalFile(dir: File, displayName: String): File {
        val candidate = File(dir, displayName)
        if (!candidate.exists()) return candidate

        val (stem, ext) = splitNameAndExt(displayName)
        var index = 1
        var current = candidate
        while (current.exists() && index < 10_000) {
            current = File(dir, "${stem}_$index$ext")
            index++
        }
        return current
    }

    /**
     * Every findFile call lists the folder's children, so each collision adds another query. After
     * 9,999 taken names, a millisecond timestamp is used as the suffix.
     */
    private fun resolveUniqueSafName(parent: DocumentFile, displayName: String): String {
        if (parent.findFile(displayName) == null) return displayName
        val (stem, ext) = splitNameAndExt(displayName)
        for (index in 1 until 10_000) {
            val candidate = "${stem}_$index$ext"
            if (parent.findFile(candidate) == null) return candidate
        }
        return "${stem}_${System.currentTimeMillis()}$ext"
    }

    /**
     * Verifies an already-compressed [tempFile], optionally backs up the original to app Trash,
     * then writes under `…/Compressed/<category>/`, and optionally deletes the original from the source tree.
     * The temp file is always removed afterwards.
     */
    suspend fun verifyAndCommit(
        sourceUri: Uri,
        tempFile: File,
        originalSizeBytes: Long,
        originalsPolicy: OriginalsPolicy,
        parentTreeUri: Uri?,
        outputBaseTreeUri: Uri?,
        outputCategory: OutputCategory,
        targetDisplayName: String,
        targetMimeType: String,
        requireSmallerThanOriginal: Boolean = true,
        verifyTempOutput: suspend (File) -> Boolean,
        originalName: String,
        sourceMimeType: String
    ): CommitOutcome = withContext(Dispatchers.IO) {
        // The early returns sit inside this try, so the finally block removes the temp file on
        // every path.
        try {
            if (!UriSafetyGuard.isSafeUserSelectedUri(context, sourceUri)) {
                return@withContext CommitOutcome.FailedVerification("Blocked restricted path")
            }
            if (!tempFile.exists()) {
                return@withContext CommitOutcome.FailedVerification("Temp output missing")
            }

            // This length is measured once and passed on as expectedBytes, so every destination's
            // copy is checked against the same figure.
            val newLen = tempFile.length()
            // For example, originalSizeBytes = 0 falls back to probing the source.
            val effectiveSource = originalSizeBytes.takeIf { it > 0 } ?: probeSourceByteLength(sourceUri)
            // Any output shorter than 12 bytes is rejected before the caller's verifier runs.
            if (newLen < 12L) {
                return@withContext CommitOutcome.FailedVerification("Output failed size sanity ($newLen B)")
            }
            // For example, a source of 5,000 bytes with an output of 5,000 bytes is skipped. When
            // the source size is 0, meaning unknown, this check is bypassed.
            if (requireSmallerThanOriginal && effectiveSource > 0 && newLen >= effectiveSource) {
                return@withContext CommitOutcome.SkippedNoGain()
            }

            // An exception thrown by the verifier counts as a failed verification.
            val verified = runCatching { verifyTempOutput(tempFile) }.getOrDefault(false)
            if (!verified) {
                return@withContext CommitOutcome.FailedVerification("Failed decode/checksum verification")
            }

            // The backup runs before any write or delete. A failure returns early, so the original
            // is never deleted after a failed backup.
            if (originalsPolicy == OriginalsPolicy.MOVE_TO_TRASH_7_DAYS) {
                val backup = runCatching {
                    trashManager.moveOriginalToTrash(originalName, sourceUri, sourceMimeType, parentTreeUri)
                }
                backup.exceptionOrNull()?.let { t ->
                    CrashReporter.recordNonFatal("TrashBackup", t)
                    return@withContext CommitOutcome.FailedVerification("Could not back up original to Trash")
                }
            }

            val outUri = writeVerifiedToCompressedFolder(
                sourceUri = sourceUri,
                parentTreeUri = parentTreeUri,
                outputBaseTreeUri = outputBaseTreeUri,
                category = outputCategory,
                targetDisplayName = targetDisplayName,
                targetMimeType = targetMimeType,
                tempFile = tempFile,
                expectedBytes = newLen
            ) ?: return@withContext CommitOutcome.FailedVerification("Could not transfer to Compressed/${outputCategory.folderName}")

            var consentUri: Uri? = null
            var recoverableSender: IntentSender? = null
            // The original is not deleted when the write resolved to the source URI itself.
            if (originalsPolicy != OriginalsPolicy.KEEP_ORIGINAL && outUri != sourceUri) {
                val attempt = tryDeleteOriginal(sourceUri)
                // Consent follow-ups are kept only when the delete did not happen. They travel in
                // Committed so the caller can ask the user.
                if (!attempt.deleted) {
                    consentUri = attempt.requiresMediaStoreDeleteRequestUri
                    recoverableSender = attempt.recoverableSender
                }
            }

            CommitOutcome.Committed(
                outputUri = outUri,
                outputSizeBytes = newLen,
                pendingDeleteConsentUri = consentUri,
                recoveryIntentSender = recoverableSender
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown instead of being turned into FailedVerification, so
            // coroutine cancellation still propagates. The finally block still runs.
            throw e
        } catch (t: Throwable) {
            CrashReporter.recordNonFatal("SafeFileReplacer.verifyAndCommit", t)
            CommitOutcome.FailedVerification("Commit error (${t.javaClass.simpleName})")
        } finally {
            // A failed delete is ignored here. cleanupAllStagingFiles can clear whatever is left.
            runCatching { tempFile.delete() }
        }
    }

}
