/*
 * Calls finishOnce on every tap, suspending for as long as the pointer input scope listens for
 * gestures.
 */
package com.cylenex.mycompress.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.tapToFinish(finishOnce: () -> Unit) {
    detectTapGestures(onTap = { finishOnce() })
}
