/*
 * Swaps which of two views is visible, either instantly or with the fade-and-scale pair from
 * AnimationFactory, hiding outView and showing inView.
 */
package com.meltalia.news.huagong.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

public class ViewSwitcher {
	public static void switchView(boolean animationEnable,
			AnimationFactory factory,
			final View outView, final View inView) {
		// The same view, or both null, means there is nothing to swap.
		if (outView == inView) {
			return;
		}
		if (animationEnable) {
			if (factory == null)
				factory = new AnimationFactory();

			Animation hideAnimation = factory.createHideAnimation();
			Animation showAnimation = factory.createShowAnimation();

			// start animation
			if (outView != null) {
				if (hideAnimation != null) {
					// outView stays visible while it shrinks and becomes GONE only when the hide
					// animation ends. With fillAfter false, the view is not left in its faded,
					// shrunk state afterwards.
					hideAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							outView.setVisibility(View.GONE);
						}
					});
					hideAnimation.setFillAfter(false);
					outView.startAnimation(hideAnimation);
				} else {
					outView.setVisibility(View.GONE);
				}
			}

			if (inView != null) {
				// inView must be visible before its show animation starts, or nothing would be
				// drawn.
				if (inView.getVisibility() != View.VISIBLE) {
					inView.setVisibility(View.VISIBLE);
				}

				if (showAnimation != null) {
					showAnimation.setFillAfter(false);
					inView.startAnimation(showAnimation);
				}
			}
		} else {
			if (outView != null)
				outView.setVisibility(View.GONE);
			if (inView != null)
				inView.setVisibility(View.VISIBLE);
		}
		
	}
}
