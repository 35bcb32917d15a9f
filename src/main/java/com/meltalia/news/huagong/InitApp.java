/*
 * Application subclass that, on start, stores itself in the static instance, sets the version name
 * and the stored device token, builds the shared Volley queue and configures the image loader.
 * Requests added through it have their URLs rewritten by backendUrl. The URL builders append
 * parameters and a sign computed from the parameters sorted by key. Login state is read from and
 * cleared in the USER_PRIVATE_DATA preferences through instance, so the static login helpers do
 * nothing or report signed out before onCreate. Every dialog helper ends in one showDialog, which
 * closes the previous dialog and records the new one in currentDialog.
 */
package com.meltalia.news.huagong;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.meltalia.news.huagong.util.AppInfoUtils;
import com.meltalia.news.huagong.util.Md5Helper;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 应用入口：请求队列、请求地址与签名、登录状态、通用对话框、版本与设备标识
 */
public class InitApp extends Application {

    /**
     * 后台地址的设置项（如 "http://127.0.0.1:8089"）。设置后所有请求发往该地址，保留原路径和参数；不设置时用代码里的地址。
     */
    public static final String BACKEND_PROPERTY = "newsapp.backend";

    /**
     * Set only in onCreate, so it is null until the application has been created; the static login
     * helpers check for this.
     */
    public static InitApp instance;

    /** 版本名；VERSION、versionName 是同一个值 */
    public static String appVersion = BuildConfig.VERSION_NAME;
    /**
     * Copied from appVersion when the class loads. setAppVersion keeps all three in step, but
     * assigning one field directly leaves the others unchanged.
     */
    public static String VERSION = appVersion;
    public static String versionName = appVersion;

    /** 设备标识；deviceToken 是同一个值 */
    public static String deviceTokenValue = "";
    /**
     * Empty until onCreate loads a stored token or refreshDeviceToken derives one; setDeviceToken
     * writes both fields.
     */
    public static String deviceToken = "";

    /** 第三方分享的 key */
    public static String wechatAppId = "";
    public static String wechatAppSecret = "";
    public static String qqAppId = "";
    public static String qqAppKey = "";
    public static String sinaAppKey = "";
    public static String sinaAppSecret = "";

    /** 登录状态；userInfo 和 loginUser 是同一个对象 */
    public static final LoginUser userInfo = new LoginUser();
    public static final LoginUser loginUser = userInfo;

    /**
     * The dialog most recently shown by showDialog. It is not cleared on dismiss, so
     * getCurrentDialog may return a dialog that is no longer showing.
     */
    private static Dialog currentDialog;

    /**
     * Built on the first getRequestQueue call, which onCreate makes, so later callers share one
     * queue.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // An empty or missing version leaves the BuildConfig version name in place.
        String version = AppInfoUtils.getVersionName(this);
        if (!TextUtils.isEmpty(version)) {
            setAppVersion(version);
        }
        // This only reads a previously stored token; onCreate never generates one, which happens
        // in refreshDeviceToken.
        setDeviceToken(SharedPrefsUtils.getString2(this, "APP_STATIC_PREF", "PREF_DEVICE_TOKEN_KEY", ""));
        getRequestQueue();
        initImageLoader(this);
    }

    private static void setAppVersion(String version) {
        appVersion = version;
        VERSION = version;
        versionName = version;
    }

    private static void setDeviceToken(String token) {
        deviceTokenValue = token;
        deviceToken = token;
    }

    private static void initImageLoader(Context context) {
        // Thread priority is NORM_PRIORITY - 2 = 3, disk cache file names are MD5-based, and LIFO
        // order serves the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    // ------------------------------------------------------------------ 请求队列

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Every URL the queue opens passes through backendUrl first.
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return backendUrl(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    public void addRequest(Request<?> request) {
        getRequestQueue().add(request);
    }

    public void addToRequestQueue(Request<?> request) {
        addRequest(request);
    }

    /**
     * 设置了 newsapp.backend 时，把 http(s) 地址换到该后台，保留路径和参数；否则原样返回
     */
    public static String backendUrl(String url) {
        // The property is read on each call rather than cached, so setting it later still
        // redirects requests made afterwards.
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (TextUtils.isEmpty(backend) || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        // Only http and https URLs are rewritten; other schemes keep their host.
        if (schemeEnd < 0 || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        int queryStart = url.indexOf('?', schemeEnd + 3);
        if (pathStart < 0 || (queryStart >= 0 && queryStart < pathStart)) {
            pathStart = queryStart;
        }
        String rest = pathStart < 0 ? "/" : url.substring(pathStart);
        if (rest.startsWith("?")) {
            rest = "/" + rest;
        }
        // One trailing slash is trimmed, so backend "B/" plus "/news?id=3" gives "B/news?id=3"
        // rather than a double slash.
        if (backend.endsWith("/")) {
            backend = backend.substring(0, backend.length() - 1);
        }
        return backend + rest;
    }

    // ------------------------------------------------------------------ 地址与签名

    /** The address without its access_token parameter, for links handed to others (shares). */
    public static String withoutAccessToken(String url) {
        // Case-insensitive; removes each access_token pair along with an optional '&' before it,
        // so "?a=1&access_token=x&b=2" becomes "?a=1&b=2".
        return url.replaceAll("(?i)&?access_token=[^&]*", "");
    }

    /**
     * 基础地址后接 key=value&...；addSign 为 true 时再接 sign
     */
    public static String buildProductUrl(String baseUrl, Map<String, String> params, boolean addSign) {
        StringBuilder url = new StringBuilder(baseUrl == null ? "" : baseUrl);
        // first is true when no separator is needed before the next pair: an empty base, or one
        // ending in '?' or '&', takes the pairs directly.
        boolean first = url.length() == 0 || url.charAt(url.length() - 1) == '?' || url.charAt(url.length() - 1) == '&';
        if (!first) {
            // A base without '?' starts a query, and one that already has a query gets '&';
            // "/list" with {id=3} becomes "/list?id=3".
            url.append(url.indexOf("?") < 0 ? "?" : "&");
            first = true;
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!first) {
                    url.append("&");
                }
                // Values are appended without URL encoding, and a null value is written as the
                // text "null".
                url.append(entry.getKey()).append("=").append(entry.getValue());
                first = false;
            }
        }
        if (addSign) {
            if (!first) {
                url.append("&");
            }
            // The sign is computed over the same map sorted by key, so the order in which the map
            // lists its pairs here does not affect it.
            url.append("sign=").append(sign(params));
        }
        return url.toString();
    }

