/*
 * Outcome of APK verification: verified file, SHA-256 mismatch holding expected and actual hashes,
 * or failure reason.
 */
package com.cylenex.mycompress.ui.contract

import java.io.File

sealed interface VerifiedApkOutcome {
    data class Verified(val apkFile: File) : VerifiedApkOutcome
    data class Sha256Mismatch(val expected: String, val actual: String) : VerifiedApkOutcome
    data class Failed(val reason: String) : VerifiedApkOutcome
}
