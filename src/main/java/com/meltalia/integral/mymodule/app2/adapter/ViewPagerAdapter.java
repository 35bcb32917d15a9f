/*
 * Pages over a list of views supplied by the caller: b() returns how many views there are, and
 * a(ViewGroup, int) attaches the view at that position to the container and returns the view
 * itself. a(View, Object) matches a view to an object only by identity.
 */
package com.meltalia.integral.mymodule.app2.adapter;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ae;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.LinkedList;

public class ViewPagerAdapter extends ae {

	private LinkedList<View> views;

	public ViewPagerAdapter(LinkedList<View> views) {
		this.views = views;
	}

	@Override
	public int b() {
		return views.size();
	}

	@Override
	public boolean a(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int a(Object object) {
		// POSITION_NONE: pages are always rebuilt after a data change
		return -2;
	}

	@Override
	public void a(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object a(ViewGroup container, int position) {
		// A view can have only one parent, so it is first detached from whatever group still holds
		// it before being added to the container.
		ViewParent viewParent = views.get(position).getParent();
		if (viewParent != null) {
			((ViewGroup) viewParent).removeView(views.get(position));
		}
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void a(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable a() {
		return null;
	}

	@Override
	public void a(ViewGroup container) {
		super.a(container);
	}

	@Override
	public void b(ViewGroup container) {
		super.b(container);
	}

}
