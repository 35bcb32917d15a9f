/*
 * Watches each gesture in dispatchTouchEvent. ACTION_DOWN records the start point and whether it
 * lies on the pager. The first MOVE that passes the slop horizontally marks the gesture as the
 * pager's. From then until UP or CANCEL, events go through dispatchTouchEventSupper instead of
 * super.dispatchTouchEvent. Until setViewPager is called, every event takes the normal super path.
 */
package com.meltalia.integral.mymodule.app2.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import in.srain.cube.views.ptr.d;

/**
 * The classic pull-to-refresh frame with its header (d, the library's classic frame under its
 * shrunk name, which the code's handlers take), which leaves sideways drags that start on a given
 * ViewPager to the pager, so swiping a carousel does not pull the list.
 */
public class PtrHTFrameLayout extends d {

    private ViewPager viewPager;
    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean startedOnPager;
    private boolean pagerDragging;

    public PtrHTFrameLayout(Context context) {
        this(context, null);
    }

    public PtrHTFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrHTFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The distance in pixels a finger must travel before a move counts as a drag, scaled for
        // this device.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (viewPager == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startX = e.getX();
                startY = e.getY();
                pagerDragging = false;
                // This is decided once per gesture; the DOWN event itself still falls through to
                // super.dispatchTouchEvent.
                startedOnPager = isOnPager(e);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pagerDragging && startedOnPager) {
                    float dx = Math.abs(e.getX() - startX);
                    float dy = Math.abs(e.getY() - startY);
                    // Horizontal movement must exceed both the slop and the vertical movement.
                    // With a slop of 16, dx 20 and dy 10 hands the gesture to the pager, while dx
                    // 20 and dy 25 leaves that move with super.
                    if (dx > touchSlop && dx > dy) {
                        pagerDragging = true;
                    }
                }
                if (pagerDragging) {
                    return dispatchTouchEventSupper(e);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pagerDragging) {
                    pagerDragging = false;
                    // The flag is reset here so the next gesture starts undecided, and the ending
                    // event takes the same route as the drag before it.
                    return dispatchTouchEventSupper(e);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private boolean isOnPager(MotionEvent e) {
        if (!viewPager.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        if (!viewPager.getGlobalVisibleRect(rect)) {
            return false;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        int[] rootLocation = new int[2];
        getRootView().getLocationOnScreen(rootLocation);
        // getGlobalVisibleRect is in root view coordinates
        float x = e.getX() + location[0] - rootLocation[0];
        float y = e.getY() + location[1] - rootLocation[1];
        return rect.contains((int) x, (int) y);
    }
}
