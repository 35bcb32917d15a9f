/*
 * Adapts BannerFragment to the home page's ad carousel by mapping its setters to the base class's
 * loop, autoplay and interval calls, and by redrawing the dot indicators with icons that can be
 * set. setData wraps the caller's listener in a BannerClickListener, hands the pages to the base
 * and repaints the dots, and every page change repaints them again. Icons set after setData take
 * effect at the next page change.
 */
package com.meltalia.news.huagong.view;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告轮播（fragment_home 中的 fragment）。翻页、循环与自动播放沿用 BannerFragment；
 * 这里加上首页用的名字和可设置的圆点图标。循环模式下传入的图片列表首尾各多一张。
 */
@SuppressLint("NewApi")
public class CycleViewPager extends BannerFragment {

	/** 圆点图标：未选中 / 选中 **/
	private int indicatorUnselected = R.drawable.ic_image_unselected;
	private int indicatorSelected = R.drawable.ic_image_selected;

	/**循环设置，须在 setData 之前调用**/
	public void setCycle(boolean cycle) {
		setLoopEnabled(cycle);
	}

	public boolean isCycle() {
		return isLoopEnabled();
	}

	/**设置圆点指示图标**/
	public void setIndicatorIcons(int unselected, int selected) {
		indicatorUnselected = unselected;
		indicatorSelected = selected;
	}

	/**设置广告图片、对应条目和点击监听**/
	public void setData(List<ImageView> views, List<NewsItem> items, final OnImageClickListener listener) {
		// The copy turns the List<ImageView> into the List<View> that the base class expects.
		List<View> pages = new ArrayList<View>(views);
		// A null listener passes null on rather than a wrapper that would call a missing listener.
		setPagesWithListener(pages, items, listener == null ? null : new BannerClickListener() {
			@Override
			public void onItemClick(NewsItem item, int position, View v) {
				listener.onImageClick(item, position, v);
			}
		});
		updateIndicatorIcons();
	}

	/**开启或停止自动播放**/
	public void setAutoPlay(boolean autoPlay) {
		startAutoPlay(autoPlay);
	}

	/**设置自动播放间隔（毫秒）**/
	public void setInterval(int interval) {
		setIntervalMs(interval);
	}

	/**按当前设置重新开始自动播放**/
	public void startPlay() {
		// Passes the current autoplay state back in, so the base class decides whether playing
		// starts again.
		startAutoPlay(isAutoPlaying());
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		updateIndicatorIcons();
	}

	/**
	 * 用设置的图标重画圆点。循环模式下第 1..n 页对应第 0..n-1 个圆点。
	 */
	private void updateIndicatorIcons() {
		if (indicators == null) {
			return;
		}
		// In loop mode 3 images make 5 pages; page 1 lights dot 0 and page 3 lights dot 2, while
		// the extra first page 0 gives -1 and is clamped to dot 0.
		int selected = isLoopEnabled() ? getCurrentPosition() - 1 : getCurrentPosition();
		if (selected < 0) {
			selected = 0;
		}
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(i == selected ? indicatorSelected : indicatorUnselected);
		}
	}

	/**点击---图片点击侦听**/
	public interface OnImageClickListener {
		public void onImageClick(NewsItem item, int position, View imageView);
	}
}
