package com.cylenex.mycompress.data.db

/**
 * İzlenen klasör.
 */
data class WatchedFolderEntity(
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
