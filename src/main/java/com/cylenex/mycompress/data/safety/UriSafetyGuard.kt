package com.cylenex.mycompress.data.safety

import android.content.Context
import android.net.Uri
import com.cylenex.mycompress.ui.contract.OutputCategory
import java.io.File

/**
 * Safety guard for user-provided original URIs.
 * Rejects content:// and file:// URIs pointing to protected locations like:
 * - /system/ (system partition)
 * - /vendor/ (vendor partition)
 * - /apex/ (APEX modules)
 * - /proc/ (process info)
 * - /dev/ (device files)
 * - /sys/ (sysfs)
 * - /data/system/ (system data)
 * - Android/data and Android/obb on shared storage
 * For file:// URIs, anything under /data/ outside the app's cache directory,
 * and the app's files directory, are rejected as well.
 */
abstract class UriSafetyGuard {
    companion object {
        /** Protected path prefixes — no URI whose path starts with one of these is accepted. */
        private val FORBIDDEN_PATH_PREFIXES = listOf(
            "/system", "/vendor", "/apex", "/proc",
            "/dev", "/sys", "/data/system",
            "/storage/emulated/0/Android/data",
            "/storage/emulated/0/Android/obb",
            "/sdcard/Android/data",
            "/sdcard/Android/obb",
        )

        /** Protected content:// authority/path combos. */
        private val FORBIDDEN_AUTHORITIES = setOf(
            "com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata",
            "com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb",
        )

        /** A document id, as a decoded content:// path holds it, inside a volume's Android/data or Android/obb. */
        private val FORBIDDEN_DOCUMENT_ID = Regex("[^/:]+:Android/(data|obb)(/|$)", RegexOption.IGNORE_CASE)

        /** True if [uriString] points inside one of the compressed-output category folders. */
        fun isInsideCompressedOutputFolder(uriString: String): Boolean {
            // Decoding turns %3A and %2F back into : and /, so a document id like
            // primary%3AMyCompress%2F plus a category folder becomes primary:MyCompress/ and the
            // colon form below matches it; if decoding throws, the raw string is searched instead.
            val decoded = try { Uri.decode(uriString) } catch (t: Throwable) { uriString }
            val roots = listOf("Compressed", "MyCompress")
            for (root in roots) {
                for (category in OutputCategory.entries) {
                    val exact = "/$root/${category.folderName}"
                    // Matching is a case-insensitive substring search, so the root and category
                    // folder may appear anywhere in the URI, not only at the start of its path.
                    if (decoded.contains(exact, ignoreCase = true) ||
                        decoded.contains(":$root/${category.folderName}", ignoreCase = true)) {
                        return true
                    }
                }
            }
            return false
        }

        /** Validate a URI is safe for user-selected input. Returns true if safe. */
        fun isSafeUserSelectedUri(context: Context, uri: Uri): Boolean {
            // A URI with no scheme, such as a bare path, is rejected here.
            val scheme = uri.scheme?.lowercase() ?: return false

            // Check for dangerous authority strings first (applies to both content and file).
            val uriString = uri.toString()
            // This scan runs on the undecoded string, so it catches the percent-encoded tree forms
            // in FORBIDDEN_AUTHORITIES whatever the scheme.
            for (forbidden in FORBIDDEN_AUTHORITIES) {
                if (uriString.contains(forbidden, ignoreCase = true)) return false
            }

            when (scheme) {
                "content" -> {
                    // Reject: content:// whose path starts with a protected prefix.
                    // We check the URI path segment for protected prefixes.
                    val path = uri.path ?: ""
                    for (forbidden in FORBIDDEN_PATH_PREFIXES) {
                        if (path.startsWith(forbidden, ignoreCase = true)) return false
                    }
                    // The decoded path also names a tree or single document id, encoded or not.
                    if (FORBIDDEN_DOCUMENT_ID.containsMatchIn(path)) return false
                    return true
                }
                "file" -> {
                    // Resolve the canonical path; an unresolvable path is rejected.
                    val path = try {
                        File(requireNotNull(uri.path)).canonicalPath
                    } catch (_: Throwable) { return false }

                    // The app's files directory is rejected. Under /data/, only the
                    // app's cache directory is accepted.
                    val filesPrefix = context.filesDir.canonicalPath
                    val cachePrefix = context.cacheDir.canonicalPath
                    // Both app-directory checks compare case-sensitively against canonical paths,
                    // so a path inside cacheDir passes the /data/ rule below, while one inside
                    // filesDir is refused here first.
                    if (path.startsWith(filesPrefix, ignoreCase = false)) return false
                    if (path.startsWith("/data/", ignoreCase = false) &&
                        !path.startsWith(cachePrefix, ignoreCase = false)
                    ) return false

                    // Deny protected paths (case-insensitive check for Android FS).
                    for (forbidden in FORBIDDEN_PATH_PREFIXES) {
                        if (path.startsWith(forbidden, ignoreCase = true)) return false
                    }
                    return true
                }
                else -> return false
            }
        }
    }
}
