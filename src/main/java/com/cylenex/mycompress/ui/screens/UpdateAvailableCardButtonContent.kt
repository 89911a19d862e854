/*
 * Emits the update button's content from two values fixed at construction. While isDownloading is
 * true it shows a 14-size spinner, a 6-wide gap and "Updating…". Otherwise it shows a single label
 * chosen from downloadState.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size_3ABfNKs
import androidx.compose.foundation.layout.width_3ABfNKs
import androidx.compose.material3.CircularProgressIndicator_LxG7B9w
import androidx.compose.material3.Text__4IGK_g
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier

import com.cylenex.mycompress.ui.contract.UpdateDownloadState

/** Content of the update button: a spinner while downloading, otherwise a label for the next action. */
class UpdateAvailableCardButtonContent(
    @JvmField val isDownloading: Boolean,
    @JvmField val downloadState: UpdateDownloadState,
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as ComposerImpl
        val changed = (changedArg as Number).toInt()
        // If the changed flags report no input change and the composer is skipping, the earlier
        // content is kept unchanged.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else if (isDownloading) {
            // The two branches use different replace group keys, so switching between downloading
            // and idle swaps the content out instead of updating it in place.
            composer.startReplaceGroup(-296503997)
            CircularProgressIndicator_LxG7B9w(size_3ABfNKs(Modifier, 14f), 0L, 2f, 0L, 0, composer, 390, 26)
            Spacer(composer, width_3ABfNKs(6f))
            Text__4IGK_g("Updating…", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, null, composer, 6, 0, 131070)
            composer.end(false)
        } else {
            composer.startReplaceGroup(-296213031)
            val state = downloadState
            // ReadyToInstall maps to "Install Now" and Error maps to "Retry". Any other state,
            // including Downloading when isDownloading is false, falls back to "Update Now".
            val label = if (state is UpdateDownloadState.ReadyToInstall) {
                "Install Now"
            } else if (state is UpdateDownloadState.Error) {
                "Retry"
            } else {
                "Update Now"
            }
            Text__4IGK_g(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                    composer, 0, 0, 131070)
            composer.end(false)
        }
        return Unit
    }
}
