package com.cylenex.mycompress.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Çöp kovasındaki bir satır.
 */
@Entity(tableName = "trash_entries")
data class TrashEntryEntity(
    @PrimaryKey
    val id: String,
    val originalName: String,
    val mimeType: String,
    /** Dosyanın çöpe taşınmadan önceki kaynak URI'si. */
    val originalUri: String,
    /** Üst klasör ağacının URI'si; yoksa null. */
    val parentTreeUri: String?,
    /** Çöp dosyasının yolu. */
    val trashFilePath: String,
    val originalSizeBytes: Long,
    val trashedAtMillis: Long,
    /** Geri alma süresinin sonu. */
    val expiresAtMillis: Long,
)
