/*
 * Shows a web page in a WebView and turns its navigation into app actions. onCreate reads the url,
 * title, flag and from extras and builds the views. On a price-base page it first rebuilds the URL
 * from price data kept in shared preferences; loadCurrentUrl is the gate that checks the network
 * and either loads currentUrl or shows the retry layout. The WebViewClient claims every
 * navigation: marker URLs open a permission dialog or create a PriceCollectEvent, http(s) links
 * either reload here on price pages or open ChemExploreActivity, and other schemes are dispatched
 * by host. Sharing reports a score action for currentUrl, and onResume shows a price guide popup
 * until it is closed.
 */
package com.meltalia.news.huagong.activity.web;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.q;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.c;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.meltalia.integral.mymodule.app2.util.DensityUtils;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.adapter.MenuListAdapter;
import com.meltalia.news.huagong.adapter.PriceSiteAdapter;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.event.PriceCollectEvent;
import com.meltalia.news.huagong.event.PriceResetEvent;
import com.meltalia.news.huagong.model.PriceGroup;
import com.meltalia.news.huagong.util.Base64FileWriter;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.ScreenUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.LoginActivityDialog;
import com.meltalia.news.huagong.view.PermissionActivityDialog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * pageFlag selects behaviour in several places: priceBase turns on the flag image, the stored
 * price data, in-place reloading of http links and the JavaScript back handler; pricedetail also
 * reloads http links in place.
 */
