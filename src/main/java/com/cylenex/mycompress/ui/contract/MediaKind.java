/*
 * Classifies a file as an image, a video, an archive candidate or already compressed.
 */
package com.cylenex.mycompress.ui.contract;

public enum MediaKind {
    IMAGE,
    VIDEO,
    ARCHIVE_CANDIDATE,
    ALREADY_COMPRESSED
}
