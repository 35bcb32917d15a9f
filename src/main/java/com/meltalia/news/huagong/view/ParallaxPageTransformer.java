/*
 * Page transformer that passes each page its width times the negated position and its height times
 * the position, through two helper calls.
 */
package com.meltalia.news.huagong.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {

        // 按页面位置设置平移量
        com.f.c.a_2.i(page, page.getWidth() * -position);

        com.f.c.a_2.j(page, page.getHeight() * (position));

    }
}
