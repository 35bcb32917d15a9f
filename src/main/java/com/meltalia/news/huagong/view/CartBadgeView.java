/*
 * Builds a small rounded red TextView in code and, during construction, attaches it at the top
 * right of the given target. show and hide switch its visibility along with a private flag that
 * isShown reports. With a null target the badge stays detached, so it appears only if the caller
 * adds it to a layout.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 购物车数量角标：红底白字的小圆角标签，显示在目标视图的右上角。
 * 目标是 FrameLayout / RelativeLayout 时直接加在它里面；否则用一个 FrameLayout 把目标包起来再叠加。
 * 新建后是隐藏的，setText 后调用 show() 显示，hide() 隐藏，isShown() 返回是否显示。
 */
public class CartBadgeView extends TextView {

	/**
	 * Mirrors the last show or hide call; it starts false because the badge starts GONE.
	 */
	private boolean shown = false;

	public CartBadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		int padding = dipToPixels(4);
		setPadding(padding, 0, padding, 0);
		setMinWidth(dipToPixels(16));
		setMinHeight(dipToPixels(16));
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#E85349"));
		// A radius of half the 16 dp minimum height keeps a one-digit badge round and turns longer
		// text into a pill.
		background.setCornerRadius(dipToPixels(8));
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
		if (target != null) {
			applyTo(target);
		}
	}

	/**
	 * The cast rounds down: 4 dp at density 1.5 gives 6 px, and 8 dp at density 2.75 gives 22 px.
	 */
	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}

	private void applyTo(View target) {
		if (target instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((RelativeLayout) target).addView(this, lp);
		} else if (target instanceof FrameLayout) {
			((FrameLayout) target).addView(this, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
		} else {
			ViewParent parent = target.getParent();
			// A target with no parent, or whose parent is not a ViewGroup, gets no badge, and the
			// badge stays unattached.
			if (!(parent instanceof ViewGroup)) {
				return;
			}
			// 用 FrameLayout 占住目标原来的位置和布局参数，再把目标和角标放进去
			ViewGroup group = (ViewGroup) parent;
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			int index = group.indexOfChild(target);
			// The target is removed first because a view that already has a parent cannot be added
			// to another.
			group.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			// Reusing the old index and layout params puts the container exactly where the target
			// was, in the same slot of the parent's child order.
			group.addView(container, index, lp);
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
			group.invalidate();
		}
	}

	public void setText(String text) {
		super.setText(text);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// bringToFront moves the badge to the end of its siblings so it is drawn over the target.
		bringToFront();
		shown = true;
	}

	public void hide() {
		setVisibility(View.GONE);
		shown = false;
	}

	/**
	 * Callers see only the flag, not whether the badge's parents are visible, which the
	 * framework's isShown would also check.
	 */
	@Override
	public boolean isShown() {
		return shown;
	}
}
