/*
 * Manages folders watched for automatic compression. Callers can add a folder by tree Uri, enable,
 * disable or remove one by id, observe the folder list, run a scan at once, and sync the
 * background work schedule with the enabled setting.
 */
package com.cylenex.mycompress.ui.contract;

import android.net.Uri;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface AutoCompressGateway {
    Object addTargetFolder(Uri treeUri, Continuation<? super Unit> continuation);

    Flow getWatchedFolders();

    Object removeTargetFolder(String folderId, Continuation<? super Unit> continuation);

    Object runImmediateScan(Continuation continuation);

    Object setFolderEnabled(String folderId, boolean enabled, Continuation<? super Unit> continuation);

    Object syncWorkSchedule(boolean enabled, boolean forceReschedule, Continuation continuation);
}
