/*
 * Drives a batch run: files or a whole folder are inspected first, then startBatch runs them with
 * job options and settings. A run can be paused, resumed, cancelled or cleared, and its progress
 * and delete-consent requests arrive as flows.
 */
package com.cylenex.mycompress.ui.contract

import android.content.IntentSender
import android.net.Uri
import kotlinx.coroutines.flow.Flow

interface BatchCompressionGateway {
    /**
     * Unlike pause, resume and clear, cancelling is not a suspend call, so code that runs outside
     * a coroutine can call it.
     */
    fun cancelBatch()

    suspend fun clearBatch()

    /** Hands on the user's answer to a system delete-consent request. */
    suspend fun onSystemDeleteConsentResult(granted: Boolean)

    val batchProgress: Flow<BatchProgressSnapshot>

    val deleteConsentRequests: Flow<IntentSender>

    suspend fun inspectFiles(uris: List<Uri>): List<CompressFileItem>

    suspend fun inspectFolder(folderTreeUri: Uri): List<CompressFileItem>

    suspend fun pauseBatch()

    suspend fun resumeBatch()

    suspend fun startBatch(items: List<CompressFileItem>, options: CompressJobOptions, settings: CompressSettings)
}
