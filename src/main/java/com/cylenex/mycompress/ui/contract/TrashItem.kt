/*
 * Holds one trashed file's id, original name, size in bytes and a remaining day count.
 */
package com.cylenex.mycompress.ui.contract

data class TrashItem(
    val id: String,
    val originalName: String,
    val originalSizeBytes: Long,
    val daysRemaining: Int,
)