    public static String buildUrl(String baseUrl, Map<String, String> params, boolean addSign) {
        return buildProductUrl(baseUrl, params, addSign);
    }

    public static String buildRequestUrl(String baseUrl, Map<String, String> params, boolean addSign) {
        return buildProductUrl(baseUrl, params, addSign);
    }

    public static String buildUserUrl(String baseUrl, Map<String, String> params, boolean addSign) {
        return buildProductUrl(baseUrl, params, addSign);
    }

    public static String buildShareUrl(String baseUrl, Map<String, String> params, boolean addSign) {
        return buildProductUrl(baseUrl, params, addSign);
    }

    /**
     * 参数签名：按 key 排序的 key=value&... 的 MD5（sign 本身不参与）
     */
    private static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            // TreeMap sorts keys in natural String order, so uppercase keys come before lowercase
            // ones: {b=2, a=1, sign=x} gives "a=1&b=2".
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
                if ("sign".equals(entry.getKey())) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append("&");
                }
                text.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return new Md5Helper(text.toString()).toMd5Hex();
    }

    /**
     * Instance wrappers over the static sign; signProductParams, createSign and signOrderParams
     * return identical results for the same map.
     */
    public String signProductParams(Map<String, String> params) {
        return sign(params);
    }

    public String createSign(Map<String, String> params) {
        return sign(params);
    }

    public String signOrderParams(Map<String, String> params) {
        return sign(params);
    }

    // ------------------------------------------------------------------ 登录状态与设备标识

    /**
     * 登录后 LoginActivity 写入 USER_PRIVATE_DATA/USER_ID_KEY，BaseNewsActivity.clearUserCache 清空它
     */
    public boolean isLoggedIn() {
        // Any non-empty USER_ID_KEY counts as signed in; no token is checked.
        return !TextUtils.isEmpty(SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
    }

    public boolean isUserLoggedIn() {
        return isLoggedIn();
    }

    /**
     * Login view reachable through the static userInfo field; it reports signed out until onCreate
     * has set instance.
     */
    public static class LoginUser {
        public boolean isLoggedIn() {
            return instance != null && instance.isLoggedIn();
        }

        public boolean isLogin() {
            return isLoggedIn();
        }
    }

    /**
     * 清除登录信息（用户 id、用户名、token）
     */
    public static void clearLoginInfo() {
        // Before onCreate there is no Context for the preferences, so nothing is cleared.
        if (instance == null) {
            return;
        }
        // Only these three keys are blanked; other entries of USER_PRIVATE_DATA, such as
        // PREF_IMEI_KEY, stay.
        SharedPrefsUtils.putString2(instance, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        SharedPrefsUtils.putString2(instance, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
        SharedPrefsUtils.putString2(instance, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
    }

    public static void logout() {
        clearLoginInfo();
    }

    /**
     * 取设备标识（ANDROID_ID，取不到时生成一个），写入 PREF_IMEI_KEY 和 PREF_DEVICE_TOKEN_KEY
     */
    public void refreshDeviceToken() {
        String id = null;
        try {
            // ANDROID_ID may be missing or the call may throw; both cases fall through to the
            // stored token.
            id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(id)) {
            id = SharedPrefsUtils.getString2(this, "APP_STATIC_PREF", "PREF_DEVICE_TOKEN_KEY", "");
        }
        if (TextUtils.isEmpty(id)) {
            // Last resort: a random UUID with its dashes removed, which leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        setDeviceToken(id);
        SharedPrefsUtils.putString2(this, "USER_PRIVATE_DATA", "PREF_IMEI_KEY", id);
        // Stored under APP_STATIC_PREF so the next onCreate loads the same id instead of an empty
        // token.
        SharedPrefsUtils.putString2(this, "APP_STATIC_PREF", "PREF_DEVICE_TOKEN_KEY", id);
    }

    // ------------------------------------------------------------------ 对话框

    public static Dialog getCurrentDialog() {
        return currentDialog;
    }

    public static void dismissCurrentDialog() {
        // Does nothing when no dialog was shown or the last one is already closed.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    public static void dismissDialog() {
        dismissCurrentDialog();
    }

    /**
     * 文字一与监听一在 positive 按钮，文字二与监听二在 negtive 按钮；按钮执行监听后关闭对话框，监听为 null 的按钮只关闭对话框。
     */
    public static void showConfirmDialog(Context context, String message, String firstText, String secondText,
                                         View.OnClickListener firstListener, View.OnClickListener secondListener) {
        // The second button is kept even when its listener is null; it then only closes the
        // dialog.
        showDialog(context, R.layout.common_dialog_layout, null, message, firstText, secondText,
                firstListener, secondListener, null, false, false);
    }

    public static void showViewConfirmDialog(Context context, String message, String firstText, String secondText,
                                             View.OnClickListener firstListener, View.OnClickListener secondListener) {
        showConfirmDialog(context, message, firstText, secondText, firstListener, secondListener);
    }

    /**
     * DialogInterface 监听的形式：点击后关闭对话框
     */
    public static void showConfirmDialog(Context context, String message, String firstText, String secondText,
                                         DialogInterface.OnClickListener firstListener) {
        // Only the first button gets a listener; the second just closes the dialog.
        showConfirmDialog(context, message, firstText, secondText, firstListener, null, null);
    }

    public static void showConfirmDialog(Context context, String message, String firstText, String secondText,
                                         DialogInterface.OnClickListener firstListener, DialogInterface.OnClickListener secondListener) {
        showConfirmDialog(context, message, firstText, secondText, firstListener, secondListener, null);
    }

    public static void showConfirmDialog(Context context, String message, String firstText, String secondText,
                                         final DialogInterface.OnClickListener firstListener,
                                         final DialogInterface.OnClickListener secondListener,
                                         DialogInterface.OnDismissListener dismissListener) {
        // Adapts DialogInterface listeners. Each receives currentDialog as read at click time,
        // with BUTTON_POSITIVE or BUTTON_NEGATIVE, before thenDismiss closes the clicked dialog.
        showDialog(context, R.layout.common_dialog_layout, null, message, firstText, secondText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // currentDialog is the clicked dialog unless another dialog has been shown
                        // since, in which case the listener receives the newer one.
                        Dialog dialog = currentDialog;
                        if (firstListener != null) {
                            firstListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialog dialog = currentDialog;
                        if (secondListener != null) {
                            secondListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                }, dismissListener, false, false);
    }

    /**
     * 带布局的两按钮对话框（布局内有 message、positive、negtive）
     */
    public static void showTwoButtonDialog(Context context, String message, String firstText, String secondText,
                                           View.OnClickListener firstListener, View.OnClickListener secondListener, int layoutRes) {
        // layoutRes must contain TextViews with the ids positive and negtive, because showDialog
        // uses them without null checks; title, message, image and column_line are optional.
        showDialog(context, layoutRes, null, message, firstText, secondText,
                firstListener, secondListener, null, false, false);
    }

    public static void showConfirmDialogWithLayout(Context context, String message, String firstText, String secondText,
                                                   View.OnClickListener firstListener, View.OnClickListener secondListener, int layoutRes) {
        showTwoButtonDialog(context, message, firstText, secondText, firstListener, secondListener, layoutRes);
    }

    /**
     * 标题、内容、左右按钮。标题为空时隐藏标题，内容为空时隐藏内容；左监听为 null 时左按钮只关闭对话框，
     * 右监听为 null 时不显示右按钮。
     */
    public static void showCustomDialog(Context context, String title, String message, String leftText, String rightText,
                                        View.OnClickListener leftListener, View.OnClickListener rightListener,
                                        DialogInterface.OnDismissListener dismissListener, boolean canceledOnTouchOutside) {
        // A non-null title turns on hiding an empty message. Passing true for
        // hideSecondWithoutListener drops the right button and its divider when rightListener is
        // null. The left text goes to the positive view and the right text to negtive.
        showDialog(context, R.layout.common_dialog_layout, title, message, leftText, rightText,
                leftListener, rightListener, dismissListener, canceledOnTouchOutside, true);
    }

    /**
     * 左按钮只关闭对话框
     */
    public static void showCustomDialog(Context context, String title, String message, String leftText, String rightText,
                                        View.OnClickListener rightListener,
                                        DialogInterface.OnDismissListener dismissListener, boolean canceledOnTouchOutside) {
        showCustomDialog(context, title, message, leftText, rightText, null, rightListener, dismissListener, canceledOnTouchOutside);
    }

    public static void showAlertDialog(Context context, String title, String message, String leftText, String rightText,
                                       View.OnClickListener leftListener, View.OnClickListener rightListener,
                                       DialogInterface.OnDismissListener dismissListener, boolean canceledOnTouchOutside) {
        showCustomDialog(context, title, message, leftText, rightText, leftListener, rightListener, dismissListener, canceledOnTouchOutside);
    }

    public static void showChoiceDialog(Context context, String title, String message, String leftText, String rightText,
                                        View.OnClickListener leftListener, View.OnClickListener rightListener,
                                        DialogInterface.OnDismissListener dismissListener, boolean canceledOnTouchOutside) {
        showCustomDialog(context, title, message, leftText, rightText, leftListener, rightListener, dismissListener, canceledOnTouchOutside);
    }

    public static void showTitledDialog(Context context, String title, String message, String leftText, String rightText,
                                        View.OnClickListener leftListener, View.OnClickListener rightListener,
                                        DialogInterface.OnDismissListener dismissListener, boolean canceledOnTouchOutside) {
        showCustomDialog(context, title, message, leftText, rightText, leftListener, rightListener, dismissListener, canceledOnTouchOutside);
    }

    /**
     * 提示框：确认按钮执行监听，另一个按钮只关闭；关闭时执行 dismissListener
     */
    public static void showTipDialog(Context context, String message, String okText, String cancelText,
                                     View.OnClickListener okListener, DialogInterface.OnDismissListener dismissListener) {
        // The cancel button is still shown with a null listener, so it only closes the dialog;
        // dismissListener runs whichever way the dialog closes.
        showDialog(context, R.layout.common_dialog_layout, null, message, okText, cancelText,
                okListener, null, dismissListener, false, false);
    }

    private static void showDialog(Context context, int layoutRes, String title, String message,
                                   String firstText, String secondText,
                                   View.OnClickListener firstListener, View.OnClickListener secondListener,
                                   DialogInterface.OnDismissListener dismissListener, boolean canceledOnTouchOutside,
                                   boolean hideSecondWithoutListener) {
        // Closing the previous dialog first keeps at most one dialog from these helpers on screen.
        dismissCurrentDialog();
        // Built on the given context, which must be able to host a window, such as an Activity.
        final Dialog dialog = new Dialog(context, R.style.CommonDialog);
        View view = LayoutInflater.from(context).inflate(layoutRes, null);

        TextView titleView = (TextView) view.findViewById(R.id.title);
        if (titleView != null) {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
        }
        TextView messageView = (TextView) view.findViewById(R.id.message);
        if (messageView != null) {
            // 带标题的形式（title 不为 null）内容为空时隐藏内容；无标题的形式总是显示内容
            if (title != null && TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            }
        }
        View imageView = view.findViewById(R.id.image);
        if (imageView != null) {
            // The layout's image view is always hidden; none of these helpers shows an image.
            imageView.setVisibility(View.GONE);
        }

        TextView firstButton = (TextView) view.findViewById(R.id.positive);
        firstButton.setText(firstText);
        // The first button gets a click handler even with a null listener, so clicking it always
        // closes the dialog.
        firstButton.setOnClickListener(thenDismiss(dialog, firstListener));
        TextView secondButton = (TextView) view.findViewById(R.id.negtive);
        View divider = view.findViewById(R.id.column_line);
        // Only showCustomDialog and the methods forwarding to it pass true here; the others always
        // show the second button.
        if (secondListener == null && hideSecondWithoutListener) {
            secondButton.setVisibility(View.GONE);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        } else {
            secondButton.setText(secondText);
            secondButton.setOnClickListener(thenDismiss(dialog, secondListener));
        }

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        // Recorded before show, so dismissCurrentDialog and the DialogInterface adapters see the
        // new dialog.
        currentDialog = dialog;
        dialog.show();
    }

    /**
     * 按钮执行监听（可为 null）后关闭它所在的对话框
     */
    private static View.OnClickListener thenDismiss(final Dialog dialog, final View.OnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // This dismisses the dialog captured at creation, not currentDialog, so a listener
                // that opens another dialog leaves the new one showing.
                dialog.dismiss();
            }
        };
    }
}
