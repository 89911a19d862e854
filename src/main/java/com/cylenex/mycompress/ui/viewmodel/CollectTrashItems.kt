/*
 * Replaces _trashItems with each list the trash gateway emits.
 */
package com.cylenex.mycompress.ui.viewmodel

internal suspend fun MyCompressViewModel.collectTrashItems() {
    trashGateway.getTrashItems().collect { items ->
        _trashItems.value = items
    }
}
