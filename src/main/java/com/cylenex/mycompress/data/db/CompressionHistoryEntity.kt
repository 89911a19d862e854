/*
 * Defines one stored row of compression history: the file, its source and output URIs, the engine
 * used and the byte counts before and after.
 */
package com.cylenex.mycompress.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room assign the key on insert; savedBytes is stored as its own column.
 */
@Entity(tableName = "compression_history")
data class CompressionHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val fileName: String,
    val sourceUri: String,
    val outputUri: String,
    val mimeType: String = "application/octet-stream",
    val mediaKind: String,
    val engineUsed: String,
    val originalBytes: Long,
    val compressedBytes: Long,
    val savedBytes: Long,
    val completedAtMillis: Long,
)
