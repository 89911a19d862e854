package com.cylenex.mycompress.ui.contract

/** Video encoder choice; HEVC is tried only where the device offers an encoder for it. */
enum class VideoCodec(val label: String, val preferHevc: Boolean) {
    HEVC_H265("H.265 (HEVC)", true),
    AVC_H264("H.264 (AVC)", false),
}
