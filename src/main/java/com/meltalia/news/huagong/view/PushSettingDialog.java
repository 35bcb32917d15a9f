/*
 * A dialog on the CommonDialog style with two buttons, and both dismiss it. The open button then
 * starts a system settings screen for this app's package, using the held Activity. The intent form
 * depends on the API level, and any exception from startActivity is swallowed, so the tap still
 * just closes the dialog.
 */
package com.meltalia.news.huagong.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.meltalia.news.huagong.R;

/**
 * 通知权限提示：系统通知被关闭时提示用户开启。“去设置”打开本应用的通知设置页，“取消”关闭对话框。
 */
public class PushSettingDialog extends Dialog implements View.OnClickListener {

    /**
     * Supplies the package name for the intent and the context the settings screen is started
     * from.
     */
    private Activity activity;

    public PushSettingDialog(Activity activity) {
        super(activity, R.style.CommonDialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_push_setting);
        findViewById(R.id.pushSettingCancelTV).setOnClickListener(this);
        findViewById(R.id.pushSettingOpenTV).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pushSettingOpenTV:
                // Dismissed before the settings screen starts, so it is already gone when the user
                // comes back.
                dismiss();
                openNotificationSettings();
                break;
            case R.id.pushSettingCancelTV:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Android 8.0 起直接打开应用的通知设置，更早的版本打开应用详情页。
     */
    private void openNotificationSettings() {
        Intent intent;
        // Level 26 is where the constants in this branch exist. Older levels use a "package:" URI
        // built from this app's package name instead.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        // Starts the settings screen in a new task rather than on top of this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // 没有可打开设置页的应用时什么也不做
        }
    }
}
