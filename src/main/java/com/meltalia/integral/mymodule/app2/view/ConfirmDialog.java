/*
 * Builds a dialog from a stored title, message and up to two button texts, and wires each button
 * to a listener the caller supplies. The constructors and setters only fill fields. onCreate first
 * runs during show and reads those fields into the layout, and show then widens the window. The
 * dialog field is assigned in onCreate, so adjustWidth and dismissDialog work only after show has
 * run.
 */
package com.meltalia.integral.mymodule.app2.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.AppResources;

/**
 * 统一样式的自定义对话框
 *
 */
public class ConfirmDialog extends Dialog {

	private String title;
	private String message;
	private String leftText;
	private String rightText;
	private OnClickListener leftListener;
	private OnClickListener rightListener;
	private TextView leftButton;
	private TextView rightButton;
	private Context context;
	/**
	 * Set to this in onCreate and null until then, so any method that uses it needs the dialog
	 * created first.
	 */
	private Dialog dialog;
	private boolean cancelable;

    public ConfirmDialog(Context context, String message, String leftText, String rightText, OnClickListener leftListener,
                         OnClickListener rightListener, boolean cancelable) {
        super(context, AppResources.style.Custom_Dialog_Dim);
        this.context = context;
        this.message = message;
        this.leftText = leftText;
        this.rightText = rightText;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
        this.cancelable = cancelable;
    }

	public ConfirmDialog(Context context, String title, String message, String leftText, String rightText, OnClickListener leftListener,
			OnClickListener rightListener, boolean cancelable) {

		super(context, AppResources.style.Custom_Dialog_Dim);
		this.context = context;
		this.title = title;
		this.message = message;
		this.leftText = leftText;
		this.rightText = rightText;
		this.leftListener = leftListener;
		this.rightListener = rightListener;
		this.cancelable = cancelable;
	}

	/**
	 * Leaves every text null. Unless the setters are called before onCreate, the dialog has no
	 * title, an empty message and both buttons hidden.
	 */
	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = this;
		setContentView(AppResources.layout.dialog_layut);

		if (!TextUtils.isEmpty(title)) {
			TextView title = (TextView) findViewById(AppResources.id.titleTextView);
			title.setVisibility(View.VISIBLE);
			title.setText(this.title);
		}

		TextView messageText = (TextView) findViewById(AppResources.id.messageTextView);

		messageText.setText(message);

		leftButton = (TextView) findViewById(AppResources.id.leftTextView);
		rightButton = (TextView) findViewById(AppResources.id.rightTextView);
		// Both buttons start hidden, and each is shown only when its text is non-empty, so a
		// dialog may have zero, one or two buttons.
		leftButton.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);

		if (!TextUtils.isEmpty(leftText)) {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(leftText);
			leftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes 0 as the which argument, while the right button passes 1, so one
					// shared listener can tell the two buttons apart.
					leftListener.onClick(dialog, 0);
				}
			});
		}

		if (!TextUtils.isEmpty(rightText)) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(rightText);
			rightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rightListener.onClick(dialog, 1);
				}
			});
		}

		// Along with setCancelable(false), the key listener consumes back-key events by returning
		// true, so back does not close the dialog. Other keys return false and get default
		// handling.
		if (!cancelable) {
			this.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					} else {
						return false;
					}
				}
			});
		}
	}

	/**
	 * A null or empty message is ignored and the old one kept. The new text reaches the view only
	 * if it is set before onCreate reads it.
	 */
	public void setMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			this.message = message;
		}
	}
	
	public void setLeftButton(String leftText,OnClickListener listener) {
		this.leftText = leftText;
		this.leftListener = listener;
	}
	
	public void setRightButton(String rightText,OnClickListener listener) {
		this.rightText = rightText;
		this.rightListener = listener;
	}
	
	public void dismissDialog(){
		dialog.dismiss();
	}

	@Override
	public void show() {
		// Width is set after super.show, because show triggers onCreate, where the dialog field is
		// assigned.
		super.show();
		adjustWidth();
	}

	/**
	 * 设置布局的宽度,宽度为默认的3/4
	 */
	public void adjustWidth() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 对话框
		android.view.Window window = dialog.getWindow(); // 得到对话框
		android.view.WindowManager.LayoutParams attr = window.getAttributes();

		// Integer arithmetic, so a 1080-pixel-wide screen gives 1080*3/4 = 810 pixels. The height
		// wraps the content.
		attr.width = dm.widthPixels * 3 / 4;
		attr.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(attr);
	}
}
