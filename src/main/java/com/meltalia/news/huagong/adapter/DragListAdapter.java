/*
 * Backs a list of categories whose order can be changed and animated. The row at hiddenPosition is
 * drawn blank unless showHidden is set. Rows on one side of it are shifted by moveDistance pixels
 * in moveDirection with short translate animations. Order changes go through moveItem or
 * moveItemAndNotify on the live list, while backupItems, moveBackupItem and restoreItems keep a
 * second ordering that can be reinstated. sendRefreshMessage hands control back to the owning
 * ChannelOrderActivity through its handler.
 */
package com.meltalia.news.huagong.adapter;

import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.news.ChannelOrderActivity;
import com.meltalia.news.huagong.model.CategoryInfo;

import java.util.ArrayList;

public class DragListAdapter extends BaseAdapter {

    private static final String TAG = "DragListAdapter";

    /**
     * Typed as ChannelOrderActivity rather than plain Context because sendRefreshMessage posts to
     * its handler field.
     */
    private ChannelOrderActivity context;// 上下文
    private ArrayList<CategoryInfo> items = new ArrayList<>();
    /**
     * Index of the row whose text and image are made invisible during binding. With -1 no row is
     * blanked, but in the DOWN direction every position counts as being after it and shifts.
     */
    private int hiddenPosition = -1;// 隐藏列位置
    public boolean dragging;
    /**
     * Gates all hidden-row and shift handling in getView; it starts true, and each move method
     * sets it to true.
     */
    private boolean animating = true;// 是否可以动画
    private boolean showHidden = false;// 是否显示隐藏列

    /**
     * A second ordering of the same CategoryInfo objects. backupItems copies references, so both
     * lists share the objects and only their order can differ.
     */
    private ArrayList<CategoryInfo> backupList = new ArrayList<>();

    private boolean dragEnabled = true;// drag是否可以动画
    /**
     * -1 means no shift. MOVE_DIRECTION_DOWN slides rows after hiddenPosition up by moveDistance,
     * and MOVE_DIRECTION_UP slides rows before it down by moveDistance.
     */
    private int moveDirection = -1;// 原有item的动画方向
    private static final int MOVE_DIRECTION_UP = 0;
    private static final int MOVE_DIRECTION_DOWN = 1;
    private int moveDistance;
    private int hoverPosition = -1;


    public void setShowHidden(boolean b) {
        showHidden = b;
    }

    public void setHiddenPosition(int hidden) {
        hiddenPosition = hidden;
    }

    public DragListAdapter(ChannelOrderActivity context, ArrayList<CategoryInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call instead of reusing convertView. Row 0 uses its
        // own layout, with greyed text and no image.
        View v = null;
        if (position == 0) {
            v = LayoutInflater.from(context).inflate(R.layout.drag_list_item_t, null);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.drag_list_item, null);
        }
        TextView tv = (TextView) v.findViewById(R.id.drag_list_item_text);
        ImageView iv = (ImageView) v.findViewById(R.id.drag_list_item_image);
        tv.setText(items.get(position).getName());//设置文字

        if (position == 0) {
            tv.setTextColor(Color.parseColor("#D3D4D5"));
            iv.setVisibility(View.GONE);
        } else {
            tv.setTextColor(Color.parseColor("#36393E"));
            iv.setVisibility(View.VISIBLE);
        }

        if (animating) {
            if (position == hiddenPosition) {
                if (!showHidden) {
                    // INVISIBLE keeps the row's space in the list, leaving a gap where the hidden
                    // item sits.
                    v.findViewById(R.id.drag_list_item_text).setVisibility(View.INVISIBLE);
                    v.findViewById(R.id.drag_list_item_image).setVisibility(View.INVISIBLE);
                }
            }

            if (moveDirection != -1) {
                if (moveDirection == MOVE_DIRECTION_DOWN) {
                    // Example: with hiddenPosition 2, moveDirection DOWN and moveDistance 40, rows
                    // 3 and later animate 40 px higher, and setFillAfter keeps them there until
                    // the next rebind.
                    if (position > hiddenPosition)
                        v.startAnimation(createTranslateAnimation(0, -moveDistance));
                } else if (moveDirection == MOVE_DIRECTION_UP) {
                    if (position < hiddenPosition)
                        v.startAnimation(createTranslateAnimation(0, moveDistance));
                }
            }
        }

