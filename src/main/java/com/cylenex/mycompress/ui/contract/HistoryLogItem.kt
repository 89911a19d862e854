/*
 * Holds one immutable compression-history record: the output file's identity, its byte sizes
 * before and after, and a millisecond timestamp.
 */
package com.cylenex.mycompress.ui.contract

data class HistoryLogItem(
    val id: Long,
    val fileName: String,
    val outputUriString: String,
    val mimeType: String,
    val mediaKind: MediaKind,
    val engineUsed: String,
    val originalBytes: Long,
    val compressedBytes: Long,
    val savedBytes: Long,
    val timestampMillis: Long,
)
