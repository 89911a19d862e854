/*
 * Fixed entry-animation styles, each carrying a start delay that grows by 35 ms per constant.
 */
package com.cylenex.mycompress.ui.screens;

/** Her bölüme farklı giriş dilleri uygulamak için sabit seçenekler. */
public enum SectionMotionStyle {
    UPDATE_GLOW(0L),
    SCALE_POP(35L),
    SLIDE_FROM_LEFT(70L),
    SLIDE_FROM_RIGHT(105L),
    SQUEEZE_UNFOLD(140L),
    RISE_GLIDE(175L),
    COMPRESS_SETTLE(210L),
    CASCADE_DROP(245L);

    /**
     * Equals ordinal times 35, so CASCADE_DROP (ordinal 7) waits 245 ms.
     */
    public final long delayMs;

    SectionMotionStyle(final long delayMs) {
        this.delayMs = delayMs;
    }
}
