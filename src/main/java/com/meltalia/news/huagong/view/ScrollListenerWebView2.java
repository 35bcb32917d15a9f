/*
 * A WebView that passes every scroll change to an OnScrollListener, reporting the separate
 * ScrollListenerWebView given to setScrollListener as the source instead of itself.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollListenerWebView2 extends WebView {

	public ScrollListenerWebView scrollSource;
	
	public OnScrollListener scrollListener;
	
	public ScrollListenerWebView2(Context context) {
		super(context);
	}

	public ScrollListenerWebView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollListenerWebView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// scrollListener is used without a null check, so setScrollListener must be called before
		// the first scroll.
		scrollListener.onScrolled(scrollSource, l, t, oldl, oldt);
	}
	
	public void setScrollListener(ScrollListenerWebView sv,OnScrollListener listener){
		this.scrollListener=listener;
		this.scrollSource=sv;
	}
	
	public interface OnScrollListener{
		void onScrolled(ScrollListenerWebView sv,int l, int t, int oldl, int oldt);
	}

}
