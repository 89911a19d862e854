package com.cylenex.mycompress.ui.contract

/** What happens to an original once its smaller copy is committed. */
enum class OriginalsPolicy(val shortLabel: String, val shortHint: String) {
    MOVE_TO_TRASH_7_DAYS("Trash 7 days", "Originals go to the app's trash and can be restored for 7 days."),
    KEEP_ORIGINAL("Keep", "Originals stay where they are; outputs are saved beside them."),
    DELETE_ORIGINAL("Delete", "Originals are deleted without a backup once the output is verified."),
}
