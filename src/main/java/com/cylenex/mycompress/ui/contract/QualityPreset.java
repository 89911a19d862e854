/*
 * Maps image quality presets to default quality values; CUSTOM starts at the same 82 as BALANCED.
 */
package com.cylenex.mycompress.ui.contract;

public enum QualityPreset {
    ORIGINAL(95),
    HIGH(88),
    BALANCED(82),
    SMALL(68),
    CUSTOM(82);
    
    public final int defaultQuality;

    QualityPreset(int defaultQuality) {
        this.defaultQuality = defaultQuality;
    }
}
