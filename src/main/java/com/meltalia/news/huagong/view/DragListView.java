/*
 * A ListView subclass that adds no behaviour of its own; its three constructors only forward to
 * ListView, so the view can be built in code or inflated from XML with or without a default style.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 栏目排序列表。移动由 ChannelOrderActivity 在点击时用截图动画完成，列表本身只负责显示 DragListAdapter 的行。
 */
public class DragListView extends ListView {

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
