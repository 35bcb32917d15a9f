/*
 * Makes a ListView measure tall enough for all of its rows instead of scrolling. onMeasure first
 * measures with an unspecified height, which yields the padding and fading edges plus one row,
 * subtracts the non-row part to get one row's height and multiplies it by the item count. Example:
 * 140 px measured with 10 px padding top and bottom and no fading edge gives 120 per row, and 4
 * items give 4*120+20 = 500. All rows are assumed to be as tall as the first; a non-positive total
 * falls back to 80 px.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 此类示listview使用
 *
 */
public class FitContentListView extends ListView {

    public FitContentListView(Context context) {
            super(context);
    }

    public FitContentListView(Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    public FitContentListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int expandSpec = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);

            super.onMeasure(widthMeasureSpec, expandSpec);

            // 计算所有item 的高度的总和
            int itemsHeight = getMeasuredHeight()
                            - (getListPaddingTop() + getListPaddingBottom() + getVerticalFadingEdgeLength() * 2);

            int listPaddingHeight = getListPaddingTop() + getListPaddingBottom();
            int totalHeight = itemsHeight * getCount() + listPaddingHeight;

            if (totalHeight <= 0) {
                    totalHeight = 80;
            }

            setMeasuredDimension(getMeasuredWidth(), totalHeight);
    }

}