        return v;
    }

    /**
     * Moves the item at start so that it ends at index end, without notifying the list. Moving
     * down, it is inserted after end and the original is removed: start 1, end 3 in A,B,C,D,E
     * first gives A,B,C,D,B,E, and removing index 1 gives A,C,D,B,E. Moving up, it is inserted at
     * end, which pushes the original to start + 1, and that copy is removed. end + 1 may equal the
     * size but not exceed it, or add throws IndexOutOfBoundsException.
     */
    public void moveItem(int start, int end) {

        Object startItem = getItem(start);
        if (start < end) {// 下移
            items.add(end + 1, (CategoryInfo) startItem);
            items.remove(start);
        } else {
            items.add(end, (CategoryInfo) startItem);
            items.remove(start + 1);
        }
        animating = true;
    }

    /**
     * Applies the same reordering as moveItem to backupList, so the backup must already hold the
     * positions being moved.
     */
    public void moveBackupItem(int start, int end) {
        Object startItem = getBackupItem(start);
        if (start < end) {// 下移
            backupList.add(end + 1, (CategoryInfo) startItem);
            backupList.remove(start);
        } else {
            backupList.add(end, (CategoryInfo) startItem);
            backupList.remove(start + 1);
        }
        animating = true;
    }

    /**
     * Same as moveItem, followed by notifyDataSetChanged so the list rebinds at once.
     */
    public void moveItemAndNotify(int start, int end) {

        Object startItem = getItem(start);
        if (start < end) {// 下移
            items.add(end + 1, (CategoryInfo) startItem);
            items.remove(start);
        } else {
            items.add(end, (CategoryInfo) startItem);
            items.remove(start + 1);
        }
        animating = true;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Object getBackupItem(int position) {
        return backupList.get(position);
    }

    /**
     * Puts item at index des in place of the current entry. The item must be a CategoryInfo, or
     * the cast throws ClassCastException.
     */
    public void replaceItem(int des, Object item) {
        Log.i(TAG, "start" + des);
        CategoryInfo categoryInfo = items.get(des);
        items.remove(des);
        items.add(des, (CategoryInfo) item);
    }

    /**
     * Discards the previous backup and snapshots the current order.
     */
    public void backupItems() {
        backupList.clear();
        for (CategoryInfo categoryInfo : items) {
            backupList.add(categoryInfo);
        }
    }

    /**
     * Reinstates the snapshot inside the same list object the adapter was built with. It sends no
     * notification, so the list redraws only after notifyDataSetChanged.
     */
    public void restoreItems() {
        items.clear();
        for (CategoryInfo categoryInfo : backupList) {
            items.add(categoryInfo);
        }
    }

    public void setDragEnabled(boolean b) {
        dragEnabled = b;
    }

    public void setMoveDirection(int dir) {
        moveDirection = dir;
    }

    public void setMoveDistance(int px) {
        moveDistance = px;
    }

    public void setHoverPosition(int hover) {
        hoverPosition = hover;
    }

    public static class DragViewHolder {
        public ImageView imageView;
        public Object data;
    }

    /**
     * Slides a row from its own position to an offset of toX, toY pixels over 100 ms, and
     * setFillAfter keeps it there. The second setInterpolator call replaces the first, so the
     * motion accelerates.
     */
    public Animation createTranslateAnimation(int toX, int toY) {
        Animation a;
        a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF,
                0, Animation.ABSOLUTE, toY);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setFillAfter(true);
        a.setDuration(100);
        a.setInterpolator(new AccelerateInterpolator());

        return a;
    }

    /**
     * The reverse of createTranslateAnimation: the row starts offset by fromX, fromY pixels and
     * slides back to its own place.
     */
    public Animation createReverseTranslateAnimation(int fromX, int fromY) {
        Animation a;
        a = new TranslateAnimation(Animation.ABSOLUTE, fromX, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, fromY,
                Animation.RELATIVE_TO_SELF, 0);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setFillAfter(true);
        a.setDuration(100);
        a.setInterpolator(new AccelerateInterpolator());

        return a;
    }

    /**
     * Posts a message with what 2 and obj 0 to the activity's handler, which processes it later on
     * that handler's thread rather than inside this call.
     */
    public void sendRefreshMessage() {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = 0;
        context.handler.sendMessage(msg);
    }

}
