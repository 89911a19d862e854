/*
 * Lists the output image encodings, with WebP split into a lossless and a lossy variant.
 */
package com.cylenex.mycompress.engine.image;

public enum TargetImageFormat {
    JPEG,
    PNG,
    WEBP_LOSSLESS,
    WEBP_LOSSY
}
