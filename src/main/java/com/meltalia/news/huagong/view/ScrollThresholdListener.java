/*
 * Turns scroll events into hide and show calls. At scroll position 0 it shows if hidden;
 * elsewhere, movement in the direction that would flip the current state is summed, and once the
 * sum passes 26 px the state flips and the sum resets.
 */
package com.meltalia.news.huagong.view;

public abstract class ScrollThresholdListener implements ScrollListenerWebView.OnScrollListener {

	private static final int SCROLL_THRESHOLD = 26;

	//累加列表滚动的距离
	private int accumulatedDy = 0;

	//标识当前是否处于显示状态
	private boolean isShown = true;

	@Override
	public void onScrolled(ScrollListenerWebView recyclerView, int x, int y, int oldl, int oldt) {
		//滚动回到顶部时，恢复显示状态
		if (recyclerView.getScrollY() == 0) {
			if (!isShown) {
				onShow();
				isShown = true;
			}
		} else if (accumulatedDy > SCROLL_THRESHOLD && isShown) {
			//累加距离超过阈值时隐藏，并把累加滚动距离清零
			onHide();
			isShown = false;
			//遇到了阈值就清零
			accumulatedDy = 0;
		} else if (accumulatedDy < -SCROLL_THRESHOLD && !isShown) {
			//隐藏状态下反向累加距离超过阈值时显示
			onShow();
			isShown = true;
			//遇到了阈值就清零
			accumulatedDy = 0;
		}
		//显示状态下滚动偏移增大，或隐藏状态下滚动偏移减小时，累加滚动距离
		if ((isShown && y - oldt > 0) || (!isShown && y - oldt < 0)) {
			accumulatedDy += y - oldt;
		}

	}

	public abstract void onHide();

	public abstract void onShow();

}
