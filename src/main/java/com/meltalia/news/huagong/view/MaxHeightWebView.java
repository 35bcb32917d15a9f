/*
 * WebView that measures normally and then caps its height at maxHeight when one is set.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/***
 * 高度不超过设定最大值的WebView
 */
public class MaxHeightWebView extends WebView {

    /**
     * -1 means no cap.
     */
    private int maxHeight = -1;

    public MaxHeightWebView(Context context) {
        super(context);
    }

    public MaxHeightWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaxHeightWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: content measured at 1200 with maxHeight 800 becomes 800 high with its width
        // kept, while content at 600 stays 600. setMaxHeight takes effect on the next measure
        // pass.
        if (maxHeight > -1 && getMeasuredHeight() > maxHeight) {
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
        }
    }
}
