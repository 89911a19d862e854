/*
 * Manages trashed files: callers observe the items, restore one by entry id, purge expired
 * entries, or empty the whole trash.
 */
package com.cylenex.mycompress.ui.contract

import kotlinx.coroutines.flow.Flow

interface TrashGateway {
    suspend fun emptyAllTrash(): Int

    val trashItems: Flow<List<TrashItem>>

    suspend fun purgeExpiredTrash(): Int

    suspend fun restoreFromTrash(entryId: String): Boolean
}
