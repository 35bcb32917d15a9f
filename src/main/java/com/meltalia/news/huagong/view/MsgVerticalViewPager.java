/*
 * Makes a ViewPager page vertically by remapping each touch event's position before the superclass
 * handles it, and installs a parallax page transformer at construction. onInterceptTouchEvent
 * remaps, asks the superclass, then remaps back so children get real coordinates; onTouchEvent
 * passes the remapped event on without restoring it.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

/**
 * 消息栏垂直滑动viewpager
 */
public class MsgVerticalViewPager extends ViewPager {

    public MsgVerticalViewPager(Context context) {
        this(context, null);
    }

    public MsgVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new ParallaxPageTransformer());
    }

    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        // Scales each axis into the other rather than swapping raw values: in a 400x800 view,
        // (100, 400) becomes (200, 200), and a second call gives (100, 400) again, which is how
        // calling it twice restores the event.
        float width = getWidth();
        float height = getHeight();
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        // An exception from the superclass is swallowed and the event counts as not intercepted;
        // finally restores the coordinates on both paths.
        try {
            intercepted = super.onInterceptTouchEvent(swapXY(ev));
        } catch (Exception e) {
        } finally {
            // 还原坐标
            swapXY(ev);
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * @param reverseDrawingOrder 注意这个值会影响childView动画执行的顺序
     */
    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        // Below API 11 the private superclass field is written by reflection, reverseDrawingOrder
        // is ignored, and a failure only prints a stack trace.
        if (Build.VERSION.SDK_INT < 11) {
            // 低版本通过反射直接设置mPageTransformer
            try {
                Field f = this.getClass().getSuperclass().getDeclaredField("mPageTransformer");
                f.setAccessible(true);
                f.set(this, transformer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.setPageTransformer(reverseDrawingOrder, transformer);
        }
    }

}
