/*
 * Gives each video preset a base HEVC bitrate in kbps at 1080p and a cap expressed as a fraction
 * of the source bitrate; CUSTOM reuses BALANCED's 4000 with a higher 0.92 cap.
 */
package com.cylenex.mycompress.ui.contract;

public enum VideoQualityPreset {
    ORIGINAL(8500, 0.8f),
    HIGH(5600, 0.64f),
    BALANCED(4000, 0.5f),
    SMALL(2000, 0.36f),
    CUSTOM(4000, 0.92f);
    
    public final int base1080pHevcKbps;
    public final float maxSourceFraction;

    VideoQualityPreset(int base1080pHevcKbps, float maxSourceFraction) {
        this.base1080pHevcKbps = base1080pHevcKbps;
        this.maxSourceFraction = maxSourceFraction;
    }
}
