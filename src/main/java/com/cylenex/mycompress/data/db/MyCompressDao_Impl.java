/*
 * Implements the MyCompressDao interface on a RoomDatabase across four tables:
 * compression_history, trash_entries, watched_folders and watched_folder_seen_files. The
 * constructor builds one insertion adapter per table and one reusable statement per fixed update
 * or delete, and every later method reuses those fields. Methods that take a Continuation put
 * their work in a Callable handed to CoroutinesRoom.execute, while the observe methods wrap a Callable in a
 * Flow tied to the table it reads. Writes always run acquire, bind, begin transaction, execute,
 * mark success, end transaction, release. Reads turn each cursor row into an entity field by
 * field, reading 1/0 back as booleans and SQL NULL back as Java null.
 */
package com.cylenex.mycompress.data.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Unchecked and deprecation warnings are silenced for the whole class, so code added here will not
 * surface those warnings either.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MyCompressDao_Impl implements MyCompressDao {
  // The one database that every adapter, shared statement, transaction and query in this class
  // runs against; each anonymous class below captures this same instance.
  private final RoomDatabase __db;

  // Writes whole CompressionHistoryEntity rows for insertHistory, which needs the new row id back
  // from it.
  private final EntityInsertionAdapter<CompressionHistoryEntity> __insertionAdapterOfCompressionHistoryEntity;

  // Writes TrashEntryEntity rows for insertTrashEntry; a repeated id replaces the earlier row
  // rather than failing.
  private final EntityInsertionAdapter<TrashEntryEntity> __insertionAdapterOfTrashEntryEntity;

  // Writes WatchedFolderEntity rows for upsertWatchedFolder, replacing any existing row that
  // clashes on a unique key.
  private final EntityInsertionAdapter<WatchedFolderEntity> __insertionAdapterOfWatchedFolderEntity;

  // Writes SeenFolderFileEntity rows, a whole list per call, for insertSeenFiles.
  private final EntityInsertionAdapter<SeenFolderFileEntity> __insertionAdapterOfSeenFolderFileEntity;

  // Each shared statement below is built once and reused across calls; a user must acquire it,
  // bind its arguments, run it and release it, as the write methods do.
  private final SharedSQLiteStatement __preparedStmtOfClearAllHistory;

  // Takes one argument, the trash entry id, bound by deleteTrashEntryById.
  private final SharedSQLiteStatement __preparedStmtOfDeleteTrashEntryById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTrashEntries;

  // Takes the enabled flag as 1 or 0 first and the folder id second.
  private final SharedSQLiteStatement __preparedStmtOfSetWatchedFolderEnabled;

  // Takes the count delta, the saved-bytes delta, the scan time and the folder id, in that order.
  private final SharedSQLiteStatement __preparedStmtOfRecordWatchedFolderScanResult;

  // Takes the folder id; used only by deleteWatchedFolder.
  private final SharedSQLiteStatement __preparedStmtOfDeleteWatchedFolder;

  // Takes a folder id and matches it against the folderId column, not the seen file's own key.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSeenFilesForFolder;

  // Builds every adapter and shared statement against the given database; each anonymous class
  // supplies only its SQL text and, for adapters, a bind step mapping entity fields to
  // placeholders.
  public MyCompressDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCompressionHistoryEntity = new EntityInsertionAdapter<CompressionHistoryEntity>(__db) {
      @Override
      protected String createQuery() {
        // The id placeholder goes through nullif, so an entity whose id is 0 is written with NULL
        // there and the table can assign a new key, while any other id is written as is and INSERT
        // OR REPLACE swaps out a row already holding it. For example, id 0 yields a fresh row; id
        // 42 replaces row 42 if it exists.
        return "INSERT OR REPLACE INTO `compression_history` (`id`,`fileName`,`sourceUri`,`outputUri`,`mimeType`,`mediaKind`,`engineUsed`,`originalBytes`,`compressedBytes`,`savedBytes`,`completedAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the eleven fields in the same order as the column list in createQuery; adding a
      // column means adding both its name there and a bind call here at the matching position.
      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final CompressionHistoryEntity entity) {
        // The id is bound even when it is 0; the nullif in the SQL, not this code, turns 0 into
        // NULL.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getFileName());
        statement.bindString(3, entity.getSourceUri());
        statement.bindString(4, entity.getOutputUri());
        statement.bindString(5, entity.getMimeType());
        statement.bindString(6, entity.getMediaKind());
        statement.bindString(7, entity.getEngineUsed());
        statement.bindLong(8, entity.getOriginalBytes());
        statement.bindLong(9, entity.getCompressedBytes());
        statement.bindLong(10, entity.getSavedBytes());
        statement.bindLong(11, entity.getCompletedAtMillis());
      }
    };
    this.__insertionAdapterOfTrashEntryEntity = new EntityInsertionAdapter<TrashEntryEntity>(__db) {
      @Override
      protected String createQuery() {
        // The trash id is a string the caller supplies, so no nullif is used, and that exact
        // string is what later lookups and deletes match on.
        return "INSERT OR REPLACE INTO `trash_entries` (`id`,`originalName`,`mimeType`,`originalUri`,`parentTreeUri`,`trashFilePath`,`originalSizeBytes`,`trashedAtMillis`,`expiresAtMillis`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final TrashEntryEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getOriginalName());
        statement.bindString(3, entity.getMimeType());
        statement.bindString(4, entity.getOriginalUri());
        // parentTreeUri is the only nullable column in a trash row, so it alone needs the explicit
        // NULL branch; the other strings are bound directly.
        if (entity.getParentTreeUri() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getParentTreeUri());
        }
        statement.bindString(6, entity.getTrashFilePath());
        statement.bindLong(7, entity.getOriginalSizeBytes());
        statement.bindLong(8, entity.getTrashedAtMillis());
        statement.bindLong(9, entity.getExpiresAtMillis());
      }
    };
    this.__insertionAdapterOfWatchedFolderEntity = new EntityInsertionAdapter<WatchedFolderEntity>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE overwrites the whole row, including autoCompressedCount and
        // totalSavedBytes, so an upsert carrying old counter values puts those values back;
        // recordWatchedFolderScanResult is the path that adds to the counters instead.
        return "INSERT OR REPLACE INTO `watched_folders` (`id`,`treeUri`,`displayName`,`enabled`,`autoCompressedCount`,`totalSavedBytes`,`lastScanMillis`,`addedAtMillis`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final WatchedFolderEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getTreeUri());
        statement.bindString(3, entity.getDisplayName());
        // The boolean is stored as 1 or 0, which is exactly what getEnabledWatchedFolders matches
        // with enabled = 1 and what the readers turn back into a boolean with != 0.
        final int _tmp = entity.getEnabled() ? 1 : 0;
        statement.bindLong(4, _tmp);
        statement.bindLong(5, entity.getAutoCompressedCount());
        statement.bindLong(6, entity.getTotalSavedBytes());
        // A folder never scanned carries a null lastScanMillis, stored as SQL NULL rather than 0
        // so readers can tell the two apart.
        if (entity.getLastScanMillis() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getLastScanMillis());
        }
        statement.bindLong(8, entity.getAddedAtMillis());
      }
    };
    this.__insertionAdapterOfSeenFolderFileEntity = new EntityInsertionAdapter<SeenFolderFileEntity>(__db) {
      @Override
      protected String createQuery() {
        // compositeKey comes first and is the value getSeenKeysForFolder returns; folderId links
        // the row to a watched folder for lookup and bulk delete.
        return "INSERT OR REPLACE INTO `watched_folder_seen_files` (`compositeKey`,`folderId`,`documentUri`,`fileName`,`sizeBytes`,`lastModifiedMillis`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final SeenFolderFileEntity entity) {
        statement.bindString(1, entity.getCompositeKey());
        statement.bindString(2, entity.getFolderId());
        statement.bindString(3, entity.getDocumentUri());
        statement.bindString(4, entity.getFileName());
        statement.bindLong(5, entity.getSizeBytes());
        statement.bindLong(6, entity.getLastModifiedMillis());
      }
    };
    // Deletes every history row; with no placeholders there is nothing to bind before running it.
    this.__preparedStmtOfClearAllHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM compression_history";
        return _query;
      }
    };
    // Matches on the string id; an unknown id deletes nothing and raises no error.
    this.__preparedStmtOfDeleteTrashEntryById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trash_entries WHERE id = ?";
        return _query;
      }
    };
    // Empties trash_entries in one statement; this SQL touches only the table rows, not any file
    // at trashFilePath.
    this.__preparedStmtOfDeleteAllTrashEntries = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trash_entries";
        return _query;
      }
    };
    // Changes only the enabled column, leaving counters and timestamps as they are, unlike a full
    // upsert.
    this.__preparedStmtOfSetWatchedFolderEnabled = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE watched_folders SET enabled = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRecordWatchedFolderScanResult = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The deltas are added inside SQL, so each new total comes from the row as it stands when
        // the update runs rather than from a value read earlier. For example, a row at
        // autoCompressedCount 5 and totalSavedBytes 1000, updated with 3 and 250, ends at 8 and
        // 1250, while lastScanMillis is simply overwritten with the new scan time.
        final String _query = "\n"
                + "        UPDATE watched_folders\n"
                + "        SET autoCompressedCount = autoCompressedCount + ?,\n"
                + "            totalSavedBytes = totalSavedBytes + ?,\n"
                + "            lastScanMillis = ?\n"
                + "        WHERE id = ?\n"
                + "        ";
        return _query;
      }
    };
    // Removes the folder row by id; seen-file rows for that folder are cleared through the
    // separate deleteSeenFilesForFolder statement, each in its own transaction.
    this.__preparedStmtOfDeleteWatchedFolder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM watched_folders WHERE id = ?";
        return _query;
      }
    };
    // Clears every seen-file row for one folder, after which getSeenKeysForFolder returns an empty
    // list for that folder id.
    this.__preparedStmtOfDeleteSeenFilesForFolder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM watched_folder_seen_files WHERE folderId = ?";
        return _query;
      }
    };
  }

  // Returns an empty list because every column maps to a string, a long, an int or a boolean
  // handled inline as 1/0, so no converter class is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Shows the shape every Continuation-taking method here shares: the work goes into a Callable
  // passed to CoroutinesRoom.execute with the continuation, and the Object returned is what Kotlin expects
  // from a suspend function. The Callable returns Unit.INSTANCE because the Kotlin signature
  // returns nothing.
  @Override
  public Object clearAllHistory(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired before the transaction and given back in the outer
        // finally, so it returns to the shared slot whether the delete commits or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllHistory.acquire();
        try {
          // The transaction opens inside the acquire try, so even a failure to begin it still
          // reaches the release step.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            // Success must be marked after the update and before endTransaction; if the update
            // throws, this line is skipped and endTransaction rolls the delete back.
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            // Runs on every path, committing only when success was marked above.
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAllHistory.release(_stmt);
        }
      }
    }, continuation);
  }

  // Empties trash_entries through its shared statement, with the same acquire, transaction and
  // release order as clearAllHistory.
  @Override
  public Object deleteAllTrashEntries(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTrashEntries.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllTrashEntries.release(_stmt);
        }
      }
    }, continuation);
  }

  // Deletes all seen-file rows for one folder, with folderId as the only bound argument.
  @Override
  public Object deleteSeenFilesForFolder(final String folderId,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSeenFilesForFolder.acquire();
        int _argIndex = 1;
        // folderId fills the single placeholder before the transaction starts.
        _stmt.bindString(_argIndex, folderId);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteSeenFilesForFolder.release(_stmt);
        }
      }
    }, continuation);
  }

  // Deletes only the database row for the id; an unknown id leaves the table unchanged and the
  // call still completes with Unit.
  @Override
  public Object deleteTrashEntryById(final String id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTrashEntryById.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteTrashEntryById.release(_stmt);
        }
      }
    }, continuation);
  }

  // Removes one watched folder row by id through its shared statement and transaction.
  @Override
  public Object deleteWatchedFolder(final String id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWatchedFolder.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteWatchedFolder.release(_stmt);
        }
      }
    }, continuation);
  }

  // Reads every trash entry once, in whatever order SQLite returns them; observeTrashEntries is
  // the ordered, live variant.
  @Override
  public Object getAllTrashEntries(final Continuation<? super List<TrashEntryEntity>> continuation) {
    final String _sql = "SELECT * FROM trash_entries";
    // The second argument is the number of bind parameters, 0 here since the SQL has no
    // placeholders; this query is released in the finally below after its single run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrashEntryEntity>>() {
      @Override
      public List<TrashEntryEntity> call() throws Exception {
        // DBUtil.query runs the statement on __db and yields the cursor walked below; the finally
        // closes it and releases the query even when mapping a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, so SELECT * may return
          // columns in any order and every row reuses the same indexes.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
          final int _cursorIndexOfOriginalUri = CursorUtil.getColumnIndexOrThrow(_cursor, "originalUri");
          final int _cursorIndexOfParentTreeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "parentTreeUri");
          final int _cursorIndexOfTrashFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "trashFilePath");
          final int _cursorIndexOfOriginalSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "originalSizeBytes");
          final int _cursorIndexOfTrashedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "trashedAtMillis");
          final int _cursorIndexOfExpiresAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtMillis");
          // The list is sized from the row count up front; an empty table gives an empty list,
          // never null.
          final List<TrashEntryEntity> _result = new ArrayList<TrashEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TrashEntryEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpOriginalName;
            _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
            final String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            final String _tmpOriginalUri;
            _tmpOriginalUri = _cursor.getString(_cursorIndexOfOriginalUri);
            final String _tmpParentTreeUri;
            // parentTreeUri is checked for NULL first, mirroring the NULL branch on insert, so an
            // entry without a parent comes back with null rather than a string.
            if (_cursor.isNull(_cursorIndexOfParentTreeUri)) {
              _tmpParentTreeUri = null;
            } else {
              _tmpParentTreeUri = _cursor.getString(_cursorIndexOfParentTreeUri);
            }
            final String _tmpTrashFilePath;
            _tmpTrashFilePath = _cursor.getString(_cursorIndexOfTrashFilePath);
            final long _tmpOriginalSizeBytes;
            _tmpOriginalSizeBytes = _cursor.getLong(_cursorIndexOfOriginalSizeBytes);
            final long _tmpTrashedAtMillis;
            _tmpTrashedAtMillis = _cursor.getLong(_cursorIndexOfTrashedAtMillis);
            final long _tmpExpiresAtMillis;
            _tmpExpiresAtMillis = _cursor.getLong(_cursorIndexOfExpiresAtMillis);
            // Several constructor arguments share a type, such as the three trailing longs, so a
            // wrong order here would compile and silently swap values.
            _item = new TrashEntryEntity(_tmpId,_tmpOriginalName,_tmpMimeType,_tmpOriginalUri,_tmpParentTreeUri,_tmpTrashFilePath,_tmpOriginalSizeBytes,_tmpTrashedAtMillis,_tmpExpiresAtMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Reads every watched folder, enabled or not, with the same row mapping as
  // getEnabledWatchedFolders and observeWatchedFolders.
  @Override
  public Object getAllWatchedFolders(final Continuation<? super List<WatchedFolderEntity>> continuation) {
    final String _sql = "SELECT * FROM watched_folders";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<WatchedFolderEntity>>() {
      @Override
      public List<WatchedFolderEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTreeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "treeUri");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfAutoCompressedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "autoCompressedCount");
          final int _cursorIndexOfTotalSavedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSavedBytes");
          final int _cursorIndexOfLastScanMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanMillis");
          final int _cursorIndexOfAddedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "addedAtMillis");
          final List<WatchedFolderEntity> _result = new ArrayList<WatchedFolderEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WatchedFolderEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTreeUri;
            _tmpTreeUri = _cursor.getString(_cursorIndexOfTreeUri);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final boolean _tmpEnabled;
            final int _tmp;
            // enabled comes back as an int, and any nonzero value counts as true, matching the 1/0
            // written on insert and on setWatchedFolderEnabled.
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final int _tmpAutoCompressedCount;
            _tmpAutoCompressedCount = _cursor.getInt(_cursorIndexOfAutoCompressedCount);
            final long _tmpTotalSavedBytes;
            _tmpTotalSavedBytes = _cursor.getLong(_cursorIndexOfTotalSavedBytes);
            final Long _tmpLastScanMillis;
            // lastScanMillis stays null for a folder never scanned, so callers receive a nullable
            // Long here.
            if (_cursor.isNull(_cursorIndexOfLastScanMillis)) {
              _tmpLastScanMillis = null;
            } else {
              _tmpLastScanMillis = _cursor.getLong(_cursorIndexOfLastScanMillis);
            }
            final long _tmpAddedAtMillis;
            _tmpAddedAtMillis = _cursor.getLong(_cursorIndexOfAddedAtMillis);
            _item = new WatchedFolderEntity(_tmpId,_tmpTreeUri,_tmpDisplayName,_tmpEnabled,_tmpAutoCompressedCount,_tmpTotalSavedBytes,_tmpLastScanMillis,_tmpAddedAtMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Filters with enabled = 1, the exact value stored for true; the row mapping below matches
  // getAllWatchedFolders field for field.
  @Override
  public Object getEnabledWatchedFolders(final Continuation<? super List<WatchedFolderEntity>> continuation) {
    final String _sql = "SELECT * FROM watched_folders WHERE enabled = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<WatchedFolderEntity>>() {
      @Override
      public List<WatchedFolderEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTreeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "treeUri");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfAutoCompressedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "autoCompressedCount");
          final int _cursorIndexOfTotalSavedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSavedBytes");
          final int _cursorIndexOfLastScanMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanMillis");
          final int _cursorIndexOfAddedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "addedAtMillis");
          final List<WatchedFolderEntity> _result = new ArrayList<WatchedFolderEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WatchedFolderEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTreeUri;
            _tmpTreeUri = _cursor.getString(_cursorIndexOfTreeUri);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final int _tmpAutoCompressedCount;
            _tmpAutoCompressedCount = _cursor.getInt(_cursorIndexOfAutoCompressedCount);
            final long _tmpTotalSavedBytes;
            _tmpTotalSavedBytes = _cursor.getLong(_cursorIndexOfTotalSavedBytes);
            final Long _tmpLastScanMillis;
            if (_cursor.isNull(_cursorIndexOfLastScanMillis)) {
              _tmpLastScanMillis = null;
            } else {
              _tmpLastScanMillis = _cursor.getLong(_cursorIndexOfLastScanMillis);
            }
            final long _tmpAddedAtMillis;
            _tmpAddedAtMillis = _cursor.getLong(_cursorIndexOfAddedAtMillis);
            _item = new WatchedFolderEntity(_tmpId,_tmpTreeUri,_tmpDisplayName,_tmpEnabled,_tmpAutoCompressedCount,_tmpTotalSavedBytes,_tmpLastScanMillis,_tmpAddedAtMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // The comparison is inclusive: with nowMillis 1000, an entry whose expiresAtMillis is 1000 is
  // returned and one at 1001 is not. The caller supplies the clock value, so this method has no
  // time source of its own.
  @Override
  public Object getExpiredTrashEntries(final long nowMillis,
      final Continuation<? super List<TrashEntryEntity>> continuation) {
    final String _sql = "SELECT * FROM trash_entries WHERE expiresAtMillis <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // nowMillis is bound here, before CoroutinesRoom.execute, so the query uses the value passed in even if
    // the Callable runs later.
    _statement.bindLong(_argIndex, nowMillis);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrashEntryEntity>>() {
      @Override
      public List<TrashEntryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
          final int _cursorIndexOfOriginalUri = CursorUtil.getColumnIndexOrThrow(_cursor, "originalUri");
          final int _cursorIndexOfParentTreeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "parentTreeUri");
          final int _cursorIndexOfTrashFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "trashFilePath");
          final int _cursorIndexOfOriginalSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "originalSizeBytes");
          final int _cursorIndexOfTrashedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "trashedAtMillis");
          final int _cursorIndexOfExpiresAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtMillis");
          final List<TrashEntryEntity> _result = new ArrayList<TrashEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TrashEntryEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpOriginalName;
            _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
            final String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            final String _tmpOriginalUri;
            _tmpOriginalUri = _cursor.getString(_cursorIndexOfOriginalUri);
            final String _tmpParentTreeUri;
            if (_cursor.isNull(_cursorIndexOfParentTreeUri)) {
              _tmpParentTreeUri = null;
            } else {
              _tmpParentTreeUri = _cursor.getString(_cursorIndexOfParentTreeUri);
            }
            final String _tmpTrashFilePath;
            _tmpTrashFilePath = _cursor.getString(_cursorIndexOfTrashFilePath);
            final long _tmpOriginalSizeBytes;
            _tmpOriginalSizeBytes = _cursor.getLong(_cursorIndexOfOriginalSizeBytes);
            final long _tmpTrashedAtMillis;
            _tmpTrashedAtMillis = _cursor.getLong(_cursorIndexOfTrashedAtMillis);
            final long _tmpExpiresAtMillis;
            _tmpExpiresAtMillis = _cursor.getLong(_cursorIndexOfExpiresAtMillis);
            _item = new TrashEntryEntity(_tmpId,_tmpOriginalName,_tmpMimeType,_tmpOriginalUri,_tmpParentTreeUri,_tmpTrashFilePath,_tmpOriginalSizeBytes,_tmpTrashedAtMillis,_tmpExpiresAtMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns only the compositeKey strings stored for one folder; an unknown folderId yields an
  // empty list.
  @Override
  public Object getSeenKeysForFolder(final String folderId,
      final Continuation<? super List<String>> continuation) {
    final String _sql = "SELECT compositeKey FROM watched_folder_seen_files WHERE folderId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, folderId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // Column 0 is read directly because the SELECT lists exactly one column; adding a
            // column before compositeKey would shift this index.
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Resolves to the matching entry, or to null when no row has that id; LIMIT 1 stops the read
  // after the first match.
  @Override
  public Object getTrashEntryById(final String id,
      final Continuation<? super TrashEntryEntity> continuation) {
    final String _sql = "SELECT * FROM trash_entries WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TrashEntryEntity>() {
      @Override
      public TrashEntryEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
          final int _cursorIndexOfOriginalUri = CursorUtil.getColumnIndexOrThrow(_cursor, "originalUri");
          final int _cursorIndexOfParentTreeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "parentTreeUri");
          final int _cursorIndexOfTrashFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "trashFilePath");
          final int _cursorIndexOfOriginalSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "originalSizeBytes");
          final int _cursorIndexOfTrashedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "trashedAtMillis");
          final int _cursorIndexOfExpiresAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtMillis");
          final TrashEntryEntity _result;
          // moveToFirst is false only on an empty result, which is the single way the null branch
          // is taken.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpOriginalName;
            _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
            final String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            final String _tmpOriginalUri;
            _tmpOriginalUri = _cursor.getString(_cursorIndexOfOriginalUri);
            final String _tmpParentTreeUri;
            if (_cursor.isNull(_cursorIndexOfParentTreeUri)) {
              _tmpParentTreeUri = null;
            } else {
              _tmpParentTreeUri = _cursor.getString(_cursorIndexOfParentTreeUri);
            }
            final String _tmpTrashFilePath;
            _tmpTrashFilePath = _cursor.getString(_cursorIndexOfTrashFilePath);
            final long _tmpOriginalSizeBytes;
            _tmpOriginalSizeBytes = _cursor.getLong(_cursorIndexOfOriginalSizeBytes);
            final long _tmpTrashedAtMillis;
            _tmpTrashedAtMillis = _cursor.getLong(_cursorIndexOfTrashedAtMillis);
            final long _tmpExpiresAtMillis;
            _tmpExpiresAtMillis = _cursor.getLong(_cursorIndexOfExpiresAtMillis);
            _result = new TrashEntryEntity(_tmpId,_tmpOriginalName,_tmpMimeType,_tmpOriginalUri,_tmpParentTreeUri,_tmpTrashFilePath,_tmpOriginalSizeBytes,_tmpTrashedAtMillis,_tmpExpiresAtMillis);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Looks up by treeUri rather than id, returning the first match or null; with no ORDER BY, if
  // several rows share a treeUri, which one comes back is whichever SQLite reaches first.
  @Override
  public Object getWatchedFolderByUri(final String treeUri,
      final Continuation<? super WatchedFolderEntity> continuation) {
    final String _sql = "SELECT * FROM watched_folders WHERE treeUri = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, treeUri);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<WatchedFolderEntity>() {
      @Override
      public WatchedFolderEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTreeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "treeUri");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfAutoCompressedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "autoCompressedCount");
          final int _cursorIndexOfTotalSavedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSavedBytes");
          final int _cursorIndexOfLastScanMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanMillis");
          final int _cursorIndexOfAddedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "addedAtMillis");
          final WatchedFolderEntity _result;
          // The row mapping inside this branch is the same as in the list reads, applied to the
          // first row only.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTreeUri;
            _tmpTreeUri = _cursor.getString(_cursorIndexOfTreeUri);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final int _tmpAutoCompressedCount;
            _tmpAutoCompressedCount = _cursor.getInt(_cursorIndexOfAutoCompressedCount);
            final long _tmpTotalSavedBytes;
            _tmpTotalSavedBytes = _cursor.getLong(_cursorIndexOfTotalSavedBytes);
            final Long _tmpLastScanMillis;
            if (_cursor.isNull(_cursorIndexOfLastScanMillis)) {
              _tmpLastScanMillis = null;
            } else {
              _tmpLastScanMillis = _cursor.getLong(_cursorIndexOfLastScanMillis);
            }
            final long _tmpAddedAtMillis;
            _tmpAddedAtMillis = _cursor.getLong(_cursorIndexOfAddedAtMillis);
            _result = new WatchedFolderEntity(_tmpId,_tmpTreeUri,_tmpDisplayName,_tmpEnabled,_tmpAutoCompressedCount,_tmpTotalSavedBytes,_tmpLastScanMillis,_tmpAddedAtMillis);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Resolves to the row id reported by insertAndReturnId inside the transaction; for an entity
  // with id 0 this is the id of the newly created row.
  @Override
  public Object insertHistory(final CompressionHistoryEntity entry,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The insert and the id read happen before success is marked, so a throw here rolls back
          // and no id is returned.
          final Long _result = __insertionAdapterOfCompressionHistoryEntity.insertAndReturnId(entry);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // The whole list is written inside one transaction, so either every row is kept or, if one
  // insert throws, none are; an empty list opens and commits a transaction with no rows.
  @Override
  public Object insertSeenFiles(final List<SeenFolderFileEntity> files,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Rows whose unique key clashes with a stored row, or with an earlier row in the same
          // list, replace it under INSERT OR REPLACE.
          __insertionAdapterOfSeenFolderFileEntity.insert(files);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Writes one trash entry inside its own transaction; an entry with an id already stored replaces
  // the old row in full.
  @Override
  public Object insertTrashEntry(final TrashEntryEntity entry,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTrashEntryEntity.insert(entry);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns a Flow of at most the 100 most recent history rows, newest completedAtMillis first;
  // older rows stay in the table but never appear here.
  @Override
  public Flow<List<CompressionHistoryEntity>> observeRecentHistory() {
    final String _sql = "SELECT * FROM compression_history ORDER BY completedAtMillis DESC LIMIT 100";
    // Unlike the one-shot reads, this query is not released after each run of the Callable; the
    // finalize override below does that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array names compression_history as the table this flow depends on; if the SQL
    // starts reading another table, that table must be listed here too.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"compression_history"}, new Callable<List<CompressionHistoryEntity>>() {
      @Override
      public List<CompressionHistoryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfSourceUri = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUri");
          final int _cursorIndexOfOutputUri = CursorUtil.getColumnIndexOrThrow(_cursor, "outputUri");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
          final int _cursorIndexOfMediaKind = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaKind");
          final int _cursorIndexOfEngineUsed = CursorUtil.getColumnIndexOrThrow(_cursor, "engineUsed");
          final int _cursorIndexOfOriginalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "originalBytes");
          final int _cursorIndexOfCompressedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "compressedBytes");
          final int _cursorIndexOfSavedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "savedBytes");
          final int _cursorIndexOfCompletedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAtMillis");
          final List<CompressionHistoryEntity> _result = new ArrayList<CompressionHistoryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CompressionHistoryEntity _item;
            final long _tmpId;
            // The id is read as a long, matching the long bound through nullif on insert.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            final String _tmpSourceUri;
            _tmpSourceUri = _cursor.getString(_cursorIndexOfSourceUri);
            final String _tmpOutputUri;
            _tmpOutputUri = _cursor.getString(_cursorIndexOfOutputUri);
            final String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            final String _tmpMediaKind;
            _tmpMediaKind = _cursor.getString(_cursorIndexOfMediaKind);
            final String _tmpEngineUsed;
            _tmpEngineUsed = _cursor.getString(_cursorIndexOfEngineUsed);
            final long _tmpOriginalBytes;
            _tmpOriginalBytes = _cursor.getLong(_cursorIndexOfOriginalBytes);
            final long _tmpCompressedBytes;
            _tmpCompressedBytes = _cursor.getLong(_cursorIndexOfCompressedBytes);
            final long _tmpSavedBytes;
            _tmpSavedBytes = _cursor.getLong(_cursorIndexOfSavedBytes);
            final long _tmpCompletedAtMillis;
            _tmpCompletedAtMillis = _cursor.getLong(_cursorIndexOfCompletedAtMillis);
            _item = new CompressionHistoryEntity(_tmpId,_tmpFileName,_tmpSourceUri,_tmpOutputUri,_tmpMimeType,_tmpMediaKind,_tmpEngineUsed,_tmpOriginalBytes,_tmpCompressedBytes,_tmpSavedBytes,_tmpCompletedAtMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per emission; the statement stays held for the next run.
          _cursor.close();
        }
      }

      // The query is reused for every emission, so it is only released once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Sums savedBytes over all history rows, overall and split by the mediaKind strings IMAGE, VIDEO
  // and ARCHIVE_CANDIDATE, plus a row count. With rows IMAGE 100, VIDEO 300 and one of another
  // kind saving 50, it yields total 450, image 100, video 300, archive 0 and count 3; rows of
  // other kinds count only toward the total and the count.
  @Override
  public Flow<SavedTotalsProjection> observeSavedTotals() {
    // COALESCE turns the NULL that SUM gives over no rows into 0, so with an empty history every
    // sum is 0 and the count is 0.
    final String _sql = "\n"
            + "        SELECT\n"
            + "            COALESCE(SUM(savedBytes), 0) AS totalSavedBytes,\n"
            + "            COALESCE(SUM(CASE WHEN mediaKind = 'IMAGE' THEN savedBytes ELSE 0 END), 0) AS imageSavedBytes,\n"
            + "            COALESCE(SUM(CASE WHEN mediaKind = 'VIDEO' THEN savedBytes ELSE 0 END), 0) AS videoSavedBytes,\n"
            + "            COALESCE(SUM(CASE WHEN mediaKind = 'ARCHIVE_CANDIDATE' THEN savedBytes ELSE 0 END), 0) AS archiveSavedBytes,\n"
            + "            COUNT(*) AS totalCompressedFiles\n"
            + "        FROM compression_history\n"
            + "        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Tied to compression_history like observeRecentHistory, so both read the same table and share
    // its change notifications.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"compression_history"}, new Callable<SavedTotalsProjection>() {
      @Override
      public SavedTotalsProjection call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final SavedTotalsProjection _result;
          // An aggregate query without GROUP BY yields exactly one row, so moveToFirst succeeds
          // even on an empty table and this SQL does not reach the null branch.
          if (_cursor.moveToFirst()) {
            final Long _tmpTotalSavedBytes;
            // Columns are read by position 0 to 4 in the SELECT's order; moving a line in the SQL
            // would swap values here without any error. COALESCE already keeps these sums
            // non-null, so the null checks only guard the nullable Long fields.
            if (_cursor.isNull(0)) {
              _tmpTotalSavedBytes = null;
            } else {
              _tmpTotalSavedBytes = _cursor.getLong(0);
            }
            final Long _tmpImageSavedBytes;
            if (_cursor.isNull(1)) {
              _tmpImageSavedBytes = null;
            } else {
              _tmpImageSavedBytes = _cursor.getLong(1);
            }
            final Long _tmpVideoSavedBytes;
            if (_cursor.isNull(2)) {
              _tmpVideoSavedBytes = null;
            } else {
              _tmpVideoSavedBytes = _cursor.getLong(2);
            }
            final Long _tmpArchiveSavedBytes;
            if (_cursor.isNull(3)) {
              _tmpArchiveSavedBytes = null;
            } else {
              _tmpArchiveSavedBytes = _cursor.getLong(3);
            }
            final int _tmpTotalCompressedFiles;
            // COUNT(*) is never NULL, so it is read directly as an int.
            _tmpTotalCompressedFiles = _cursor.getInt(4);
            _result = new SavedTotalsProjection(_tmpTotalSavedBytes,_tmpImageSavedBytes,_tmpVideoSavedBytes,_tmpArchiveSavedBytes,_tmpTotalCompressedFiles);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Live list of all trash entries, newest trashedAtMillis first, tied to trash_entries; the row
  // mapping matches getAllTrashEntries.
  @Override
  public Flow<List<TrashEntryEntity>> observeTrashEntries() {
    final String _sql = "SELECT * FROM trash_entries ORDER BY trashedAtMillis DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"trash_entries"}, new Callable<List<TrashEntryEntity>>() {
      @Override
      public List<TrashEntryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
          final int _cursorIndexOfOriginalUri = CursorUtil.getColumnIndexOrThrow(_cursor, "originalUri");
          final int _cursorIndexOfParentTreeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "parentTreeUri");
          final int _cursorIndexOfTrashFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "trashFilePath");
          final int _cursorIndexOfOriginalSizeBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "originalSizeBytes");
          final int _cursorIndexOfTrashedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "trashedAtMillis");
          final int _cursorIndexOfExpiresAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAtMillis");
          final List<TrashEntryEntity> _result = new ArrayList<TrashEntryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TrashEntryEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpOriginalName;
            _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
            final String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            final String _tmpOriginalUri;
            _tmpOriginalUri = _cursor.getString(_cursorIndexOfOriginalUri);
            final String _tmpParentTreeUri;
            if (_cursor.isNull(_cursorIndexOfParentTreeUri)) {
              _tmpParentTreeUri = null;
            } else {
              _tmpParentTreeUri = _cursor.getString(_cursorIndexOfParentTreeUri);
            }
            final String _tmpTrashFilePath;
            _tmpTrashFilePath = _cursor.getString(_cursorIndexOfTrashFilePath);
            final long _tmpOriginalSizeBytes;
            _tmpOriginalSizeBytes = _cursor.getLong(_cursorIndexOfOriginalSizeBytes);
            final long _tmpTrashedAtMillis;
            _tmpTrashedAtMillis = _cursor.getLong(_cursorIndexOfTrashedAtMillis);
            final long _tmpExpiresAtMillis;
            _tmpExpiresAtMillis = _cursor.getLong(_cursorIndexOfExpiresAtMillis);
            _item = new TrashEntryEntity(_tmpId,_tmpOriginalName,_tmpMimeType,_tmpOriginalUri,_tmpParentTreeUri,_tmpTrashFilePath,_tmpOriginalSizeBytes,_tmpTrashedAtMillis,_tmpExpiresAtMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          // As in the other flows, only the cursor is closed here, leaving the statement for the
          // next emission.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Live list of all watched folders, most recently added first, mapped the same way as the
  // one-shot folder reads and tied to watched_folders.
  @Override
  public Flow<List<WatchedFolderEntity>> observeWatchedFolders() {
    final String _sql = "SELECT * FROM watched_folders ORDER BY addedAtMillis DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"watched_folders"}, new Callable<List<WatchedFolderEntity>>() {
      @Override
      public List<WatchedFolderEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTreeUri = CursorUtil.getColumnIndexOrThrow(_cursor, "treeUri");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfAutoCompressedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "autoCompressedCount");
          final int _cursorIndexOfTotalSavedBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSavedBytes");
          final int _cursorIndexOfLastScanMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "lastScanMillis");
          final int _cursorIndexOfAddedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "addedAtMillis");
          final List<WatchedFolderEntity> _result = new ArrayList<WatchedFolderEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WatchedFolderEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTreeUri;
            _tmpTreeUri = _cursor.getString(_cursorIndexOfTreeUri);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final int _tmpAutoCompressedCount;
            _tmpAutoCompressedCount = _cursor.getInt(_cursorIndexOfAutoCompressedCount);
            final long _tmpTotalSavedBytes;
            _tmpTotalSavedBytes = _cursor.getLong(_cursorIndexOfTotalSavedBytes);
            final Long _tmpLastScanMillis;
            if (_cursor.isNull(_cursorIndexOfLastScanMillis)) {
              _tmpLastScanMillis = null;
            } else {
              _tmpLastScanMillis = _cursor.getLong(_cursorIndexOfLastScanMillis);
            }
            final long _tmpAddedAtMillis;
            _tmpAddedAtMillis = _cursor.getLong(_cursorIndexOfAddedAtMillis);
            _item = new WatchedFolderEntity(_tmpId,_tmpTreeUri,_tmpDisplayName,_tmpEnabled,_tmpAutoCompressedCount,_tmpTotalSavedBytes,_tmpLastScanMillis,_tmpAddedAtMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Adds one scan's results to a folder's running totals and stamps the scan time, all in a single
  // UPDATE inside one transaction. The deltas are added, not assigned, so passing 0 and 0 only
  // refreshes lastScanMillis; an id with no row changes nothing.
  @Override
  public Object recordWatchedFolderScanResult(final String id, final int addedCount,
      final long addedSavedBytes, final long scanMillis, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRecordWatchedFolderScanResult.acquire();
        int _argIndex = 1;
        // The _argIndex values follow the placeholder order in the SQL: count delta, saved-bytes
        // delta, scan time, then the id in the WHERE clause. addedCount is an int widened to long
        // for binding.
        _stmt.bindLong(_argIndex, addedCount);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, addedSavedBytes);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, scanMillis);
        _argIndex = 4;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfRecordWatchedFolderScanResult.release(_stmt);
        }
      }
    }, continuation);
  }

  // Sets only the enabled flag for one folder; the boolean goes in as 1 or 0, the same encoding
  // the insertion adapter writes and getEnabledWatchedFolders filters on.
  @Override
  public Object setWatchedFolderEnabled(final String id, final boolean enabled,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetWatchedFolderEnabled.acquire();
        int _argIndex = 1;
        // true becomes 1 and false becomes 0, so the enabled = 1 filter finds exactly the folders
        // switched on here.
        final int _tmp = enabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfSetWatchedFolderEnabled.release(_stmt);
        }
      }
    }, continuation);
  }

  // Writes the whole folder through the INSERT OR REPLACE adapter, so a stored row with the same
  // id, or any clashing unique value, is replaced in full. Counters and lastScanMillis take
  // whatever the passed entity holds, not the stored values.
  @Override
  public Object upsertWatchedFolder(final WatchedFolderEntity folder,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfWatchedFolderEntity.insert(folder);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
