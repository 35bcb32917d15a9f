/*
 * Defines attribute tables for two custom views as int arrays of R.attr ids, plus named int
 * constants giving each attribute's position in its array. When a styled-attributes result is
 * obtained with one of these arrays, an attribute's value sits at its constant, so each constant
 * must equal its entry's index. Inserting or reordering an array entry without renumbering the
 * constants makes a view read the wrong attribute.
 */
package com.meltalia.news.huagong.res;

import com.meltalia.news.huagong.R;

/**
 * 自定义控件的属性表：CustomTitleBar 与 ImageLabelView 按下标读取属性，
 * 所以数组里的顺序就是下标（与 res/values 中 declare-styleable 的属性一一对应）。
 */
public class ImageLabelStyleable {

    /** CustomTitleBar：0 标题，1-4 四个按钮图标，5 左侧图标，6-9 是否显示四个按钮，10 是否显示左侧图标 **/
    public static final int[] CustomTitleBar = new int[]{
            R.attr.titleText,
            R.attr.firstBtnIcon,
            R.attr.secondBtnIcon,
            R.attr.thirdBtnIcon,
            R.attr.forthBtnIcon,
            R.attr.leftImageIcon,
            R.attr.showFirstBtn,
            R.attr.showSecondBtn,
            R.attr.showThirdBtn,
            R.attr.showForthBtn,
            R.attr.showLeftImage
    };
    /**
     * Constants 0 to 10 follow the CustomTitleBar array entry by entry; showLeftImage = 10 is the
     * last of its 11 entries, so a new attribute would be appended to the array and given constant
     * 11.
     */
    public static final int CustomTitleBar_titleText = 0;
    public static final int CustomTitleBar_firstBtnIcon = 1;
    public static final int CustomTitleBar_secondBtnIcon = 2;
    public static final int CustomTitleBar_thirdBtnIcon = 3;
    public static final int CustomTitleBar_forthBtnIcon = 4;
    public static final int CustomTitleBar_leftImageIcon = 5;
    public static final int CustomTitleBar_showFirstBtn = 6;
    public static final int CustomTitleBar_showSecondBtn = 7;
    public static final int CustomTitleBar_showThirdBtn = 8;
    public static final int CustomTitleBar_showForthBtn = 9;
    public static final int CustomTitleBar_showLeftImage = 10;

    /** ImageLabelView：0 图标，1 文字，2 颜色，3 字号，4-11 文字外边距与内边距，12-13 图标宽高，14-21 图标外边距与内边距 **/
    public static final int[] ImageLabelView = new int[]{
            R.attr.imageIcon,
            R.attr.labelText,
            R.attr.labelTextColor,
            R.attr.labelTextSize,
            R.attr.labelMarginLeft,
            R.attr.labelMarginTop,
            R.attr.labelMarginRight,
            R.attr.labelMarginBottom,
            R.attr.labelPaddingLeft,
            R.attr.labelPaddingTop,
            R.attr.labelPaddingRight,
            R.attr.labelPaddingBottom,
            R.attr.iconWidth,
            R.attr.iconHeight,
            R.attr.iconMarginLeft,
            R.attr.iconMarginTop,
            R.attr.iconMarginRight,
            R.attr.iconMarginBottom,
            R.attr.iconPaddingLeft,
            R.attr.iconPaddingTop,
            R.attr.iconPaddingRight,
            R.attr.iconPaddingBottom
    };
    /**
     * Constants 0 to 21 match the 22 ImageLabelView entries. The label margins (4-7) and paddings
     * (8-11) and the icon margins (14-17) and paddings (18-21) each run left, top, right, bottom,
     * so iconPaddingTop is 14 + 4 + 1 = 19.
     */
    public static final int ImageLabelView_imageIcon = 0;
    public static final int ImageLabelView_labelText = 1;
    public static final int ImageLabelView_labelTextColor = 2;
    public static final int ImageLabelView_labelTextSize = 3;
    public static final int ImageLabelView_labelMarginLeft = 4;
    public static final int ImageLabelView_labelMarginTop = 5;
    public static final int ImageLabelView_labelMarginRight = 6;
    public static final int ImageLabelView_labelMarginBottom = 7;
    public static final int ImageLabelView_labelPaddingLeft = 8;
    public static final int ImageLabelView_labelPaddingTop = 9;
    public static final int ImageLabelView_labelPaddingRight = 10;
    public static final int ImageLabelView_labelPaddingBottom = 11;
    /**
     * Icon width and height sit at 12 and 13, between the label block and the icon block, which is
     * why the icon margins start at 14 rather than right after the label paddings.
     */
    public static final int ImageLabelView_iconWidth = 12;
    public static final int ImageLabelView_iconHeight = 13;
    public static final int ImageLabelView_iconMarginLeft = 14;
    public static final int ImageLabelView_iconMarginTop = 15;
    public static final int ImageLabelView_iconMarginRight = 16;
    public static final int ImageLabelView_iconMarginBottom = 17;
    public static final int ImageLabelView_iconPaddingLeft = 18;
    public static final int ImageLabelView_iconPaddingTop = 19;
    public static final int ImageLabelView_iconPaddingRight = 20;
    public static final int ImageLabelView_iconPaddingBottom = 21;
}
