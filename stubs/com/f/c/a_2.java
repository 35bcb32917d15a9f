// Stand-in: nineoldandroids 2.4.0 com.nineoldandroids.view.ViewHelper under its shrunk name com.f.c.a_2.
// i(view, value) setTranslationX, j(view, value) setTranslationY.
package com.f.c;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public final class a_2 {
    private a_2() {
    }

    /** setTranslationX(view, value) */
    public static void i(View view, float value) {
        ViewHelper.setTranslationX(view, value);
    }

    /** setTranslationY(view, value) */
    public static void j(View view, float value) {
        ViewHelper.setTranslationY(view, value);
    }
}
