/*
 * Settings screen that loads stored preferences into its views when created and resumed, and turns
 * clicks into preference writes, dialogs, other screens or network requests. All clicks go to
 * onClick, which dispatches on the view id. The login/logout button reads the cached userId field,
 * which updateLoginButton refreshes from preferences in onCreate and again in onActivityResult.
 * Do-not-disturb, version check and logout are sent as request objects through the application's
 * addRequest, and listener objects built around this activity handle each outcome. downloadApk
 * queues a file download and stores the returned task id in preferences.
 */
package com.meltalia.news.commonlib;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.ChannelUtil;
import com.base.util.NetworkUtil;
import com.meltalia.news.common.util.CacheCleaner;
import com.meltalia.news.common.util.PrefsHelper;

import java.io.File;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{

    private Button exitButton;
    ProgressDialog progressDialog;
    /**
     * An empty string means no user is logged in; onClick reads this cached copy rather than
     * preferences, so it is only as current as the last updateLoginButton call.
     */
    String userId;
    private CheckBox nightNotDisturbBox;
   
    LocalBroadcastManager shareHelper;

    /**
     * dnd is 1 to turn night mode on and 0 to turn it off, as onClick derives it from the
     * checkbox; the value goes both into the request and into the success listener, and nothing is
     * written locally here.
     */
    private void setNotDisturb(int dnd) {
        DndRequest dndRequest = new DndRequest(this,1, "http://mapi.example/mobile/2/setDnd", new DndSuccessListener(this,dnd), new DndErrorListener(this), dnd);
        ((AppApplication)getApplication()).addRequest(dndRequest);
        
    };
    /**
     * Queues the URL with the system DownloadManager only when external storage is mounted;
     * otherwise it shows a long toast saying the storage card is unavailable.
     */
    final void downloadApk(String downloadPageUrl) {
        String state = Environment.getExternalStorageState();   

        if(Environment.MEDIA_MOUNTED.equals(state)) {   
            DownloadManager downloadManager;   
            // 取得下载服务。  
            downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);   
  
            // 新建下载请求。  
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadPageUrl));   

            // 取得下载目录，不存在则创建。  
            File targetDir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);  
            if (!targetDir.exists()){  
                targetDir.mkdirs();  
            }   

            // The file name is ChannelUtil.getApkName plus the .apk suffix, so repeat downloads
            // target the same name as long as getApkName returns the same value.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,ChannelUtil.getApkName(this) + ".apk");   
            // 设置显示的内容。  
            request.setTitle("正在下载新版本示例新闻客户端");   
            request.setDescription("示例新闻客户端升级，资讯更精彩");   

            // 设置显示类型。  
            request.setMimeType("application/vnd.android.package-archive");   

            // 在Honeycomb及以上系统显示下载通知。  
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)   
            {   
                // VISIBILITY_VISIBLE_NOTIFY_COMPLETED keeps the notification shown while the
                // download runs and after it completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);   
            }   

            // 提交下载请求。  
            long id = downloadManager.enqueue(request);   
            // The enqueue id goes under DOWNLOAD_TASK_ID_KEY in the DOWNLOAD_TASK_PREF file;
            // ShangQuanActivity.downloadImage writes a different key in the same file, so the two
            // ids do not overwrite each other.
            PrefsHelper.put(this, "DOWNLOAD_TASK_PREF", "DOWNLOAD_TASK_ID_KEY", id);
        } else {   
            Toast.makeText(this,  "存储卡暂时不可用，无法下载", Toast.LENGTH_LONG).show();   
        }   
    }

    /**
     * Syncs the login button, the font-size label and the open-style checkbox with stored
     * preferences; called once from onCreate.
     */
    private void refreshPreferenceViews() {
        updateLoginButton();
        // Font size is stored as 0, 4 or 8 (small, medium, large) and defaults to 4; any other
        // value leaves the label text as the layout set it.
        int fontSize = PrefsHelper.get(this,"USER_PRIVATE_DATA", "FONT_SIZE", 4);
        if (fontSize == 8) {
            ((TextView)findViewById(R.id.tv_font_size)).setText("大号字体");
        } else if ( fontSize == 4 ) {
            ((TextView)findViewById(R.id.tv_font_size)).setText("中号字体");

        } else if (fontSize == 0) {
            ((TextView)findViewById(R.id.tv_font_size)).setText("小号字体");
        } 
        
        // Below Honeycomb both the open-style row and its divider line are hidden, and the
        // checkbox is not touched.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
          findViewById(R.id.newWindowModeLayout).setVisibility(View.GONE);
          findViewById(R.id.newWindowModeLayoutLine).setVisibility(View.GONE);
        } else {
            ((CheckBox)findViewById(R.id.changeOpenTableStyle)).setChecked(PrefsHelper.get(this,"APP_STATIC_PREF", "PREF_HAS_SET_OLD_STYLE_KEY", false));
        }

    }
    /**
     * The same button serves for both login and logout: with no stored user id it reads as log in
     * now, otherwise as log out.
     */
    private void updateLoginButton() {
        userId = PrefsHelper.get(this,"USER_PRIVATE_DATA", "USER_ID_KEY", "");
        // A missing key yields the empty default, so it counts as logged out.
        if ("".equalsIgnoreCase(userId)) {
            exitButton.setText("立即登录");

        } else {
            exitButton.setText("退出账号");

        }
    }
    /**
     * Only queues the version request; VersionSuccessListener and VersionErrorListener, both given
     * this activity, handle the reply.
     */
    private void checkVersion() {
        VersionRequest request = new VersionRequest(this,1, "http://mapi.example/mobile/2/getVersion", new VersionSuccessListener(this), new VersionErrorListener(this));
        ((AppApplication)getApplication()).addRequest(request);

    }
    
    /**
     * Without a network connection it shows a toast and returns before any dialog is created.
     */
    private void logout() {
        if (!NetworkUtil.isNetworkAvailable(SettingsActivity.this)) {
            ((AppApplication)getApplication()).showToast("无网络连接，请检查网络设置");
            return;
        }
        // The dialog cannot be dismissed by Back or by outside touches, so it stays up until other
        // code dismisses it; it is held in the progressDialog field rather than a local.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在注销" + ",请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
            progressDialog.show();
        LogoutRequest request = new LogoutRequest(this,1, "http://mapi.example/mobile/2/logout", new LogoutSuccessListener(this), new LogoutErrorListener(this));
        ((AppApplication)getApplication()).addRequest(request);
    }
    
    /**
     * Refreshes userId and the button text after any result, whatever the request or result code,
     * so coming back from LoginActivity updates the button whether or not a login happened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateLoginButton();
    }
    @Override
    public void onClick(View v) {

        // Branches on the cached userId: when it is empty, LoginActivity starts for a result with
        // request code 1; otherwise logout runs.
        if(v.getId()==R.id.exit_btn) {
            if ("".equalsIgnoreCase(userId)) {
                Intent loginIntent = new Intent(this,LoginActivity.class);
                startActivityForResult(loginIntent,1);
                this.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
            } else {
                logout();
            }
        } else if (v.getId()==R.id.font_container) {

            // Maps the stored size to the dialog row, whose order is large, medium, small: 8 gives
            // 0, 4 gives 1, 0 gives 2, and an unknown value keeps the default index 1 (medium).
            int fontSize = PrefsHelper.get(this,"USER_PRIVATE_DATA", "FONT_SIZE", 4);
            int checkedIndex = 1;
            if ( fontSize == 0 ) {
                checkedIndex = 2;
            } else if ( fontSize == 4 ) {
                checkedIndex = 1;
            } else if ( fontSize == 8 ) {
                checkedIndex = 0;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("设置正文字体大小");

            builder.setSingleChoiceItems(new String[]{"大号字体","中号字体","小号字体"}, checkedIndex, new FontSizeClickListener(this));
            builder.create().show();


        } else if (v.getId()==R.id.cache_container) {

            // A confirmation step before clearing; the positive and negative buttons each get a
            // listener holding this activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("是否立即清理已缓存的数据？");
            builder.setPositiveButton("清理", new ClearCacheConfirmListener(this)).setNegativeButton("暂不清理", new ClearCacheCancelListener(this));

            builder.create().show();

        } else if (v.getId()==R.id.about_container) {
            Intent intent=new Intent(this,WebviewActivity.class);
            intent.putExtra("url", "http://mo.example/static/cabout.html");
            intent.putExtra("title", "关于示例新闻");
            startActivity(intent);
            this.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
        }
        else if (v.getId()==R.id.update_container) {

            checkVersion();

        } else if (v.getId()==R.id.not_disturb) {
            // Sends the checkbox's current state, checked as 1 and unchecked as 0; the stored flag
            // that onResume reads is not written here.
            setNotDisturb(nightNotDisturbBox.isChecked()?1:0);
        } else if (v.getId() == R.id.changeOpenTableStyle) {
            // Changing the open style clears the cache first, then stores the checkbox state under
            // PREF_HAS_SET_OLD_STYLE_KEY, the same key that refreshPreferenceViews reads.
            CheckBox checkBox = (CheckBox)findViewById(R.id.changeOpenTableStyle);
            CacheCleaner cacheCleaner = new CacheCleaner(SettingsActivity.this);
            cacheCleaner.clearCache();
            PrefsHelper.put(SettingsActivity.this,"APP_STATIC_PREF", "PREF_HAS_SET_OLD_STYLE_KEY", checkBox.isChecked());
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // exitButton must be assigned before refreshPreferenceViews runs below, because
        // updateLoginButton sets its text.
        exitButton = (Button)findViewById(R.id.exit_btn);
        exitButton.setOnClickListener(this);
        
        // The title bar text comes from the title extra of the launching intent.
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("title");
        ((TextView)findViewById(R.id.title_bar_txt)).setText(title);
        findViewById(R.id.title_bar_return).setOnClickListener(new BackClickListener(SettingsActivity.this));
        ((TextView)findViewById(R.id.versionNameLabel)).setText(ChannelUtil.getVersionName(this));
        // Assigned here because onResume, which runs after onCreate, sets its checked and enabled
        // state.
        nightNotDisturbBox = (CheckBox)findViewById(R.id.night_not_disturb);
        shareHelper = LocalBroadcastManager.getInstance(this);
        refreshPreferenceViews();

    }



    @Override
    protected void onResume() {
        // The stored flag is an int where 1 means on; any other value, including the default 0,
        // leaves the box unchecked. The box is then enabled only if a network is available at the
        // moment of resume.
        nightNotDisturbBox.setChecked(PrefsHelper.get(this, "USER_PRIVATE_DATA", "PREF_ENABLE_NOT_DISTURB_KEY",0)==1?true:false);
        if (NetworkUtil.isNetworkAvailable(SettingsActivity.this)) {
            nightNotDisturbBox.setEnabled(true);
        } else {
            nightNotDisturbBox.setEnabled(false);
        }
        super.onResume();
    }
}
