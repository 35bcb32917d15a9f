// Stand-in: Glide 3.7.0 com.bumptech.glide.Glide under its shrunk name com.bumptech.glide.l.
// static a(FragmentActivity) with(activity).
package com.bumptech.glide;

import android.support.v4.app.FragmentActivity;

public final class l {
    private l() {
    }

    /** with(activity) */
    public static RequestManager a(FragmentActivity activity) {
        return Glide.with(activity);
    }
}
