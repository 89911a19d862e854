/*
 * Declares the database access calls for three record groups: trash entries, watched folders
 * together with the file keys already seen in each folder, and compression history. Methods that
 * take a Continuation are Kotlin suspend functions, so Java callers must supply one and treat the
 * Object result as either the value or the coroutine suspension marker. Methods returning Flow are
 * observed streams rather than one-shot reads.
 */
package com.cylenex.mycompress.data.db;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface MyCompressDao {
    Flow<List<TrashEntryEntity>> observeTrashEntries();

    Object getAllTrashEntries(Continuation<? super List<TrashEntryEntity>> continuation);

    Object getTrashEntryById(String entryId, Continuation<? super TrashEntryEntity> continuation);

    Object insertTrashEntry(TrashEntryEntity entry, Continuation<? super Unit> continuation);

    /**
     * The current time comes from the caller, so expiry is judged against whatever clock value is
     * passed in and not against a clock read here.
     */
    Object getExpiredTrashEntries(long nowMillis, Continuation<? super List<TrashEntryEntity>> continuation);

    Object deleteTrashEntryById(String entryId, Continuation<? super Unit> continuation);

    Object deleteAllTrashEntries(Continuation<? super Unit> continuation);

    Flow<List<WatchedFolderEntity>> observeWatchedFolders();

    Object getEnabledWatchedFolders(Continuation<? super List<WatchedFolderEntity>> continuation);

    Object getAllWatchedFolders(Continuation<? super List<WatchedFolderEntity>> continuation);

    Object getWatchedFolderByUri(String folderUri, Continuation<? super WatchedFolderEntity> continuation);

    Object upsertWatchedFolder(WatchedFolderEntity folder, Continuation<? super Unit> continuation);

    Object setWatchedFolderEnabled(String folderId, boolean enabled, Continuation<? super Unit> continuation);

    Object deleteWatchedFolder(String folderId, Continuation<? super Unit> continuation);

    Object recordWatchedFolderScanResult(String folderId, int fileCount, long scannedBytes, long timestampMillis, Continuation<? super Unit> continuation);

    Object insertSeenFiles(List<SeenFolderFileEntity> seenFiles, Continuation<? super Unit> continuation);

    /**
     * Returns only the key strings for one folder; insertSeenFiles adds to this same per-folder
     * set and deleteSeenFilesForFolder clears it.
     */
    Object getSeenKeysForFolder(String folderId, Continuation<? super List<String>> continuation);

    Object deleteSeenFilesForFolder(String folderId, Continuation<? super Unit> continuation);

    Flow<List<CompressionHistoryEntity>> observeRecentHistory();

    Flow observeSavedTotals();

    Object clearAllHistory(Continuation<? super Unit> continuation);

    Object insertHistory(CompressionHistoryEntity entry, Continuation<? super Unit> continuation);
}
