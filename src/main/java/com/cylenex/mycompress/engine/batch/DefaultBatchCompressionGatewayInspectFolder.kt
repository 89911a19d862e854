/*
 * Walks a user-selected SAF document tree breadth-first and collects every visible file as a raw
 * entry. Each entry records its URI, name, MIME type, size and the folder it was found in. Hidden
 * names, anything inside the compressed output folder, and some output-named folders are left out.
 * The entries are then materialized the same way as for a plain list of files. A child that fails
 * to read is recorded and skipped rather than ending the walk.
 */
package com.cylenex.mycompress.engine.batch

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.cylenex.mycompress.data.safety.UriSafetyGuard
import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.engine.batch.DefaultBatchCompressionGateway.RawInspectedEntry
import com.cylenex.mycompress.ui.contract.CompressFileItem

internal suspend fun DefaultBatchCompressionGateway.inspectFolder(
    treeUri: Uri,
): List<CompressFileItem> {
    CrashReporter.updateAction("inspect_folder", treeUri.authority ?: "saf", 0L)
    try {
        // An unsafe tree URI gives an empty list before the tree is opened.
        if (!UriSafetyGuard.isSafeUserSelectedUri(context, treeUri)) return emptyList()

        // A tree that cannot be opened yields an empty list.
        val root = runCatching {
            DocumentFile.fromTreeUri(context, treeUri)
        }.getOrNull() ?: return emptyList()

        val entries = mutableListOf<RawInspectedEntry>()
        val queue = ArrayDeque<Pair<DocumentFile, Uri>>()
        // Each queued directory carries its own URI, which becomes the sourceFolderUri of the
        // files directly inside it; files at the top level get the root URI.
        queue.add(root to root.uri)

        while (queue.isNotEmpty()) {
            // removeFirst makes this a FIFO queue, so all entries of one level are listed
            // before the contents of its subfolders.
            val (directory, sourceFolderUri) = queue.removeFirst()
            // A directory that fails to list counts as empty, and the rest of the walk goes on.
            val children = runCatching { directory.listFiles() }.getOrDefault(emptyArray())
            for (child in children) {
                val name = child.name
                val childUri = child.uri
                // Children without a name cannot be classified and are dropped.
                // Hidden entries and already compressed output are skipped.
                if (name == null || name.startsWith(".")) continue
                if (UriSafetyGuard.isInsideCompressedOutputFolder(childUri.toString())) continue
                when {
                    // A folder named "Compressed" or "MyCompress", in any letter case, is treated
                    // specially.
                    child.isDirectory && (
                        name.equals("Compressed", ignoreCase = true) ||
                            name.equals("MyCompress", ignoreCase = true)
                    ) -> {
                        // Such a folder is skipped only when hasMyCompressCategorySubdir finds a
                        // match in it; otherwise it is walked like any other folder.
                        if (hasMyCompressCategorySubdir(child)) continue
                        queue.addLast(child to childUri)
                    }
                    child.isDirectory -> queue.addLast(child to childUri)
                    child.isFile -> {
                        runCatching {
                            // When the provider gives no type, or reports the directory type for a
                            // file, the MIME type is guessed from the file name.
                            val mime = child.type
                                ?.takeIf { it != "vnd.android.document/directory" }
                                ?: DefaultBatchCompressionGateway.guessMimeFromName(name)
                            // A negative length from the provider is clamped to 0.
                            val size = child.length().coerceAtLeast(0L)
                            entries += RawInspectedEntry(
                                uri = childUri,
                                parentTreeUri = sourceFolderUri,
                                displayName = name,
                                mimeType = mime,
                                sizeBytes = size,
                            )
                        }.onFailure { throwable ->
                            CrashReporter.recordNonFatal("inspectFolderChild", throwable)
                        }
                    }
                }
            }
        }

        // Duplicate marking runs only after the whole tree is collected, because a size
        // collision is known only once every size has been counted.
        return entries.materializeInspectedItemsWithLazyCollisionFingerprints()
    } finally {
        CrashReporter.updateAction(null)
    }
}
