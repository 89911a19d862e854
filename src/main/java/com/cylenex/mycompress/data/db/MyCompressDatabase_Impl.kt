/*
 * Sets up the SQLite database through Room: it builds the open helper that creates, drops and
 * checks four tables, tracks changes to those tables for observers, wipes them on demand and hands
 * out one shared DAO. The open helper's delegate does most of the work. Room calls createAllTables
 * on a new file, onValidateSchema to compare each live table with the expected columns and
 * indices, and onOpen to record the connection and start change tracking. The identity hash
 * written into room_master_table during creation must match the hash passed to RoomOpenHelper, so
 * the two change together whenever the schema does.
 */
package com.cylenex.mycompress.data.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

@Suppress("DEPRECATION")
class MyCompressDatabase_Impl : MyCompressDatabase() {
  /**
   * The DAO is built on the first dao() call and then reused; Kotlin's default lazy is
   * synchronized, so threads that call at the same time still share one instance.
   */
  private val _myCompressDao: Lazy<MyCompressDao> = lazy {
    MyCompressDao_Impl(this)
  }


  /**
   * Wraps the schema delegate in a RoomOpenHelper callback and passes it to the configured
   * factory, so table creation, migration checks and opening all pass through the delegate below.
   */
  override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // Delegate(2) declares schema version 2; the two strings passed after the delegate are the
    // identity hash and the legacy hash, which Room compares against the value stored in
    // room_master_table when the file is opened.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(2) {
      // Runs only when the database file is new; every statement uses IF NOT EXISTS, so running it
      // again on an existing schema leaves it unchanged.
      override fun createAllTables(db: SupportSQLiteDatabase) {
        // AUTOINCREMENT means ids of deleted history rows are never reused, so a new row always
        // gets a higher id than any row inserted before it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `compression_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT NOT NULL, `sourceUri` TEXT NOT NULL, `outputUri` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `mediaKind` TEXT NOT NULL, `engineUsed` TEXT NOT NULL, `originalBytes` INTEGER NOT NULL, `compressedBytes` INTEGER NOT NULL, `savedBytes` INTEGER NOT NULL, `completedAtMillis` INTEGER NOT NULL)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_compression_history_mediaKind` ON `compression_history` (`mediaKind`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_compression_history_completedAtMillis` ON `compression_history` (`completedAtMillis`)")
        // The three other tables use TEXT primary keys, so their callers supply the ids instead of
        // letting SQLite assign them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `trash_entries` (`id` TEXT NOT NULL, `originalName` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `originalUri` TEXT NOT NULL, `parentTreeUri` TEXT, `trashFilePath` TEXT NOT NULL, `originalSizeBytes` INTEGER NOT NULL, `trashedAtMillis` INTEGER NOT NULL, `expiresAtMillis` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_trash_entries_expiresAtMillis` ON `trash_entries` (`expiresAtMillis`)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `watched_folders` (`id` TEXT NOT NULL, `treeUri` TEXT NOT NULL, `displayName` TEXT NOT NULL, `enabled` INTEGER NOT NULL, `autoCompressedCount` INTEGER NOT NULL, `totalSavedBytes` INTEGER NOT NULL, `lastScanMillis` INTEGER, `addedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // The unique index makes a second insert with the same treeUri fail, or replace the row,
        // depending on the DAO's conflict strategy, so each tree URI is watched at most once.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_watched_folders_treeUri` ON `watched_folders` (`treeUri`)")
        // Rows here are keyed by compositeKey alone, and nothing in the schema ties folderId to
        // watched_folders, so removing a folder does not remove its seen-file rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `watched_folder_seen_files` (`compositeKey` TEXT NOT NULL, `folderId` TEXT NOT NULL, `documentUri` TEXT NOT NULL, `fileName` TEXT NOT NULL, `sizeBytes` INTEGER NOT NULL, `lastModifiedMillis` INTEGER NOT NULL, PRIMARY KEY(`compositeKey`))")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_watched_folder_seen_files_folderId` ON `watched_folder_seen_files` (`folderId`)")
        // room_master_table holds the identity hash that is checked on later opens; it is not one
        // of the entity tables and is left out of the drop, delete and tracking lists below.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps exactly one row with this fixed id, so recreating the schema
        // overwrites the stored hash instead of adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6f3e7879aaeb9baac16fc009af0daac6')")
      }

