/*
 * A non-cancelable guide dialog with a close icon and a detail button. Both write a true flag
 * under a fixed preferences file and key so the guide is marked as dismissed; the detail button
 * also opens MyPrivilegeActivity before the dialog closes.
 */
package com.meltalia.news.huagong.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.web.MyPrivilegeActivity;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

/**
 * 积分引导框
 */
public class ScoreGuideDialog extends Dialog implements View.OnClickListener {

    private Activity activity;

    public ScoreGuideDialog(Activity activity) {
        super(activity, R.style.guideDialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(activity).inflate(R.layout.score_guide_dialog, null);
        setContentView(view);
        view.findViewById(R.id.closeIv).setOnClickListener(this);
        view.findViewById(R.id.detailIV).setOnClickListener(this);
        // The back key cannot close it, so only the two buttons, which both store the flag, end
        // the dialog.
        this.setCancelable(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeIv:
                //关闭引导提示
                SharedPrefsUtils.putBoolean2(activity, "GUIDE_PRIVATE_DATA", "SHARE_SCORE_GUIDE_KEY", true);
                dismiss();
                break;
            case R.id.detailIV:
                //关闭引导提示
                SharedPrefsUtils.putBoolean2(activity, "GUIDE_PRIVATE_DATA", "SHARE_SCORE_GUIDE_KEY", true);
                Intent intent = new Intent(activity,MyPrivilegeActivity.class);
                activity.startActivity(intent);
                dismiss();
                break;
        }

    }
}
