/*
 * Provides one Room database for compression history and its DAO, built lazily by getInstance and
 * shared across the process.
 */
package com.cylenex.mycompress.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [CompressionHistoryEntity::class, TrashEntryEntity::class, WatchedFolderEntity::class, SeenFolderFileEntity::class],
    version = 2,
    exportSchema = false,
)
abstract class MyCompressDatabase : RoomDatabase() {
    abstract fun dao(): MyCompressDao

    companion object {
        /**
         * Volatile lets threads see a built instance without taking the lock.
         */
        @Volatile private var INSTANCE: MyCompressDatabase? = null

        fun getInstance(context: Context): MyCompressDatabase {
            return INSTANCE ?: synchronized(this) {
                // Re-check under the lock so only one instance is ever built
                INSTANCE ?: run {
                    // Using the application context avoids holding an activity; a version change
                    // drops existing history instead of migrating it.
                    val db = Room.databaseBuilder(
                        context.applicationContext,
                        MyCompressDatabase::class.java,
                        "my_compress.db",
                    )
                        .fallbackToDestructiveMigration()
                        .build()
                    INSTANCE = db
                    db
                }
            }
        }
    }
}
