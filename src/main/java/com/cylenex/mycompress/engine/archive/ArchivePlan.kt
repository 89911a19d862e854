/*
 * Carries the target name, MIME type and temp-file suffix chosen for an archive format.
 */
package com.cylenex.mycompress.engine.archive

import com.cylenex.mycompress.ui.contract.ArchiveFormat

data class ArchivePlan(
    val targetDisplayName: String,
    val targetMimeType: String,
    val tempSuffix: String,
    val format: ArchiveFormat,
)
