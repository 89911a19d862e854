/*
 * Models the three results of committing a compressed output as a sealed interface, so callers can
 * branch exhaustively on a published file, a skipped no-gain run or a verification failure.
 */
package com.cylenex.mycompress.data.safety

import android.content.IntentSender
import android.net.Uri

/**
 * Result of attempting to commit an output file.
 *
 * - [Committed]: [Committed.outputUri] is the final output.
 * - [SkippedNoGain]: not an error; nothing was published and the original is kept.
 *   [SkippedNoGain.reason] is the user-facing message.
 * - [FailedVerification]: the output was not committed. [FailedVerification.reason]
 *   is the verification failure.
 */
sealed interface CommitOutcome {
    data class Committed(
        val outputUri: Uri,
        val outputSizeBytes: Long,
        val pendingDeleteConsentUri: Uri? = null,
        /** Optional [IntentSender] for the caller to launch; may be null. */
        val recoveryIntentSender: IntentSender? = null,
    ) : CommitOutcome
    /**
     * The default reason is used when the caller passes none, so every no-gain skip shows the same
     * text unless overridden.
     */
    data class SkippedNoGain(val reason: String = "Already small · Original kept") : CommitOutcome
    data class FailedVerification(val reason: String) : CommitOutcome
}
