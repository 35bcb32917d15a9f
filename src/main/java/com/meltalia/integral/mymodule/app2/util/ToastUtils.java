/*
 * Shows a short toast built from the app's custom toast layout, with the given text in its label.
 */
package com.meltalia.integral.mymodule.app2.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.integral.mymodule.app2.AppResources;

public class ToastUtils {
	public static void showToast(String content, Context context) {
		Toast toast = new Toast(context);
		View view = LayoutInflater.from(context).inflate(AppResources.layout.toast_layout, null);
		TextView label = (TextView) view.findViewById(AppResources.id.labelTv);
		label.setText(content);
		toast.setView(view);
		// The vertical margin is given as a fraction of the container's height: 0.4 moves the
		// toast 40% away from its default position.
		toast.setMargin(0, 0.4f);
		toast.show();
	}
}
