/*
 * A pull-to-refresh header that inflates a windmill image, a title and a time line, and updates
 * them from the refresh frame's callbacks with prompt, in-progress and done texts. The time of day
 * shown is kept in the static lastUpdateTime, shared by every instance, and is set to the current
 * time when a refresh starts. contentView has to be supplied through setContentView before any
 * callback that changes its visibility runs. The position callback compares the pull offset with
 * the frame's refresh offset and changes the prompt only when the offset crosses it between two
 * calls.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.util.DateUtils;
import com.meltalia.news.huagong.R;
import in.srain.cube.views.ptr.d;
import in.srain.cube.views.ptr.f;
import in.srain.cube.views.ptr.b.a_2;

public class RefreshHeaderView extends FrameLayout implements f{
	private LayoutInflater inflater;
	private ViewGroup headerView;
	private ImageView windmillView;
	private TextView titleView;//刷新头的文字说明
	private View contentView;
	//上次更新的时间
	private TextView timeView;
	//上一次回调时的下拉位置
	private int lastPos;
	/**
	 * Static, so each header instance shows and updates the same time.
	 */
	public static String lastUpdateTime=null;

	public RefreshHeaderView(Context context) {
		this(context,null);
	}

	public RefreshHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public RefreshHeaderView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context){
		inflater = LayoutInflater.from(context);
		// Inflating with attachToRoot true returns this view, so headerView and the lookup on this
		// search the same tree.
		headerView = (ViewGroup) inflater.inflate(R.layout.windmill_header,this,true);
		windmillView = (ImageView) headerView.findViewById(R.id.iv_windmill);
		titleView = (TextView)headerView.findViewById(R.id.tv_head_title);
		timeView = (TextView)findViewById(R.id.tv_head_time);
	}

	@Override
	public void a(d frame) {
		titleView.setText("松开立即刷新");
		contentView.setVisibility(VISIBLE);
	}

	@Override
	public void b(d frame) {
		titleView.setText("松开立即刷新");
		windmillView.setImageResource(R.drawable.drop_down_icon);
		// With no stored time, the current time is recorded and labelled as current; otherwise the
		// stored time is labelled as the last update.
		if(lastUpdateTime==null){
			lastUpdateTime= DateUtils.currentHourMinuteNow();
			timeView.setText("当前更新："+"今天: "+lastUpdateTime);
		}else{
			timeView.setText("最后更新："+"今天: "+lastUpdateTime);
		}
		contentView.setVisibility(View.GONE);
	}

	@Override
	public void c(d frame) {
		titleView.setText("正在刷新数据中…");
		lastUpdateTime = DateUtils.currentHourMinuteNow();
		timeView.setText("当前更新："+"今天: "+lastUpdateTime);
	}

	@Override
	public void d(d frame) {
		windmillView.clearAnimation();
		titleView.setText("更新完成");
		timeView.setText("当前更新："+"今天: "+lastUpdateTime);
		contentView.setVisibility(VISIBLE);
	}

	@Override
	public void a(d frame, boolean isUnderTouch, byte status, a_2 ptrIndicator) {
		final  int mOffsetToRefresh = frame.getOffsetToRefresh();
		if (isUnderTouch) {
			if (status == 2) {
				invalidate();
			}
		}
		// A crossing is detected against lastPos from the previous call. With a refresh offset of
		// 100, moving from 120 to 90 restores the pull prompt, and moving from 90 to 120 shows the
		// release prompt; either change needs a touch and a status of 2.
		if(ptrIndicator.k() < mOffsetToRefresh && lastPos >= mOffsetToRefresh){
			if (isUnderTouch && status == 2) {
				titleView.setText("下拉刷新");
				if(lastUpdateTime==null){
					lastUpdateTime=DateUtils.currentHourMinuteNow();
					timeView.setText("当前更新："+"今天: "+lastUpdateTime);
				}else{
					timeView.setText("最后更新："+"今天: "+lastUpdateTime);
				}

			}

		}else if(ptrIndicator.k() > mOffsetToRefresh && lastPos <= mOffsetToRefresh){
			if (isUnderTouch && status == 2) {
				titleView.setText("松开立即刷新");
				// The stored time is displayed first and only then replaced with the current time,
				// so the label shows the previous update.
				timeView.setText("最后更新："+"今天: "+lastUpdateTime);
				lastUpdateTime=DateUtils.currentHourMinuteNow();
			}
		}
		// Saved on every call so the next one can tell whether the offset crossed the refresh
		// point.
		lastPos = ptrIndicator.k();
	}

	public void setContentView(View view){
		contentView=view;
	}
}
