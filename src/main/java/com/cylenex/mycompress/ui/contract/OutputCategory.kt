package com.cylenex.mycompress.ui.contract

/** Kind of output, each written under its own sub-folder of Compressed/. */
enum class OutputCategory(val folderName: String) {
    PHOTOS("Photos"),
    VIDEOS("Videos"),
    ARCHIVES("Archives"),
}
