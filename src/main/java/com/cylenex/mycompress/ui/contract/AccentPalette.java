/*
 * Enumerates the accent colour choices, each with a fixed swatch value; CUSTOM starts with the
 * same swatch as EMERALD.
 * RANDOM_EACH_LAUNCH starts with that swatch too, and its colour is drawn anew at each start.
 */
package com.cylenex.mycompress.ui.contract;

public enum AccentPalette {
    EMERALD(4278217562L),
    OCEAN(4278215076L),
    VIOLET(4284960932L),
    AMBER(4287320064L),
    ROSE(4288430406L),
    DYNAMIC(4282083641L),
    CUSTOM(4278217562L),
    RANDOM_EACH_LAUNCH(4278217562L);
    
    public final long swatchHex;

    AccentPalette(long swatchHex) {
        this.swatchHex = swatchHex;
    }
}
