/*
 * Converts a selected index into the matching entry of an enum's entries list and hands that entry
 * to onSelected.
 */
package com.cylenex.mycompress.ui.screens

import kotlin.enums.EnumEntries

class EnumIndexSelector(
    private val onSelected: (Any) -> Unit,
    private val entries: EnumEntries<*>,
    private val classId: Int,
) : Function1<Any, Any?> {
    override fun invoke(selected: Any): Any? = when (classId) {
        0 -> {
            // selected must be an Int within the range of entries; otherwise the cast or the get call
            // throws before onSelected runs.
            val idx = selected as Int
            onSelected(entries.get(idx))
        }
        else -> {
            val idx = selected as Int
            onSelected(entries.get(idx))
        }
    }
}
