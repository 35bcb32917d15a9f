package com.meltalia.integral.mymodule.app2.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The points mall's name for the app's ExpandableListView whose topmost group row stays drawn at
 * the top while the group's children scroll under it.
 */
public class PinnedHeaderExpandableListView extends com.meltalia.news.huagong.view.PinnedHeaderExpandableListView {

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
