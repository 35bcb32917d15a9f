/*
 * Makes an ExpandableListView measure tall enough for all of its rows, so a scrolling parent can
 * hold it without the list scrolling itself; fading edges are turned off.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 自定义ExpandableListView，高度随内容展开，自身不滑动
 */

public class NoScrollExpandableListView extends ExpandableListView {
    private static final String TAG = "CustomExpandableListView";

    protected boolean groupClickEnabled = true;

    public NoScrollExpandableListView(Context context) {
        super(context);
        setFadingEdgeLength(0);
    }

    public NoScrollExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
    }

    public void setGroupClickListener(OnGroupClickListener listener, boolean enabled) {
        groupClickEnabled = enabled;
        super.setOnGroupClickListener(listener);
    }

    /**
     * 重写此方法，达到不滑动效果
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large size that still fits a MeasureSpec's size bits; with AT_MOST the list
        // measures its rows and reports their total height rather than the parent's limit.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
