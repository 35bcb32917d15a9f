/*
 * A thin subclass of ScrollListenerWebView2 that forwards its constructors and adds an alias for
 * registering a scroll listener. The nested OnScrollListener extends the parent's interface and
 * adds nothing, so any implementation of it also fits where the parent's listener type is
 * expected.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 详情页 WebView：滚动时回调 OnScrollListener。滚动回调沿用 ScrollListenerWebView2，
 * 回调里的来源就是注册时传入的 ScrollListenerWebView。
 */
public class ScrollListenerWebView extends ScrollListenerWebView2 {

	public ScrollListenerWebView(Context context) {
		super(context);
	}

	public ScrollListenerWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollListenerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 与 setScrollListener 相同：注册滚动监听（ScrollVisibilityListener 等）。
	 */
	public void setScrollVisibilityListener(ScrollListenerWebView sv, OnScrollListener listener) {
		setScrollListener(sv, listener);
	}

	public interface OnScrollListener extends ScrollListenerWebView2.OnScrollListener {
	}
}
