/*
 * Composer-taking Function2 that replays one of two composable calls with arguments captured at
 * construction. The constructor used fixes classId: 0 routes to ThemeKt.MyCompressTheme, 1 to
 * CommonWidgetsKt.CompactSegmentedRow. Both targets fit the same slot layout, so the generic fields hold
 * different things per branch, and invoke casts them back to the types that constructor stored.
 */
package com.cylenex.mycompress.ui.theme;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.cylenex.mycompress.ui.contract.AccentPalette;
import com.cylenex.mycompress.ui.contract.AppThemeMode;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import com.cylenex.mycompress.ui.screens.CommonWidgetsKt;

public final class ThemeOrSegmentedRowRestart implements Function2 {
    /**
     * Set only by the constructors; any value other than 0 takes the CompactSegmentedRow branch.
     */
    public final int classId;
    // Hem Tema tarafı hem de CompactSegmentedRow tarafı aynı sayıda
    // argüman tuttuğu için alan adları generic; classId
    // hangi bölümün çağrılacağını belirliyor.
    public final Object firstArg;
    public final Object secondArg;
    public final int intArg;
    public final boolean boolArg;
    public final int changedBits;
    public final Object thirdArg;
    public final int extraChanged;

    // Tema tarafı: MyCompressTheme çağrısı için argümanlar.
    public ThemeOrSegmentedRowRestart(AppThemeMode appTheme, AccentPalette palette, int customPrimaryArgb, boolean useCustomSurfaceTint, int customSurfaceTintArgb, Function2 content, int changed2) {
        // For the theme call extraChanged holds the flags refreshed on replay, while changedBits
        // is forwarded unchanged as an ordinary argument.
        this.classId = 0;
        this.firstArg = appTheme;
        this.secondArg = palette;
        this.intArg = customPrimaryArgb;
        this.boolArg = useCustomSurfaceTint;
        this.changedBits = customSurfaceTintArgb;
        this.thirdArg = content;
        this.extraChanged = changed2;
    }

    // CompactSegmentedRow tarafı: CommonWidgetsKt.CompactSegmentedRow çağrısı için
    // argümanlar.
    public ThemeOrSegmentedRowRestart(List items, int density, Function1 label, Modifier modifier, boolean showCounts, int changed, int changed2) {
        // Here the roles swap: changedBits carries the flags refreshed on replay and extraChanged
        // is passed through as the trailing argument.
        this.classId = 1;
        this.firstArg = items;
        this.intArg = density;
        this.secondArg = label;
        this.thirdArg = modifier;
        this.boolArg = showCounts;
        this.changedBits = changed;
        this.extraChanged = changed2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changed) {
        int changedForUpdate;
        // The second argument must be a non-null Integer, otherwise the cast or the following
        // dereference throws.
        Composer composerImpl = (Composer) composer;
        Integer changedValue = (Integer) changed;
        switch (this.classId) {
            case 0:
                changedValue.getClass();
                // The low bit is ORed into the stored flags before
                // RecomposeScopeImplKt.updateChangedFlags; reading changedBits here instead would
                // hand the theme the wrong value.
                changedForUpdate = RecomposeScopeImplKt.updateChangedFlags(this.extraChanged | 1);
                Function2 function2 = (Function2) this.thirdArg;
                ThemeKt.MyCompressTheme((AppThemeMode) this.firstArg, (AccentPalette) this.secondArg, this.intArg, this.boolArg, this.changedBits, function2, composerImpl, changedForUpdate);
                return Unit.INSTANCE;
            default:
                changedValue.intValue();
                changedForUpdate = RecomposeScopeImplKt.updateChangedFlags(this.changedBits | 1);
                CommonWidgetsKt.CompactSegmentedRow((List) this.firstArg, this.intArg, (Function1) this.secondArg, (Modifier) this.thirdArg, this.boolArg, composerImpl, changedForUpdate, this.extraChanged);
                return Unit.INSTANCE;
        }
    }
}
