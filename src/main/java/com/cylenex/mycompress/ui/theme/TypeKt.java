/*
 * Builds one shared Material 3 Typography at class load, giving every text style the system
 * sans-serif family. Sizes descend from a 30 sp bold style to a 12 sp medium one, each with an
 * explicit line height.
 */
package com.cylenex.mycompress.ui.theme;

import androidx.compose.material3.Typography;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.GenericFontFamily;
import androidx.compose.ui.text.font.SystemFontFamily;
import androidx.compose.ui.unit.DpKt;

/**
 * Uygulamanın tipografisi; tüm stiller sistem sans-serif fontunu kullanır.
 */
public abstract class TypeKt {

    /**
     * Created once in the static initializer and never replaced, so every caller sees the same
     * instance.
     */
    public static final Typography MyCompressTypography;

    static {
        GenericFontFamily defaultFamily = SystemFontFamily.SansSerif;

        // Styles fill the Typography constructor by position, so reordering them moves sizes
        // between slots. Line heights mostly sit 6 sp above the font size, such as 22 sp text on
        // 28 sp lines, except 15 on 22 and 12 on 16; only the first and fourth styles set letter
        // spacing.
        MyCompressTypography = new Typography(
            new TextStyle(0L, DpKt.getSp(30), FontWeight.Bold, defaultFamily, DpKt.getSp(-0.5d), 0, DpKt.getSp(36), 16645977),
            new TextStyle(0L, DpKt.getSp(22), FontWeight.SemiBold, defaultFamily, 0L, 0, DpKt.getSp(28), 16646105),
            new TextStyle(0L, DpKt.getSp(19), FontWeight.SemiBold, defaultFamily, 0L, 0, DpKt.getSp(25), 16646105),
            new TextStyle(0L, DpKt.getSp(16), FontWeight.SemiBold, defaultFamily, DpKt.getSp(0.1d), 0, DpKt.getSp(22), 16645977),
            new TextStyle(0L, DpKt.getSp(14), FontWeight.Medium, defaultFamily, 0L, 0, DpKt.getSp(20), 16646105),
            new TextStyle(0L, DpKt.getSp(15), FontWeight.Normal, defaultFamily, 0L, 0, DpKt.getSp(22), 16646105),
            new TextStyle(0L, DpKt.getSp(13), FontWeight.Normal, defaultFamily, 0L, 0, DpKt.getSp(19), 16646105),
            new TextStyle(0L, DpKt.getSp(14), FontWeight.SemiBold, defaultFamily, 0L, 0, DpKt.getSp(20), 16646105),
            new TextStyle(0L, DpKt.getSp(12), FontWeight.Medium, defaultFamily, 0L, 0, DpKt.getSp(16), 16646105),
            18455
        );
    }
}
