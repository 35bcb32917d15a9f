/*
 * Wraps and draws text given through its String setText character by character with its own Paint,
 * using a fixed line height of 1.4 times the font size. onMeasure and onDraw run the same wrapping
 * loop, so the measured height matches the drawn lines; onDraw lets the superclass draw first.
 * Font size, colour and padding are copied from the superclass once, at construction.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class NsTextView extends TextView {
    private Paint paint = new Paint();
    private String text;
    private char[] textChars;
    private float lineHeight;
    private float availableWidth;
    private float lineSpacingMultiplier = 1.4f;
    /**
     * Field initializers run after the superclass constructor, so they pick up XML attributes;
     * later padding or colour changes on the superclass are not copied.
     */
    private float fontSize = getTextSize();
    private int fontColor = getTextColors().getDefaultColor();
    private float leftPadding = getPaddingLeft();
    private float rightPadding = getPaddingRight();
    private float topPadding = getPaddingTop();
    private float bottomPadding = getPaddingBottom();

    public NsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(fontSize);
        paint.setColor(fontColor);
        paint.setAntiAlias(true);
        lineHeight = fontSize * lineSpacingMultiplier;
    }

    @Override
    public void setTextSize(float size) {
        // Takes size in sp and leaves the superclass size alone: 14sp at scaled density 2 gives
        // 28px and a line height of 39.2.
        fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        lineHeight = fontSize * lineSpacingMultiplier;
        paint.setTextSize(fontSize);
        requestLayout();
        invalidate();
    }

    /**
     * Only calls with a String argument land here, and the superclass text is unchanged; passing
     * null throws at toCharArray.
     */
    public void setText(String text) {
        this.text = text;
        textChars = text.toCharArray();
        requestLayout();
        postInvalidate();
    }

    @Override
    public void setTextColor(int color) {
        // Only the superclass colour changes; the glyphs drawn below use setFontColor.
        super.setTextColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (textChars == null && text != null) {
            textChars = text.toCharArray();
        }
        if (textChars == null && text != null) {
            textChars = text.toCharArray();
        }
        if (text == null || textChars == null || textChars.length <= 0) {
            return;
        }

        availableWidth = getMeasuredWidth() - leftPadding - rightPadding;
        float accumulatedLineWidth = 0;
        int lineCount = 1;
        for (int i = 0; i < textChars.length; i++) {
            float w = paint.measureText(textChars, i, 1);
            //检测换行符
            if (textChars[i] == '\n') {
                lineCount++;
                accumulatedLineWidth = 0;
                continue;
            }
            if ((availableWidth - accumulatedLineWidth) < w) {
                lineCount++;
                accumulatedLineWidth = 0;
            }
            accumulatedLineWidth += w;
        }
        // (lineCount + 1) * lineHeight - fontSize plus padding: with 2 lines, font 20 and line
        // height 28 that is 84 - 20 = 64, leaving 8px below the last baseline at 56.
        setMeasuredDimension(getMeasuredWidth(), (int) ((lineCount + 1) * lineHeight - fontSize + topPadding + bottomPadding));
    }

    public void setFontColor(int fontColor) {
        // Takes effect at the next draw; no redraw is requested.
        paint.setColor(fontColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null) {
            // Text set from XML or through the CharSequence setter is drawn by the superclass
            // alone, measured by it too (onMeasure keeps its size while text is null).
            return;
        }
        if ((textChars == null || textChars.length == 0)
                && text != null) {
            textChars = text.toCharArray();
        }
        if (text == null || textChars == null || textChars.length <= 0) {
            return;
        }
        // Still 0 only when onMeasure returned before setting it.
        if (availableWidth == 0) {
            availableWidth = getMeasuredWidth() - leftPadding - rightPadding;
        }
        float accumulatedLineWidth = 0;
        int lineCount = 1;

        for (int i = 0; i < textChars.length; i++) {
            float w = paint.measureText(textChars, i, 1);
            //检测换行符
            if (textChars[i] == '\n') {
                lineCount++;
                accumulatedLineWidth = 0;
                continue;
            }
            if ((availableWidth - accumulatedLineWidth) < w) {
                lineCount++;
                accumulatedLineWidth = 0;
            }

            // Line n has its baseline at topPadding + n * lineHeight, so the first baseline is one
            // full line height below the top padding.
            canvas.drawText(textChars, i, 1, leftPadding + accumulatedLineWidth, topPadding + lineHeight * lineCount, paint);
            accumulatedLineWidth += w;
        }
    }
}
