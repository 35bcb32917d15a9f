/*
 * Drawable that paints one bitmap through a matrix, centred on the first draw, which rotate then
 * turns step by step about the bounds centre. start and stop leave the matrix alone. They run or
 * clear a spinning animation on the host view passed to the constructor, and running only mirrors
 * those two calls.
 */
package com.meltalia.integral.mymodule.app2.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.meltalia.integral.mymodule.app2.AppResources;

public class RotateRefreshDrawable extends Drawable implements Animatable {

	private Bitmap bitmap;
	private Matrix matrix;
	private View view;
	private Animation animation;
	private boolean running;
	private Resources resources;

	private static final String TAG = RotateRefreshDrawable.class.getSimpleName();
	private boolean firstDraw = true;

	public RotateRefreshDrawable(Context context, View view) {
		resources = context.getResources();
		bitmap = BitmapFactory.decodeResource(resources, AppResources.drawable.shuaxin);
		matrix = new Matrix();
		this.view = view;
		// Turns from 360 to 0 degrees around the view's centre, one linear turn every 800 ms,
		// repeating without end.
		animation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		animation.setDuration(800);
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setFillAfter(true);
	}

	@Override
	public void draw(Canvas canvas) {
		if (firstDraw) {
			firstDraw = false;
			// Uses integer division, so 100x100 bounds with a 60x40 bitmap translate to (20, 30).
			// This is done only once, so later changes to the bounds do not re-centre the bitmap.
			matrix.setTranslate(
					(getBounds().width() - bitmap.getWidth()) / 2,
					(getBounds().height() - bitmap.getHeight()) / 2);
		}
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return 0;
	}

	public void rotate(int degree) {
		// Rotations add up on the matrix, so calling rotate(10) twice leaves the bitmap turned 20
		// degrees.
		matrix.postRotate(degree, getBounds().exactCenterX(), getBounds().exactCenterY());
		invalidateSelf();
	}

	@Override
	public void start() {
		view.startAnimation(animation);
		running = true;
	}

	@Override
	public void stop() {
		view.clearAnimation();
		running = false;

	}

	@Override
	public boolean isRunning() {
		return running;
	}

}
