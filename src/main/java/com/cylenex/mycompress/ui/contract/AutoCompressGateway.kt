/*
 * Manages folders watched for automatic compression. Callers can add a folder by tree Uri, enable,
 * disable or remove one by id, observe the folder list, run a scan at once, and sync the
 * background work schedule with the enabled setting.
 */
package com.cylenex.mycompress.ui.contract

import android.net.Uri
import kotlinx.coroutines.flow.Flow

interface AutoCompressGateway {
    suspend fun addTargetFolder(treeUri: Uri): WatchedFolderItem?

    val watchedFolders: Flow<List<WatchedFolderItem>>

    suspend fun removeTargetFolder(folderId: String)

    suspend fun runImmediateScan(): Int

    suspend fun setFolderEnabled(folderId: String, enabled: Boolean)

    suspend fun syncWorkSchedule(chargingOnly: Boolean, idleOnly: Boolean)
}
