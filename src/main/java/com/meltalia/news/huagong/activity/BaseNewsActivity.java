/*
 * Abstract base for the news screens, holding shared navigation, error-screen, sharing and
 * app-update behaviour. onCreate builds the share popup and starts the screenshot monitor, and
 * onResume and onPause report page start and end under the subclass's title.
 * getNetworkRequestHashMap reads the login data kept in the USER_PRIVATE_DATA preferences and
 * feeds checkUpdate and updateState. checkUpdate stores updateUrl and is_force, which
 * initWebViewAgreement reads later when it handles the "upgrade" and "cancel_upgrade" hosts. A
 * share starts in openSharePop and passes through startShare, and a successful share by a
 * logged-in user then sends addscoreRequest and calledShareSuccessAfter.
 */
package com.meltalia.news.huagong.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.f;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.c;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.meltalia.integral.mymodule.app2.activity.IntegralMainActivity;
import com.meltalia.integral.mymodule.app2.event.CloseEvent;
import com.meltalia.integral.mymodule.app2.view.LoadMoreFooter;
import com.meltalia.integral.mymodule.app2.view.WindmillHeader;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.account.IdeaBackActivity;
import com.meltalia.news.huagong.activity.account.PushNewsListActivity;
import com.meltalia.news.huagong.activity.account.PushSettingActivity;
import com.meltalia.news.huagong.activity.found.FoundActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.message.MessageActivity;
import com.meltalia.news.huagong.activity.news.OrderNewsActivity;
import com.meltalia.news.huagong.activity.search.SearchAndOrderActivity;
import com.meltalia.news.huagong.activity.subscribe.ProductSubscribeActivity;
import com.meltalia.news.huagong.activity.subscribe.ShoppingCatActivity;
import com.meltalia.news.huagong.activity.viewpoint.ViewPointActivity;
import com.meltalia.news.huagong.event.AppBackgroundEvent;
import com.meltalia.news.huagong.event.CollectPriceEvent;
import com.meltalia.news.huagong.event.ReloginEvent;
import com.meltalia.news.huagong.event.UserCacheClearedEvent;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.util.AppInfoUtils;
import com.meltalia.news.huagong.util.DeviceUtils;
import com.meltalia.news.huagong.util.ImageActionCallback;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.MessageShower;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.ScreenshotMonitor;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.BindPhoneDialog;
import com.meltalia.news.huagong.view.LoadingDialogUtil;
import com.meltalia.news.huagong.view.PrivacyDialog;
import com.meltalia.news.huagong.view.PushSettingDialog;
import com.umeng.a.a_2;
import com.umeng.socialize.UMShareListener;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses must implement getChildTitle and getCurrentContext, because onResume and onPause pass
 * both to StatService as a matched page start and end pair.
 */
public abstract class BaseNewsActivity extends f {
    /**
     * Static, so it is shared by every instance. Each onCreate replaces it through initSharePop,
     * so closeSharePop and openSharePop act on the popup made by the most recently created
     * activity.
     */
    public static PopupWindow popupWindow;
    public Product2 currentProduct;
    /**
     * Content view of the share popup. openSharePop sets its click listeners again on every call,
     * so they always capture the arguments of the latest share.
     */
    private View shareContentView;

