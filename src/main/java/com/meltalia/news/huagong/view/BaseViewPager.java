/*
 * A ViewPager whose page swiping can be switched off with setScrollable. When scrollable is false,
 * touches are no longer intercepted from child views; scrollable starts true.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager {
    private boolean scrollable = true;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The short-circuit means the superclass is never consulted once scrolling is off, so
        // children keep every gesture; onTouchEvent is not overridden.
        return scrollable && super.onInterceptTouchEvent(event);
    }
}
