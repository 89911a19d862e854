/*
 * Turns release JSON text into an UpdateReleaseInfo and throws IllegalArgumentException when a
 * value is invalid. Required keys that are missing cause the org.json getters to throw
 * JSONException. The APK link goes through validateAllowedUpdateUrl, which accepts only HTTPS
 * links on the release base's host under its repository path prefix, and returns the trimmed string.
 */
package com.cylenex.mycompress.engine.update

import com.cylenex.mycompress.ui.contract.UpdateReleaseInfo

import java.net.URI
import java.util.Locale

import org.json.JSONObject

object AppUpdateParser {

    private val SHA256_HEX_REGEX = Regex("^[0-9a-fA-F]{64}$")

    /**
     * The release base (scheme, host and repository path prefix) of both the manifest URL and the
     * allow-list. The system property mycompress.update.releaseBase points it at another server.
     */
    val releaseBase: String
        get() = System.getProperty("mycompress.update.releaseBase")
            ?: "https://raw.githubusercontent.com/example-dev/my-compress-releases/"

    fun parseLatestJson(jsonText: String): UpdateReleaseInfo {
        val json = JSONObject(jsonText)
        val versionCode = json.getInt("versionCode")
        if (versionCode <= 0) {
            throw IllegalArgumentException("Invalid versionCode: $versionCode")
        }
        val versionName = json.getString("versionName").trim()
        if (versionName.isEmpty()) {
            throw IllegalArgumentException("Missing versionName")
        }

        val apkUrl = validateAllowedUpdateUrl(json.getString("apkUrl"))
        // The digest is lowercased before the check, so stored digests are uniform, and it must be
        // exactly 64 hex characters.
        val sha256 = json.getString("sha256").trim().lowercase(Locale.US)
        if (!SHA256_HEX_REGEX.matches(sha256)) {
            throw IllegalArgumentException("Invalid SHA-256 hex digest")
        }

        return UpdateReleaseInfo(
            versionCode = versionCode,
            versionName = versionName,
            apkUrl = apkUrl,
            sha256 = sha256,
            notes = json.optString("notes", "").trim()
        )
    }

    fun validateAllowedUpdateUrl(urlString: String): String {
        val normalized = urlString.trim()
        val uri = runCatching { URI(normalized) }
            .getOrElse { throw IllegalArgumentException("Malformed update URL") }

        val scheme = uri.scheme?.lowercase(Locale.US)
        val host = uri.host?.lowercase(Locale.US)
        // A missing path becomes empty, so a bare host fails the prefix test.
        val path = uri.path.orEmpty()
        if (scheme != "https") {
            throw IllegalArgumentException("Update URL must use HTTPS")
        }
        val base = URI(releaseBase)
        if (host != base.host.lowercase(Locale.US)) {
            throw IllegalArgumentException("Disallowed update host: $host")
        }
        // Rejecting ".." stops a path like prefix/../other from escaping the prefix.
        if (!path.startsWith(base.path) || path.contains("..")) {
            throw IllegalArgumentException("Disallowed update repository path")
        }
        return normalized
    }
}
