/*
 * Immutable HSV colour value whose equality and hash come from its three float components.
 */
package com.cylenex.mycompress.ui.theme;

/** HSV bileşenleriyle renk. */
public final class HsvColor {
    public final float hue;
    public final float saturation;
    public final float value;
    public HsvColor(final float hue, final float saturation, final float value) { this.hue = hue; this.saturation = saturation; this.value = value; }

    /**
     * Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, so equals stays
     * consistent with hashCode.
     */
    @Override public boolean equals(Object o) { if (this == o) return true; if (!(o instanceof HsvColor)) return false; HsvColor that = (HsvColor) o; if (Float.compare(hue, that.hue) != 0) return false; if (Float.compare(saturation, that.saturation) != 0) return false; return Float.compare(value, that.value) == 0; }

    /**
     * Combines the three component hashes with the usual 31 multiplier, in hue, saturation, value
     * order.
     */
    @Override public int hashCode() { int h = Float.hashCode(hue); h = 31 * h + Float.hashCode(saturation); return 31 * h + Float.hashCode(value); }

    @Override public String toString() { return "HsvColor(hue=" + hue + ", saturation=" + saturation + ", value=" + value + ")"; }
}
