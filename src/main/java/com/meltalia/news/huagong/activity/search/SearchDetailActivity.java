/*
 * Shows the detail of one search result in a WebView, using the news_id and power extras from the
 * launching intent. loadContent checks the network, then queues a GET-style request carrying user,
 * device, style and screen-width parameters on the application's request queue. buildHtml turns
 * the content, title and subtitle fields into the html field, which the font-size dialog loads
 * into the WebView. Tapped images go to a PhotoView overlay that a tap or the back key hides. A
 * result for SHARE_REQUEST_CODE either reloads the content or closes the page.
 */
package com.meltalia.news.huagong.activity.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseActivity;
import com.meltalia.news.huagong.event.UserCacheClearedEvent;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.PrefUtils;
import com.meltalia.news.huagong.util.ScreenUtils;
import com.meltalia.news.huagong.util.ToastUtils;
import com.meltalia.news.huagong.view.ScrollListenerWebView;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SearchDetailActivity extends BaseActivity {
    /**
     * In onActivityResult, RESULT_OK for this code reloads the content, and any other result code
     * closes the page.
     */
    public final static int SHARE_REQUEST_CODE = 1018;
    ScrollListenerWebView webView;
    private String newsId;
    View progressBar, titleBarLayout;
    /**
     * Starts empty, so getChildTitle returns a non-empty title only when the extra is exactly "1".
     */
    private String power = "";
    /**
     * Read once in onCreate; loadContent uses it to choose the new_win parameter.
     */
    private boolean hasSetOldStyle = false;
    com.f.a.b.c_2 imageOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_detail);

        // Must be read before loadContent, because that call derives new_win from it.
        hasSetOldStyle = PrefUtils.getBoolean(this, "APP_STATIC_PREF", "PREF_HAS_SET_OLD_STYLE_KEY", false);

        Bundle bundle = getIntent().getExtras();
        // Without extras, newsId stays null and power keeps its empty default, but loadContent is
        // still called.
        if (bundle != null) {
            newsId = bundle.getString("news_id");
            power = bundle.getString("power");
        }
        // loadContent changes progressBar's visibility, so initViews has to assign it first.
        initViews();
        loadContent();
        imageOptions = new com.f.a.b.c_2.a_2().b(false).c(true).e(true).a(Bitmap.Config.RGB_565).a(true).d();
    }

    protected void initViews() {
        titleBarLayout = findViewById(R.id.titleBarLayout);
        findViewById(R.id.backImage).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition is overridden right after finish so the closing page slides out
                // to the right.
                finish();
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            }
        });

        titleBarLayout.findViewById(R.id.title_bar_share).setVisibility(View.VISIBLE);
        findViewById(R.id.titleTextView).setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.progressbar);
        webView = (ScrollListenerWebView) findViewById(R.id.webView);
        // The two clients are attached next; the image client receives the PhotoView and its
        // container.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new DetailWebChromeClient(this));
        // Final so the listeners can capture it; tapping either the container or the photo hides
        // the overlay.
        final View viewImageContainer = findViewById(R.id.viewImageContainer);
        viewImageContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                viewImageContainer.setVisibility(View.GONE);
            }
        });
        final PhotoView iv_photo = (PhotoView) findViewById(R.id.iv_photo);
        iv_photo.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View arg0, float arg1, float arg2) {
                viewImageContainer.setVisibility(View.GONE);
            }
        });
        webView.setWebViewClient(new ImageWebViewClient(this, iv_photo, viewImageContainer));
        // The hint shows only on API 11 and above, and only until it is tapped once, since the tap
        // stores false under the same key.
        if (Build.VERSION.SDK_INT >= 11 && true == PrefUtils.getBoolean(this, "APP_STATIC_PREF", "PREF_DETAIL_HINT_SCROLL_KEY", true)) {
            findViewById(R.id.imageHintScroll).setVisibility(View.VISIBLE);
            findViewById(R.id.imageHintScroll).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.imageHintScroll).setVisibility(View.GONE);
                    PrefUtils.putBoolean(SearchDetailActivity.this, "APP_STATIC_PREF", "PREF_DETAIL_HINT_SCROLL_KEY", false);
                }
            });
        }
        // The scroll listener is registered with the WebView itself and a listener that holds this
        // activity.
        webView.setScrollListener(webView, new WebViewScrollListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the share API first. Any exception is swallowed, which also skips
        // the reload or close step.
        try {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            if (requestCode == SHARE_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    loadContent();
                } else {
                    finish();
                    overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Only a non-null, non-empty news_id replaces newsId and triggers a reload; power is
            // not updated from the new intent.
            if (bundle.getString("news_id") != null) {
                newsId = bundle.getString("news_id");
                if (!TextUtils.isEmpty(newsId)) {
                    loadContent();
                }
            }
        }
    }

    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.ic_nav_font_size:
                int index = 0;
                // Maps the stored size to a dialog index: 0 gives 2, 4 gives 1, 8 gives 0, and any
                // other value gives 1. With no stored value the default 4 checks index 1.
                int fontSize = PrefUtils.getInt(SearchDetailActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 4);
                if (fontSize == 0)
                    index = 2;
                else if (fontSize == 4)
                    index = 1;
                else if (fontSize == 8)
                    index = 0;
                else
                    index = 1;
                AlertDialog.Builder builder = new AlertDialog.Builder(SearchDetailActivity.this);
                builder.setTitle("设置正文字体大小");
                final String[] items = new String[]{"", "", ""};
                builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reverses the mapping above: index 0 stores 8, 1 stores 4, and 2 stores
                        // 0.
                        int fontSize = 0;
                        if (which == 0)
                            fontSize = 8;
                        else if (which == 1)
                            fontSize = 4;
                        else if (which == 2)
                            fontSize = 0;
                        PrefUtils.putInt(SearchDetailActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", fontSize);
                        dialog.dismiss();
                        // The page is rebuilt from the current fields and loaded as data with a
                        // null base URL, without sending a new request.
                        buildHtml();
                        webView.getSettings().setUseWideViewPort(false);
                        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.title_bar_share: {
                // The share URL carries the current newsId and a fixed label of 3. The same url is
                // also passed to ShareUMListener, and title is passed twice in the second call.
                HashMap<String, String> body_param = new HashMap<String, String>();
                body_param.put("news_id", newsId);
                body_param.put("label", "3");
                String url = InitApp.buildUrl("http://api.news.example/mobile/2/goshare?id=", body_param, true);
                com.umeng.a.a_2.a(SearchDetailActivity.this, InitApp.wechatAppId, InitApp.wechatAppSecret, InitApp.qqAppId, InitApp.qqAppKey,
                        InitApp.sinaAppKey, InitApp.sinaAppSecret);
                com.umeng.a.a_2.a(title, title, url, R.mipmap.ic_launcher, new ShareUMListener(SearchDetailActivity.this, url));
            }
            break;
            default:
                break;
        }
    }

    /**
     * 加载资讯内容
     */
    private void loadContent() {
        // Without a network, the page shows a toast and closes with the exit animation. It returns
        // before the progress bar or any request is touched, including when a share result
        // triggers the reload.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show("当前无网络连接，请稍后重试", this);
            finish();
            overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The favourite and like buttons are hidden on every load.
        findViewById(R.id.title_bar_fav).setVisibility(View.GONE);
        findViewById(R.id.title_bar_good).setVisibility(View.GONE);
        String userId = PrefUtils.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        // new_win is "0" only on API 11 and above when the old style has not been set; otherwise
        // it is "1".
        String isNew = (Build.VERSION.SDK_INT >= 11 && !hasSetOldStyle) ? "0" : "1";
        String token = PrefUtils.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
        HashMap<String, String> body_param = new HashMap<String, String>();
        body_param.put("user_id", userId);
        body_param.put("news_id", newsId);
        body_param.put("product_type", "7");
        body_param.put("version", InitApp.versionName);
        body_param.put("device_type", "0");
        body_param.put("new_win", isNew);
        body_param.put("access_token", token);
        body_param.put("device_token", InitApp.deviceToken);
        int[] size = ScreenUtils.getScreenSize(this);
        // If the screen size reports 0 at index 0, fixed values 800 and 480 are used. Index 1 is
        // the one sent as width, so the fallback sends width=480.
        if (size[0] == 0) {
            size[0] = 800;
            size[1] = 480;
        }
        body_param.put("width", "" + size[1]);
        final String url = InitApp.buildUrl("https://api.news.example/chem/2/search/searchcontent?", body_param, true);
        // Method code 0; both listeners hold this activity, and the request goes through the
        // application's shared queue.
        final com.a.a.a.aa request = new com.a.a.a.aa(0, url, new SearchContentListener(this), new SearchContentErrorListener(this));
        ((InitApp) getApplication()).addToRequestQueue(request);
    }

    /**
     * 根据标题、来源和正文拼出详情页的 HTML
     */
    final void buildHtml() {
        // Builds the page as a style block, then the title, subtitle and body sections. title,
        // subtitle and content are appended as they are, so any markup they hold is rendered.
        StringBuilder builder = new StringBuilder();
        builder.append("<html><meta content=\"telephone=no\" name=\"format-detection\" /><head><style>\n")
                .append("body {margin-left:auto; margin-right:auto; word-break:break-all;}\n")
                .append(".about_we {\n" +
                        "            margin-top: 10px;\n" +
                        "            color:#000000;\n" +
                        "            width: 100%;\n" +
                        "            height: 36px;\n" +
                        "            line-height: 36px;\n" +
                        "            background-color: #ececec;\n" +
                        "            font-size: 18px;\n" +
                        "            text-indent: 10px;\n" +
                        "        }\n" +
                        "        .red-line {\n" +
                        "            float: left;\n" +
                        "            height: 16px;\n" +
                        "            width: 4px;\n" +
                        "            margin-top: 10px;\n" +
                        "            margin-left: 8px;\n" +
                        "            background-color: #F4756F;\n" +
                        "        }\n")
                .append(" .cornerbtn {  margin-right: 10px; \n" +
                        " margin-left: 10px;\n" +
                        " font-size: 20px;\n" +
                        " font-color: #e85349;\n" +
                        " text-align:center;\n" +
                        " color:#e85349;\n" +
                        " margin-top:16px;\n" +
                        " padding-left:16px;\n" +
                        " padding-right:16px;\n" +
                        " padding-top:6px;\n" +
                        " padding-bottom:6px;\n" +
                        " border: 1px solid #e85349;\n" +
                        " -webkit-border-top-left-radius: 6px;\n" +
                        " -webkit-border-top-right-radius: 6px;\n" +
                        " -webkit-border-bottom-right-radius: 6px;\n" +
                        " -webkit-border-bottom-left-radius: 6px;\n" +
                        "       }\n")
                .append(".scrolldiv {width:100%;overflow:scroll;-webkit-overflow-scrolling: touch}\n")
                .append("::-webkit-scrollbar {width: 0px;height: 4px;}\n")
                .append("::-webkit-scrollbar-thumb {border-radius: 8px;background-color: #000;border: 2px solid #666;}\n")
                .append("::-webkit-scrollbar-track {-webkit-box-shadow: inset 0 0 6px rgba(0,0,0,0.2);}\n")
                .append("table {table-layout:fixed;border-collapse:collapse;margin-bottom:10px; font-size:")
                .append(String.format("", PrefUtils.getInt(SearchDetailActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 4) + 15))
                .append("table td{text-overflow:ellipsis;overflow:hidden;white-space:nowrap;}\n")
                .append("</style>\n</head>").append("<body><div style='height:auto;width:auto;padding:0;margin:0'>");
        builder.append("<div style='word-wrap:break-word;word-break:break-all;text-align:justify;padding-left:5px;padding-right:5px;padding-top:48px;padding-bottom:5px;margin:0 auto'><span style=\"font-family:'Adobe 黑体 Std R';color:#393939; font-size:")
                .append(String.format("", 22))
                .append(title).append("</span></div>");
        builder.append("<div style='padding-left:5px;padding-right:5px;padding-bottom:15px;margin:0 auto;'><span  style=\"font-family:'Adobe 黑体 Std R'; display:block; float:left; color:#8b8e8e;  font-size:")
                .append(String.format("", 16))
                .append(subtitle).append("</span></div><hr style=\"background-color:#d8d8d8; height: 1px; border: none\"/>");
        // Closes the wrapper div opened after the style block. clear:both makes the body start
        // below the left-floated subtitle span.
        builder.append("</div><div style='clear:both'></div>");
        builder.append("<div style='line-height:150%;word-wrap:break-word;word-break:break-all;text-align:justify;padding-left:5px;padding-right:5px;color:#393939;font-size:")
                .append(String.format("", PrefUtils.getInt(SearchDetailActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 4) + 16))
                .append(content).append("</div>");
        builder.append("</body></html>");
        // Stored in the html field; nothing here loads it, and the font dialog passes it to the
        // WebView after calling this.
        html = builder.toString();
    }

    /**
     * Empty defaults mean buildHtml writes empty sections rather than the text null if called
     * before these are set.
     */
    String content = "", html = "", title = "", subtitle = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back while the image overlay is visible only hides the overlay and consumes the key;
        // otherwise BaseActivity handles it.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && findViewById(R.id.viewImageContainer).getVisibility() == View.VISIBLE) {
            findViewById(R.id.viewImageContainer).setVisibility(View.GONE);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "1".equals(power) ? "首页-搜索已开通详情" : "";
    }

    /**
     * 提交积分请求
     */
    final void addScore(String type, String contentId) {
        // Sends the score type and content id with method code 1, queued on the application's
        // queue like the content request.
        AddScoreRequest addScoreRequest = new AddScoreRequest(this, 1,
                "https://api.news.example/integral/addscore?",
                new AddScoreListener(this),
                new AddScoreErrorListener(this), contentId, type);
        ((InitApp) getApplication()).addToRequestQueue(addScoreRequest);
    }

    /**
     * 清除用户缓存，通知其他页面，并弹出提示框
     */
    final void refreshUserInfo(final String inserString) {
        // clearUserCache runs first, then a UserCacheClearedEvent is handed on. The tip dialog is
        // shown last, with click and dismiss listeners that hold this activity.
        clearUserCache(this);
        b.a.a.c_2.a().e(new UserCacheClearedEvent());
        InitApp.showTipDialog(SearchDetailActivity.this, inserString, "", "", new ReLoginClickListener(this), new ReLoginDismissListener(this));
    }
}
