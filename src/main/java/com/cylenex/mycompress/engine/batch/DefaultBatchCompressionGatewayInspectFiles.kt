/*
 * Turns a list of user-picked content URIs into inspected input items. Each URI is checked with
 * UriSafetyGuard, and its metadata is then read with queryRawUriMetadata. The entries that remain
 * go through materializeInspectedItemsWithLazyCollisionFingerprints. A URI that fails is recorded
 * as non-fatal and dropped, so one bad URI never fails the whole call.
 */
package com.cylenex.mycompress.engine.batch

import android.net.Uri
import com.cylenex.mycompress.data.safety.UriSafetyGuard
import com.cylenex.mycompress.diagnostics.CrashReporter
import com.cylenex.mycompress.ui.contract.CompressFileItem
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun DefaultBatchCompressionGateway.inspectFiles(
    uris: List<Uri>,
): List<CompressFileItem> {
    // The action is set for crash reports and cleared in finally, which also runs after the early
    // return on an empty list.
    CrashReporter.updateAction("inspect_files", "count=${uris.size}", 0L)
    return try {
        if (uris.isEmpty()) return emptyList()
        // Larger selections are inspected in parallel on the worker dispatcher.
        if (uris.size >= 6) {
            // coroutineScope waits for every async job, and awaitAll keeps the input order; for
            // example, six URIs with the third one unsafe give five entries in their original
            // order.
            coroutineScope {
                uris.map { uri ->
                    async(inspectWorkerDispatcher) {
                        // Because each failure is caught inside its own async job, no exception
                        // leaves the job to cancel its siblings.
                        runCatching {
                            if (UriSafetyGuard.isSafeUserSelectedUri(context, uri)) {
                                queryRawUriMetadata(uri)
                            } else {
                                null
                            }
                        }.onFailure { throwable ->
                            CrashReporter.recordNonFatal("inspectSingleUri", throwable)
                        }.getOrNull()
                    }
                }.awaitAll().filterNotNull()
            }.materializeInspectedItemsWithLazyCollisionFingerprints()
        } else {
            // With fewer than six URIs, the same per-URI rules run one after another in the
            // caller's context.
            uris.mapNotNull { uri ->
                runCatching {
                    if (UriSafetyGuard.isSafeUserSelectedUri(context, uri)) {
                        queryRawUriMetadata(uri)
                    } else {
                        null
                    }
                }.onFailure { throwable ->
                    CrashReporter.recordNonFatal("inspectSingleUri", throwable)
                }.getOrNull()
            }.materializeInspectedItemsWithLazyCollisionFingerprints()
        }
    } finally {
        CrashReporter.updateAction(null)
    }
}
