/*
 * An EditText that shows a clear icon at its right edge and empties itself when a touch is
 * released over that icon. It listens to its own focus and text changes and toggles the icon by
 * swapping the right compound drawable, keeping the drawable in a field so it can be shown again.
 * It also offers a horizontal shake animation.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.meltalia.news.huagong.R;

//一个带有删除功能的EditText
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Kept separately because hiding the icon removes it from the compound drawables.
     */
    private Drawable clearDrawable;

    private SkipListener skipListener;

    //自定义一个接口。续实现跳过按钮监听
    public interface SkipListener {
        void onClick();
    }

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right drawable: one set in XML is reused, otherwise ic_x is loaded.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(
                    R.drawable.ic_x);
        }
        // setCompoundDrawables uses the bounds as given, so without this the icon would draw at
        // zero size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        // The view is its own focus listener; if a caller sets another one, it replaces this one
        // and the icon no longer hides on blur.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch is only tested while the icon is showing, i.e. while the right drawable is
        // non-null.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit zone is one icon width to the left of the right padding, and y is not
                // checked. For example, with width 300, paddingRight 10 and an icon 40 wide, x
                // must fall strictly between 250 and 290.
                boolean touchable = event.getX() > (getWidth()
                        - getPaddingRight() - clearDrawable
                        .getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // The event still reaches super below, so normal focus and cursor handling
                    // continue.
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus shows the icon only if there is text; losing focus always hides it.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        // The other three compound drawables are passed through unchanged.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every change even without focus, so a setText on an unfocused field can
        // show the icon.
        setClearIconVisible(s.length() > 0);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void shake() {
        this.startAnimation(createShakeAnimation(5));
    }

    //晃动动画
    public static Animation createShakeAnimation(int counts) {
        // The animation moves from 0 to 10 px along x. CycleInterpolator(counts) maps this onto a
        // sine of counts cycles, so shake() swings between -10 and +10 px five times within 1000
        // ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    //添加监听
    public void setSkipListener(SkipListener skipListener) {
        this.skipListener = skipListener;
    }

    public Drawable getmClearDrawable() {
        return clearDrawable;
    }
}
