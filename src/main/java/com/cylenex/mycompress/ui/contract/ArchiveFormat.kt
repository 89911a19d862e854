package com.cylenex.mycompress.ui.contract

/** Output format for files that are archived rather than re-encoded, with the extension it adds. */
enum class ArchiveFormat(val extension: String, val label: String, val shortLabel: String) {
    ZSTD_SINGLE(".zst", "Zstandard (.zst)", "Zstd"),
    TAR_ZSTD(".tar.zst", "Tar + Zstandard (.tar.zst)", "Tar.zst"),
    ZIP_FALLBACK(".zip", "Zip (.zip)", "Zip"),
}
