/*
 * Runs as a dialog telling the user they lack permission, with a contact line built from a contact
 * name and phone number stored in shared preferences. The left button closes it; the right button
 * opens the dialer with the stored number, or fixed hotline digits when none is stored, then
 * closes.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

public class PermissionActivityDialog extends BaseNewsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_dialog);
        initViews();
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "用户无权限";
    }

    private void initViews() {
        // Touches outside the window do not close it.
        setFinishOnTouchOutside(false);
        // Replaced on both branches below.
        String phone = "全国统一服务热线:400-000-0000";
        String customer = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
        String phoneNumber = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
        // The dial target falls back to the hotline digits when the stored number is empty; final
        // so the click listener below can use it.
        final String dialNumber = phoneNumber.isEmpty() ? "4000000000" : phoneNumber;
        //若联系人为“服务热线”，则显示统一客服电话
        if ("服务热线".equals(customer)) {
            phone = "全国统一服务热线:400-000-0000";
        } else {
            // Any other name shows the stored number and name as stored, even when the number is
            // empty, while the dial button still uses dialNumber.
            phone = "客户经理:" + phoneNumber + "(" + customer + ")";
        }

        ((TextView) findViewById(R.id.messageTextView)).setText(phone);
        //左侧按钮关闭对话框
        findViewById(R.id.leftTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionActivityDialog.this.finish();
            }
        });
        //右侧按钮拨打电话
        findViewById(R.id.rightTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored contact number; the hotline when none is stored. ACTION_DIAL only
                // opens the dialer and places no call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialNumber));
                startActivity(intent);
                PermissionActivityDialog.this.finish();
            }
        });

    }
}
