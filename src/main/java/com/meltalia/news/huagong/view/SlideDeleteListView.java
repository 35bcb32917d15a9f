/*
 * Keeps one open row as the pair of its row View and the data item that view showed, because
 * ListView recycles row views. Touch handling records the down position and treats the gesture as
 * a swipe once dx passes the touch slop and exceeds twice dy. On release, the row under the
 * original down point is opened for a leftward swipe or closed for a rightward one. layoutChildren
 * then hides deleteTV in every other child and closes the open row if its view now shows a
 * different item. Opening a row here first closes the open row in the list linked by
 * setOtherListView.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.meltalia.news.huagong.R;

/**
 * 购物车列表：在某一行上向左滑出该行的删除按钮（行内 id 为 deleteTV 的视图，平时收起），
 * 向右滑或点其他行收起。同一时间只有一个删除按钮打开：setOtherListView 关联的另一个列表打开删除按钮时，
 * 本列表的会先收起。
 */
public class SlideDeleteListView extends ListView {

	private SlideDeleteListView otherListView;
	/** 当前打开删除按钮的行，及它打开时显示的数据项 **/
	private View openedItem;
	private Object openedData;

	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private boolean sliding = false;
	/**
	 * The scaled distance a finger must travel before a move counts as a drag, scaled for the
	 * device's density.
	 */
	private final int touchSlop;

	public SlideDeleteListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SlideDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SlideDeleteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 关联另一个列表，两边的删除按钮互斥。
	 */
	public void setOtherListView(SlideDeleteListView otherListView) {
		this.otherListView = otherListView;
	}

	/**
	 * 收起当前打开的删除按钮。
	 */
	public void closeOpenedItem() {
		if (openedItem != null) {
			View delete = openedItem.findViewById(R.id.deleteTV);
			if (delete != null) {
				delete.setVisibility(View.GONE);
			}
			// openedData is left as it is; it is only compared while openedItem is non-null.
			openedItem = null;
		}
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		// 换了适配器，原来打开的行已不在列表中
		openedItem = null;
		super.setAdapter(adapter);
	}

	/**
	 * 每次布局后只有打开的那一行显示删除按钮，复用的行一律收起；打开的行被复用给别的数据项时（滚动、删除）也收起。
	 */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Compared by reference. If the view is no longer a row, its position is invalid and the
		// item lookup gives null, which also closes it.
		if (openedItem != null && getItemAtPosition(getPositionForView(openedItem)) != openedData) {
			closeOpenedItem();
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != openedItem) {
				View delete = child.findViewById(R.id.deleteTV);
				if (delete != null && delete.getVisibility() != View.GONE) {
					delete.setVisibility(View.GONE);
				}
			}
		}
	}

	private void openItem(View item) {
		View delete = item.findViewById(R.id.deleteTV);
		if (delete == null) {
			return;
		}
		if (otherListView != null) {
			// The linked list closes first, so at most one delete button is visible across both
			// lists.
			otherListView.closeOpenedItem();
		}
		// Reopening the same row skips the close, so its button is not hidden and shown again.
		if (openedItem != item) {
			closeOpenedItem();
		}
		delete.setVisibility(View.VISIBLE);
		openedItem = item;
		// Stored so layoutChildren can detect the view being rebound to another item.
		openedData = getItemAtPosition(getPositionForView(item));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				sliding = false;
				downPosition = pointToPosition((int) downX, (int) downY);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				// 横向滑动明显大于纵向时由列表接管，不再交给行内按钮
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
					sliding = true;
					// Returning true routes the rest of the gesture to onTouchEvent, where sliding
					// is already set.
					return true;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				sliding = false;
				downPosition = pointToPosition((int) downX, (int) downY);
				break;
			case MotionEvent.ACTION_MOVE: {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				// Repeated here for gestures that reach onTouchEvent without passing through
				// interception.
				if (!sliding && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
					sliding = true;
				}
				if (sliding) {
					// Returning without calling super stops the list from scrolling vertically
					// during a horizontal swipe.
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (sliding) {
					sliding = false;
					float dx = ev.getX() - downX;
					if (downPosition != INVALID_POSITION) {
						// The row comes from the down position, not from where the finger lifted.
						// With first visible 10 and downPosition 12, the child index is 2, and
						// getChildAt gives null if that row has scrolled away.
						View item = getChildAt(downPosition - getFirstVisiblePosition());
						if (item != null) {
							// A leftward swipe opens the row. A rightward swipe closes only the
							// row that is open, so swiping right on another row does nothing.
							if (dx < 0) {
								openItem(item);
							} else if (item == openedItem) {
								closeOpenedItem();
							}
						}
					}
					// A CANCEL copy sent to ListView clears the pressed and click state started at
					// the down, so no item click fires. The copy is recycled because obtain
					// allocated it.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				// 点在别的行上时收起已打开的删除按钮
				if (openedItem != null && ev.getAction() == MotionEvent.ACTION_UP) {
					// An invalid down position gives null, which never equals openedItem, so a tap
					// outside every row also closes the button.
					View item = downPosition == INVALID_POSITION ? null
							: getChildAt(downPosition - getFirstVisiblePosition());
					if (item != openedItem) {
						closeOpenedItem();
					}
				}
				break;
			default:
				break;
		}
		// Taps and vertical drags keep ListView's normal handling.
		return super.onTouchEvent(ev);
	}
}
