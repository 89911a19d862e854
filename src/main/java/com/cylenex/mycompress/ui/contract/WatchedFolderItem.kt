package com.cylenex.mycompress.ui.contract

/** UI-side watched folder represented by a SAF tree Uri. */
data class WatchedFolderItem(
    val id: String,
    val treeUriString: String,
    val displayName: String,
    val enabled: Boolean,
    val autoCompressedCount: Int,
    val totalSavedBytes: Long,
    val lastScanEpochMillis: Long?,
)
