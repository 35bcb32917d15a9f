/*
 * Builds a compound control from an icon ImageView and a label TextView inside a LinearLayout,
 * configured from XML attributes read through ImageLabelStyleable. The constructor reads the
 * attributes, creates both children and adds the icon first and the label second, so the icon
 * comes before the label along the layout's orientation. Each setter updates its stored field and
 * the matching child, then asks for a redraw and a new layout pass. Clicks on the whole view go to
 * an optional OnImageLabelClickListener, and onMeasure replaces LinearLayout's measured size with
 * one summed or maxed from the children and their margins.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.styleable.ImageLabelStyleable;

public class ImageLabelView extends LinearLayout implements View.OnClickListener {

    /**
     * Passed to TypedValue.complexToDimensionPixelSize whenever the icon width or height attribute
     * is absent or zero.
     */
    public final static int DEFAULT_SIZE = 48;
    /**
     * Fallback for every margin, padding and icon size attribute; a zero icon size later triggers
     * the DEFAULT_SIZE fallback.
     */
    public final static int DEFAULT_OFFSET = 0;

    private int iconWidth, iconHeight;
    private int iconMarginLeft, iconMarginTop, iconMarginRight, iconMarginBottom;
    private int iconPaddingLeft, iconPaddingTop, iconPaddingRight, iconPaddingBottom;
    private int labelMarginLeft, labelMarginTop, labelMarginRight, labelMarginBottom;
    private int labelPaddingLeft, labelPaddingTop, labelPaddingRight, labelPaddingBottom;

    /**
     * Drawable resource id, R.drawable.ic_launcher when the attribute is not set.
     */
    private int imageIcon;
    private String labelText;
    private int labelTextColor;
    private float labelTextSize;

    /**
     * 子控件
     */
    private ImageView iconView;
    private TextView labelView;
    /**
     * Null until setOnImageLabelClickListener is called; onClick checks for null before using it.
     */
    private OnImageLabelClickListener onImageLabelClickListener;

    public ImageLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every read below indexes into ImageLabelStyleable.ImageLabelView by number, so the
        // indexes must stay in step with that array's order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ImageLabelStyleable.ImageLabelView);

        iconWidth = typedArray.getDimensionPixelSize(12, DEFAULT_OFFSET);
        iconHeight = typedArray.getDimensionPixelSize(13, DEFAULT_OFFSET);
        imageIcon = typedArray.getResourceId(0, R.drawable.ic_launcher);
        iconMarginLeft = typedArray.getDimensionPixelSize(14, DEFAULT_OFFSET);
        iconMarginTop = typedArray.getDimensionPixelSize(15, DEFAULT_OFFSET);
        iconMarginRight = typedArray.getDimensionPixelSize(16, DEFAULT_OFFSET);
        iconMarginBottom = typedArray.getDimensionPixelSize(17, DEFAULT_OFFSET);
        iconPaddingLeft = typedArray.getDimensionPixelSize(18, DEFAULT_OFFSET);
        iconPaddingTop = typedArray.getDimensionPixelSize(19, DEFAULT_OFFSET);
        iconPaddingRight = typedArray.getDimensionPixelSize(20, DEFAULT_OFFSET);
        iconPaddingBottom = typedArray.getDimensionPixelSize(21, DEFAULT_OFFSET);
        // May be null when the attribute is absent.
        labelText = typedArray.getString(1);
        // A missing color yields 0, which as an ARGB value is fully transparent.
        labelTextColor = typedArray.getColor(2, 0);
        // The size is read in pixels with a 20px fallback and later applied with COMPLEX_UNIT_PX,
        // so no further scaling happens.
        labelTextSize = typedArray.getDimensionPixelSize(3, 20);
        labelMarginLeft = typedArray.getDimensionPixelSize(4, DEFAULT_OFFSET);
        labelMarginTop = typedArray.getDimensionPixelSize(5, DEFAULT_OFFSET);
        labelMarginRight = typedArray.getDimensionPixelSize(6, DEFAULT_OFFSET);
        labelMarginBottom = typedArray.getDimensionPixelSize(7, DEFAULT_OFFSET);
        labelPaddingLeft = typedArray.getDimensionPixelSize(8, DEFAULT_OFFSET);
        labelPaddingTop = typedArray.getDimensionPixelSize(9, DEFAULT_OFFSET);
        labelPaddingRight = typedArray.getDimensionPixelSize(10, DEFAULT_OFFSET);
        labelPaddingBottom = typedArray.getDimensionPixelSize(11, DEFAULT_OFFSET);

        iconView = new ImageView(context);
        // CENTER_INSIDE scales the drawable down to fit the fixed icon box but never scales it up.
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setPadding(iconPaddingLeft, iconPaddingTop, iconPaddingRight, iconPaddingBottom);
        iconView.setImageResource(imageIcon);

        labelView = new TextView(context);
        labelView.setPadding(labelPaddingLeft, labelPaddingTop, labelPaddingRight, labelPaddingBottom);
        labelView.setText(labelText);
        labelView.setTextColor(labelTextColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);

        // In either orientation the icon gets a fixed-size box and the label wraps its content;
        // LinearLayout's orientation decides whether the label sits below or beside the icon.
        if (getOrientation() == LinearLayout.VERTICAL) {
            // A zero width or height is replaced by a size computed from DEFAULT_SIZE against the
            // display metrics.
            LinearLayout.LayoutParams iconParam = new LayoutParams(iconWidth == 0 ? TypedValue.complexToDimensionPixelSize(
                    DEFAULT_SIZE, context.getResources().getDisplayMetrics()) : iconWidth, iconHeight == 0 ?
                    TypedValue.complexToDimensionPixelSize(DEFAULT_SIZE, context.getResources().getDisplayMetrics()) : iconHeight);
            iconParam.setMargins(iconMarginLeft, iconMarginTop, iconMarginRight, iconMarginBottom);
            this.addView(iconView, iconParam);

            LinearLayout.LayoutParams labelParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelParam.setMargins(labelMarginLeft, labelMarginTop, labelMarginRight, labelMarginBottom);
            this.addView(labelView, labelParam);
        } else {
            LinearLayout.LayoutParams iconParam = new LayoutParams(iconWidth == 0 ? TypedValue.complexToDimensionPixelSize(
                    DEFAULT_SIZE, context.getResources().getDisplayMetrics()) : iconWidth, iconHeight == 0 ?
                    TypedValue.complexToDimensionPixelSize(DEFAULT_SIZE, context.getResources().getDisplayMetrics()) : iconHeight);
            iconParam.setMargins(iconMarginLeft, iconMarginTop, iconMarginRight, iconMarginBottom);
            this.addView(iconView, iconParam);

            LinearLayout.LayoutParams labelParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelParam.setMargins(labelMarginLeft, labelMarginTop, labelMarginRight, labelMarginBottom);
            this.addView(labelView, labelParam);
        }

        // Recycled only after all attributes have been read; the TypedArray must not be touched
        // after this.
        typedArray.recycle();
        // Registers this view as its own click listener; calling setOnClickListener from outside
        // replaces it and onImageLabelClick then no longer fires.
        setOnClickListener(this);
    }

    /**
     * Takes a drawable resource id; invalidate redraws and requestLayout re-runs onMeasure so the
     * totals are recomputed, as in the other setters.
     */
    public void setImageIcon(int imageIcon) {
        this.imageIcon = imageIcon;
        iconView.setImageResource(this.imageIcon);
        invalidate();
        requestLayout();
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
        labelView.setText(this.labelText);
        invalidate();
        requestLayout();
    }

    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
        labelView.setTextColor(this.labelTextColor);
        invalidate();
        requestLayout();
    }

    /**
     * The value goes to TextView.setTextSize(float), which reads it as scaled pixels rather than
     * the raw pixels used by the constructor.
     */
    public void setLabelTextSize(float labelTextSize) {
        this.labelTextSize = labelTextSize;
        labelView.setTextSize(this.labelTextSize);
        invalidate();
        requestLayout();
    }

    public OnImageLabelClickListener getOnImageLabelClickListener() {
        return onImageLabelClickListener;
    }

    public void setOnImageLabelClickListener(OnImageLabelClickListener onImageLabelClickListener) {
        this.onImageLabelClickListener = onImageLabelClickListener;
    }

    @Override
    public void onClick(View v) {
        if (null != onImageLabelClickListener)
            onImageLabelClickListener.onImageLabelClick(v);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // LinearLayout measures the children first; the loop below measures each one again and its
        // result replaces the size LinearLayout set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();
        int width = 0, height = 0;
        int widthSize = 0, widthMode = 0, heightSize = 0, heightMode = 0;
        int widthTotal = 0, heightTotal = 0;
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);

        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Children marked GONE add nothing to either total.
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() == GONE)
                continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The cast holds because both children were added with LinearLayout.LayoutParams, a
            // MarginLayoutParams subclass.
            MarginLayoutParams marginParams = (MarginLayoutParams) child.getLayoutParams();

            // Measure Width
            switch (widthMode) {
                // With an exact spec the width is the spec size whatever the children need.
                case MeasureSpec.EXACTLY:
                    width = widthSize;
                    break;
                // A vertical layout takes the widest child plus its margins, a horizontal one adds
                // up widths and margins; e.g. a 96px icon and a 60px label with an 8px left margin
                // give 96 + 68 = 164 horizontally, or 96 vertically.
                case MeasureSpec.AT_MOST:
                    if (getOrientation() == VERTICAL)
                        widthTotal = Math.max(widthTotal, child.getMeasuredWidth() + marginParams.leftMargin
                                + marginParams.rightMargin);
                    else
                        widthTotal += child.getMeasuredWidth() + marginParams.leftMargin
                                + marginParams.rightMargin;
                    width = widthTotal;
                    break;
                // With UNSPECIFIED the width stays 0.
                default:
                    break;
            }

            // Measure Height
            switch (heightMode) {
                case MeasureSpec.EXACTLY:
                    height = heightSize;
                    break;
                // Vertical sums heights plus margins, horizontal takes the tallest; e.g. a 96px
                // icon and a 30px label with a 4px top margin give 96 + 34 = 130 vertically, or 96
                // horizontally.
                case MeasureSpec.AT_MOST:
                    if (getOrientation() == VERTICAL)
                        heightTotal += (child.getMeasuredHeight() + marginParams.topMargin + marginParams.bottomMargin);
                    else
                        heightTotal = Math.max(heightTotal, (child.getMeasuredHeight() + marginParams.topMargin + marginParams.bottomMargin));
                    height = heightTotal;
                    break;
                // With UNSPECIFIED the height stays 0.
                default:
                    break;
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Callback for clicks on the whole control, registered through setOnImageLabelClickListener.
     */
    public interface OnImageLabelClickListener {
        public void onImageLabelClick(View view);
    }
}
