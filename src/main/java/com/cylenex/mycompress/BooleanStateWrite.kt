/*
 * Writes a captured MutableState when invoked: classIds 1, 4 and 5 flip it, 0, 2, 3 and 6 set it
 * to false, and any other sets it to true. Flipping casts the value, so the state must hold a
 * Boolean.
 */
package com.cylenex.mycompress

import androidx.compose.runtime.MutableState

class BooleanStateWrite(
    private val state: MutableState<Any?>,
    private val classId: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (classId) {
            0 -> state.value = false
            1 -> state.value = !(state.value as Boolean)
            2 -> state.value = false
            3 -> state.value = false
            4 -> state.value = !(state.value as Boolean)
            5 -> state.value = !(state.value as Boolean)
            6 -> state.value = false
            else -> state.value = true
        }
        return kotlin.Unit
    }
}
