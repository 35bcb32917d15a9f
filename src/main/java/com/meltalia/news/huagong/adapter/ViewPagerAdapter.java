/*
 * Serves a fixed LinkedList of ready-made views as pages. The object for a position is the view
 * itself, so the matching check is a plain identity test. The overrides that take a position add
 * or remove that position's view in the container, cast to ViewPager, and no state is saved or
 * restored.
 */
package com.meltalia.news.huagong.adapter;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ae;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * @className ViewPagerAdapter
 * @classUse viewpager适配器
 */
public class ViewPagerAdapter extends ae {
    /**
     * Position indexes straight into this list. A LinkedList get walks the nodes, so the cost
     * grows with the position.
     */
    LinkedList<View> pages;

    public ViewPagerAdapter(LinkedList<View> pages) {
        this.pages = pages;
    }

    // 页面数量
    @Override
    public int b() {
        return pages.size();
    }

    // 判断视图是否与页面对象对应
    @Override
    public boolean a(View view, Object o) {
        // True only when the view is the very page object returned when the page was added.
        return view == o;
    }

    // 返回 -2，使页面在数据变化时重新创建
    @Override
    public int a(Object object) {
        return -2;
    }

    // 移除页面
    @Override
    public void a(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    // 添加页面
    @Override
    public Object a(ViewGroup container, int position) {
        ((ViewPager) container).addView(pages.get(position));
        // Returns the same view that was just added, so the identity check above matches it later.
        return pages.get(position);
    }

    // 不保存状态
    @Override
    public Parcelable a() {
        // Returning null means no page state is saved.
        return null;
    }

    // 不恢复状态
    @Override
    public void a(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void a(ViewGroup container) {

        super.a(container);
    }

    @Override
    public void b(ViewGroup container) {
        super.b(container);
    }
}
