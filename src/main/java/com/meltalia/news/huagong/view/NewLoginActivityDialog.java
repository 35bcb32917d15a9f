/*
 * Runs as a two-button dialog: it reads the "msg" string extra into message and shows it, then
 * offers a left button that only finishes and a right button that opens LoginActivity with a
 * transition and finishes. Touches outside the window do not close it.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;

public class NewLoginActivityDialog extends BaseNewsActivity {
    private String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_style_n);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();

            if (extras != null) {
                // message stays null when the intent, its extras or the key are missing, and
                // setText then shows empty text.
                message = extras.getString("msg");

            }
        }
        // Runs after setContentView, since it looks up views in that layout, and after message is
        // read.
        bindViews();
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        // No title is shown for this dialog.
        return "";
    }

    private void bindViews() {
        setFinishOnTouchOutside(false);

        ((TextView) findViewById(R.id.messageTextView)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.messageTextView)).setText(message);

        ((TextView) findViewById(R.id.leftTextView)).setText("取消");
        findViewById(R.id.leftTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewLoginActivityDialog.this.finish();
            }
        });

        ((TextView) findViewById(R.id.rightTextView)).setText("重新登录");
        findViewById(R.id.rightTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewLoginActivityDialog.this, LoginActivity.class);
                startActivity(intent);
                finish();
                // Called after startActivity and finish so the given animations apply to this
                // switch to LoginActivity.
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
            }
        });
    }

}
