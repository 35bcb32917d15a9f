/*
 * Presents a dialog-style activity with two buttons, each of which calls the inherited
 * clearUserCache and then finishes. The left one hands a LogoutEvent and a FinishEventTag to
 * b.a.a.c.a().e; the right one opens LoginActivity.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.event.LogoutEvent;
import com.meltalia.news.huagong.event.FinishEventTag;

public class LoginActivityDialog extends BaseNewsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_dialog);
        setupClickListeners();
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        // Fixed title string supplied to BaseNewsActivity.
        return "账号被顶界面";
    }

    private void setupClickListeners(){
        // Touches outside the window don't close it, so the user has to pick one of the two
        // buttons.
        setFinishOnTouchOutside(false);

        findViewById(R.id.leftTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivityDialog.this.clearUserCache(LoginActivityDialog.this);
                // LogoutEvent is handed over before FinishEventTag, and both before this activity
                // finishes.
                b.a.a.c.a().e(new LogoutEvent());
                b.a.a.c.a().e(new FinishEventTag());
                finish();
            }
        });

        findViewById(R.id.rightTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivityDialog.this.clearUserCache(LoginActivityDialog.this);
                // LoginActivity is started before finish so the login screen takes this one's
                // place.
                startActivity(new Intent(LoginActivityDialog.this, LoginActivity.class));
                finish();
            }
        });
    }
}