public class WebVHPageActivity extends BaseNewsActivity implements View.OnClickListener {
    public static final String meetDetailFlag = "meetdetail";
    private WebView webView;
    /**
     * The page to load; it starts as the url extra and is replaced by in-place navigation and by
     * the price URLs built from stored data. Sharing and the score request use whatever it holds
     * at that moment.
     */
    private String currentUrl = "";
    private String pageTitle = "";
    /**
     * Always compared constant-first with the flag constants, so a missing flag extra (null)
     * simply matches none of them.
     */
    private String pageFlag = "";
    public static final String pointFlag = "point";
    public static final String dataKey = "data";
    /**
     * Set from the title the page reports to the WebChromeClient; used as both the title and the
     * text of a share.
     */
    private String webTitle = "";
    /**
     * The from extra, or null if the extras could not be read; handlePriceBaseResponse puts it
     * into the class_id parameter of the price URL.
     */
    private String fromSource = null;
    private PopupWindow firstPopup;
    private PopupWindow secondPopup;
    public static final String dialFlag = "";
    public static final String patternFlag = "";
    private PopupWindow thirdPopup;
    private PopupWindow priceGuidePopup;
    private q unusedLoader;
    private ArrayList<String> flagList = new ArrayList<>();
    private ExpandableListView expandableList;
    private LinearLayout menuLayout;
    /**
     * Groups parsed from stored price data, copied into displayGroups for display; onEvent and the
     * title lookup read the first item of displayGroups.
     */
    private ArrayList<PriceGroup> groupData = new ArrayList<>();
    private ArrayList<PriceGroup> displayGroups = new ArrayList<>();
    private MenuListAdapter listAdapter;
    public static final String priceBaseFlag = "priceBase";
    private TextView titleText;
    public static final String priceDetailFlag = "pricedetail";
    public static final String weekAvePricesFlag = "weekaveprices";
    public static final String monthAvePricesFlag = "monthaveprices";
    public static final String altFlag = "";
    private ImageView emailImage;
    private ImageView shareImage;
    private View footerView;
    private View progressBar;
    public static final String loginAnotherDeviceFlag = "login_another_device";
    public static final String backupFlag = "";
    public static final String fallbackFlag = "";
    public static final String extraFlag = "";
    public static final String otherFlag = "";
    public static final String spareFlag = "";
    /**
     * A custom-scheme link with this host finishes the activity.
     */
    public static final String goBackFlag = "go_back";
    private PriceSiteAdapter groupAdapter;
    private String placeholderText = "";
    private String hotlineHtml = "全国统一服务热线:<font color='#0058d3'><u>400-555-0100</u></font>";
    private ImageView flagImage;
    private TextView subtitleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);

        // Any exception from this call is swallowed so the activity still opens.
        try {
            c.a().a(this);
        }catch (Exception ex){

        }

        // getString returns null for a missing key, so absent extras leave these fields null
        // rather than their initial empty strings.
        if(getIntent().getExtras() != null) {

            try {
                currentUrl = getIntent().getExtras().getString("url");
                pageTitle = getIntent().getExtras().getString("title");
                pageFlag = getIntent().getExtras().getString("flag");
                fromSource = getIntent().getExtras().getString("from");
            }catch (Exception ex) {
                fromSource = null;
            }
        }

        // initViews must run first: both loads below use webView, titleText and progressBar, which
        // it assigns.
        initViews();

       loadPriceBaseData();

        // Loads whatever currentUrl holds by now, which on a price-base page with usable stored
        // data is the URL rebuilt in handlePriceBaseResponse.
        loadCurrentUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        c.a().d(this);
    }

    /**
     * Binds the views and installs both WebView clients; the back image finishes with a
     * slide-out-to-right transition.
     */
    private void initViews(){

        titleText = (TextView) findViewById(R.id.menuNameT);
        titleText.setText(pageTitle);

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            }
        });

        menuLayout = (LinearLayout) findViewById(R.id.layoutMenu);
        menuLayout.setOnClickListener(this);

        flagImage = (ImageView) findViewById(R.id.menuFlagImage);
        emailImage = (ImageView) findViewById(R.id.emailI);
        emailImage.setOnClickListener(this);

        shareImage = (ImageView) findViewById(R.id.shareI);
        shareImage.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // Pages are always fetched from the network, never from the WebView cache.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (priceBaseFlag.equals(pageFlag)) {
            flagImage.setVisibility(View.VISIBLE);
        }

        progressBar = findViewById(R.id.webProgressbar);
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {
            // WebView reports 0 to 100 while the activity progress scale runs to 10000, hence the
            // factor of 100 (45 becomes 4500). The bar hides at 100 and shows again if a later
            // load reports less.
            public void onProgressChanged(WebView view, int progress) {
                setProgress(progress * 100);
                if (progress == 100)
                    progressBar.setVisibility(View.GONE);
                else if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
            }

            public void onReceivedTitle(WebView vie, String title) {
                super.onReceivedTitle(vie, title);
                webTitle = title;
            }

        });

        webView.setWebViewClient(new WebViewClient() {


            // Returns true on every path, so the WebView never follows a link by itself; each link
            // is either loaded explicitly or turned into an app action.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.error("aaaa", url);
                // Both markers are matched anywhere in the URL and are checked before the scheme
                // test, so they take precedence over every other rule.
                if (url.indexOf("mtd://permission_error") != -1) {  //权限错误页面
                    startActivity(new Intent(WebVHPageActivity.this, PermissionActivityDialog.class));
                    finish();
                }
                else if (url.indexOf("mtd://collect_price") != -1) {
                    c.a().e(new PriceCollectEvent());
                }else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    if (url.indexOf(dialFlag) != -1) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else if(url.startsWith("data:image")){
                        try {
                            // Picks the file extension from the data URL's media type; any other
                            // image type keeps .png.
                            String suffix = ".png";
                            if(url.startsWith("data:image/png")){
                                suffix = ".png";
                            }else if(url.startsWith("data:image/jpeg") || url.startsWith("data:image/jpg")){
                                suffix = ".jpeg";
                            }else if(url.startsWith("data:image/gif")){
                                suffix = ".gif";
                            }

                            // Keeps only the text after the first comma, the base64 payload: for
                            // data:image/png;base64,AAAA this leaves AAAA.
                            url = url.substring(url.indexOf(",")+1);

                            String storePath = Environment.getExternalStorageDirectory() + "/Pictures/appimages/";
                            // File names are IMG_ followed by year, month, day, hour, minute,
                            // second and millisecond of the save, then the extension.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy_MM_dd_HH_mm_ss_SSS");
                            String fileName = dateFormat.format(new Date()) + suffix;

                            boolean success = Base64FileWriter.saveBase64ToFile(url, storePath, fileName);
                            if(success){
                                File file = new File(storePath, fileName);
                                Uri localUri = Uri.fromFile(file);
                                // The media scanner broadcast makes the saved file visible to
                                // gallery apps.
                                Intent localIntent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                                WebVHPageActivity.this.sendBroadcast(localIntent);
                                Toast.makeText(WebVHPageActivity.this, "图片已下载到手机", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(WebVHPageActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception ex){
                            Toast.makeText(WebVHPageActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }else {

                        try {
                            // Dispatches on the URI host. go_back, login and login_another_device
                            // finish this activity and return early; every other host falls
                            // through to open ChemExploreActivity with the host as its flag.
                            Uri currentUri = Uri.parse(url);
                            String host = currentUri.getHost();
                            String title = "";
                            String link = currentUri.getQueryParameter("url_link");
                            // pricedetail keeps the title now on screen and takes the link from
                            // url_link.
                            if (priceDetailFlag.equals(host)) {
                                title = titleText.getText().toString().trim();
                            }else if(goBackFlag.equals(host)){
                                WebVHPageActivity.this.finish();
                                return true;
                            }else if ("login".equals(host)) {
                                Intent loginIntent = new Intent(WebVHPageActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                WebVHPageActivity.this.finish();
                                return true;
                            }else if(loginAnotherDeviceFlag.equals(host)){
                                Intent loginIntent = new Intent(WebVHPageActivity.this, LoginActivityDialog.class);
                                startActivity(loginIntent);
                                WebVHPageActivity.this.finish();
                                return true;
                            }else if("open_new_view".equals(host)){
                                host = priceDetailFlag;
                                title = currentUri.getQueryParameter("title");
                                link = currentUri.getQueryParameter("link");
                            }else{
                                // Other hosts take the title from name and the link from url_link.
                                title = currentUri.getQueryParameter("name");
                            }

                            Intent intent = new Intent(WebVHPageActivity.this, ChemExploreActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("url", link);
                            intent.putExtra("flag", host);
                            WebVHPageActivity.this.startActivity(intent);
                        }catch (Exception ex){
                            Toast.makeText(WebVHPageActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {

                    // Price pages keep following http(s) links in this same WebView and update
                    // currentUrl so retries and shares use the new page; this path does not go
                    // through the network check in loadCurrentUrl.
                    if (priceBaseFlag.equals(pageFlag) || priceDetailFlag.equals(pageFlag)) {
                        currentUrl = url;
                        findViewById(R.id.errorContainer).setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(currentUrl);
                        return true;
                    }

                    // Every other http(s) link opens in a new ChemExploreActivity with an empty
                    // title and the meetdetail flag, leaving this page where it was.
                    Intent userIntent = new Intent(WebVHPageActivity.this, ChemExploreActivity.class);
                    userIntent.putExtra("title", "");
                    userIntent.putExtra("url", url);
                    userIntent.putExtra("flag", meetDetailFlag);
                    WebVHPageActivity.this.startActivity(userIntent);
                }

                return true;
            }

            public void onPageFinished(WebView view, String url) {


            }
        });
    }

    private void loadPriceBaseData(){
        // Only price-base pages read stored data; the default empty string makes the JSON parse
        // throw, which handlePriceBaseResponse catches.
        if(priceBaseFlag.equals(pageFlag)){
            String dataSource = SharedPrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");
            handlePriceBaseResponse(dataSource);
        }
    }

    @Override
    public void onClick(View view) {

        // Only the share image is handled here; clicks from the menu layout and the email image,
        // which also register this listener, reach default and do nothing.
        switch (view.getId()) {
            case R.id.shareI:
                com.umeng.a.a_2.a(this, "", "", "", "", "", "");
                // The share uses the title the page reported and currentUrl passed through
                // InitApp.withoutAccessToken.
                com.umeng.a.a_2.a(webTitle, webTitle, InitApp.withoutAccessToken(currentUrl), R.mipmap.ic_launcher, new UMShareListener() {
                    @Override
                    public void onResult(com.umeng.socialize.b.c share_media) {
                        // A score action is sent only when a user id is stored, with currentUrl as
                        // its description.
                        String userId = SharedPrefsUtils.getString(WebVHPageActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
                        if(!TextUtils.isEmpty(userId)) {
                            String action = "3";
                            addScoreForAction(currentUrl, action);
                        }
                    }

                    @Override
                    public void onError(com.umeng.socialize.b.c share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(com.umeng.socialize.b.c share_media) {

                    }
                });

                break;
            default:
                break;
        }
    }



    /**
     * Single entry point for loading currentUrl: when offline handleNoNetwork shows the error
     * layout instead; otherwise the error layout is hidden and the WebView shown before loading.
     */
    private void loadCurrentUrl(){
        if (!handleNoNetwork(this)) {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(currentUrl);
        }
    }

    /**
     * Returns true when no network is available, after a toast and the error layout whose retry
     * calls loadCurrentUrl and then loadPriceBaseData; returns false with no side effects
     * otherwise.
     */
    private boolean handleNoNetwork(Activity activity) {
        boolean status = false;
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            status = true;
            Toast.makeText(WebVHPageActivity.this, "当前无网络连接，请稍后重试", Toast.LENGTH_SHORT).show();

            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCurrentUrl();
                    loadPriceBaseData();
                }
            }, 3);

            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        return status;
    }

    /**
     * Parses stored data shaped as info.mobile, an array of objects with site_name, class_name and
     * class_id, groups it by site, fills the list, sets the title and rebuilds currentUrl. Any
     * failure is caught and only printed; steps done before the failure keep their effect.
     */
    private void handlePriceBaseResponse(String dataSource){
        try{
            String id = SharedPrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            JSONObject json = new JSONObject(dataSource);
            // optJSONObject returns null for a missing info key, so the chained call throws and
            // the catch ends the method.
            JSONArray array = json.optJSONObject("info").getJSONArray("mobile");
            // && binds tighter than ||, so this reads: no user id stored, or non-empty data
            // together with a non-empty mobile array.
            if("".equalsIgnoreCase(id) ||
                    (dataSource != null && !dataSource.equalsIgnoreCase("")) && array.length() != 0){

                // site name -> list of "class_name--class_id" entries
                Map<String, ArrayList<String>> maps = new LinkedHashMap<>();
                JSONObject object;
                // LinkedHashMap keeps sites in first-seen order: entries (A, X, 1), (B, Z, 3), (A,
                // Y, 2) give A -> [X--1, Y--2] and B -> [Z--3].
                for (int i = 0;i < array.length();i++){
                    object = array.getJSONObject(i);
                    String siteName = object.getString("site_name");
                    String data = object.getString("class_name") + "--" + object.getString("class_id");
                    if(maps.containsKey(siteName)){
                        ArrayList<String> values  = maps.get(siteName);
                        values.add(data);
                        maps.put(siteName, values);
                    }else{
                        ArrayList<String> values = new ArrayList<String>();
                        values.add(data);
                        maps.put(siteName, values);
                    }
                }

                Set<String> sites = maps.keySet();
                PriceGroup singlePriceGroup;
                // Each site becomes one PriceGroup whose items are that site's whole list of
                // entries.
                for(String site : sites){
                    singlePriceGroup = new PriceGroup();
                    singlePriceGroup.setName(site);
                    for(int i =0;i<maps.get(site).size();i++){
                        singlePriceGroup.setItems(maps.get(site));
                    }
                    groupData.add(singlePriceGroup);
                }

                // displayGroups is refilled from groupData, then the adapter is notified and every
                // group expanded.
                displayGroups.clear();

                displayGroups.addAll(groupData);
                groupAdapter.notifyDataSetChanged();

                for(int i = 0; i < displayGroups.size(); i++){
                    expandableList.expandGroup(i);
                }

                findViewById(R.id.errorContainer).setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                // Without a title extra the title becomes the class name of the first item, the
                // part before --: X--1 gives X.
                if (TextUtils.isEmpty(pageTitle)) {
                    titleText.setText(((String) displayGroups.get(0).getItems().get(0)).split("--")[0]);
                }
                // The price URL carries the stored user id, fromSource as class_id and the stored
                // access token; loadCurrentUrl then applies the network check.
                currentUrl = String.format("https://api.example/price/2/indexPrice.html?user_id=%s&class_id=%s&product_type=%s&access_token=%s&from=%s",SharedPrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""),fromSource,"7",SharedPrefsUtils.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""),"1");
                loadCurrentUrl();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Probes the URL's HTTP status off the main thread before loading it. A null or empty url
     * shows the error layout at once, with a retry of loadCurrentUrl.
     */
    private void loadUrlAfterCheck(final WebView view, final String url){

        if (url == null || "".equals(url)) {
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCurrentUrl();
                }
            }, 0);

            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            return;
        }

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // The cast holds because execute receives the String[] itself as its varargs
                // array.
                return fetchStatusCode((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onStatusReceived((Integer)result);
            }

            protected Integer fetchStatusCode(String... params) {
                // -1 means no status was read: any exception while connecting or reading leaves
                // it, and it then takes the final branch.
                int code = -1;
                try {
                    // The probe goes to InitApp.backendUrl of the url, while the later load uses
                    // url itself.
                    URL urlT = new URL(InitApp.backendUrl(params[0]));
                    HttpURLConnection urlc = (HttpURLConnection)urlT.openConnection();
                    code = urlc.getResponseCode();
                } catch(Exception e) {
                    Logger.error("Loading webView error:", e.getMessage());
                }

                return code;
            }

            protected void onStatusReceived(Integer result){

                Logger.error("result", result + "");

                // 404 hides the WebView behind the error layout; 500 and 502 show the error layout
                // but leave the WebView visible; 200 and every other code, -1 included, load the
                // url, and only that last branch hides the progress bar itself.
                if(result == 404){
                    showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadCurrentUrl();
                        }
                    }, 1);

                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }else if(result == 200) {
                    Logger.error("eeee", url);
                    view.loadUrl(url);
                }else if(result == 502 || result == 500){
                    showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadCurrentUrl();
                        }
                    }, 0);

                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }else{
                    view.loadUrl(url);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }.execute(new String[]{url});

    }

    private boolean matchesFirstPattern(String data){
        // Each call compiles the pattern anew, and matches() requires the whole input to match,
        // not just part of it.
        Pattern pattern = Pattern.compile(dialFlag);
        Matcher matcher = pattern.matcher(data);
        return matcher.matches();
    }

    private boolean matchesSecondPattern(String data) {
        Pattern pattern = Pattern.compile(patternFlag);
        Matcher matcher = pattern.matcher(data);
        return matcher.matches();
    }

    /**
     * The three patterns are tried in order and the first full match decides the result.
     */
    private boolean matchesAnyPattern(String data){

        Pattern firstPattern = Pattern.compile(altFlag);
        Pattern secondPattern = Pattern.compile(backupFlag);
        Pattern thirdPattern = Pattern.compile(fallbackFlag);

        Matcher firstMatcher = firstPattern.matcher(data);
        Matcher secondMatcher = secondPattern.matcher(data);
        Matcher thirdMatcher = thirdPattern.matcher(data);

        return firstMatcher.matches() || secondMatcher.matches() || thirdMatcher.matches();
    }

    /**
     * Loads a URL built from the stored user id and access token straight into the WebView without
     * changing currentUrl, so retries and shares still use the previous page.
     */
    private void loadAppEntrance(){
        String url = "https://api.example/price/1/appentrance?producttype=%s&devicetype=%s&userid=%s&Access_Token=%s";
        url = String.format(url,"7","0",SharedPrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""),SharedPrefsUtils.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        if (!handleNoNetwork(this)){
            webView.loadUrl(url);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to UMShareAPI.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a score request carrying action and desc and hands it to InitApp.addRequest; nothing
     * is returned to the caller.
     */
    private void addScoreForAction(final String desc, final String action) {

        p.b_2<String> listener = new p.b_2<String>() {
            @Override
            public void a(String response) {
                // A code of "0" with a positive add_score shows the notification bar with the
                // amount and slides it away 3000 ms later; any other code only logs msg, and parse
                // failures are printed.
                try {
                    JSONObject responseJson = new JSONObject(response);
                    String code = responseJson.getString("code");
                    if ("0".equalsIgnoreCase(code)) {
                        JSONObject info = responseJson.optJSONObject("info");

                        if (info != null) {
                            int addScore = info.getInt("add_score");
                            if (addScore > 0) {
                                TextView textView = (TextView) findViewById(R.id.notifiContentTextView);
                                textView.setText("恭喜您，获得了" + addScore + "");
                                final View notificationLayout = findViewById(R.id.addScoreNotificationLiear);
                                notificationLayout.setVisibility(View.VISIBLE);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        animateHideView(notificationLayout);
                                    }
                                }, 3000L);
                            }
                        }

                    } else {
                        String msg = responseJson.getString("msg");

                        Log.i(this.getClass().getSimpleName(), msg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        p.a_2 errorListener = new p.a_2() {
            @Override
            public void a(u error) {
                // Only a non-null message is logged.
                if (error.getMessage() != null) {
                    Logger.error(this.getClass().getSimpleName(), error.getMessage());
                }
            }
        };

        t request = new t(1, "https://api.example/integral/addscore?", listener, errorListener) {
            @Override
            protected Map<String, String> q() {
                // Values are read from shared preferences each time this runs; sign is computed
                // from the map before sign itself is added, so it is derived from the six other
                // entries.
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", SharedPrefsUtils.getString(WebVHPageActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                params.put("user_name", SharedPrefsUtils.getString(WebVHPageActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
                params.put("product_type", "7");
                params.put("access_token", SharedPrefsUtils.getString(WebVHPageActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                params.put("action", action);
                params.put("desc", desc);

                params.put("sign", ((InitApp) getApplication()).signOrderParams(params));

                return params;
            }
        };

        ((InitApp) getApplication()).addRequest(request);

    }

    private void animateHideView(final View view){
        // Moves the view up by 32 dp, converted to pixels, over 3000 ms, then hides it when the
        // animation ends.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 0f, -DensityUtils.dpToPx(this, 32.0F)).setDuration(3000L);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }


    /**
     * Resets to the first class of the first group: with first item X--1 the title becomes X and
     * class_id becomes 1. With no groups nothing is reloaded, but the error layout is still hidden
     * and the WebView shown.
     */
    public void onEvent(PriceResetEvent resetEvent) {

        findViewById(R.id.errorContainer).setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        if(displayGroups.size() > 0) {
            titleText.setText(((String) displayGroups.get(0).getItems().get(0)).split("--")[0]);
            currentUrl = String.format("https://api.example/price/2/indexPrice.html?user_id=%s&class_id=%s&product_type=%s&access_token=%s&from=%s", SharedPrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""), ((String) displayGroups.get(0).getItems().get(0)).split("--")[1], "7", SharedPrefsUtils.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""), "1");
            loadCurrentUrl();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On price-base pages Back is consumed and passed to the page's bgClick script, so the key
        // never finishes the activity there; other pages get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && priceBaseFlag.equals(this.pageFlag)){
            webView.loadUrl("javascript:bgClick()");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Context getCurrentContext() {
        return WebVHPageActivity.this;
    }

    @Override
    protected String getChildTitle() {
        return pageTitle;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // show the price guide once the page has had a moment to load
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showPriceGuide();
                }
            }
        } ,1000L);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows the full-screen guide until its close text is tapped; only that tap stores
     * GUIDE_PRICE_FLAT_KEY, so a popup dismissed another way returns on a later resume. The
     * isShowing check keeps repeated resumes from stacking popups.
     */
    private void showPriceGuide(){
        boolean hasGuide = SharedPrefsUtils.getBoolean(this, "USER_FIRST_LAUNCHER", "GUIDE_PRICE_FLAT_KEY", false);
        if(!hasGuide && (priceGuidePopup == null || !priceGuidePopup.isShowing())) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.price_compare_guide_layout, null);
            ImageView flatImageView = (ImageView) layout.findViewById(R.id.flatImage1);
            ((RelativeLayout.LayoutParams) flatImageView.getLayoutParams()).bottomMargin = (int) ScreenUtils.dpToPx(20, this);

            final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            priceGuidePopup = popupWindow;
            // The background drawable is set together with focusable and outside-touchable, so the
            // popup can be dismissed other than by the close text.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });

            layout.findViewById(R.id.closeTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SharedPrefsUtils.putBoolean(WebVHPageActivity.this, "USER_FIRST_LAUNCHER", "GUIDE_PRICE_FLAT_KEY", true);
                        popupWindow.dismiss();
                    } catch (Exception ex) {
                    }
                }
            });

            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

}
