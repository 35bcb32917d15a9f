/*
 * Builds paired show and hide animations for a view: each combines a fade and a scale about the
 * view's centre, runs 200 ms and decelerates. A new set is returned per call, so callers such as
 * ViewSwitcher can start them on different views independently.
 */
package com.meltalia.news.huagong.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

public class AnimationFactory {
	public Animation createShowAnimation() {
		// Passing true makes the set apply its own interpolator to both child animations.
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		ScaleAnimation scale = new ScaleAnimation(0.1f, 1, 0.1f, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		set.setDuration(200);
		set.setInterpolator(new DecelerateInterpolator());
		set.addAnimation(alpha);
		set.addAnimation(scale);
		return set;
	}
	
	public Animation createHideAnimation() {
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		ScaleAnimation scale = new ScaleAnimation(1, 0.1f, 1, 0.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		set.setDuration(200);
		set.setInterpolator(new DecelerateInterpolator());
		set.addAnimation(alpha);
		set.addAnimation(scale);
		return set;
	}
}
