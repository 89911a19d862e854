/*
 * Forwards two arguments to a method on the receiver chosen by classId, casting both the receiver
 * and each argument to the types that method needs. Open and share take a URI string and a raw
 * path.
 */
package com.cylenex.mycompress

class MainActivityOnCreateRef(
    private val classId: Int,
    private val receiver: Any,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p0: Any?, p1: Any?): Any? {
        when (classId) {
            0 -> (receiver as com.cylenex.mycompress.MainActivity).openCompressedFileSafely(currentUri = p0 as String, rawPath = p1 as String)
            // This is the only branch that returns the called method's result, and every other
            // branch returns Unit.
            1 -> return (receiver as androidx.compose.ui.platform.AndroidComposeView).onRequestFocusForOwner(direction = p0 as androidx.compose.ui.focus.FocusDirection, previouslyFocusedRect = p1 as androidx.compose.ui.geometry.Rect?)
            2 -> (receiver as com.cylenex.mycompress.MainActivity).shareCompressedFileSafely(currentUri = p0 as String, rawPath = p1 as String)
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
