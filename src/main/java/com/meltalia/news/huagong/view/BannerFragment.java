/*
 * Shows a horizontally paged banner of caller-supplied views with a row of dot indicators and
 * optional timed auto-advance. setPages must run after onCreateView, because it uses the views and
 * the handler created there. setPages copies the pages, builds one indicator per page (two fewer
 * in loop mode, where the list is treated as having an extra page at each end) and installs a new
 * adapter. onPageSelected turns the pager index into currentPosition and an indicator index; the
 * click listener and the auto-play handler both read currentPosition. Auto-play cycles between
 * autoPlayRunnable and autoPlayHandler, which either advances a page or only reschedules,
 * depending on how recently the user touched the pager.
 */
package com.meltalia.news.huagong.view;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ae;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BannerFragment extends Fragment implements ViewPager.OnPageChangeListener{
	
	/** 广告页面指示图标容器 **/
	private LinearLayout indicatorLayout ;
	/** 滚动的ViewPager **/
	private BaseViewPager viewPager ;
	
	
	/**
	 * Rebuilt on every setPages call that has pages; refreshAdapter does nothing while it is still
	 * null.
	 */
	private BannerPagerAdapter adapter ;
	/** 装卸ImageView的数组 **/

	ImageView[] indicators ;
	/** 图片滚动 当前图片下标 **/
	private int currentPosition;
	/** 广告条目被点击后监听 **/
	private BannerClickListener clickListener ;
	
	/**
	 * Created in onCreateView, so startAutoPlay and autoPlayRunnable must not run before the
	 * fragment's view exists.
	 */
	private ContextHandler autoPlayHandler;
	
	/**
	 * True while the user drags; a switch message that arrives then skips the page change but
	 * still reschedules the next one.
	 */
	private boolean userDragging=false;
	
	/**
	 * When true, pageViews is treated as one extra page at each end: two fewer indicators, a start
	 * position shifted by one, and click and indicator indexes one lower. startAutoPlay forces it
	 * on.
	 */
	private boolean loopEnabled=false;
	
	/**
	 * Time of the last settled drag or auto switch; autoPlayRunnable compares it with intervalMs
	 * to decide whether to advance.
	 */
	private long lastTouchTime=0;
	
	private boolean autoPlaying=false;

	private int intervalMs=5000 ;
	
	/**
	 * Only tells the two message kinds apart inside autoPlayHandler's handleMessage.
	 */
	private int MSG_SWITCH=100;
	
	private int MSG_IDLE_CHECK=101;
	
	private FrameLayout pageContainer;
	
	/**
	 * The fragment's own list; setPages clears and refills it from the caller's list, and the
	 * adapter's page count reads its size.
	 */
	private List<View> pageViews=new ArrayList<View>();
	
	private List<NewsItem> clickItems;
	
	private BaseViewPager parentPager;
	    
	/**
	 * Runs intervalMs after being posted. With intervalMs 5000, a touch 4600 ms ago passes the
	 * 4500 test and switches the page, while a touch 3000 ms ago only schedules another full
	 * interval.
	 */
	final Runnable autoPlayRunnable=new Runnable(){

		@Override
		public void run() {
			// Stops the cycle without reposting, so once auto-play is off or the activity is
			// finishing, startAutoPlay must be called again to restart it.
			if(getActivity()==null||getActivity().isFinishing()||!autoPlaying){
				return;
			}
			if(System.currentTimeMillis()-lastTouchTime>intervalMs-500){
				autoPlayHandler.sendEmptyMessage(MSG_SWITCH);
			}else{
				autoPlayHandler.sendEmptyMessage(MSG_IDLE_CHECK);
			}
		}
		
	};
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_contet, null);
		//将滚动ViewPager控件实例化
		viewPager=(BaseViewPager)view.findViewById(R.id.viewPager);
		//将图标指示控件实例化
		indicatorLayout=(LinearLayout)view.findViewById(R.id.layout_viewpager_indicator);
		indicatorLayout.setVisibility(View.GONE);
		//广告点击容器区域
		pageContainer=(FrameLayout)view.findViewById(R.id.layout_viewager_content);
		
		// Both message kinds end by removing any pending autoPlayRunnable and posting one again,
		// which keeps at most one runnable queued and keeps the cycle going.
		autoPlayHandler=new ContextHandler(getActivity()){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==MSG_SWITCH){
					// With no pages this returns before reposting, which ends the auto-play cycle.
					if(pageViews.size()==0){
						return;
					}
                    
					if(!userDragging){
						int tailPos=pageViews.size()+1;
						// The next index wraps by the page count: with 5 pages and currentPosition
						// 4 it becomes 0.
						int nextIndex=(currentPosition+1)%pageViews.size();
						viewPager.setCurrentItem(nextIndex, true);
						if(nextIndex==tailPos){
							viewPager.setCurrentItem(1, false);
						}
					}
                    
					// Stamping the time here means the runnable, due intervalMs later, sees more
					// than intervalMs-500 elapsed and switches again, unless a drag settles in
					// between.
					lastTouchTime=System.currentTimeMillis();
					autoPlayHandler.removeCallbacks(autoPlayRunnable);
					autoPlayHandler.postDelayed(autoPlayRunnable, intervalMs);
					
				}else if(msg.what==MSG_IDLE_CHECK){
					if(pageViews.size()==0){
						return;
					}
					autoPlayHandler.removeCallbacks(autoPlayRunnable);
					autoPlayHandler.postDelayed(autoPlayRunnable, intervalMs);
				}
			}
			
		};
		
		return view;
	}
	
	public void setPagesWithListener(List<View> pageViews,List<NewsItem> items,BannerClickListener bcl){
		try{
			setPages(pageViews,items,bcl,0);
		}catch(Exception ex){
			
		}
	}
	
	/**设置广告区域**/
	public void setPages(List<View> pageViews,List<NewsItem> items,BannerClickListener bcl,int startPosition){
		
		// The listener and item list are stored even when the page list is empty, so later clicks
		// look items up in this list.
		clickListener=bcl;
		clickItems=items;
		this.pageViews.clear();
		// An empty list hides the whole content area and returns before the indicators and adapter
		// are rebuilt.
		if(pageViews.size()==0){
			//幻灯内容为空
			pageContainer.setVisibility(View.GONE);
			return;
		}else{
			for(View v:pageViews){
				this.pageViews.add(v);
			}
		}
		int size=pageViews.size();
		// In loop mode the array is replaced with one two shorter: 5 views give 3 indicators.
		indicators=new ImageView[size];
		if(loopEnabled){
			size=size-2;
			indicators=new ImageView[size];
		}
		//清楚图标容器中现有的数据
		indicatorLayout.removeAllViews();
		//循环加入指示图标
		View indicatorView=null;
		for(int i=0;i<indicators.length;i++){
			indicatorView=LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_indicator, null);
			indicators[i]=(ImageView) indicatorView.findViewById(R.id.image_indicator);
			indicatorLayout.addView(indicatorView);
		}
		adapter=new BannerPagerAdapter();
		// Marks the first dot selected before any page-selected event arrives.
		updateIndicators(0);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(adapter);
		
		// A start position outside the list falls back to 0; loop mode then adds one to skip the
		// leading extra page, so start 2 becomes pager index 3.
		if(startPosition>=0&&startPosition<pageViews.size()){
			
		}else{
			startPosition=0;
		}
		if(loopEnabled){
			startPosition=startPosition+1;
		}
		viewPager.setCurrentItem(startPosition);
	}
	
	public void alignIndicatorBottom(){
		// These rules take effect only when the indicator row's parent is a RelativeLayout.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(lp);
	}
	
	/**循环设置**/
	public void setLoopEnabled(boolean loopEnabled){
		this.loopEnabled=loopEnabled;
	}
	
	public boolean isLoopEnabled(){
		return loopEnabled;
	}
	
	/**设置自动播放，默认不开启**/
	public void startAutoPlay(boolean autoPlay){
		// Turning auto-play on also forces loop mode, which setPages reads, so call this before
		// setPages. Repeated calls can queue the runnable more than once; the first message
		// handled removes the other copy before reposting.
		this.autoPlaying=autoPlay;
		this.loopEnabled=true;
		if(autoPlay){
			autoPlayHandler.postDelayed(autoPlayRunnable, intervalMs);
		}
	}
	
	public boolean isAutoPlaying(){
		return autoPlaying;
	}
	
	public void expandToFullHeight(){
		// Needs the fragment's view to exist; refreshAdapter then makes the pager rebuild its
		// pages.
		this.getView().getLayoutParams().height=ViewGroup.LayoutParams.MATCH_PARENT;
		refreshAdapter();
	}
	
	/**设置自动播放间隔，默认是5000ms**/
	public void setIntervalMs(int intervalMs){
		this.intervalMs=intervalMs;
	}

	
	/**刷新幻灯片**/
	public void refreshAdapter(){
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	
	public void hideContent(){
		this.pageContainer.setVisibility(View.GONE);
	}
	
	public BaseViewPager getViewPager(){
		return this.viewPager;
	}
	
	/**点击---动态设置幻灯片图片侦听**/
	public interface BannerClickListener{
		public void onItemClick(NewsItem item,int position,View v);
	}
	
	/**
	 * Serves the pageViews entries directly as pages, each page's key being the view itself.
	 */
	private class BannerPagerAdapter extends ae{

		//创建页面
		@Override
		public Object a(ViewGroup container, int position) {
			return createItemView(container,position);
		}


		//页面数量
		@Override
		public int b() {
			return pageViews.size();
		}


		//判断页面与对象是否对应
		@Override
		public boolean a(View arg0, Object arg1) {
			// A page matches its key only when both are the same instance, which holds because
			// createItemView returns the view it adds.
			return arg0==arg1;
		}


		//移除页面
		@Override
		public void a(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		public View createItemView(final ViewGroup container,final int position){
			View view=pageViews.get(position);
			// Each call replaces the view's click listener, so the listener fires with whatever
			// clickListener and clickItems are current when the page was last built.
			if(clickListener!=null){
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Items are looked up at currentPosition, less one in loop mode to match
						// its one-page offset, not at the page that was built here.
						clickListener.onItemClick(clickItems.get(loopEnabled?currentPosition-1:currentPosition), currentPosition, v);
					}
				});
			}
			// addView throws when the view still has a parent; that case is ignored and the view
			// is returned as the page key anyway.
			try{
				container.addView(view);
			}catch (Exception e){
				//忽略添加页面失败
			}

			return view;
		}


		//数据变化时重新创建所有页面
		@Override
		public int a(Object object) {
			return -2;
		}
		
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		//1：拖动中，0：空闲
		if(arg0==1){
			userDragging=true;
		}else{
			if(arg0==0){
				if(parentPager!=null){
					parentPager.setScrollable(true);
				}
				lastTouchTime=System.currentTimeMillis();
				viewPager.setCurrentItem(currentPosition,false);
			}
			userDragging=false;
		}
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		
		
		// Loop example with 7 views: tailPos is 6, landing on 0 becomes 5, landing on 6 becomes 1,
		// and the indicator index is one less, so pager index 3 selects dot 2.
		int tailPos=pageViews.size()-1;
		
		currentPosition=arg0;
		if(loopEnabled){
			if(currentPosition==0){
				currentPosition=tailPos-1;
			}else if(currentPosition==tailPos){
				currentPosition=1;
			}
			arg0=currentPosition-1;
		}
		//设置底部小点选中状态
		updateIndicators(arg0);
		
	}
	
	/**是否能够左右滚动**/
	public void setPagerScrollable(boolean scrollable){
		viewPager.setScrollable(scrollable);
    }
    
    public int getCurrentPosition(){
    	return currentPosition;
    }
	
	
	
	/**
	 * 广告条滚动状态时图片变化处理
	 */
	private void updateIndicators(int selectedItem) {
		// Every dot is reset first; an index past the end of the array leaves no dot selected.
		for(int i=0;i<indicators.length;i++){
			indicators[i].setBackgroundResource(R.drawable.ic_image_unselected);
		}
		if(indicators.length>selectedItem){
			indicators[selectedItem].setBackgroundResource(R.drawable.ic_image_selected);
		}
	}
	
	public void disablePagerScroll(BaseViewPager parentPager){
		if(parentPager!=null){
			parentPager.setScrollable(false);
		}
    }

}
