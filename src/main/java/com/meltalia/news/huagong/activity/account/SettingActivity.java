/*
 * Settings screen: onCreate binds each row to this activity as a click listener, restores the
 * window-mode toggle from preferences and shows the bound phone number. onClick dispatches by view
 * id to other screens, to cache clearing or to an update check. Password change goes through
 * startAfterTokenCheck, which validates the stored token with the server before launching the web
 * page. clearCache removes the web view cache folder and databases, then recursively deletes files
 * under the app's files and cache directories.
 */
package com.meltalia.news.huagong.activity.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.web.WebviewInnerViewActivity;
import com.meltalia.news.huagong.event.ClearDataEventTag;
import com.meltalia.news.huagong.util.AppInfoUtils;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.NewsDbHelper;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.CustomTitleBar;
import com.meltalia.news.huagong.view.LoadingDialogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The activity is itself the click listener for the settings rows, and onClick dispatches on the
 * clicked view's id.
 */
public class SettingActivity extends BaseNewsActivity implements View.OnClickListener {

    private TextView phoneTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        findViewById(R.id.changePhone).setOnClickListener(this);
        findViewById(R.id.changePwdContainer).setOnClickListener(this);
        findViewById(R.id.fontSizeContainer).setOnClickListener(this);
        findViewById(R.id.clearCacheContainer).setOnClickListener(this);
        findViewById(R.id.aboutContainer).setOnClickListener(this);
        findViewById(R.id.updateContainer).setOnClickListener(this);
        findViewById(R.id.helpContainer).setOnClickListener(this); //使用帮助
        ((TextView) findViewById(R.id.versionNameTextView)).setText(AppInfoUtils.getVersionName(this));
        ((CustomTitleBar) findViewById(R.id.titleBar)).setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });

        // Below Honeycomb the window-mode row is hidden. Otherwise the toggle is restored from the
        // stored preference, which defaults to false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            findViewById(R.id.newWindowModeContainer).setVisibility(View.GONE);
            findViewById(R.id.newWindowModeToggleButton).setVisibility(View.GONE);
        } else {
            ((ToggleButton) findViewById(R.id.newWindowModeToggleButton)).setChecked(SharedPrefsUtils.getBoolean2(this, "APP_STATIC_PREF", "PREF_HAS_SET_OLD_STYLE_KEY", false));
        }

        final ToggleButton newWindowToggle = (ToggleButton) findViewById(R.id.newWindowModeToggleButton);
        newWindowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is read from the toggle after the click, when its checked state
                // has already flipped.
                SharedPrefsUtils.putBoolean2(SettingActivity.this, "APP_STATIC_PREF", "PREF_HAS_SET_OLD_STYLE_KEY", newWindowToggle.isChecked());
                StatService.onEvent(SettingActivity.this, "openNewWindow", "点击新窗口打开图表");
            }
        });
        phoneTextView = (TextView) this.findViewById(R.id.tv_change);//显示电话号码
        // "0" means no phone is bound, in which case the text from the layout is kept.
        String phone = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "BIND_TEL", "0");
        if (!"0".equals(phone)) {
            phoneTextView.setText(phone);
        }
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "账户-系统设置";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changePwdContainer:
                // Without a stored user name, the login screen opens instead of the password page.
                if (SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "").equals("")) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    Intent intent = new Intent(this, WebviewInnerViewActivity.class);
                    intent.putExtra("title", "修改密码");
                    // The user name is URL-encoded before it is inserted into the page address.
                    intent.putExtra("url", String.format("http://www.newsapp.example/findpwd/?username=%s", Uri.encode(SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""))));
                    startAfterTokenCheck(intent);
                }
                // The transition runs right away in both branches, before the token check has
                // answered.
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                break;
            case R.id.fontSizeContainer:
                startActivity(new Intent(this, FontSizeActivity.class));
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                break;
            case R.id.clearCacheContainer:
                InitApp.showCustomDialog(this, "缓存清理", "是否立即清理已缓存的数据?", "暂不清理", "清理", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The news database cache is cleared first, then the web view data and
                        // files. ClearDataEventTag is posted last so that its listeners see the
                        // emptied storage.
                        new NewsDbHelper(SettingActivity.this).clearCache();
                        clearCache();
                        InitApp.dismissCurrentDialog();
                        EventBus.getDefault().post(new ClearDataEventTag());
                    }
                }, null, true);
                break;
            case R.id.aboutContainer:
                startActivity(new Intent(this, WebviewInnerViewActivity.class).putExtra("title", "关于示例科技").putExtra("url", "http://mo.newsapp.example/static/cabout.html"));
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                break;
            case R.id.changePhone://手机换绑
                startActivity(new Intent(this, ChangePhoneActivity.class));
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                break;
            case R.id.helpContainer://使用帮助
                Intent intent = new Intent(this, WebviewInnerViewActivity.class);
                intent.putExtra("title", "使用帮助");
                intent.putExtra("flag", 1);
                intent.putExtra("url", "http://mapi.newsapp.example/MTD_Common_Static/instruction_chem/index.html");
                startActivity(intent);
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                break;
            case R.id.updateContainer:
                checkUpdate(this, true, 1);
                break;
        }
    }

    /**
     * Shows a modal dialog that cannot be cancelled, and launches intent only if the server
     * accepts the stored user id and access token. The dialog is dismissed on every outcome:
     * success, other codes, a parse exception or a network error.
     */
    private void startAfterTokenCheck(final Intent intent) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            LoadingDialogUtil.showAutoDismiss(this, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
        } else {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("请稍候...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setIndeterminate(false);
            dialog.show();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("product_type", "7");
            params.put("user_id", SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            params.put("access_token", SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
            String urlString = InitApp.buildProductUrl("https://mapi.newsapp.example/integral/checktoken?", params, false);
            StringRequest request = new StringRequest(Request.Method.GET, urlString, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only code 0 starts the target screen.
                        if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                            startActivity(intent);
                            overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                        } else if ("1011".equalsIgnoreCase(jsonObject.getString("code"))
                                || "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
                            // 需要重新登录
                            InitApp.showConfirmDialog(SettingActivity.this, jsonObject.getString("msg"), "重新登录", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    InitApp.dismissCurrentDialog();
                                    clearUserCache(SettingActivity.this);
                                    startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    InitApp.dismissCurrentDialog();
                                    // Both dialog buttons clear the cached user data, but only the
                                    // re-login button opens LoginActivity. Codes other than 0,
                                    // 1011 and 1012 only close the progress dialog.
                                    clearUserCache(SettingActivity.this);
                                }
                            });
                        }
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // 出错时只关闭对话框
                    dialog.dismiss();
                }
            });
            InitApp application = (InitApp) getApplication();
            application.addRequest(request);
        }
    }

    /**
     * Deletes the files directly inside the webviewCache folder and then the folder itself, drops
     * the two web view databases and sweeps the files and cache directories.
     */
    public void clearCache() {
        File webViewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        File[] files;
        if (webViewCacheDir != null && webViewCacheDir.exists() && webViewCacheDir.isDirectory()) {
            files = webViewCacheDir.listFiles();
            for (File file : files) {
                file.delete();
            }
            webViewCacheDir.delete();
        }
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
        // The current time is passed as the cutoff, so any file last modified before this moment
        // qualifies for deletion.
        deleteFilesOlderThan(getFilesDir(), System.currentTimeMillis());
        deleteFilesOlderThan(getCacheDir(), System.currentTimeMillis());
    }

    /**
     * Returns how many deletions succeeded, with subdirectory results added in. Children are
     * handled first, so a directory's own delete can then succeed once it is empty. For example, a
     * subdirectory holding 2 old files counts 2 for the files and 1 for the directory, giving 3.
     */
    private int deleteFilesOlderThan(File dir, long time2cmp) {
        int deletedFileCount = 0;
        // A null or non-directory argument returns 0 without touching anything.
        if (dir == null || !dir.isDirectory()) {
            return deletedFileCount;
        }
        try {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deletedFileCount += deleteFilesOlderThan(file, time2cmp);
                }
                long lm = file.lastModified();
                if (lm < time2cmp) {
                    if (file.delete()) {
                        deletedFileCount++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletedFileCount;
    }

}
