/*
 * A ViewPager that can be frozen: while scrollable is false it neither intercepts nor handles
 * touches, so it cannot be swiped. scrollable starts true and is changed with setScrollble.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CollectViewPager extends ViewPager {
    private boolean scrollable = true;

    public CollectViewPager(Context context) {
        super(context);
    }

    public CollectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When frozen, gestures are left to the child views.
        return !this.scrollable ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes the touch without paging, so it does not fall through to views
        // behind the pager.
        return !this.scrollable ? true : super.onTouchEvent(ev);
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
