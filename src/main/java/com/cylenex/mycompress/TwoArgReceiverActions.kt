/*
 * Forwards two arguments to a method on the receiver chosen by classId, casting both the receiver
 * and each argument to the types that method needs. Open and share take a URI string and a
 * MIME type.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.cylenex.mycompress

class TwoArgReceiverActions(
    private val classId: Int,
    private val receiver: Any,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p0: Any?, p1: Any?): Any? {
        when (classId) {
            0 -> (receiver as com.cylenex.mycompress.MainActivity).openCompressedFileSafely(currentUri = p0 as String, mimeType = p1 as String)
            2 -> (receiver as com.cylenex.mycompress.MainActivity).shareCompressedFileSafely(currentUri = p0 as String, mimeType = p1 as String)
            else -> {
                val viewModel = receiver as com.cylenex.mycompress.ui.viewmodel.MyCompressViewModel
                // The folder is identified by its id string and is switched on or off by the
                // Boolean.
                viewModel.setWatchedFolderEnabled(folderId = p0 as String, enabled = p1 as Boolean)
            }
        }
        return kotlin.Unit
    }
}
