/*
 * Carries one public int position, assigned by the constructor.
 */
package com.meltalia.news.huagong.event;

public class PositionEvent {
	public int position;

	public PositionEvent(int position) {
		this.position = position;
	}
}
