/*
 * Handler that keeps the Context given to its constructor in a package-visible field.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.os.Handler;

public class ContextHandler extends Handler {
    Context context;

    public ContextHandler(Context context) {
        this.context = context;
    }

}
