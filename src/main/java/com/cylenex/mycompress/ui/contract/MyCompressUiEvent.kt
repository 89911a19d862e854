package com.cylenex.mycompress.ui.contract

import android.content.IntentSender

/**
 * Sealed, so a `when` over these events must handle every case.
 */
sealed interface MyCompressUiEvent {
    data class ShowMessage(val message: String) : MyCompressUiEvent
    data object OpenCompressSetup : MyCompressUiEvent
    /**
     * The UI launches this `IntentSender` so the system can ask the user to approve a deletion.
     */
    data class RequestSystemDeleteConsent(val intentSender: IntentSender) : MyCompressUiEvent
    data class InstallVerifiedUpdateApk(val apkFilePath: String) : MyCompressUiEvent
}
