/*
 * Looks up the picked index in a list of label and size pairs and passes the size to onSelected.
 * When the size is null, it then hides the cap bar. Both classId branches behave the same.
 */
package com.cylenex.mycompress.ui.screens

import androidx.compose.runtime.MutableState

// Choosing the option without a size hides the cap bar again
class CompressCapOptionCallback(
    val options: List<Pair<String, Int?>>,
    val onSelected: (Int?) -> Unit,
    val showCapBar: MutableState<Boolean>,
    val classId: Int,
) : Function1<Int, Unit> {
    /**
     * An index outside options throws before onSelected is called.
     */
    override fun invoke(index: Int) { when (classId) { 0 -> {  val (_, value) = options[index]
                            onSelected(value)
                            if (value == null) {
                                showCapBar.value = false
                            }
                        }
            else -> { val (_, value) = options[index]
                            onSelected(value)
                            if (value == null) {
                                showCapBar.value = false
                            }
                        }
    } } }
