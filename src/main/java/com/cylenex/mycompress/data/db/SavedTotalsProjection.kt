package com.cylenex.mycompress.data.db

/** Projection of saved-byte totals per media kind and the number of compressed files. */
data class SavedTotalsProjection(
    val totalSavedBytes: Long?,
    val imageSavedBytes: Long?,
    val videoSavedBytes: Long?,
    val archiveSavedBytes: Long?,
    val totalCompressedFiles: Int
)
