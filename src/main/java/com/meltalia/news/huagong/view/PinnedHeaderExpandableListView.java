/*
 * Draws a group header over the normal list drawing. After super.dispatchDraw, updatePinnedHeader
 * finds the group of the first visible row and gets a header view for it from the adapter. It
 * measures and lays that view out by hand and works out how far to push it up. The header is never
 * added as a child view; it is only drawn onto the canvas. pinnedHeader and pinnedGroup keep the
 * last header so the adapter can reuse it while the same group stays on top.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组标题吸顶的 ExpandableListView：第一个可见行所在分组的标题画在列表顶部，
 * 下一个分组标题到达时把它向上推出。标题视图取自适配器的 getGroupView。
 * 列表头（addHeaderView）可见时不画吸顶标题。
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    private View pinnedHeader;
    /**
     * -1 matches no group, so the first lookup passes null as convertView and the adapter builds a
     * new view.
     */
    private int pinnedGroup = -1;
    private int pinnedOffset = 0;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 根据第一个可见行计算吸顶分组和上推距离，返回是否需要画标题。
     */
    private boolean updatePinnedHeader() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter == null || getChildCount() == 0) {
            return false;
        }
        int firstVisible = getFirstVisiblePosition();
        long packed = getExpandableListPosition(firstVisible);
        // Rows added with addHeaderView or addFooterView map to the NULL type, so nothing is
        // pinned while one is at the top.
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            return false;
        }
        int group = getPackedPositionGroup(packed);
        if (group < 0 || group >= adapter.getGroupCount()) {
            return false;
        }
        // 第一行就是分组标题且完整可见时不需要吸顶
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= 0) {
            return false;
        }

        // The previous header is offered back only for the same group, so a view built for one
        // group is never rebound as another.
        View header = adapter.getGroupView(group, isGroupExpanded(group),
                group == pinnedGroup ? pinnedHeader : null, this);
        if (header == null) {
            return false;
        }
        // A view made without a parent can lack LayoutParams; it gets MATCH_PARENT by WRAP_CONTENT
        // ones, like list rows.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Exact width inside the horizontal padding and unspecified height, so the header takes
        // its natural height.
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int headerHeight = header.getMeasuredHeight();
        header.layout(0, 0, header.getMeasuredWidth(), headerHeight);
        pinnedHeader = header;
        pinnedGroup = group;

        // 下一个分组标题进入时把吸顶标题推上去
        pinnedOffset = 0;
        // Scans the visible rows for the next group's header. With a header height of 48 px and
        // that row's top at 30, pinnedOffset is 30 - 48 = -18, so the pinned header's bottom edge
        // meets the incoming header. With a top of 48 or more, the offset stays 0.
        for (int i = 1; i < getChildCount(); i++) {
            long next = getExpandableListPosition(firstVisible + i);
            if (getPackedPositionType(next) == PACKED_POSITION_TYPE_GROUP
                    && getPackedPositionGroup(next) != group) {
                int top = getChildAt(i).getTop();
                if (top < headerHeight) {
                    pinnedOffset = top - headerHeight;
                }
                break;
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (updatePinnedHeader()) {
            int saveCount = canvas.save();
            // Starts at the left padding to line up with the rows, shifted up by pinnedOffset.
            canvas.translate(getPaddingLeft(), pinnedOffset);
            // Clipping to the header's own bounds stops it from painting over the rows below.
            canvas.clipRect(0, 0, pinnedHeader.getWidth(), pinnedHeader.getHeight());
            pinnedHeader.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
