/*
 * Places visible children left to right and wraps to a new row when the next child would pass the
 * available width, with gaps taken from each child's QZoneLayoutParams. onMeasure works out one
 * shared row height, the tallest child plus its vertical spacing, and stores it in rowHeight;
 * onLayout reads that field to step down each row, so it relies on a measure pass having run
 * first. Both passes cast child params to QZoneLayoutParams, so children must carry that type or
 * its GridLayoutParams subclass.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义GridLayout
 */
public class MyGridLayout extends ViewGroup {

    /**
     * Row pitch written by onMeasure and read by onLayout; it is zero until the first measure.
     */
    private int rowHeight;

    public MyGridLayout(Context context) {
        super(context);
    }

    public MyGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // 通过将onMeasure方法中增加一个assert的判断确保这个ViewGroup仅仅是在宽度固定或者是精确的时候才被使用，否则抛出异常。
        assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

        // 总的宽度等于传入的宽度-左右padding
        // 总的高度等于传入的高度-上下padding
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Only used to cap children in the AT_MOST case below.
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // 获得子元素的个数
        final int count = getChildCount();
        // 子元素的起点位置
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        int childWidthMeasureSpec;
        int childHeightMeasureSpec;
        // 父容器高度为AT_MOST时子元素高度最多为可用高度，否则不限制子元素高度
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
        {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        } else
        {
            childHeightMeasureSpec = MeasureSpec
                    .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        // This is used to force the alignment with the longest/higher row.
        int maxheight = 0;
        int rows = 0;
        // 循环每个子元素
        for (int i = 0; i < count; i++)
        {
            //获取每个子元素
            final View child = getChildAt(i);
            // 判断是否不可视
            if (child.getVisibility() != View.GONE)
            {
                final QZoneLayoutParams lp = (QZoneLayoutParams) child.getLayoutParams();
                // Each child may take at most the whole available width and can report less.
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                // 对每个子元素进行测量
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                // 通过子元素的宽度和高度来设置这个父容器的宽和高
                final int childw = child.getMeasuredWidth();
                // Not reset per row: this is the maximum over all children. Every row is as tall as
                // the tallest child overall, matching onLayout.
                maxheight = Math.max(maxheight,child.getMeasuredHeight() + lp.verticalSpacing);
                // 如果剩余宽度不够了就需要进行换行处理了。
                if (xpos + childw > width) {
                    // rows counts wraps only, so the last row is added separately in
                    // setMeasuredDimension. Example with width 300, no padding, three 120-wide
                    // children and horizontal spacing 5: 0+120 fits (xpos 125), 125+120 fits (xpos
                    // 250), 250+120 passes 300 so rows becomes 1.
                    xpos = getPaddingLeft();
                    rows++;
                }
                // 下一个子元素的起点
                xpos += lp.horizontalSpacing + childw;

            }
        }
        rowHeight = maxheight;
        // ypos is now the top of the last row.
        ypos += rows * maxheight;
        final int fullHeight = MeasureSpec.getSize(heightMeasureSpec);
        // UNSPECIFIED gives the content height (rows above plus the last row) plus padding. AT_MOST gives
        // that height capped at the full available height; e.g. ypos 120, maxheight 40, no padding, size 150
        // gives 150. EXACTLY gives the full available height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? ypos + maxheight + getPaddingBottom()
                : MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ?(ypos + maxheight + getPaddingBottom() < fullHeight ?
                 ypos + maxheight + getPaddingBottom() : fullHeight) : fullHeight);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        // Default gaps are 5 raw pixels each, with no dp conversion.
        return new QZoneLayoutParams(5, 5);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Both passes cast to QZoneLayoutParams, so this is the check the framework consults when
        // a child is added.
        return p instanceof QZoneLayoutParams;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // 获取父容器中的子元素个数
        final int count = getChildCount();
        final int width = r - l;
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        for (int i = 0; i < count; i++)
        {
            // 获取每个子元素
            final View child = getChildAt(i);
            // 判断是否可视
            if (child.getVisibility() != View.GONE)
            {
                // 将子元素分别放到对应位置
                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();
                final QZoneLayoutParams lp = (QZoneLayoutParams) child.getLayoutParams();
                if (xpos + childw > width)
                {
                    xpos = getPaddingLeft();
                    // Every row advances by the same rowHeight from onMeasure, which already
                    // includes vertical spacing, so row height does not depend on the children in
                    // that row.
                    ypos += rowHeight;
                }
                // 设置子元素的位置，子元素的宽高调用了measure（）
                child.layout(xpos, ypos, xpos + childw, ypos + childh);
                // Spacing is added after every child, including the last in a row; it only affects
                // the next wrap test.
                xpos += lp.horizontalSpacing + childw;
            }
        }
    }

    /**
     * 自定义一个extends ViewGroup.LayoutParams的布局参数类
     */
    public static class QZoneLayoutParams extends ViewGroup.LayoutParams
    {
        /**
         * Pixel gaps fixed at construction; the base width and height are set to 0 and are not
         * read by this layout, which sizes children from its measure specs.
         */
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public QZoneLayoutParams(int horizontalSpacing, int verticalSpacing)
        {
            super(0, 0);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    /**
     * 调用处使用的名字，与 QZoneLayoutParams 相同。
     */
    public static class GridLayoutParams extends QZoneLayoutParams
    {
        /**
         * Adds nothing to QZoneLayoutParams and passes checkLayoutParams because it is a subclass.
         */
        public GridLayoutParams(int horizontalSpacing, int verticalSpacing)
        {
            super(horizontalSpacing, verticalSpacing);
        }
    }
}
