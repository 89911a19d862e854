/*
 * Drives a batch run: files or a whole folder are inspected first, then startBatch runs them with
 * job options and settings. A run can be paused, resumed, cancelled or cleared, and its progress
 * and delete-consent requests arrive as flows.
 */
package com.cylenex.mycompress.ui.contract;

import android.net.Uri;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface BatchCompressionGateway {
    /**
     * Unlike pause, resume and clear, cancelling is not a suspend call, so code that runs outside
     * a coroutine can call it.
     */
    void cancelBatch();

    Object clearBatch(Continuation<? super Unit> continuation);

    Flow getBatchProgress();

    Flow getDeleteConsentRequests();

    Object inspectFiles(List<Uri> uris, Continuation continuation);

    Object inspectFolder(Uri treeUri, Continuation continuation);

    Object pauseBatch(Continuation<? super Unit> continuation);

    Object resumeBatch(Continuation<? super Unit> continuation);

    Object startBatch(List<Uri> uris, CompressJobOptions jobOptions, CompressSettings settings, Continuation continuation);
}
