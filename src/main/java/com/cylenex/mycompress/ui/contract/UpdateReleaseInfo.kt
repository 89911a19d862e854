/*
 * Describes one release by version code and name, APK URL, sha256 string and notes.
 */
package com.cylenex.mycompress.ui.contract

data class UpdateReleaseInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String,
    val notes: String,
)