      // Used for destructive migration: it drops only the four entity tables, and Room then
      // recreates them through createAllTables.
      override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `compression_history`")
        db.execSQL("DROP TABLE IF EXISTS `trash_entries`")
        db.execSQL("DROP TABLE IF EXISTS `watched_folders`")
        db.execSQL("DROP TABLE IF EXISTS `watched_folder_seen_files`")
        // mCallbacks is null when no callbacks were registered on the builder, and the loop is
        // then skipped.
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      // Runs after createAllTables on a new file, so registered callbacks can seed data into
      // tables that already exist.
      override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      override fun onOpen(db: SupportSQLiteDatabase) {
        // The connection is stored before change tracking starts and before user callbacks run, so
        // code inside those callbacks already sees an open database.
        mDatabase = db
        internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      // Runs before any migration so that leftover FTS sync triggers cannot fire while tables are
      // being altered.
      override fun onPreMigrate(db: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(db)
      }

      // Nothing needs restoring after migrations, because none of the tables here are FTS tables.
      override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // Each table is rebuilt as a TableInfo from the expected columns, foreign keys and indices,
      // then compared with what read() finds in the live file. The first mismatch returns false
      // with a message and stops the check.
      override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        val _columnsCompressionHistory: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(11)
        // The arguments are the name, the declared type, notNull, the position in the primary key
        // (1 for the key column, 0 for others), and no default value.
        _columnsCompressionHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCompressionHistory.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCompressionHistory.put("sourceUri", TableInfo.Column("sourceUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCompressionHistory.put("outputUri", TableInfo.Column("outputUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCompressionHistory.put("mimeType", TableInfo.Column("mimeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCompressionHistory.put("mediaKind", TableInfo.Column("mediaKind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCompressionHistory.put("engineUsed", TableInfo.Column("engineUsed", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCompressionHistory.put("originalBytes", TableInfo.Column("originalBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCompressionHistory.put("compressedBytes", TableInfo.Column("compressedBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCompressionHistory.put("savedBytes", TableInfo.Column("savedBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCompressionHistory.put("completedAtMillis", TableInfo.Column("completedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty foreign-key sets mean that an installed table carrying any foreign key would fail
        // validation.
        val _foreignKeysCompressionHistory: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesCompressionHistory: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(2)
        _indicesCompressionHistory.add(TableInfo.Index("index_compression_history_mediaKind", false, listOf("mediaKind"), listOf("ASC")))
        _indicesCompressionHistory.add(TableInfo.Index("index_compression_history_completedAtMillis", false, listOf("completedAtMillis"), listOf("ASC")))
        val _infoCompressionHistory: TableInfo = TableInfo("compression_history", _columnsCompressionHistory, _foreignKeysCompressionHistory, _indicesCompressionHistory)
        val _existingCompressionHistory: TableInfo = read(db, "compression_history")
        if (!_infoCompressionHistory.equals(_existingCompressionHistory)) {
          // Example: if an installed trash_entries had parentTreeUri as NOT NULL, that column's
          // notNull would be true instead of false, equals would fail, and the message would show
          // the entity name, then Expected with the declared info, then Found with the live info.
          return RoomOpenHelper.ValidationResult(false, """
              |compression_history(com.cylenex.mycompress.data.db.CompressionHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoCompressionHistory + """
              |
              | Found:
              |""".trimMargin() + _existingCompressionHistory)
        }
        val _columnsTrashEntries: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(9)
        _columnsTrashEntries.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrashEntries.put("originalName", TableInfo.Column("originalName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrashEntries.put("mimeType", TableInfo.Column("mimeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrashEntries.put("originalUri", TableInfo.Column("originalUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // One of only two nullable columns, along with lastScanMillis, so a NOT NULL constraint on
        // either would count as a schema mismatch.
        _columnsTrashEntries.put("parentTreeUri", TableInfo.Column("parentTreeUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrashEntries.put("trashFilePath", TableInfo.Column("trashFilePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrashEntries.put("originalSizeBytes", TableInfo.Column("originalSizeBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrashEntries.put("trashedAtMillis", TableInfo.Column("trashedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrashEntries.put("expiresAtMillis", TableInfo.Column("expiresAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTrashEntries: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesTrashEntries: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        _indicesTrashEntries.add(TableInfo.Index("index_trash_entries_expiresAtMillis", false, listOf("expiresAtMillis"), listOf("ASC")))
        val _infoTrashEntries: TableInfo = TableInfo("trash_entries", _columnsTrashEntries, _foreignKeysTrashEntries, _indicesTrashEntries)
        val _existingTrashEntries: TableInfo = read(db, "trash_entries")
        if (!_infoTrashEntries.equals(_existingTrashEntries)) {
          return RoomOpenHelper.ValidationResult(false, """
              |trash_entries(com.cylenex.mycompress.data.db.TrashEntryEntity).
              | Expected:
              |""".trimMargin() + _infoTrashEntries + """
              |
              | Found:
              |""".trimMargin() + _existingTrashEntries)
        }
        val _columnsWatchedFolders: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(8)
        _columnsWatchedFolders.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedFolders.put("treeUri", TableInfo.Column("treeUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedFolders.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedFolders.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedFolders.put("autoCompressedCount", TableInfo.Column("autoCompressedCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedFolders.put("totalSavedBytes", TableInfo.Column("totalSavedBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedFolders.put("lastScanMillis", TableInfo.Column("lastScanMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedFolders.put("addedAtMillis", TableInfo.Column("addedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWatchedFolders: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesWatchedFolders: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        // The true flag makes the uniqueness of treeUri part of the check, so a plain non-unique
        // index on the same column would fail validation.
        _indicesWatchedFolders.add(TableInfo.Index("index_watched_folders_treeUri", true, listOf("treeUri"), listOf("ASC")))
        val _infoWatchedFolders: TableInfo = TableInfo("watched_folders", _columnsWatchedFolders, _foreignKeysWatchedFolders, _indicesWatchedFolders)
        val _existingWatchedFolders: TableInfo = read(db, "watched_folders")
        if (!_infoWatchedFolders.equals(_existingWatchedFolders)) {
          return RoomOpenHelper.ValidationResult(false, """
              |watched_folders(com.cylenex.mycompress.data.db.WatchedFolderEntity).
              | Expected:
              |""".trimMargin() + _infoWatchedFolders + """
              |
              | Found:
              |""".trimMargin() + _existingWatchedFolders)
        }
        val _columnsWatchedFolderSeenFiles: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(6)
        _columnsWatchedFolderSeenFiles.put("compositeKey", TableInfo.Column("compositeKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedFolderSeenFiles.put("folderId", TableInfo.Column("folderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedFolderSeenFiles.put("documentUri", TableInfo.Column("documentUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedFolderSeenFiles.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedFolderSeenFiles.put("sizeBytes", TableInfo.Column("sizeBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedFolderSeenFiles.put("lastModifiedMillis", TableInfo.Column("lastModifiedMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWatchedFolderSeenFiles: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesWatchedFolderSeenFiles: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        _indicesWatchedFolderSeenFiles.add(TableInfo.Index("index_watched_folder_seen_files_folderId", false, listOf("folderId"), listOf("ASC")))
        val _infoWatchedFolderSeenFiles: TableInfo = TableInfo("watched_folder_seen_files", _columnsWatchedFolderSeenFiles, _foreignKeysWatchedFolderSeenFiles, _indicesWatchedFolderSeenFiles)
        val _existingWatchedFolderSeenFiles: TableInfo = read(db, "watched_folder_seen_files")
        if (!_infoWatchedFolderSeenFiles.equals(_existingWatchedFolderSeenFiles)) {
          return RoomOpenHelper.ValidationResult(false, """
              |watched_folder_seen_files(com.cylenex.mycompress.data.db.SeenFolderFileEntity).
              | Expected:
              |""".trimMargin() + _infoWatchedFolderSeenFiles + """
              |
              | Found:
              |""".trimMargin() + _existingWatchedFolderSeenFiles)
        }
        // Reached only when all four tables match; a null message means there is nothing to
        // report.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "6f3e7879aaeb9baac16fc009af0daac6", "7ca5bd0cff93e20895a7485f0d1e2622")
    // Only the context, the database name and the callback go to the factory, so the version,
    // hashes and schema logic all stay inside the callback.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback)
    return config.sqliteOpenHelperFactory.create(_sqliteConfig)
  }

  override fun createInvalidationTracker(): InvalidationTracker {
    // The empty shadow-table and view maps mean that change tracking watches only the four base
    // tables listed below.
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // Writes to any of these tables notify observers such as Flow or LiveData queries; a new table
    // has to be added here to trigger refreshes.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "compression_history",
        "trash_entries", "watched_folders", "watched_folder_seen_files")
  }

  /**
   * Deletes every row but keeps the schema. The SQL steps run in a fixed order because of how
   * SQLite handles WAL mode and transactions.
   */
  override fun clearAllTables() {
    // Blocking disk work, so calling this on the main thread throws instead of running.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = openHelper.writableDatabase
    try {
      // All four deletes run in one transaction, so either every table is emptied or, if a delete
      // fails, none is.
      super.beginTransaction()
      _db.execSQL("DELETE FROM `compression_history`")
      _db.execSQL("DELETE FROM `trash_entries`")
      _db.execSQL("DELETE FROM `watched_folders`")
      _db.execSQL("DELETE FROM `watched_folder_seen_files`")
      super.setTransactionSuccessful()
    } finally {
      // endTransaction sits in finally so that a failed delete still closes the transaction before
      // the cleanup below.
      super.endTransaction()
      // A FULL checkpoint copies WAL pages back into the main file before VACUUM, so the freed
      // space can actually be reclaimed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // SQLite refuses VACUUM inside a transaction; if the caller opened an outer one, the vacuum
      // is skipped and the deleted rows stay removed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Maps the DAO to the converter classes it needs, so Room can check at build time that each one
   * was provided.
   */
  override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(MyCompressDao::class.java, MyCompressDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Both the auto-migration spec set and the auto-migration list are empty, so moving from an
   * older version depends on migrations added to the builder or on destructive fallback.
   */
  override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same lazily built DAO on every call; see _myCompressDao.
   */
  override fun dao(): MyCompressDao = _myCompressDao.value
}
