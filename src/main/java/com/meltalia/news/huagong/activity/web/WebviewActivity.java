package com.meltalia.news.huagong.activity.web;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.meltalia.integral.mymodule.app2.util.DensityUtils;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.b.c;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Provides the ability for showing web based content, a header view for page titles and a loading indicator while page is being loaded.
 */
public class WebviewActivity extends BaseNewsActivity {
    private WebView webView;
    private TextView titleView;
    /**
     * Assigned only inside the "flag" block of onCreate, so it stays null when the intent has no
     * "flag" extra.
     */
    private String url; // Address of the page to be loaded
    /**
     * Compared with "1" while routing links and cleared to empty after that use and again in
     * onPageFinished, so a value set here lasts one page load at most.
     */
    private String redirectFlag = "";
    /**
     * Value of the "state" extra; "1" makes loadSignedUrl and the share button add user and device
     * parameters, while null or any other value keeps the URL unchanged.
     */
    private String state = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        //header View
        findViewById(R.id.leftImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one history entry when possible; only with no history left does it
                // close with the slide-out animation, the same rule onKeyDown applies to the
                // hardware back key.
                if (webView.canGoBackOrForward(-1)) {
                    webView.goBackOrForward(-1);
                } else {
                    finish();
                    overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                }
            }
        });

        titleView = (TextView) findViewById(R.id.titleTextView);
        webView = (WebView) findViewById(R.id.webView);
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Wide viewport plus overview mode let pages laid out for a wide viewport fit the screen;
        // isOffline turns both off once the network is found unavailable.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // setMixedContentMode exists only from API 21; NEVER_ALLOW stops an HTTPS page from
        // loading HTTP subresources.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports 0 to 100 while Activity.setProgress expects 0 to 10000, so 45
                // becomes 4500.
                setProgress(progress * 100);
                // The bar is hidden only on reaching 100; loadPage makes it visible again before
                // each load.
                if (progress == 100) {
                    findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                }
            }

        });

        final Bundle bundle = this.getIntent().getExtras();
        redirectFlag = "";
        webView.setWebViewClient(new WebViewClient() {

            @Override
            //解析共通链接
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL the page tries to open is logged before it is routed.
                Logger.error("", url);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // always opening pages inside the web view instead of opening in default browser
                    view.loadUrl(url);
                } else if (url.contains("mtd://login")) {
                    //登录
                    Intent intent = new Intent(WebviewActivity.this, LoginActivity.class);
                    // onActivityResult does not check this request code; any RESULT_OK reloads the
                    // page.
                    startActivityForResult(intent, 2222);
                } else if(url.contains("")){
                    //返回
                    finish();
                } else {
                    if(redirectFlag.equalsIgnoreCase("1")){
                        view.loadUrl(url);
                        redirectFlag = "";
                    }else if (url.contains("mtd://open_new_view")) {
                        Uri uri = Uri.parse(url);
                        String title = uri.getQueryParameter("title");
                        String link = uri.getQueryParameter("link");

                        //生成一个新的WebviewActivity
                        Intent intent = new Intent(WebviewActivity.this, WebviewActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", link);
                        intent.putExtra("flag", "2");
                        startActivity(intent);

                    }  else {
                        initBaseWebView(url);
                    }
                }
                // Returning true tells the WebView each URL was handled here, so it never loads
                // one on its own; only the branches that call loadUrl show a new page.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clearing here ends any redirect marking once a page has completed.
                redirectFlag = "";
                super.onPageFinished(view, url);
            }
        });

        //Get web view extras
        if (bundle != null) {
            // A missing "title" extra sets the header to empty text.
            titleView.setText(bundle.getString("title"));

            //获取执行参数
            try {
                // state stays null when the extra is absent or reading it throws, which
                // loadSignedUrl treats as unsigned.
                state = bundle.getString("state");
            } catch (NullPointerException e) {
                state = null;
            } catch (Exception e) {
                state = null;
            }

            //load a web page
            String url = bundle.getString("url");
            // Without a "url" extra nothing is loaded and the views keep their layout defaults.
            if (url != null) {
                loadPage(url);
            }
        }

        // flag=1: show the share button in the top right corner
        if (bundle != null) {
            if (bundle.getString("flag") != null) {
                final String flag = bundle.getString("flag");
                // This sets the field, not the local url declared above it; the share click, both
                // addScore calls and onActivityResult read this field.
                this.url = bundle.getString("url");
                final String title = bundle.getString("title");
                // Only "1" shows the share button; any other value leaves it hidden but still
                // stores this.url.
                if (flag.equals("1")) {
                    findViewById(R.id.rightImageView).setVisibility(View.VISIBLE);
                    findViewById(R.id.rightImageView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The share link starts from InitApp.withoutAccessToken on this.url;
                            // with state "1" it gets the same parameters as loadSignedUrl except
                            // access_token.
                            String shareUrl = InitApp.withoutAccessToken(url);
                            if("1".equals(state)){
                                // A URL with no '?' gets one appended before buildProductUrl, so
                                // "page.html" is passed as "page.html?".
                                if(shareUrl.lastIndexOf("?") == -1){
                                    shareUrl += "?";
                                }
                                HashMap<String, String> params = new HashMap<>();
                                // user_id is added only for a stored non-empty id, so a guest
                                // share link carries just the device and version parameters.
                                if(!"".equals(SharedPrefsUtils.getString2(WebviewActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))){
                                    params.put("user_id", SharedPrefsUtils.getString2(WebviewActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                                }
                                params.put("device_type", "0");
                                params.put("product_type", "7");
                                params.put("version", InitApp.appVersion);

                                shareUrl = InitApp.buildProductUrl(shareUrl, params, true);
                            }

                            // Umeng Share system
                            com.umeng.a.a_2.a(WebviewActivity.this, "",
                                    "", "", "",
                                    "", "");
                            // onResult alone awards share points, and only when a user id is
                            // stored; onError and onCancel do nothing.
                            com.umeng.a.a_2.a(title, title, shareUrl, R.mipmap.ic_launcher, new UMShareListener() {
                                @Override
                                public void onResult(c platform) {

                                    if(!TextUtils.isEmpty(SharedPrefsUtils.getString2(WebviewActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))){
                                        addScore(url, "3");
                                    }
                                }

                                @Override
                                public void onError(c platform, Throwable throwable) {}

                                @Override
                                public void onCancel(c platform) {}
                            });
                        }
                    });


                    // The view award is sent once per onCreate, only with flag "1" and a stored
                    // user id.
                    if(!TextUtils.isEmpty(SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))){
                        addScore(url, "2");  //查看广告
                    }
                }
            }
        }

    }

    /**
     * Chooses between loading and the error view from isOffline, which also narrows the viewport
     * settings when offline.
     */
    private void loadPage(final String url){
        if(!isOffline()){ //check network availability
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
            // loadSignedUrl reads the state field, so the signing decision is the one made in
            // onCreate.
            loadSignedUrl(state, url);
        } else{
            findViewById(R.id.webProgressbar).setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The retry listener calls loadSignedUrl directly with the current state,
                    // without checking isOffline again.
                    loadSignedUrl(state, url);
                }
            }, 3);
        }
    }


    /**
     * Capture button press
     *
     * @param keyCode The key pressed
     * @param event   The key event
     * @return True if this event was consumed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; it is always consumed, either stepping back in
        // history or closing the activity.
        boolean eventConsumed = false;
        switch (keyCode) {

            // Handle back button.
            case KeyEvent.KEYCODE_BACK:
                if (webView.canGoBackOrForward(-1)) {
                    webView.goBackOrForward(-1);
                } else {
                    finish();
                    overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                }
                eventConsumed = true;
                break;
        }

        if (!eventConsumed) {
            // Every other key goes to the default handling.
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        // Returns the header text trimmed of surrounding whitespace.
        return "".equals(titleView.getText().toString().trim()) ? "" : titleView.getText().toString().trim();
    }

    /**
     * Check network availability
     * @return false if the network is connected
     */
    private boolean isOffline() {
        // Besides reporting, an offline result turns off wide viewport and overview mode; nothing
        // in this class turns them back on, so later loads in this activity keep the narrower
        // layout.
        boolean result = false;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            result = true;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is also passed to the share API, which receives results for activities it
        // started itself.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        //登录成功后，重新获取该页面
        if(resultCode == RESULT_OK){
            // Reloading after login runs loadPage again, so with state "1" the signed URL picks up
            // the newly stored user id and access token.
            loadPage(url);
        }
    }

    /**
     *
     * @param url   页面地址
     * @param action    2,查看广告；3.分享文章
     */
    private void addScore(final String url, final String action) {

        t request = new t(1, "https://mapi.chemnews.example/integral/addscore?",
                new p.b_2<String>() {
                    @Override
                    public void a(String response) {

                        try {
                            JSONObject obj = new JSONObject(response);
                            // A code other than "0" only logs the reply's msg field and shows
                            // nothing.
                            if ("0".equalsIgnoreCase(obj.getString("code"))) {
                                JSONObject info = obj.optJSONObject("info");
                                if(info != null){
                                    // getInt throws when add_score is missing; that and any parse
                                    // failure fall to the catch below, and no notification
                                    // appears.
                                    int score = info.getInt("add_score");
                                    if(score > 0){
                                        // Action "2" selects the view-task text; any other action
                                        // selects the share-task text.
                                        if("2".equals(action)){
                                            ((TextView)findViewById(R.id.notifiContentTextView)).setText("今日完成查看广告任务,获得" + score + "");
                                        }else{
                                            ((TextView)findViewById(R.id.notifiContentTextView)).setText("今日完成分享资讯任务,获得" + score + "");
                                        }

                                        final View view = findViewById(R.id.addScoreNotificationLiear);
                                        view.setVisibility(View.VISIBLE);
                                        // The 3000 ms delay is how long the notification stays
                                        // before slideOutAndHide starts its 2000 ms animation.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                slideOutAndHide(view);
                                            }
                                        }, 3000);
                                    }

                                }
                            } else {
                                Log.i(getClass().getSimpleName(), obj.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new p.a_2() {
            @Override
            public void a(u error) {
                // Errors with no message are ignored rather than logged.
                if (error.getMessage() != null) {
                    Logger.error(getClass().getSimpleName(), error.getMessage());
                }
            }
        }) {
            @Override
            protected Map<String, String> q() {

                // The parameter map is built anew each time q is called, from the stored user
                // values at that moment.
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", SharedPrefsUtils.getString2(WebviewActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                params.put("user_name", SharedPrefsUtils.getString2(WebviewActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
                params.put("product_type", "7");
                params.put("access_token", SharedPrefsUtils.getString2(WebviewActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                params.put("action", action);
                params.put("desc", url);

                // sign is computed from the map after the other six entries are in, so it must
                // stay last; an entry added after this line would not be passed to
                // signProductParams.
                params.put("sign", ((InitApp)getApplication()).signProductParams(params));

                return params;
            }
        };
        ((InitApp) getApplication()).addRequest(request);
    }

    private void slideOutAndHide(final View view) {
        // Moves the view from its place up by DensityUtils.dpToPx(this, 32) over 2000 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,
                "translationY",
                0,
                -DensityUtils.dpToPx(this, 32.0F))
                .setDuration(2000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding only when the animation ends keeps the view visible while it slides.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }


    // 加载带签名的URL

    private void loadSignedUrl(String state, String url){
        // Only state "1" adds parameters; null or any other state loads the URL exactly as given.
        if("1".equals(state)){
            String signUrl = url;

            // Appends '?' to a URL that has none, so buildProductUrl always receives a query
            // start.
            if(signUrl.lastIndexOf("?") == -1){
                signUrl += "?";
            }
            HashMap<String, String> params = new HashMap<>();
            // access_token travels with user_id and is sent only when a user id is stored;
            // device_type, product_type and version are added in all cases.
            if(!"".equals(SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))){
                params.put("user_id", SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));

                params.put("access_token", SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
            }
            params.put("device_type", "0");
            params.put("product_type", "7");
            params.put("version", InitApp.appVersion);

            signUrl = InitApp.buildProductUrl(signUrl, params, true);

            webView.loadUrl(signUrl);
        }else{
            webView.loadUrl(url);
        }
    }
}
