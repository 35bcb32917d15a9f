/*
 * On every scroll event, calls onAtTop when the web view's scroll position is 0 and onScrollAway
 * otherwise, so implementations are called on every event, not only when the state changes.
 */
package com.meltalia.news.huagong.view;

public abstract class ScrollVisibilityListener implements ScrollListenerWebView.OnScrollListener {

    private static final int SCROLL_THRESHOLD = 26;

    //累加列表滚动的距离
    private int accumulatedDy = 0;

    //标识当前是否处于显示状态
    private boolean isExpanded = true;

    @Override
    public void onScrolled(ScrollListenerWebView recyclerView, int x, int y, int oldl, int oldt) {
        if (recyclerView.getScrollY() == 0) {
            onAtTop();
        } else {
            onScrollAway();
        }
        //显示状态下滚动偏移增大，或隐藏状态下滚动偏移减小时，累加滚动距离
        if ((isExpanded && y - oldt > 0) || (!isExpanded && y - oldt < 0)) {
            accumulatedDy += y - oldt;
        }
    }

    public abstract void onScrollAway();

    public abstract void onAtTop();
}
