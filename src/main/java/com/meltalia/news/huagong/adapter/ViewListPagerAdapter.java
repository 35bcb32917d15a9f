/*
 * A pager adapter whose entire page list can be swapped. setViews replaces the inherited pages
 * field and notifies, and a removes the given page object from the container instead of looking it
 * up by index.
 */
package com.meltalia.news.huagong.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * @className ViewListPagerAdapter
 * @classUse 页面可整体替换的 viewpager 适配器
 */
public class ViewListPagerAdapter extends ViewPagerAdapter {

    public ViewListPagerAdapter(LinkedList<View> pages) {
        super(pages);
    }

    // 移除页面：按页面对象移除，页面列表换掉或清空后旧页面也能正确移除
    @Override
    public void a(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 换成新的页面列表并刷新。getItemPosition 返回 -2，所有页面会重新创建。
     */
    public void setViews(LinkedList<View> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }
}
