// Stand-in: AppMsg (com.devspark.appmsg.AppMsg, not served by any registry) under its shrunk name com.c.a.a_2.
// A Toast-like message view shown at the top of an activity's content for the style's duration.
// a_3 Style, g STYLE_ALERT, a(activity, text, style[, layoutId]) makeText, a(in, out) setAnimation, a() show.
package com.c.a;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class a_2 {
    /** Style: how long the message stays and its background colour. */
    public static class a_3 {
        final int duration;
        final int background;

        public a_3(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }
    }

    /** STYLE_ALERT: long, red. */
    public static final a_3 g = new a_3(5000, Color.parseColor("#ffff4444"));

    private final Activity activity;
    private final View view;
    private final a_3 style;
    private Animation inAnimation;
    private Animation outAnimation;

    private a_2(Activity activity, View view, a_3 style) {
        this.activity = activity;
        this.view = view;
        this.style = style;
    }

    /** makeText(activity, text, style) */
    public static a_2 a(Activity activity, CharSequence text, a_3 style) {
        TextView textView = new TextView(activity);
        textView.setId(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        return make(activity, text, style, textView);
    }

    /** makeText(activity, text, style, layoutId): the layout holds a TextView with id android.R.id.message. */
    public static a_2 a(Activity activity, CharSequence text, a_3 style, int layoutId) {
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        return make(activity, text, style, view);
    }

    private static a_2 make(Activity activity, CharSequence text, a_3 style, View view) {
        view.setBackgroundColor(style.background);
        TextView message = (TextView) view.findViewById(android.R.id.message);
        if (message != null) {
            message.setText(text);
        }
        return new a_2(activity, view, style);
    }

    /** setAnimation(inAnimationRes, outAnimationRes) */
    public a_2 a(int inAnimation, int outAnimation) {
        this.inAnimation = AnimationUtils.loadAnimation(activity, inAnimation);
        this.outAnimation = AnimationUtils.loadAnimation(activity, outAnimation);
        return this;
    }

    /** show(): adds the view on top of the activity's content and removes it after the style's duration. */
    public void a() {
        if (view.getParent() != null) {
            return;
        }
        activity.addContentView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (inAnimation != null) {
            view.startAnimation(inAnimation);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (outAnimation == null) {
                    remove();
                    return;
                }
                outAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        remove();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(outAnimation);
            }
        }, style.duration);
    }

    private void remove() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
