package com.cylenex.mycompress.data.db

/**
 * Çöp kovasındaki bir satır.
 */
data class TrashEntryEntity(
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
