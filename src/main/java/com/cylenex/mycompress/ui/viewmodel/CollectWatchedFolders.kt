/*
 * Keeps _watchedFolders equal to the latest emitted list of watched folders.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.collectWatchedFolders() {
    autoCompressGateway.getWatchedFolders().collect { folders ->
        _watchedFolders.value = folders
    }
}
