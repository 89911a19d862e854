/*
 * Manages trashed files: callers observe the items, restore one by entry id, purge expired
 * entries, or empty the whole trash.
 */
package com.cylenex.mycompress.ui.contract;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface TrashGateway {
    Object emptyAllTrash(Continuation continuation);

    Flow getTrashItems();

    Object purgeExpiredTrash(Continuation continuation);

    Object restoreFromTrash(String entryId, Continuation continuation);
}
