/*
 * A wrapping flow layout whose measured height comes from a precomputed single-line row height
 * rather than from the children's own heights. The constructors fill textHeight and rowHeight by
 * measuring an unattached 16sp single-line TextView, and setRowMetrics can replace both. onMeasure
 * counts wraps and adds the extra height of full-width children taller than one text line, then
 * sets height to (wraps + 1) times rowHeight plus that extra. onLayout places children separately,
 * stacking each row by the tallest child in the previous row plus the vertical spacing of the
 * child that wraps.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.util.DensityUtils;

/**
 * 自定义GridLayout
 */
public class MyNewGridLayout extends ViewGroup {

    /**
     * Both read by onMeasure; public so callers can inspect or change them, as setRowMetrics does.
     */
    public int textHeight = 0;
    public int rowHeight = 0;

    public MyNewGridLayout(Context context) {
        super(context);
        measureTextHeight(context);
    }

    public MyNewGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        measureTextHeight(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 通过将onMeasure方法中增加一个assert的判断确保这个ViewGroup仅仅是在宽度固定或者是精确的时候才被使用，否则抛出异常。
        assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        //父容器的可用宽
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        //父容器可用高
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        //子元素个数
        final int childCount = getChildCount();
        //初始子元素起点位置
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        //父容器传给子view的测量控制
        int childHeightMeasureSpec;
        //当前子元素占用的高度
        int maxHeight = 0;
        //换行次数
        int needLine = 0;
        //总超出高度
        int outHeight = 0;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
        {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        } else
        {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        // 通过循环测量每个子元素的宽高，如果当前一行已经放不下了，那么就换一行。
        for (int i = 0; i < childCount; i++)
        {
            final View child = getChildAt(i);
            // 判断是否不可视
            if (child.getVisibility() != View.GONE)
            {
                final NewGridLayoutParams layoutParams = (NewGridLayoutParams) child.getLayoutParams();
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                int childW = child.getMeasuredWidth();
                int childH = child.getMeasuredHeight();
                // Assigned rather than maximised: after the loop it holds the last visible child's
                // height plus its spacing.
                maxHeight =  childH + layoutParams.verticalSpacing;
                // A child at least as wide as the available width is taken to span extra text
                // lines, and its height beyond one text line is added to outHeight; with
                // textHeight 40, a full-width child 100 high adds 60.
                if (childW >= width && (childH - textHeight) > 0)
                {
                    outHeight += (childH - textHeight);
                }
                // 在这里换行
                if (xpos + childW > width)
                {
                    xpos = getPaddingLeft();
                    ypos += maxHeight;
                    needLine++;
                }
                // 得到下个子元素放置的起点
                xpos += layoutParams.horizontalSpacing + childW;
            }
        }
        int mHeight =0;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
        {
            mHeight = ypos + maxHeight;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
        {
            if (ypos + maxHeight < height)
            {
                mHeight = ypos + maxHeight;
            } else
            {
                mHeight = height;
            }
        } else
        {
            mHeight = height;
        }
        //计算总高度
        int totalHeight = needLine * rowHeight + outHeight + rowHeight;
        //父容器的高度按行高计算
        setMeasuredDimension(width,totalHeight);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        // Default gaps are 5 raw pixels each, with no dp conversion.
        return new NewGridLayoutParams(5, 5);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof NewGridLayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // 获取父容器中的子元素个数
        final int count = getChildCount();
        final int width = r - l;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < count; i++)
        {
            // 获取每个子元素
            final View child = getChildAt(i);
            // 判断是否可视
            if (child.getVisibility() != View.GONE)
            {
                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();
                final NewGridLayoutParams lp = (NewGridLayoutParams) child.getLayoutParams();
                // 如果需要换行
                if (xpos + childw > width && xpos > getPaddingLeft())
                {
                    //xpos复位
                    xpos = getPaddingLeft();
                    //ypos根据本行最高子元素的高度来累加
                    ypos += lineHeight + lp.verticalSpacing;
                    lineHeight = 0;
                }
                // 设置子元素的位置，子元素的宽高调用了measure（）
                child.layout(xpos, ypos, xpos + childw, ypos + childh);
                // Tracks the tallest child in the current row for the next wrap.
                lineHeight = Math.max(lineHeight, childh);
                xpos += lp.horizontalSpacing + childw;
            }
        }
    }

    /**
     * 自定义一个extends ViewGroup.LayoutParams的布局参数类
     */
    public static class NewGridLayoutParams extends ViewGroup.LayoutParams
    {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public NewGridLayoutParams(int horizontalSpacing, int verticalSpacing)
        {
            super(0, 0);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    /**
     * Replaces the values from measureTextHeight; it requests no layout, so the new values take
     * effect at the next measure.
     */
    public void setRowMetrics(int textHeight, int rowHeight)
    {
        this.textHeight = textHeight;
        this.rowHeight = rowHeight;
    }

    /**
     * Builds a TextView styled like a one-line item (16sp, background drawable, centered,
     * ellipsized) only to measure it without limits; its height becomes textHeight and rowHeight
     * adds 15dp, e.g. a 40px text at density 2 gives 40 + 30 = 70. The background drawable's
     * padding, if any, counts in that height.
     */
    public void measureTextHeight(Context context)
    {
        //单行高度数据开始
        TextView textView = new TextView(context);
        textView.setTextSize(16);
        textView.setTextColor(Color.parseColor("#A8A8A8"));

        // setBackground needs API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > 15)
        {
            textView.setBackground(getResources().getDrawable(R.drawable.ic_bg_product_uncheck_view));
        } else
        {
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_bg_product_uncheck_view));
        }
        textView.setSingleLine(true);
        textView.setClickable(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        MyGridLayout.QZoneLayoutParams textParams = new MyGridLayout.QZoneLayoutParams(DensityUtils.dpToPx(context, 15.0F), DensityUtils.dpToPx(context, 15.0F));
        textView.setLayoutParams(textParams);
        textView.setGravity(Gravity.CENTER);
        textView.setText("单行高度计算");
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(w, h);
        this.textHeight = textView.getMeasuredHeight();
        this.rowHeight = this.textHeight + DensityUtils.dpToPx(context, 15.0F);
        //单行高度数据结束
    }
}
