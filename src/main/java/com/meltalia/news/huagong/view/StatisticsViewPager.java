/*
 * A ViewPager subclass with forwarding constructors and a one-letter method that calls
 * setCurrentItem. Paging, adapter and scroll behaviour are ViewPager's own.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 消息盒子的 ViewPager。页面由顶部单选按钮切换，a(int,boolean) 即 setCurrentItem(int,boolean)。
 */
public class StatisticsViewPager extends ViewPager {

    public StatisticsViewPager(Context context) {
        super(context);
    }

    public StatisticsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 切换到第 item 页，smoothScroll 为 true 时带滑动动画。
     */
    public void a(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }
}
