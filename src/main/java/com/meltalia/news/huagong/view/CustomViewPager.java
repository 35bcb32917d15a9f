/*
 * Turns off swiping by declining every touch: the pager never intercepts touches meant for its
 * children and never handles its own, so only setCurrentItem changes the page.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主界面的 ViewPager：页签只随底部按钮切换（setCurrentItem），不能左右滑动。
 * 触摸不被拦截，也不用于翻页，子页面照常收到触摸；OnTouchListener 仍先于 onTouchEvent 收到事件。
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also lets touches the pager does not handle pass up to its parent.
        return false;
    }
}
