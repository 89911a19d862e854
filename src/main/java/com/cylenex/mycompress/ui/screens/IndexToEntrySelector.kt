/*
 * Turns an index callback into a typed one, so an index-based selector can deliver a video codec
 * or an archive format.
 */
package com.cylenex.mycompress.ui.screens

import com.cylenex.mycompress.ui.contract.ArchiveFormat
import com.cylenex.mycompress.ui.contract.VideoCodec

/** Maps a selected index to a video codec or archive format; [classId] picks which mapping applies. */
private class IndexToEntrySelector(private val classId: Int, private val onSelected: (Any) -> Unit) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // The entries are read by position, so the index must lie within the enum's range. The
        // fallback branch maps 0 to HEVC and any other index to AVC.
        when (classId) {
            0 -> onSelected(VideoCodec.entries[index])
            1 -> onSelected(ArchiveFormat.entries[index])
            2 -> onSelected(ArchiveFormat.entries[index])
            else -> onSelected(if (index == 0) VideoCodec.HEVC_H265 else VideoCodec.AVC_H264)
        }
    }
}
