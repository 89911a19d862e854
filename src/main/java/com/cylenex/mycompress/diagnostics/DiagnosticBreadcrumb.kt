/*
 * Records which screen and action handled a file, with its type and size.
 */
package com.cylenex.mycompress.diagnostics

data class DiagnosticBreadcrumb(
    val screen: String,
    val action: String,
    val fileType: String,
    val fileSizeBytes: Long,
)
