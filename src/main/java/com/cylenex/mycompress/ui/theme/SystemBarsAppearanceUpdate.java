/*
 * Function0 callback that sets the status and navigation bar appearance for the window owning the
 * captured view. It reaches a Window only when the view's context is itself an Activity, then
 * picks a WindowInsetsControllerCompat implementation for the running API level. It always returns
 * Unit, so callers get no signal whether anything changed.
 */
package com.cylenex.mycompress.ui.theme;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** ✈ Sistem çubuklarının (durum + gezinme) ikon/düzen parlaklığını temaya göre ayarlar. */
public final class SystemBarsAppearanceUpdate implements Function0 {
    public final View view;
    public final boolean darkTheme;

    public SystemBarsAppearanceUpdate(View view, boolean darkTheme) {
        this.view = view;
        this.darkTheme = darkTheme;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        View view = this.view;
        Context context = view.getContext();
        // A context that is not directly an Activity, such as a theme wrapper, skips every change.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            Window window = activity.getWindow();
            // API 35 and above uses Impl35, 30 to 34 uses Impl30, and anything lower falls back to
            // Impl26.
            WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
            boolean darkTheme = this.darkTheme;
            // The light appearance means dark bar icons, chosen for a light theme; darkTheme true
            // gives light icons on both bars.
            controller.setAppearanceLightStatusBars(!darkTheme);
            controller.setAppearanceLightNavigationBars(!darkTheme);
        }
        return Unit.INSTANCE;
    }
}
