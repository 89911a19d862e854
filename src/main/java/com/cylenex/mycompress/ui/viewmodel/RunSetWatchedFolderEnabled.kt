/*
 * Passes a watched folder's enabled flag straight to the auto-compress gateway.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.runSetWatchedFolderEnabled(
    folderId: String,
    enabled: Boolean,
) {
    autoCompressGateway.setFolderEnabled(folderId, enabled)
}
