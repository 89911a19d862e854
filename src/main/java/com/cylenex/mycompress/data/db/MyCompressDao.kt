/*
 * Declares the database access calls for three record groups: trash entries, watched folders
 * together with the file keys already seen in each folder, and compression history. Methods that
 * take a Continuation are Kotlin suspend functions, so Java callers must supply one and treat the
 * Object result as either the value or the coroutine suspension marker. Methods returning Flow are
 * observed streams rather than one-shot reads.
 */
package com.cylenex.mycompress.data.db

import kotlinx.coroutines.flow.Flow

interface MyCompressDao {
    fun observeTrashEntries(): Flow<List<TrashEntryEntity>>

    suspend fun getAllTrashEntries(): List<TrashEntryEntity>

    suspend fun getTrashEntryById(entryId: String): TrashEntryEntity?

    suspend fun insertTrashEntry(entry: TrashEntryEntity)

    /**
     * The current time comes from the caller, so expiry is judged against whatever clock value is
     * passed in and not against a clock read here.
     */
    suspend fun getExpiredTrashEntries(nowMillis: Long): List<TrashEntryEntity>

    suspend fun deleteTrashEntryById(entryId: String)

    suspend fun deleteAllTrashEntries()

    fun observeWatchedFolders(): Flow<List<WatchedFolderEntity>>

    suspend fun getEnabledWatchedFolders(): List<WatchedFolderEntity>

    suspend fun getAllWatchedFolders(): List<WatchedFolderEntity>

    suspend fun getWatchedFolderByUri(folderUri: String): WatchedFolderEntity?

    suspend fun upsertWatchedFolder(folder: WatchedFolderEntity)

    suspend fun setWatchedFolderEnabled(folderId: String, enabled: Boolean)

    suspend fun deleteWatchedFolder(folderId: String)

    suspend fun recordWatchedFolderScanResult(folderId: String, addedCount: Int, addedSavedBytes: Long, scanMillis: Long)

    suspend fun insertSeenFiles(seenFiles: List<SeenFolderFileEntity>)

    /**
     * Returns only the key strings for one folder; insertSeenFiles adds to this same per-folder
     * set and deleteSeenFilesForFolder clears it.
     */
    suspend fun getSeenKeysForFolder(folderId: String): List<String>

    suspend fun deleteSeenFilesForFolder(folderId: String)

    fun observeRecentHistory(): Flow<List<CompressionHistoryEntity>>

    fun observeSavedTotals(): Flow<SavedTotalsProjection>

    suspend fun clearAllHistory()

    suspend fun insertHistory(entry: CompressionHistoryEntity): Long
}