    protected abstract String getChildTitle();
    protected abstract Context getCurrentContext();
    private ScreenshotMonitor mScreenshotMonitorManager;
    /**
     * Stays empty until checkUpdate finds a newer or forced version. The "upgrade" branch of
     * initWebViewAgreement starts a download only when this is non-empty.
     */
    private String updateUrl = "";
    /**
     * Holds "0" or "1". checkUpdate only ever sets it to "1", when force_version is non-empty, and
     * nothing shown sets it back to "0". While it is "1", initWebViewAgreement stops reporting the
     * upgrade choice through updateState.
     */
    private String is_force = "0";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initSharePop runs first, so popupWindow and shareContentView exist before any subclass
        // code calls openSharePop.
        super.onCreate(savedInstanceState);
        initSharePop();
        mScreenshotMonitorManager = ScreenshotMonitor.getInstance();
        // The listener is set before start, so the monitor already has its callbacks when the
        // first screenshot is detected.
        mScreenshotMonitorManager.setListener(mIScreenshotMonitorListener);
        mScreenshotMonitorManager.start(this);
    }

    /**
     * 截屏回调
     */
    private ImageActionCallback mIScreenshotMonitorListener = new ImageActionCallback() {
        @Override
        public void onShare(final String shareTitle, final Bitmap shareBitmap, Activity priv) {
            StatService.onEvent(BaseNewsActivity.this, "screen_share_weixin_haoyou", "");
            priv.finish();

            a_2.a(BaseNewsActivity.this,"","","","","","");
            a_2.a(0,"","","",shareBitmap,null);

        }

        @Override
        public void onSave(String path, Bitmap shareBitmap, Activity priv) {
            StatService.onEvent(BaseNewsActivity.this, "screen_share_weixin_circle", "");
            priv.finish();

            Toast.makeText(BaseNewsActivity.this, "", Toast.LENGTH_SHORT).show();

            a_2.a(BaseNewsActivity.this,"","","","","","");

            a_2.a(1,"","","",shareBitmap,null);

        }

        @Override
        public void onFinished(String path) {

        }

    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        // The check runs before super.onStop. An AppBackgroundEvent goes to c.a().e only when
        // another package's activity is on top, not when this app moves between its own screens.
        if (isApplicationBroughtToBackground()) {
            c.a().e(new AppBackgroundEvent());
        }
        super.onStop();
    }

    /**
     * 是否从前台到后台
     */
    protected boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just one task, the frontmost one. Its topActivity package is compared with this
        // app's package. An empty list yields false, so no background event is sent.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(this.getPackageName());
    }

    /**
     * Asks for confirmation before dialling. phone goes straight to Uri.parse, so it must already
     * carry its scheme, for example "tel:123456", or the dialer gets a URI without one.
     */
    protected void callPhone(Context context,final String phone) {
        InitApp.showConfirmDialog(context,"是否拨打您的客服电话？","", "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    /**
     * 清除用户缓存数据
     */
    public void clearUserCache(Context context) {
        //手机号
        SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
        //客户经理姓名
        SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
        //用户id
        SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        //用户名
        SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
        //用户token
        SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
        //用户权限
        SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");
        //用户签到pref
        SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "PREF_NEW_SIGN_DATE_KEY", "");
        // Sent last, after all seven keys have been set to empty strings. After this,
        // getNetworkRequestHashMap sends user_id "0" and leaves out user_name and access_token.
        c.a().e(new UserCacheClearedEvent());
    }

    /**
     * Checks for updates. p_from == 1 enables the server-message toast, and together with
     * p_isHandAction it also enables the "already latest" toast. With no network it shows a
     * self-dismissing notice and returns before any request is built.
     */
    public void checkUpdate(final Context context,final boolean p_isHandAction,final int p_from) {
        if(!NetworkUtils.isNetworkAvailable(context)) {
            LoadingDialogUtil.showAutoDismiss(context, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
            return;
        }
        HashMap<String, String> paramsMap = getNetworkRequestHashMap();
        // The "vender" query value is "1" on devices DeviceUtils.isVendorDevice recognises and "0"
        // otherwise.
        if(DeviceUtils.isVendorDevice()){
            paramsMap.put("vender","1");
        }else{
            paramsMap.put("vender","0");
        }
        InitApp app = (InitApp) getApplication();
        String updateurl= InitApp.buildProductUrl("https://mapi.newsapp.example/chem/4.3/getversion?", paramsMap, true);
        Logger.error("=------updataurl", updateurl);
        PriorityRequest request = new PriorityRequest(Request.Method.GET, updateurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resJson = new JSONObject(response);
                    Logger.error("=------updata", response);
                    // Only code "0" counts as success. For any other code the server's msg is
                    // shown, and only when p_from is 1.
                    if ("0".equalsIgnoreCase(resJson.getString("code"))) {
                        // getString returns the JSON text of an object value, so an info object
                        // passes this emptiness test. A missing info key throws and ends up in the
                        // catch below.
                        if (!TextUtils.isEmpty(resJson.getString("info"))) {
                            JSONObject infoJson = resJson.getJSONObject("info");

                            String forceVersion = "";
                            // A non-empty force_version marks the update as forced through
                            // is_force. If the key is absent, getString throws and the handler
                            // stops with no dialog.
                            if(!TextUtils.isEmpty(infoJson.getString("force_version"))){
                                is_force = "1";
                                forceVersion = infoJson.getString("force_version");
                            }
                            // The blocking path runs when the installed version name equals
                            // force_version exactly. For example, force_version "4.3.0" on an app
                            // whose version name is "4.3.0" gets a dialog that neither back nor an
                            // outside touch can close.
                            if (forceVersion.equals(AppInfoUtils.getVersionName(context))) {
                                // updateUrl is stored before the dialog is shown, so the "upgrade"
                                // branch of initWebViewAgreement has an address to download while
                                // the dialog is up.
                                updateUrl = infoJson.getString("address");
                                View parent = LayoutInflater.from(BaseNewsActivity.this).inflate(R.layout.dialog_update,null);
                                PrivacyDialog mPrivacyDialog = new PrivacyDialog(BaseNewsActivity.this,R.style.CommonDialog,parent,null,3,infoJson.getString("show_url"));
                                mPrivacyDialog.setCancelable(false);
                                mPrivacyDialog.setCanceledOnTouchOutside(false);
                                mPrivacyDialog.show();
                            }else if (infoJson.getInt("version_code") > AppInfoUtils.getVersionCode(context)) {
                                updateUrl = infoJson.getString("address");
                                View parent = LayoutInflater.from(BaseNewsActivity.this).inflate(R.layout.dialog_update,null);
                                PrivacyDialog mPrivacyDialog = new PrivacyDialog(BaseNewsActivity.this,R.style.CommonDialog,parent,null,3,infoJson.getString("show_url"));
                                mPrivacyDialog.show();
                            } else {
                                if (p_isHandAction && 1 == p_from)
                                    Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (1 == p_from)
                            Toast.makeText(context, resJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // Malformed JSON, missing keys or a non-integer version_code all end here, and
                    // the user sees nothing.
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and HTTP failures are ignored, so an automatic update check fails silently.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // context must be an Activity. Any other Context throws ClassCastException here, after the
        // request is built but before it is queued.
        Activity priv = (Activity) context;
        app = (InitApp) priv.getApplication();
        app.addRequest(request);
    }

    /**
     * Reports the user's upgrade choice: "0" from the cancel_upgrade host and "1" from the upgrade
     * host. It does nothing without a network, and the response is only parsed and logged.
     */
    public void updateState(final String state){
        if (NetworkUtils.isNetworkAvailable(BaseNewsActivity.this)) {
            HashMap<String, String> paramsMap = getNetworkRequestHashMap();
            paramsMap.put("state",state);
            String  updateStateUrl= InitApp.buildProductUrl("https://mapi.newsapp.example/chem/4.3/updatepromotestate?", paramsMap, true);
            Logger.error("updateStateUrl", updateStateUrl);
            PriorityRequest request = new PriorityRequest(Request.Method.GET, updateStateUrl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject resJson = new JSONObject(response);
                        Logger.error("updateState",response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            InitApp.instance.addRequest(request);
        }
    }

    /**
     * Downloads the update APK through the system DownloadManager. If the download provider is
     * disabled, or any step throws, it falls back to an ACTION_VIEW intent for the URL.
     */
    private void update(Context context, String url) {
        try {
            String state = Environment.getExternalStorageState();
            // Without mounted external storage it shows a toast and does nothing more, with no
            // browser fallback.
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                Toast.makeText(context, "存储卡暂时不可用，无法下载", Toast.LENGTH_LONG).show();
            } else {
                // 2 and 3 are PackageManager's COMPONENT_ENABLED_STATE_DISABLED and
                // COMPONENT_ENABLED_STATE_DISABLED_USER. In either state DownloadManager cannot be
                // used, so the else branch opens the URL instead.
                int state1 = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
                if (state1 != 2 && state1 != 3) {

                    DownloadManager request = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request appRequest = new DownloadManager.Request(Uri.parse(url));
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/scidownload/";
                    File fileAll = new File(path);
                    // mkdirs also creates missing parent folders. Its result is not checked, so a
                    // failure only shows up later as an exception from enqueue, which reaches the
                    // fallback.
                    if (!fileAll.exists()) {
                        fileAll.mkdirs();
                    }
                    File file = new File(path + AppInfoUtils.getAppName(context)
                            + ".apk");
                    // An APK left from an earlier download with the same app name is removed
                    // first, so the new download targets this exact file name.
                    if (file.exists()) {
                        file.delete();
                    }
                    appRequest.setDestinationUri(Uri.fromFile(new File(path
                            + AppInfoUtils.getAppName(context) + ".apk")));
                    appRequest.setTitle("正在下载新版本示例新闻客户端");
                    appRequest.setDescription("");
                    appRequest.setMimeType("application/vnd.android.package-archive");
                    // The completion-notification setting is applied only on API level 13 and
                    // above.
                    if (Build.VERSION.SDK_INT >= 13) {
                        appRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    }
                    // enqueue returns the download id, which is saved under DOWNLOAD_TASK_ID_KEY.
                    // A later update overwrites the id stored by the previous one.
                    long id = request.enqueue(appRequest);
                    SharedPrefsUtils.putLong2(context, "DOWNLOAD_TASK_PREF", "DOWNLOAD_TASK_ID_KEY", id);
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }

            }
        } catch (Exception ex) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }
    /**
     * Same dial intent as callPhone but without a confirmation dialog. phone must include its URI
     * scheme.
     */
    public void call(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * The header is both set as the header view and added as a UI handler, so it draws and also
     * receives pull-state callbacks. The footer starts GONE until the container's load-more
     * handling shows it.
     */
    public void integralUseDefaultHeader(PtrFrameLayout ptrFrame,LoadMoreListViewContainer loadMoreListViewContainer) {
        WindmillHeader header = new WindmillHeader(this);
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);

        LoadMoreFooter loadMoreFooter = new LoadMoreFooter(this);
        loadMoreFooter.setVisibility(View.GONE);

        loadMoreListViewContainer.setLoadMoreView(loadMoreFooter);
        loadMoreListViewContainer.setLoadMoreUIHandler(loadMoreFooter);
    }
    /**
     * Fills a shared error layout. A null view is a no-op. Later steps override the visibility set
     * by earlier ones, so the order of the checks below decides what finally shows.
     */
    private void setErrorLayout(View view, int errorType, String detail ,String errortextview,View.OnClickListener onClickListener) {
        if (view != null) {
            ((ImageView) view.findViewById(R.id.errorImageView)).setImageDrawable(getResources().getDrawable(errorType));
            ((TextView) view.findViewById(R.id.detailTextView)).setText(detail);
            ((TextView) view.findViewById(R.id.errorTextView)).setText(errortextview);
            // The no-data icon hides errorTextView with INVISIBLE, which keeps its space. Every
            // other icon shows it.
            if(R.drawable.no_data_error==errorType){
                ((TextView) view.findViewById(R.id.errorTextView)).setVisibility(View.INVISIBLE);
            } else {
                ((TextView) view.findViewById(R.id.errorTextView)).setVisibility(View.VISIBLE);
            }
            // The "您还没有添加产品" detail, used by code 7, swaps errorTextView for errorTextView1. The
            // click listener is then bound to errorTextView1 alone rather than to the whole view.
            if ("您还没有添加产品".equals((detail))) {
                ((TextView) view.findViewById(R.id.errorTextView)).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.errorTextView1)).setVisibility(View.VISIBLE);
            } else if ("".equals(detail)) {
                ((TextView) view.findViewById(R.id.errorTextView)).setVisibility(View.GONE);
            }
            if (onClickListener != null) {
                if ("您还没有添加产品".equals((detail))) {
                    ((TextView) view.findViewById(R.id.errorTextView1)).setOnClickListener(onClickListener);
                } else {
                    // For any other detail the whole view becomes the tap target, for example
                    // tap-to-retry on the no-network screen.
                    view.setOnClickListener(onClickListener);
                }
            }
            // An empty detail, used by codes 5, 8, 10 and 11, also shows errortextview2 and
            // ll_remader and binds the listener to errortextview2. A null listener here simply
            // clears that view's click handling.
            if("".equals(detail)){
                ((TextView) view.findViewById(R.id.errorTextView)).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.errortextview2)).setVisibility(View.VISIBLE);
                ((LinearLayout) view.findViewById(R.id.ll_remader)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.errortextview2)).setOnClickListener(onClickListener);
             }
        }
    }

    /**
     * @param errorTyp 0 错误类型--服务器开小差
     *                 1 错误类型--无数据
     *                 2 错误类型--网络不给力
     *                 3 错误类型--没有联网
     */
    public void showErrorLayout(View view, android.view.View.OnClickListener onClickListener, int errorTyp) {
        // Codes 0 to 11 are accepted, beyond the four in the Javadoc. Code 3 alone sets a second
        // line of text. Any other value leaves the view unchanged.
        switch (errorTyp) {
            case 0:
                setErrorLayout(  view, R.drawable.no_server_new_error, "服务器开小差了","", onClickListener);
                break;
            case 1:
                setErrorLayout(view, R.drawable.no_data_error, "无相关内容展示", "", onClickListener);
                break;
            case 2:
                setErrorLayout( view, R.drawable.no_network_instability_error, "网络不给力，请稍后重试", "", onClickListener);
                break;
            case 3:
                setErrorLayout(  view, R.drawable.no_network_new_error, "没有连接网络", "请连接之后，点击屏幕刷新", onClickListener);
                break;
            case 4:
                setErrorLayout( view, R.drawable.no_collect_error, "无相关内容展示", "", onClickListener);
                break;
            case 5:
                setErrorLayout(view, R.drawable.no_collect_error, "", "", onClickListener);
                break;
            case 6:
                setErrorLayout(  view, R.drawable.no_collect_error, "无法查看更多相关信息", "", onClickListener);
                break;
            case 7:
                setErrorLayout(  view, R.drawable.in_03, "您还没有添加产品", "", onClickListener);
                break;
            case 8:
                setErrorLayout(   view, R.drawable.in_03, "", "", onClickListener);
                break;
            case 9:
                setErrorLayout(  view, R.drawable.no_search_data_error, "没有相关搜索结果", "", onClickListener);
                break;
            case 10:
                setErrorLayout(  view, R.drawable.no_search_data_error, "", "", onClickListener);
                break;
            case 11:
                setErrorLayout(view, R.drawable.no_data_error, "", "", onClickListener);
                break;

        }
    }
    /**
     * Sets only the image and errorTextView. Unlike setErrorLayout there is no null check, so view
     * must not be null.
     */
    public void showErrorLayoutNew(View view, android.view.View.OnClickListener onClickListener,int ResIconId,String str1,String str2) {
        setErrorLayoutNew(view,ResIconId,str1,str2, onClickListener);
    }
    private void setErrorLayoutNew(View view, int ResIconId,String str1,String str2,View.OnClickListener onClickListen) {
        ((ImageView) view.findViewById(R.id.errorImageView)).setImageDrawable(getResources().getDrawable(ResIconId));
        ((TextView) view.findViewById(R.id.errorTextView)).setText(str1);
        if(onClickListen!=null){
            view.setOnClickListener(onClickListen);
        }
    }
    /**
     * @param view 失去焦点的EditText
     */
    public void hiddenSoftInput(View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * 无权限Dialog方法封装
     */
    public void showNoPermissionDialog() {
        // With no stored manager name the message is the national hotline. Otherwise it names the
        // manager and their stored phone. The first button only closes the dialog, and the second
        // closes it and dials PREF_CONTACT_TEL_KEY exactly as stored.
        InitApp.showChoiceDialog(BaseNewsActivity.this, "", ("".equals(SharedPrefsUtils.getString2(BaseNewsActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", ""))) ? "全国统一服务热线:400-123-4567" : "涉及其他产品，您暂无权限。拨打"+ "客户经理" + SharedPrefsUtils.getString2(BaseNewsActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "") + "(" + SharedPrefsUtils.getString2(BaseNewsActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "") + "", "", "", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InitApp.dismissCurrentDialog();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InitApp.dismissCurrentDialog();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(""+SharedPrefsUtils.getString2(BaseNewsActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")));
                startActivity(intent);
            }
        }, null, false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page start and the page end in onPause use the same getChildTitle value, so the
        // title must not change between resume and pause.
        StatService.onPageStart(getCurrentContext(), getChildTitle());
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(getCurrentContext(), getChildTitle());
    }
    public String getAccountManagerPhone() {
        // Returns HTML for a TextView, with the number coloured and underlined. It uses the same
        // empty-name test as showNoPermissionDialog to choose between the hotline and the
        // manager's phone and name.
        return "".equals(SharedPrefsUtils.getString2(BaseNewsActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "")) ? "全国统一服务热线:<font color='#0058d3'><u>400-123-4567</u></font>"
                : "客户经理:<font color='#0058d3'><u>" + SharedPrefsUtils.getString2(BaseNewsActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "") + "</u></font><font color='#0058d3'>(" + SharedPrefsUtils.getString2(BaseNewsActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "") + ")</font>";

    }
    /**
     * Builds a new map on every call, so callers can add keys without affecting each other. A
     * logged-out user gives only user_id "0", device_token, product_type "7", device_type "0" and
     * version. user_name and access_token are added only when stored.
     */
    public HashMap<String, String> getNetworkRequestHashMap() {
        String userName = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
        String userId = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        String accessToken = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
        HashMap<String, String> paramsMap = new HashMap<>();
        if (TextUtils.isEmpty(userId))
            paramsMap.put("user_id", "0");
        else
            paramsMap.put("user_id", userId);
        if (!TextUtils.isEmpty(userName))
            paramsMap.put("user_name", userName);
        if (!TextUtils.isEmpty(accessToken))
            paramsMap.put("access_token", accessToken);
        paramsMap.put("device_token", InitApp.deviceTokenValue);
        paramsMap.put("product_type", "7");
        paramsMap.put("device_type", "0");
        paramsMap.put("version", InitApp.appVersion);
        return paramsMap;
    }
    public void initSharePop(){

        // Inflated once per activity. The content view is then reused by every later openSharePop
        // call.
        shareContentView = LayoutInflater.from(this).inflate(R.layout.layout_share_pop_window, null);
        popupWindow = new PopupWindow(shareContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Making the popup focusable and giving it a background drawable lets it receive key
        // events, so back and outside touches can dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }
    /**
     * onCreate must have run first, so shareContentView and popupWindow exist. Every call rebinds
     * the four click targets to the new arguments, then shows the full-screen popup anchored to
     * the bottom of parentView's window.
     */
    public void openSharePop(View parentView, final String title, final String content, final String url, final String desc, final String action, final String newsKey){
        shareContentView.findViewById(R.id.weixinFriendLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(BaseNewsActivity.this, "news_share_weixin_haoyou", "");
                // 0 selects the first target and 1 the second. startShare passes this value on,
                // and calledShareSuccessAfter maps it to share_type "1" or "2".
                startShare(0,title,content, url, desc, action, newsKey);
                closeSharePop();

            }
        });
        shareContentView.findViewById(R.id.weixinCircleLL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(BaseNewsActivity.this, "news_share_weixin_pengyouquan", "");
                startShare(1,title,content, url, desc, action, newsKey);
                closeSharePop();

            }
        });
        shareContentView.findViewById(R.id.closeIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSharePop();
            }
        });
        // topV is an area of the popup. Tapping it closes the popup the same way as the close
        // icon.
        shareContentView.findViewById(R.id.topV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSharePop();
            }
        });
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

    }
    public void closeSharePop(){
        // Guarded, so calling it when the popup was never created or is already hidden does
        // nothing.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * @param shareType   0 好友 1 朋友圈
     */
    private void startShare(final int shareType,final String newsTitle,final String contentText,final String urlstr,final String desc,final String action, final String newsId ){

        a_2.a(BaseNewsActivity.this, "", "", "",
                "", "", "");

        // 只有带积分描述的分享才在成功后加分
        UMShareListener mShareListener = !TextUtils.isEmpty(desc)?new UMShareListener() {
            @Override
            public void onResult(com.umeng.socialize.b.c platform) {
                android.widget.Toast.makeText(BaseNewsActivity.this, "", android.widget.Toast.LENGTH_SHORT).show();
                // Only a stored user id triggers the follow-up calls. Both requests are then
                // queued independently, so one failing does not stop the other.
                if (!TextUtils.isEmpty(SharedPrefsUtils.getString2(BaseNewsActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
                    addscoreRequest(desc, action);
                    calledShareSuccessAfter(shareType,newsId);
                }
            }

            @Override
            public void onError(com.umeng.socialize.b.c platform, Throwable t) {

            }
            @Override
            public void onCancel(com.umeng.socialize.b.c platform) {

            }
        }:null;

        a_2.a(shareType,newsTitle,contentText,urlstr,R.mipmap.ic_launcher,mShareListener);
    }
    /**
     * 友盟分享回调调用积分加分接口
     */
    private void addscoreRequest(final String desc, final String action) {
        // Form POST to award share points. Volley calls getParams while building the body, so user
        // data is read from preferences at send time rather than when the share started.
        StringRequest request = new StringRequest(Request.Method.POST, "https://mapi.newsapp.example/integral/addscore?", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respJson = new JSONObject(response);
                    Logger.error("umeng", respJson.toString());
                    if ("0".equalsIgnoreCase(respJson.getString("code"))) {
                        JSONObject infoJson = respJson.optJSONObject("info");
                        if (infoJson != null) {
                            int num = infoJson.getInt("add_score");
                            // Only a positive add_score shows the points message. Zero, for
                            // example when the day's share task is already done, shows nothing,
                            // and a missing add_score throws into the catch.
                            if (num > 0) {
                                MessageShower.showAccountMessage(BaseNewsActivity.this, "今日完成分享资讯任务,获得" + num + "");
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and only when VolleyError carries a message.
                if (error.getMessage() != null) {
                    Logger.error(this.getClass().getSimpleName(), error.getMessage());
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("user_id", SharedPrefsUtils.getString2(BaseNewsActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                paramsMap.put("user_name", SharedPrefsUtils.getString2(BaseNewsActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
                paramsMap.put("product_type", "7");
                paramsMap.put("access_token", SharedPrefsUtils.getString2(BaseNewsActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                paramsMap.put("action", action);
                paramsMap.put("desc", desc);
                InitApp app = (InitApp) getApplication();
                // The signature comes from signOrderParams and is computed after the other six
                // keys are in the map. It is added last, so it is not part of its own input.
                paramsMap.put("sign", app.signOrderParams(paramsMap));

                return paramsMap;
            }
        };

        InitApp app = (InitApp) getApplication();
        app.addRequest(request);

    }


    /**
     * Reports a successful share of newsId. The response is parsed only for logging, and failures
     * are logged.
     */
    private void calledShareSuccessAfter(final int shareType,final String newsId) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://mapi.newsapp.example/integral/called_share_success_after", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respJson = new JSONObject(response);
                    Logger.error("calledShareSuccessAfter", respJson.toString());
                    "0".equalsIgnoreCase(respJson.getString("code"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() != null) {
                    Logger.error(this.getClass().getSimpleName(), error.getMessage());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("user_id", SharedPrefsUtils.getString2(BaseNewsActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                paramsMap.put("product_type", "7");
                paramsMap.put("device_type", "0");
                paramsMap.put("newskey", newsId);
                paramsMap.put("version", InitApp.appVersion);
                // Turns the popup's 0/1 choice into the server's share_type: 0 becomes "1", and
                // any other value becomes "2".
                if(shareType==0){
                    paramsMap.put("share_type","1");
                }else{
                    paramsMap.put("share_type","2");
                }
                InitApp app = (InitApp) getApplication();
                // Signed with signProductParams, unlike addscoreRequest's signOrderParams. The
                // sign is computed after the other six keys are added.
                paramsMap.put("sign", app.signProductParams(paramsMap));
                return paramsMap;
            }
        };
        InitApp application = (InitApp) getApplication();
        application.addRequest(request);
    }

    /**
     * Dispatches on the host part of url. For example, a URL with host go_pricelib and query
     * site_id=5&class_id=9 opens OrderNewsActivity with a type-3 Product2 built from site_id,
     * class_id and class_name, flagged isPrice. An unknown host does nothing.
     */
    public void initWebViewAgreement(WebView contentWebView ,String url,Dialog privacyDijog){
        Uri uri = Uri.parse(url);
        String mType = uri.getHost();
        if ("search_page".equals(mType)) {
            startActivity(new Intent(this, SearchAndOrderActivity.class));
        } else if ("news_push".equals(mType)) {
            startActivity(new Intent(this, PushNewsListActivity.class));
        } else if ("subscribe_page".equals(mType)) {
            startActivity(new Intent(this, ProductSubscribeActivity.class));
        } else if ("shopping_cat".equals(mType)) {
            startActivity(new Intent(this, ShoppingCatActivity.class));
        } else if ("view_point".equals(mType)) {
            startActivity(new Intent(this, ViewPointActivity.class));
        } else if ("my_integration".equals(mType)) {
            startActivity(new Intent(this, IntegralMainActivity.class));
        } else if ("message_box".equals(mType)) {
            startActivity(new Intent(this, MessageActivity.class));
        } else if ("push_setting".equals(mType)) {
            startActivity(new Intent(this, PushSettingActivity.class));
        } else if ("idea_back".equals(mType)) {
            startActivity(new Intent(this, IdeaBackActivity.class));
        } else if ("discovery_page".equals(mType)) {
            startActivity(new Intent(this, FoundActivity.class));
        } else if ("go_pricelib".equals(mType)) {
            Product2 productInfo = new Product2();
            productInfo.setSiteId(uri.getQueryParameter("site_id"));
            productInfo.setClassId(uri.getQueryParameter("class_id"));
            productInfo.setClassName(uri.getQueryParameter("class_name"));
            productInfo.setType(3);
            Intent intent = new Intent(this, OrderNewsActivity.class);
            intent.putExtra("product", productInfo);
            intent.putExtra("isPrice", true);
            startActivity(intent);
        }else if ("cancel_upgrade".equals(mType)) {
            // Declining is reported as state "0", but only when the update is not forced.
            if(is_force.equals("0")){
                updateState("0");
            }
        }else if ("upgrade".equals(mType)) {
            // Accepting reports "1" only for a non-forced update, but the download starts whenever
            // checkUpdate stored an address, forced or not.
            if(is_force.equals("0")){
                updateState("1");
            }
            if(!TextUtils.isEmpty(updateUrl)) {
                update(BaseNewsActivity.this,updateUrl);
            }
        }
    }

    /**
     * Returns true for every url, handled or not. The go_back_personal, go_back, integral,
     * go_share and back_relogin hosts also finish this activity. collect_price only hands a
     * CollectPriceEvent to c.a().e and keeps the screen open.
     */
    public  boolean initBaseWebView(String url){
        Uri uri = Uri.parse(url);
        String mType = uri.getHost();
        if ("go_back_personal".equals(mType)) {
            finish();
        } else if ("go_integral_mall".equals(mType)) {
            startActivity(new Intent(this, IntegralMainActivity.class));
        } else if ("login".equals(mType)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if ("go_back".equals(mType)) {
            finish();
        } else if ("collect_price".equals(mType)) {
            c.a().e(new CollectPriceEvent());
        } else if ("integral".equals(mType)) {
            // With no stored user id this opens login instead of the points screen. This activity
            // finishes either way.
            if (TextUtils.isEmpty(SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                startActivity(new Intent(this, IntegralMainActivity.class));
            }
            finish();
        } else if ("go_share".equals(mType)) {
            // A CloseEvent goes to c.a().e before finish.
            c.a().e(new CloseEvent());
            finish();
        } else if ("back_relogin".equals(mType)) {
            c.a().e(new ReloginEvent());
            finish();
        }
        return true;
    }

    public void bindPhone(){
        final BindPhoneDialog dialog = new BindPhoneDialog(this);
        // Outside touches do not close the dialog, so the user has to act through the dialog's own
        // views.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public ImageActionCallback getmIScreenshotMonitorListener() {
        return mIScreenshotMonitorListener;
    }

    public void getPushDialog(){
        try {
            // The settings dialog is shown only when notifications are disabled for the app. Any
            // exception from the check or from showing the dialog is ignored, and no dialog
            // appears.
            if(!NotificationManagerCompat.from(InitApp.instance.getApplicationContext()).areNotificationsEnabled()) {
                PushSettingDialog dialog = new PushSettingDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }catch (Exception e){

        }

    }

    /**
     * Returns "1" once any checkUpdate in this activity has seen a non-empty force_version, and
     * "0" otherwise.
     */
    public String getIs_force() {
        return is_force;
    }
}
