/*
 * Abstracts app updates for the UI. It reports the installed version code and name, checks for a
 * newer release, and downloads and verifies a release while reporting progress to a listener.
 */
package com.cylenex.mycompress.ui.contract

interface AppUpdateGateway {
    suspend fun checkForUpdate(checkUpdatesEnabled: Boolean): UpdateCheckOutcome

    val installedVersionCode: Int

    val installedVersionName: String

    suspend fun downloadAndVerifyUpdate(
        release: UpdateReleaseInfo,
        checkUpdatesEnabled: Boolean,
        onProgress: (UpdateDownloadProgress) -> Unit,
    ): VerifiedApkOutcome
}
