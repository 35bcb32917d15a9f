/*
 * Draws a TextView's text itself, line by line, to justify it: for each line of the superclass's
 * Layout it measures the natural width and, when the line is not the last and does not end in a
 * newline, spreads the leftover view width evenly between characters. Other lines are drawn
 * plainly at the left edge. The superclass onDraw is not called, so only this drawing appears.
 * onDraw sets the lineOffset and viewWidth fields that drawJustifiedLine reads, so that helper
 * only works during a draw.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {
    private int lineOffset;
    private int viewWidth;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        //获取控件宽度
        viewWidth = getMeasuredWidth();
        String text = getText().toString();
        //lineOffset用来指定文本的绘制位置
        lineOffset = 0;
        // The first baseline sits one text size below the top, with no padding applied.
        lineOffset += getTextSize();
        Layout layout = getLayout();
        // Before the first layout pass there is no Layout, and nothing is drawn.
        if (layout == null) return;
        //每行文本的高度
        int mLineHeight;

        Paint.FontMetrics fm = paint.getFontMetrics();
        mLineHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Baselines step by the font's ascent-to-descent height scaled by the layout's spacing:
        // 19.2 rounds up to 20, and with multiplier 1.2 and add 0 the step is 24.
        mLineHeight = (int) (mLineHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            //需要使用StaticLayout的getDesiredWidth方法来计算改行文本的宽度
            float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            String line = text.substring(lineStart, lineEnd);
            // The last line is never justified.
            if (i < layout.getLineCount() - 1) {
                if (isSoftWrapped(line)) {
                    drawJustifiedLine(canvas, lineStart, line, width);
                } else {
                    canvas.drawText(line, 0, lineOffset, paint);
                }
            } else {
                canvas.drawText(line, 0, lineOffset, paint);
            }
            lineOffset += mLineHeight;
        }
    }

    private void drawJustifiedLine(Canvas canvas, int lineStart, String line, float width) {
        float offset = 0;
        int startIndex = 0;
        //判断行首是否有两个空格的缩进
        if(hasLeadingSpaces(lineStart,line)){
            canvas.drawText("  ", offset, lineOffset, getPaint());
            float cw = StaticLayout.getDesiredWidth("  ", getPaint());
            line = line.substring(2);
            offset += cw;
        }
        //需要调整的剩余空间
        float adjust = (viewWidth - width) / (line.length() - 1);
        //检测行首是否有两个全角空格，如果有，就绘制上
        if(line.length()>2&&line.charAt(0)=='\u3000'&&line.charAt(1)=='\u3000'){
            // Two leading full-width spaces are drawn together with no extra gap after them, and
            // justification starts after them.
            startIndex = 2;
            String sub = line.substring(0,startIndex);
            float cw = StaticLayout.getDesiredWidth(sub, getPaint());
            canvas.drawText(sub, offset, lineOffset, getPaint());
            offset += cw;
        }
        //依次为每个字符添加适配
        for(int i=startIndex;i<line.length();++i){
            String sub = String.valueOf(line.charAt(i));
            float cw = StaticLayout.getDesiredWidth(sub, getPaint());
            canvas.drawText(sub, offset, lineOffset, getPaint());
            // Each character is drawn on its own and advanced by its own width plus the share, so
            // the last glyph ends near viewWidth.
            offset += cw + adjust;
        }
    }

    private boolean hasLeadingSpaces(int lineStart, String line) {
        // Requires more than three characters; the caller then drops the two leading spaces.
        if(line.length()>3){
            if(line.charAt(0)==' '&&line.charAt(1)==' '){
                return true;
            }
        }
        return false;
    }

    private boolean isSoftWrapped(String para) {
        // A line counts as soft-wrapped unless it is empty or ends with a newline, which marks a
        // hard break.
        if (para == null || para.length() == 0 || para.charAt(para.length() - 1) == '\n') {
            return false;
        }
        return true;
    }


}
