/*
 * ExpandableListView that measures against a very large height limit, so it reports the full
 * height of its rows instead of a bounded one.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 测量时不限制高度、展开显示全部内容的ExpandableListView
 *
 */
public class FullHeightExpandableListView extends ExpandableListView {


    public FullHeightExpandableListView(Context context) {
        super(context);
    }

    public FullHeightExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullHeightExpandableListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two because MeasureSpec keeps its mode in the top two bits;
        // AT_MOST with this large limit lets the list size to all its content, while the width
        // spec passes through unchanged.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
