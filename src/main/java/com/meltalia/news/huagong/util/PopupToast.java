/*
 * Shows short centred messages in two ways. The static showPopup and showTextPopup place a
 * PopupWindow over an activity's decor view. createTitleView instead prepares an instance whose
 * showWindow adds a toast-type view through the WindowManager and removes it after its duration.
 * The PopupWindow is one static field shared by all instances, so each new popup dismisses the one
 * already showing, and scheduleDismiss closes whichever popup is current.
 */
package com.meltalia.news.huagong.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources.NotFoundException;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.meltalia.news.huagong.R;

public class PopupToast {
	
	/**
	 * Delays in milliseconds for showWindow, which passes the chosen duration to postDelayed.
	 */
	public static final int DURATION_SHORT = 3000;
	public static final int DURATION_LONG = 3500;
	
	private Context context;
	private static PopupWindow popupWindow;
	private WindowManager windowManager;
	private View contentView;
	private int duration;
	
	
	public PopupToast(Context context) {
		super();
		this.context = context.getApplicationContext();
	}

	@SuppressWarnings("deprecation")
	public static PopupToast showPopup(Activity activity,String titleStr,String text,int duration){
		// The returned instance has no contentView, so its showWindow does nothing; this popup is
		// closed through scheduleDismiss or by the next show call.
		PopupToast toast = new PopupToast(activity);
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
			popupWindow = null;
		}
		popupWindow =  new PopupWindow(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.z_toast_title_msg, null);
		popupWindow.setContentView(contentView);
		
		TextView title = (TextView) contentView.findViewById(R.id.title);
		title.setText(titleStr);
		TextView content = (TextView) contentView.findViewById(R.id.tv);
		content.setText(text);
		
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		// Focus and outside touches are turned off so the popup does not take focus from the
		// activity.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
			}
		});
		
		// Unlike showTextPopup, exceptions raised while showing reach the caller.
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		
		return toast;
	}
	
	/**
	 * Sleeps 2000 ms on a new thread, then posts to dismissHandler. That handler closes the
	 * current shared popup, even if a newer one has replaced the one this instance showed.
	 */
	public void scheduleDismiss(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					dismissHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * The no-argument constructor binds the handler to the looper of the thread that creates the
	 * instance, so instances must be created on a thread with a looper, normally the main one.
	 */
	Handler dismissHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
					popupWindow = null;
				}
			} catch (Exception e) {
				// On any dismissal failure the reference is still cleared, so the next show starts
				// fresh.
				popupWindow = null;
			}
		}	
	};
	
	
	
	@SuppressWarnings("deprecation")
	public static PopupToast showTextPopup(Activity activity,String text,int duration) throws NotFoundException{
		PopupToast toast = new PopupToast(activity);
		try {
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
				popupWindow = null;
			}
			popupWindow =  new PopupWindow(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LayoutInflater inflater = LayoutInflater.from(activity);
			LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.z_toast, null);
			popupWindow.setContentView(contentView);
			TextView tv =  (TextView) contentView.findViewById(R.id.tv);
			tv.setText(text);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
				}
			});
			
			popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			// Any failure while building or showing is logged, and the instance is still returned.
			Log.e("popupWindow", "showTextPopup failed", e);
		}
		
		
		return toast;
	}
	
	/**
	 * Rounds to the nearest pixel: 64 dip at density 2.0 gives 128.5, truncated to 128 px; at 1.5
	 * it gives 96.5, so 96.
	 */
	public static int dipToPx(Context context, float dip) {
	    return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	public void showWindow(){
		// Only instances from createTitleView have a contentView. After removal the fields are
		// nulled, so a second call does nothing.
		if(contentView != null){
			LayoutParams params = new LayoutParams();
			params.gravity = Gravity.CENTER;
			params.height = LayoutParams.WRAP_CONTENT;
			params.width = LayoutParams.WRAP_CONTENT;
			// The flags keep the screen on and let touches and focus pass to what lies beneath; y
			// shifts the view 64 dip from the centre.
			params.flags = LayoutParams.FLAG_KEEP_SCREEN_ON
			| LayoutParams.FLAG_NOT_TOUCHABLE
			| LayoutParams.FLAG_NOT_FOCUSABLE;
			params.format = PixelFormat.TRANSLUCENT;
			params.windowAnimations = R.style.Animation_Toast;
			params.y = dipToPx(context, 64);
			params.type = LayoutParams.TYPE_TOAST;
			windowManager.addView(contentView, params);
			// new Handler() binds to the calling thread's looper, so removal happens only if
			// showWindow runs on a looper thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (contentView != null) {
						windowManager.removeView(contentView);
						contentView = null;
						windowManager = null;
					}
				}
			}, duration);
		}
	}
	
	public static PopupToast createTitleView(Context context,String titleStr,String msg,int duration){
		PopupToast toast = new PopupToast(context);
		// Wraps the inflated title layout in a WRAP_CONTENT LinearLayout; nothing appears until
		// showWindow is called.
		final LinearLayout contentView = new LinearLayout(context);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.z_toast_title_msg, null);

		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setText(titleStr);
		
		TextView tvMsg = (TextView) view.findViewById(R.id.tv);
		tvMsg.setText(msg);
		
		contentView.addView(view);
		
		toast.contentView = contentView;
		toast.duration = duration;
		toast.windowManager = (WindowManager) toast.context.getSystemService(Context.WINDOW_SERVICE);
		return toast;
	}
}
