package com.cylenex.mycompress.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * İzlenen klasör.
 */
@Entity(tableName = "watched_folders")
data class WatchedFolderEntity(
    @PrimaryKey
    val id: String,
    /** Klasör ağacının URI'si (metin olarak). */
    val treeUri: String,
    val displayName: String,
    val enabled: Boolean = true,
    val autoCompressedCount: Int = 0,
    val totalSavedBytes: Long = 0,
    val lastScanMillis: Long? = null,
    val addedAtMillis: Long,
)
