/*
 * Abstracts app updates for the UI. It reports the installed version code and name, checks for a
 * newer release, and downloads and verifies a release while reporting progress to a listener.
 */
package com.cylenex.mycompress.ui.contract;

import com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel$$ExternalSyntheticLambda1;

import kotlin.coroutines.Continuation;

public interface AppUpdateGateway {
    Object checkForUpdate(boolean manual, Continuation continuation);

    int getInstalledVersionCode();

    String getInstalledVersionName();

    Object downloadAndVerifyUpdate(UpdateReleaseInfo releaseInfo, boolean manual, MyCompressViewModel$$ExternalSyntheticLambda1 progressListener, Continuation continuation);
}
