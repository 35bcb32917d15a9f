/*
 * A centred dialog showing a message and an icon, built through create(), which applies the
 * SimpleHUD style and the simplehud layout. setMessage and setIconRes look their views up in that
 * layout, so they only work after create. setAnimated must be called before setIconRes, because
 * the spin animation is started only inside setIconRes.
 */
package com.meltalia.news.huagong.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.news.huagong.R;

class HudDialog extends Dialog {
    private boolean animated = false;

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public HudDialog(Context context, int theme) {
        super(context, theme);
    }

    public static HudDialog create(Context context) {
        HudDialog dialog = new HudDialog(context, R.style.SimpleHUD);
        dialog.setContentView(R.layout.simplehud);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    public void setMessage(String em) {
        TextView tv = (TextView) findViewById(R.id.simplehud_message);
        tv.setText(em);
    }

    public void setIconRes(Context context, int resId) {
        ImageView animationImageView = (ImageView) findViewById(R.id.simplehud_image);
        animationImageView.setImageResource(resId);
        // With animation on, the progressbar animation is loaded from resources and applied to the
        // icon view.
        if (animated) {
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.progressbar);
            hyperspaceJumpAnimation.start();
            animationImageView.startAnimation(hyperspaceJumpAnimation);
        }
    }


}
