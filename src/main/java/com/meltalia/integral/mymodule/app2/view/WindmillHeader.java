/*
 * Pull-to-refresh header whose callbacks update a title, a last-update time and a windmill image.
 * They stop the windmill, show the drop-down icon, start spinning the windmill drawable, or mark
 * completion. The position callback turns the image while dragging and swaps texts when the pull
 * crosses the refresh offset. The time is kept in a static field, so all headers share it.
 */
package com.meltalia.integral.mymodule.app2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.AppResources;
import com.meltalia.integral.mymodule.app2.util.DateUtils;

import in.srain.cube.views.ptr.b.a_2;
import in.srain.cube.views.ptr.d;
import in.srain.cube.views.ptr.f;

public class WindmillHeader extends FrameLayout implements f {

    private ViewGroup headerView;
    private ImageView windmillImage;
    private TextView titleText;
    private TextView timeText;
    private LayoutInflater inflater;
    /**
     * Spun through its own start and stop, which animate windmillImage.
     */
    private RotateRefreshDrawable windmill;

    /**
     * Null until first needed, and each null check fills it with the current hour and minute.
     */
    public static String lastUpdateTime = null;

    public WindmillHeader(Context context) {
        this(context, null);
    }

    public WindmillHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindmillHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        headerView = (ViewGroup) inflater.inflate(AppResources.layout.windmill_header, this, true);
        windmillImage = (ImageView) headerView.findViewById(AppResources.id.iv_windmill);
        titleText = (TextView) headerView.findViewById(AppResources.id.tv_head_title);
        timeText = (TextView) findViewById(AppResources.id.tv_head_time);

        windmill = new RotateRefreshDrawable(context, windmillImage);
    }

    @Override
	public void a(d frame) {
		titleText.setText("松开立即刷新");
		windmill.stop();
	}

    @Override
    public void b(d frame) {
        titleText.setText("松开立即刷新");
        windmillImage.setImageResource(AppResources.drawable.drop_down_icon);
        if (lastUpdateTime == null) {
            lastUpdateTime = DateUtils.currentHourMinuteNow();
            timeText.setText("当前更新：今天: " + lastUpdateTime);
        } else {
            timeText.setText("最后更新：今天: " + lastUpdateTime);
        }
    }

    @Override
    public void c(d frame) {
        titleText.setText("正在刷新数据中…");
        lastUpdateTime = DateUtils.currentHourMinuteNow();
        timeText.setText("当前更新：今天: " + lastUpdateTime);
        // Replaces the drop-down icon set in b, so the spinning animation shows the windmill.
        windmillImage.setImageDrawable(windmill);
        windmill.start();
    }

    @Override
    public void d(d frame) {
        // Clears the view animation directly, the same effect windmill.stop has.
        windmillImage.clearAnimation();
        titleText.setText("更新完成");
        timeText.setText("当前更新：今天: " + lastUpdateTime);
    }

    @Override
    public void a(d frame, boolean isUnderTouch, byte status, a_2 ptrIndicator) {
        if (isUnderTouch && status == 2) { // 当前正在下拉

            // Rotates by the difference of ptrIndicator.k() and getLastPosY(), so values of 150
            // and 140 turn the image 10 degrees.
            windmill.rotate(ptrIndicator.k() - ptrIndicator.getLastPosY());
            invalidate();
        }
        int mOffsetToRefresh = frame.getOffsetToRefresh();

        // With an offset of 120, a k() of 110 and a last position of 125 take this branch, while a
        // k() of 130 with 115 takes the else branch.
        if (ptrIndicator.k() < mOffsetToRefresh
            && ptrIndicator.getLastPosY() >= mOffsetToRefresh) {// 当用户将要回滚到刷新位置修改
        
            // releaseRefresh
            if (isUnderTouch && status == 2) {

                titleText.setText("下拉刷新");

                if (lastUpdateTime == null) {
                    lastUpdateTime = DateUtils.currentHourMinuteNow();
                    timeText.setText("当前更新：今天: " + lastUpdateTime);
                } else {
                    timeText.setText("最后更新：今天: " + lastUpdateTime);
                }
            }

        } else if (ptrIndicator.k() > mOffsetToRefresh
                   && ptrIndicator.getLastPosY() <= mOffsetToRefresh) {// 当用户拉到最上面后，将反向滚动返回到刷新位置
            if (isUnderTouch && status == 2) {

                // 下拉至刷新范围后回传
                titleText.setText("松开立即刷新");

                // Shows the stored time first and then stores the current time, so the next
                // display shows this moment.
                timeText.setText("最后更新：今天: " + lastUpdateTime);
                lastUpdateTime = DateUtils.currentHourMinuteNow(); // 重置一次更新时间
            }

        }
    }

}
