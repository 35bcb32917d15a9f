/*
 * Shows centred toasts built from the z_toast or z_toast_title_msg layouts, optionally with an
 * icon. Most calls create a fresh Toast. showCachedToast reuses one static Toast and replaces its
 * view each time, and cancelToast cancels and drops it so the next call builds a new one.
 */
package com.meltalia.news.huagong.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.news.huagong.R;

public class ToastUtil {
	
	/**
	 * Keeps the Context passed on first creation until cancelToast clears it.
	 */
	public static Toast cachedToast=null;

	public static void showIconToast(String msg,Context context,int iconId){
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.z_toast, null);		
		TextView tv =  (TextView) layout.findViewById(R.id.tv);
		tv.setText(msg);
		// The icon view is made visible here and hidden in showToast, so one layout serves both.
		ImageView iv = (ImageView) layout.findViewById(R.id.iv);
		iv.setImageResource(iconId);
		iv.setVisibility(View.VISIBLE);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	public static void showToast(String msg,Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.z_toast, null);		
		TextView tv =  (TextView) layout.findViewById(R.id.tv);
		tv.setText(msg);
		ImageView iv = (ImageView) layout.findViewById(R.id.iv);
		iv.setVisibility(View.GONE);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * No gravity is set on the cached toast, so it keeps the default position, offset by a
	 * vertical margin of 0.1.
	 */
	public static void showCachedToast(String msg,Context context){
		if(cachedToast==null){
			cachedToast = new Toast(context);
			cachedToast.setDuration(Toast.LENGTH_SHORT);	
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.z_toast, null);		
		TextView tv =  (TextView) layout.findViewById(R.id.tv);
		tv.setText(msg);
		cachedToast.setView(layout);
		cachedToast.setMargin(0, 0.1f);
		cachedToast.show();
	}
	
	public static void showTitleToast(String title, String msg,Context context){
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.z_toast_title_msg, null);
		TextView tvTitle =  (TextView) layout.findViewById(R.id.title);
		tvTitle.setText(title);
		TextView tvMsg =  (TextView) layout.findViewById(R.id.tv);
		tvMsg.setText(msg);
		toast.setView(layout);
		toast.show();
	}
	
	/**
	 * Affects only the cached toast; toasts from the other methods cannot be cancelled here.
	 */
	public static void cancelToast(){
		if(cachedToast!=null){
			cachedToast.cancel();
			cachedToast=null;
		}
	}
}
