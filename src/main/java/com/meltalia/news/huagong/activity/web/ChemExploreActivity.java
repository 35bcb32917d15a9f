/*
 * Shows one web page in a WebView, chosen by the url, title and flag extras, under a header whose
 * icons and popup depend on the flag: a name menu, a mail form or a searchable price list.
 * onCreate reads the extras, initView builds the header, the popup and the WebView clients, and
 * initData starts the request or permission parse that fills the shared menuList or priceList;
 * onResume then loads url after a network check. Links opened by the page are routed in
 * shouldOverrideUrlLoading, where custom hosts start new instances of this activity, mostly with
 * the host as their flag, open the login or permission screens, save images or finish. The url
 * field is shared by loading, menu picks, price navigation, sharing and the score request, and
 * each popup must be built in initView before it is shown or filled.
 */
package com.meltalia.news.huagong.activity.web;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.q;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.adapter.MenuListAdapter;
import com.meltalia.news.huagong.adapter.PriceSiteAdapter;
import com.meltalia.news.huagong.event.EventMarkerD;
import com.meltalia.news.huagong.event.EventMarkerF;
import com.meltalia.news.huagong.model.PriceGroup;
import com.meltalia.news.huagong.util.Base64FileWriter;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.ToastUtil;
import com.meltalia.news.huagong.view.ClearEditText;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChemExploreActivity extends BaseNewsActivity implements View.OnClickListener {
    /**
     * These flag strings are compared with the flag extra in initView, initData and onClick. The
     * WebViewClient compares the same strings with the host of custom links and then passes that
     * host on as the next instance's flag, so a host value picks the behaviour of the page it
     * opens.
     */
    public static final String PRICE_BASE = "priceBase";
    public static final String PRICE_HANGQING = "pricedetail";
    public static final String PRICE_WEEK = "weekaveprices";
    public static final String PRICE_MONTH = "monthaveprices";
    public static final String POINT = "point";
    public static final String MEETDETAIL = "meetdetail";
    public static final String CPYZS_POINT = "";
    /**
     * Host the page sends when this screen should give way to LoginActivityDialog; the
     * WebViewClient opens that dialog and closes this screen.
     */
    public static final String PRICE_OTHER = "login_another_device";

    public static final String UPANDDOWN = "";
    public static final String ALZS = "";
    public static final String ZLYGM = "";
    public static final String ZTBG = "";
    public static final String ZCYWXQ = "";
    public static final String DZFW = "";
    /**
     * With this flag the header shows the mail and share icons, and initView builds the mail form
     * popup.
     */
    public static final String DATA = "data";
    /**
     * Host that only finishes this activity, with no new screen started.
     */
    public static final String GOBACK = "go_back";
    public static final String COUNTRY_ACCOUNT = "";
    private TextView titleTv;//标题栏TextView
    private WebView wv;//WebView
    /**
     * Current page address. It starts as the url extra and is replaced by menu picks, in-place
     * price navigation, initPermission and onEvent. loading(), sharing and the score request all
     * read it.
     */
    private String url = "";//默认url
    /**
     * Title from the intent. getChildTitle returns this value even after menu picks have changed
     * the text shown in titleTv.
     */
    private String title = "";//默认标题
    /**
     * Mode string from the intent. It decides the header icons, which popup is built, which list
     * request runs and how the back key behaves.
     */
    private String flag = "";
    /**
     * Latest document title reported by the WebView; sharing uses it as both title and text.
     */
    private String umengTitle = "";

    /**
     * Created only by initMenuPopWindow, so the menu list callbacks that call it rely on initView
     * having built the menu popup for the same flag. If it was not built, the call throws inside
     * their try block and the exception is only printed.
     */
    private MenuListAdapter productMenuAdapter;
    private PopupWindow menuPop;//更多功能数据录入pop
    private PopupWindow emailPop;//资料邮购pop
    private PopupWindow pricePop;//行情pop

    private LinearLayout layoutMenu;//更多的按钮
    private ImageView emailI;//资料邮购
    private ImageView shareI;//分享
    private ImageView menuFlagImage;
    private q mLocalBroadcastManager;
    /**
     * Extra named from. In price mode it fills the class_id slot of the price page address, and it
     * is reset to null when reading the extras throws.
     */
    private String from = null;

    /**
     * Menu entries in the form name--target. The part before -- is shown as the title and the part
     * after it is loaded, so every entry must contain --.
     */
    private ArrayList<String> menuList = new ArrayList<String>();
    /**
     * Full price groups built from the permission JSON. They stay unfiltered so that clearing the
     * search can restore them.
     */
    private ArrayList<PriceGroup> priceList = new ArrayList<PriceGroup>();
    /**
     * Groups currently shown in the price popup; a search rebuilds this list from priceList.
     */
    private ArrayList<PriceGroup> priceAdapterList = new ArrayList<PriceGroup>();

    private ExpandableListView productExpandableListView;//行情
    private PriceSiteAdapter priceMenuAdapter;
    private View mProgressBar;
    private View contactTelContainer;
    private TextView mContactTel;
    private String phone = "";
    /**
     * HTML markup that Html.fromHtml renders in the price popup when the account manager line is
     * not used.
     */
    private String hotLine = "全国统一服务热线:<font color='#0058d3'><u>400-000-0000</u></font>";

    /**
     * Reads the extras, then builds views before data. initData's request callbacks and
     * initPermission write into titleTv, the WebView and the adapters that initView creates. The
     * first page load happens in onResume, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);
        // Any exception from this call is swallowed, so the screen still opens.
        try {
            c.a().a(this);
        } catch (Exception e) {
        }
        // If reading the extras throws, only from is reset. url, title and flag keep whatever was
        // read before the failure.
        if (getIntent().getExtras() != null) {
            try {
                url = getIntent().getExtras().getString("url");//得到Intent传过来的url值
                title = getIntent().getExtras().getString("title");//得到Intent传过来的title值
                Logger.error("aaaa", url);
                flag = getIntent().getExtras().getString("flag");
                from = getIntent().getExtras().getString("from");
            } catch (Exception e) {
                from = null;
            }
        }
        initView();
        initData();


    }

    /**
     * Calls c.a().d with this activity after the base teardown, at the opposite end of the
     * lifetime from the c.a().a call at the top of onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        c.a().d(this);
    }

    /**
     * Wires the header and configures the WebView and its two clients. For each flag it shows
     * icons and builds the matching popup, and the choice made here must match what onClick and
     * the list callbacks later expect to exist.
     */
    private void initView() {
        titleTv = (TextView) findViewById(R.id.menuNameT);
        titleTv.setText(title);
        // The back arrow closes the screen and plays a slide-out-to-the-right animation.
        // overridePendingTransition must follow finish for that animation to apply.
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ChemExploreActivity.this.finish();
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);//让页面消失的过程中右左右滑出并消失
            }
        });
        layoutMenu = (LinearLayout) findViewById(R.id.layoutMenu);
        layoutMenu.setOnClickListener(this);
        menuFlagImage = (ImageView) findViewById(R.id.menuFlagImage);
        emailI = (ImageView) findViewById(R.id.emailI);
        emailI.setOnClickListener(this);
        shareI = (ImageView) findViewById(R.id.shareI);
        shareI.setOnClickListener(this);
        wv = (WebView) findViewById(R.id.webView);
        // Returning true consumes long presses, so the WebView's default long-press handling, such
        // as text selection, never starts.
        wv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });
        WebSettings webSettings = wv.getSettings();
        // JavaScript is needed for the pages themselves and because onKeyDown calls a page
        // function through a javascript: address in price mode.
        webSettings.setJavaScriptEnabled(true);
        // Pages are always fetched from the network, never served from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMixedContentMode exists only from API 21, so older devices keep the platform default.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The flag decides the header: the menu arrow with the name list popup, the mail and share
        // icons, share alone, or the arrow with the price popup. A flag that matches no branch
        // leaves the icons as the layout defines them and builds no popup.
        if (POINT.equals(flag)) {
            menuFlagImage.setVisibility(View.VISIBLE);
            initMenuPopWindow(title);
        } else if (DATA.equals(flag)) {
            emailI.setVisibility(View.VISIBLE);
            shareI.setVisibility(View.VISIBLE);
            initEmailPopWindow();
        } else if ("".equals(flag) || "".equals(flag)) {
            shareI.setVisibility(View.VISIBLE);
            menuFlagImage.setVisibility(View.VISIBLE);
            initMenuPopWindow(title);
        } else if (MEETDETAIL.equals(flag)) {
            shareI.setVisibility(View.VISIBLE);
        } else if ("".equals(flag)) {
            menuFlagImage.setVisibility(View.VISIBLE);
            initMenuPopWindow(title);
        } else if (PRICE_BASE.equals(flag)) {
            menuFlagImage.setVisibility(View.VISIBLE);
            initPricePopWindow();
        } else if ("".equals(flag) || "".equals(flag) || "".equals(flag)) {
            shareI.setVisibility(View.VISIBLE);
        } else if (ZCYWXQ.equals(flag) || CPYZS_POINT.equals(flag)) {
            initMenuPopWindow(title);
            menuFlagImage.setVisibility(View.VISIBLE);
            shareI.setVisibility(View.VISIBLE);
        }

        // The spinner starts visible and is then driven by onProgressChanged below.
        mProgressBar = findViewById(R.id.webProgressbar);
        mProgressBar.setVisibility(View.VISIBLE);

        wv.setWebChromeClient(new WebChromeClient() {
            // setProgress works on a 0 to 10000 scale, so the 0 to 100 value is multiplied by 100;
            // for example, 45 becomes 4500. The spinner hides at 100 and reappears when a later
            // load reports less.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ChemExploreActivity.this.setProgress(newProgress * 100);
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Stores the page's own title for sharing; titleTv is left unchanged.
            @Override
            public void onReceivedTitle(WebView view, String title) {

                super.onReceivedTitle(view, title);
                umengTitle = title;
            }
        });
        wv.setWebViewClient(new WebViewClient() {
            // Routes every link the page opens and always returns true, so the WebView never
            // follows a link by itself. Only the branches that call loadUrl keep navigation inside
            // this screen; the others start screens, save files or do nothing.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                Logger.error("aaaa", url);
                if (url.indexOf("mtd://permission_error") != -1) {
                    Intent intent = new Intent(ChemExploreActivity.this, PermissionActivityDialog.class);
                    startActivity(intent);
                    ChemExploreActivity.this.finish();
                } else if (url.indexOf("mtd://collect_price") != -1) {
                    // Creates an EventMarkerF and passes it to c.a().e. Nothing is loaded and this
                    // screen stays as it is.
                    c.a().e(new EventMarkerF());
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // In the two price modes, web links load in place and update url, so sharing,
                    // retries and onResume reload the new page. In other modes each link opens a
                    // new instance with the MEETDETAIL flag and an empty title, and that instance
                    // shows only the share icon.
                    if (PRICE_BASE.equals(flag) || PRICE_HANGQING.equals(flag)) {
                        ChemExploreActivity.this.url = url;
                        ChemExploreActivity.this.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                        wv.setVisibility(View.VISIBLE);
                        wv.loadUrl(url);
                    } else {
                        Intent intent = new Intent(ChemExploreActivity.this, ChemExploreActivity.class);
                        intent.putExtra("title",
                                "");
                        intent.putExtra("url", url);
                        intent.putExtra("flag", MEETDETAIL);
                        startActivity(intent);
                    }
                } else if (url.indexOf("") != -1) {
                    // Opens the dialer with the link itself as the number URI; the new-task flag
                    // is set on the intent.
                    Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ChemExploreActivity.this.startActivity(mIntent);
                } else if (url.startsWith("data:image")) {
                    try {
                        // 自定义图片保存地址
                        String base64 = url.substring(url.indexOf(",") + 1);
                        String dirPath = Environment.getExternalStorageDirectory() + "/Pictures/chemnews/";
                        String fileName = new SimpleDateFormat("'IMG'_yyyy_MM_dd_HH_mm_ss_SSS").format(new Date()) + ".png";
                        boolean success = Base64FileWriter.saveBase64ToFile(base64, dirPath, fileName);
                        if (success) {
                            // 通知图库更新
                            File file = new File(dirPath, fileName);
                            Uri uri = Uri.fromFile(file);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            sendBroadcast(intent);

                            Toast.makeText(ChemExploreActivity.this, "图片已下载到手机", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ChemExploreActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(ChemExploreActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getHost();
                        String newTitle = "";
                        String newUrl = uri.getQueryParameter("url_link");
                        // pricedetail keeps the current header text as the new title, so the price
                        // item name carries over to the detail screen.
                        if (PRICE_HANGQING.equals(scheme)) {
                            newTitle = titleTv.getText().toString().trim();
                        } else if (PRICE_WEEK.equals(scheme)) {
                            newTitle = "";
                        } else if (PRICE_MONTH.equals(scheme)) {
                            newTitle = "";
                        } else if ("".equals(scheme)) {
                            newTitle = "";
                        } else if ("".equals(scheme)) {
                            newTitle = "日·价格涨幅TOP10";
                            newUrl = "http://mapi.chemnews.example/chem/1/priceChangeInfo?selectType=day_up";
                        } else if (ZTBG.equals(scheme)) {
                            newTitle = "";
                            newUrl = "http://mapi.chemnews.example/chem/1/specialReport.html";
                        } else if (ZLYGM.equals(scheme)) {
                            newTitle = "";
                            newUrl = "http://mapi.chemnews.example/chem/1/static/hight_consult/showcase/showcase_a.html";
                        } else if (GOBACK.equals(scheme)) {
                            ChemExploreActivity.this.finish();
                            return true;
                        } else if ("login".equals(scheme)) {
                            Intent intent = new Intent(ChemExploreActivity.this, LoginActivity.class);
                            startActivity(intent);
                            ChemExploreActivity.this.finish();
                            return true;
                        } else if (PRICE_OTHER.equals(scheme)) {
                            Intent intent = new Intent(ChemExploreActivity.this, LoginActivityDialog.class);
                            startActivity(intent);
                            ChemExploreActivity.this.finish();
                            return true;
                        } else if ("open_new_view".equals(scheme)) {
                            newTitle = uri.getQueryParameter("title");
                            newUrl = uri.getQueryParameter("link");
                            scheme = PRICE_HANGQING;
                        } else if ("save_img".equals(scheme)) {
                            try {
                                // 自定义图片保存地址
                                String base64 = url.substring(url.indexOf(",") + 1);
                                String dirPath = Environment.getExternalStorageDirectory() + "/Pictures/chemnews/";
                                String fileName = new SimpleDateFormat("'IMG'_yyyy_MM_dd_HH_mm_ss_SSS").format(new Date()) + ".png";
                                boolean success = Base64FileWriter.saveBase64ToFile(base64, dirPath, fileName);
                                if (success) {
                                    // 通知图库更新
                                    File file = new File(dirPath, fileName);
                                    uri = Uri.fromFile(file);
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                    sendBroadcast(intent);

                                    Toast.makeText(ChemExploreActivity.this, "图片已下载到手机", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ChemExploreActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                                }
                                return true;
                            } catch (Exception e) {
                                Toast.makeText(ChemExploreActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                                return true;
                            }
                        } else {
                            newTitle = uri.getQueryParameter("name");
                        }
                        // The new instance receives the title, the target and the host as its
                        // flag, and this instance stays open beneath it.
                        Intent intent = new Intent(ChemExploreActivity.this, ChemExploreActivity.class);
                        intent.putExtra("title", newTitle);
                        intent.putExtra("url", newUrl);
                        intent.putExtra("flag", scheme);
                        startActivity(intent);

                    } catch (Exception e) {
                        Toast.makeText(ChemExploreActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                    }

                }
                return true;

            }

            // Nothing happens when a page finishes; the spinner is handled by the chrome client's
            // progress callback.
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    /**
     * Starts the request that fills the list for the current flag. In price mode it builds the
     * groups from stored permission JSON instead of the network, and that path also sets url and
     * loads it.
     */
    private void initData() {
        if (POINT.equals(flag)) {
            getPointMenuList();
        } else if (UPANDDOWN.equals(flag)) {
            getUpAndDownMenuList();
        } else if (ALZS.equals(flag)) {
            getTjjMenuList();
        } else if (PRICE_BASE.equals(flag)) {
            // Permission JSON stored under USER_PERMISSION_KEY3 is parsed by initPermission into
            // the price groups.
            String userDataJson = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");
            initPermission(userDataJson);
        } else if (ZTBG.equals(flag)) {
            getReportList();
        } else if (ZLYGM.equals(flag)) {
            getCaseList();
        } else if ("".equals(flag)) {
            getCPYMenuList();
        }
    }

    /**
     * Handles header taps: the menu area opens the popup that matches the flag, share goes through
     * the share SDK, and the mail icon opens the mail form.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The price flag opens the price popup. The other listed flags open the name menu,
            // which exists only if initView built it for that flag.
            case R.id.layoutMenu:
                if (POINT.equals(flag) || ALZS.equals(flag) || "".equals(flag) || ZTBG.equals(flag)) {
                    showMenuPopWindow();
                } else if (UPANDDOWN.equals(flag)) {
                    showMenuPopWindow();
                } else if (ZLYGM.equals(flag)) {
                    showMenuPopWindow();
                } else if (PRICE_BASE.equals(flag)) {
                    showPricePopWindow();
                }
                break;
            case R.id.shareI:
                com.umeng.a.a_2.a(ChemExploreActivity.this
                        , "", "", ""
                        , "", "", "");
                // The shared link is the current url passed through InitApp.withoutAccessToken,
                // with the page title used as both title and text.
                com.umeng.a.a_2.a(umengTitle, umengTitle, InitApp.withoutAccessToken(url), R.mipmap.ic_launcher, new UMShareListener() {

                    @Override
                    public void onResult(com.umeng.socialize.b.c platform) {
                        if (!TextUtils.isEmpty(SharedPrefsUtils.getString2(ChemExploreActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
                            addscoreRequest(url, "3");
                        }
                    }

                    @Override
                    public void onError(com.umeng.socialize.b.c platform, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(com.umeng.socialize.b.c platform) {

                    }
                });
                break;
            case R.id.emailI:
                showEmailPopWindow();
                break;
            default:
                break;
        }

    }

    /**
     * Shows the WebView and loads url only when hasFail finds a network; otherwise hasFail has
     * already shown the error layer. onResume calls this, so every return to this screen reloads
     * the current page.
     */
    private void loading() {
        if (!hasFail(ChemExploreActivity.this)) {
            ChemExploreActivity.this.findViewById(R.id.errorContainer).setVisibility(View.GONE);
            wv.setVisibility(View.VISIBLE);
            wv.loadUrl(url);
            Logger.error("ffff", "aaa" + url);
        }
    }

    /**
     * Returns true and shows the error layer with a retry when no network is available. The retry
     * reloads the page and reruns initData, so the flag's list request or permission parse runs
     * again too.
     */
    private boolean hasFail(Activity activity) {
        boolean isFail = false;

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            // 合并自动检测网络出错开始显示网络错误的图层
            Toast.makeText(this, "当前无网络连接，请稍后重试", Toast.LENGTH_SHORT).show();
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loading();
                    initData();
                }
            }, 3);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            wv.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            isFail = true;
        }

        return isFail;
    }

    @SuppressWarnings("deprecation")
    private void initMenuPopWindow(String title) {

        View view = LayoutInflater.from(this).inflate(R.layout.menupopwindow, null);

        // Tapping hiddenView in the popup layout closes the popup if it is showing.
        view.findViewById(R.id.hiddenView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (menuPop != null && menuPop.isShowing()) {
                    menuPop.dismiss();
                }

            }
        });
        ListView productListView = (ListView) view.findViewById(R.id.menuList);
        productMenuAdapter = new MenuListAdapter(menuList, this, title);
        productListView.setAdapter(productMenuAdapter);
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Splits the tapped entry on --. For Benzene--page the title becomes Benzene, Benzene
            // is marked selected, and page is loaded and kept in url for sharing and reloads.
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                ChemExploreActivity.this.closeMenuPop();
                String t = (String) parent.getItemAtPosition(position);
                titleTv.setText(t.split("--")[0]);

                productMenuAdapter.setSelectedName(menuList.get(position).split("--")[0]);
                productMenuAdapter.notifyDataSetChanged();

                wv.loadUrl(t.split("--")[1]);
                url = t.split("--")[1];
            }
        });

        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup on older platform versions. Dismissing restores the down arrow that
        // showMenuPopWindow swapped for the up arrow.
        menuPop = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        menuPop.setBackgroundDrawable(new ColorDrawable());
        menuPop.setFocusable(true);
        menuPop.setOutsideTouchable(true);
        menuPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                menuFlagImage.setImageResource(R.drawable.ic_nav_xia);
            }
        });
    }

    /**
     * Builds the mail form popup. On submit both fields must be filled, the phone is checked
     * first, and the address must pass either the email check or the fax check before sendmail
     * runs.
     */
    private void initEmailPopWindow() {

        View view = LayoutInflater.from(this).inflate(R.layout.emailwindow, null);
        final Button email = (Button) view.findViewById(R.id.emailCommit);
        final EditText mobileEdit = (EditText) view.findViewById(R.id.mobile);
        final EditText addressEdit = (EditText) view.findViewById(R.id.address);
        email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mobile = mobileEdit.getText().toString().trim();
                String address = addressEdit.getText().toString().trim();
                if (TextUtils.isEmpty(address) || TextUtils.isEmpty(mobile)) {
                    Toast.makeText(ChemExploreActivity.this, "电话或传真/邮箱不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (checkPhone(mobile)) {
                        if (!checkEmail(address) && !checkFax(address)) {
                            Toast.makeText(ChemExploreActivity.this, "", Toast.LENGTH_SHORT).show();
                        } else {
                            // The popup closes before the request is sent, so a failing request
                            // leaves the form closed. sendmail's success path calls closeEmailPop
                            // again, which does nothing when the popup is already closed.
                            if (emailPop != null && emailPop.isShowing()) {
                                emailPop.dismiss();
                            }
                            sendmail(mobile, address);
                        }

                    } else {
                        Toast.makeText(ChemExploreActivity.this, "电话格式不正确", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        emailPop = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        emailPop.setBackgroundDrawable(new ColorDrawable());
        emailPop.setFocusable(true);
        emailPop.setOutsideTouchable(true);
        // Dismissal restores the normal mail icon that showEmailPopWindow swapped for the selected
        // one.
        emailPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                emailI.setImageResource(R.drawable.ic_nav_information_normal);
            }
        });
    }

    /**
     * Builds the full-screen price popup: a contact line, an expandable list of price groups and a
     * search box. The adapter is handed the popup, the title view and the WebView along with
     * priceAdapterList. This must run before initPermission, which notifies the adapter and
     * expands its groups.
     */
    private void initPricePopWindow() {

        View pricePopView = LayoutInflater.from(this).inflate(R.layout.pricewindow, null);

        mContactTel = (TextView) pricePopView.findViewById(R.id.telephoneTV);

        // The stored contact name chooses between the hotline text and a line built from the
        // stored account manager phone and name.
        if ("".equals(SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", ""))) {
            mContactTel.setText(Html.fromHtml(hotLine));
        } else {
            mContactTel.setText(Html.fromHtml("客户经理:<font color='#0058d3'><u>"
                    + SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "") + "</u></font><font color='#0058d3'>("
                    + SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "") + ")</font>"));
        }

        // Tapping the contact line opens the dialer with the stored contact phone, and the user
        // places the call from there.
        mContactTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("" + SharedPrefsUtils.getString2(ChemExploreActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")));
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ChemExploreActivity.this.startActivity(mIntent);
            }
        });

        // Unlike the other two popups, this one fills the screen in both directions.
        pricePop = new PopupWindow(pricePopView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        pricePop.setBackgroundDrawable(new ColorDrawable());
        pricePop.setFocusable(true);
        pricePop.setOutsideTouchable(true);
        pricePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                menuFlagImage.setImageResource(R.drawable.ic_nav_xia);
            }
        });
        productExpandableListView = (ExpandableListView) pricePopView.findViewById(R.id.expandableListView);
        productExpandableListView.setGroupIndicator(null);
        priceMenuAdapter = new PriceSiteAdapter(this, priceAdapterList, pricePop, titleTv, wv, "chemExplore");
        productExpandableListView.setAdapter(priceMenuAdapter);
        // Groups are expanded by index so every group shows its children without a tap. The same
        // loop runs again each time the list is refilled, because a refill does not keep the
        // expanded state.
        for (int i = 0; i < priceAdapterList.size(); i++) {
            productExpandableListView.expandGroup(i);
        }
        final ClearEditText text = (ClearEditText) pricePopView.findViewById(R.id.searchE);
        final TextView searchButton = (TextView) pricePopView.findViewById(R.id.searchB);
        /**
         * 添加搜索监听事件
         */
        text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    searchButton.setTextColor(Color.parseColor(""));
                    searchButton.setBackgroundResource(R.drawable.ic_bg_search_button_view);
                } else {
                    searchButton.setTextColor(Color.parseColor("#BEBEBE"));
                    searchButton.setBackgroundResource(R.drawable.ic_bg_search_edittext_view);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    searchButton.setTextColor(Color.parseColor(""));
                    searchButton.setBackgroundResource(R.drawable.ic_bg_search_button_view);
                } else {
                    productExpandableListView.setVisibility(View.VISIBLE);
                    pricePopView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                    priceAdapterList.clear();
                    priceAdapterList.addAll(priceList);
                    priceMenuAdapter.notifyDataSetChanged();
                    for (int i = 0; i < priceAdapterList.size(); i++) {
                        productExpandableListView.expandGroup(i);
                    }
                    searchButton.setTextColor(Color.parseColor("#BEBEBE"));
                    searchButton.setBackgroundResource(R.drawable.ic_bg_search_edittext_view);
                }
            }
        });
        // The search matches the part of each child before -- as a case-sensitive substring.
        // LinkedHashMap keeps groups in their original order, and groups with no match are
        // dropped. Example: key zen keeps Benzene--12 but not Toluene--15, and a group whose
        // children all fail disappears.
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String key = text.getText().toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
                    Map<String, ArrayList<String>> childMap = new LinkedHashMap<String, ArrayList<String>>();
                    priceAdapterList.clear();
                    for (int i = 0; i < priceList.size(); i++) {
                        PriceGroup priceGroup = priceList.get(i);
                        String titleKey = priceGroup.getName();

                        ArrayList<String> priceAdapterInnerList = priceGroup.getChildren();
                        for (int j = 0; j < priceAdapterInnerList.size(); j++) {
                            String priceInfo = priceAdapterInnerList.get(j);
                            if (priceInfo.split("--")[0].indexOf(key) != -1) {
                                if (childMap.containsKey(titleKey)) {
                                    ArrayList<String> tempList = childMap.get(titleKey);
                                    tempList.add(priceInfo);
                                    childMap.put(titleKey, tempList);
                                } else {
                                    ArrayList<String> tempList = new ArrayList<String>();
                                    tempList.add(priceInfo);
                                    childMap.put(titleKey, tempList);
                                }

                            }
                        }
                    }
                    // Each surviving group becomes a new PriceGroup that holds only its matching
                    // children, under the same name.
                    Iterator iter = childMap.keySet().iterator();
                    while (iter.hasNext()) {
                        PriceGroup temp = new PriceGroup();
                        String key1 = (String) iter.next();
                        temp.setName(key1);
                        for (int j = 0; j < childMap.get(key1).size(); j++) {
                            temp.setChildren(childMap.get(key1));
                        }
                        priceAdapterList.add(temp);
                    }
                    // No match hides the list and shows the popup's own error layer. Otherwise a
                    // new adapter over the rebuilt priceAdapterList is set on the list and all
                    // groups are expanded.
                    if (priceAdapterList.size() == 0) {
                        productExpandableListView.setVisibility(View.GONE);
                        pricePopView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        showErrorLayout(pricePopView.findViewById(R.id.errorContainer), null, 9);
                    } else {
                        productExpandableListView.setVisibility(View.VISIBLE);
                        pricePopView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                        priceMenuAdapter = new PriceSiteAdapter(ChemExploreActivity.this, priceAdapterList, pricePop,
                                titleTv, wv, "chemExplore");
                        productExpandableListView.setAdapter(priceMenuAdapter);
                        for (int i = 0; i < priceAdapterList.size(); i++) {
                            productExpandableListView.expandGroup(i);
                        }
                    }

                }
            }
        });
        // Pressing Enter, on key release, runs the same filter as the search button and returns
        // true to consume the key; an empty key only shows a toast. Other keys, and any exception
        // inside, fall through to false so the box handles them normally.
        text.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                try {
                    // 当按了搜索之后关闭软键盘
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        String key = text.getText().toString().trim();
                        if (TextUtils.isEmpty(key)) {
                            Toast.makeText(ChemExploreActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(text.getWindowToken(), 0);
                            Map<String, ArrayList<String>> childMap = new LinkedHashMap<String, ArrayList<String>>();
                            priceAdapterList.clear();
                            for (int i = 0; i < priceList.size(); i++) {
                                PriceGroup priceGroup = priceList.get(i);
                                String titleKey = priceGroup.getName();

                                ArrayList<String> priceAdapterInnerList = priceGroup.getChildren();
                                for (int j = 0; j < priceAdapterInnerList.size(); j++) {
                                    String priceInfo = priceAdapterInnerList.get(j);
                                    if (priceInfo.split("--")[0].indexOf(key) != -1) {
                                        if (childMap.containsKey(titleKey)) {
                                            ArrayList<String> tempList = childMap.get(titleKey);
                                            tempList.add(priceInfo);
                                            childMap.put(titleKey, tempList);
                                        } else {
                                            ArrayList<String> tempList = new ArrayList<String>();
                                            tempList.add(priceInfo);
                                            childMap.put(titleKey, tempList);
                                        }

                                    }
                                }
                            }
                            Iterator iter = childMap.keySet().iterator();
                            while (iter.hasNext()) {
                                PriceGroup temp = new PriceGroup();
                                String key1 = (String) iter.next();
                                temp.setName(key1);
                                for (int j = 0; j < childMap.get(key1).size(); j++) {
                                    temp.setChildren(childMap.get(key1));
                                }
                                priceAdapterList.add(temp);
                            }
                            if (priceAdapterList.size() == 0) {
                                productExpandableListView.setVisibility(View.GONE);
                                pricePopView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                showErrorLayout(pricePopView.findViewById(R.id.errorContainer), null, 9);
                            } else {
                                productExpandableListView.setVisibility(View.VISIBLE);
                                pricePopView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                priceMenuAdapter = new PriceSiteAdapter(ChemExploreActivity.this, priceAdapterList, pricePop,
                                        titleTv, wv, "chemExplore");
                                productExpandableListView.setAdapter(priceMenuAdapter);
                                for (int i = 0; i < priceAdapterList.size(); i++) {
                                    productExpandableListView.expandGroup(i);
                                }
                            }

                        }
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
            }

        });
    }

    /**
     * Shows the name menu under the header menu area and flips the arrow up. menuPop must already
     * have been built by initMenuPopWindow.
     */
    private void showMenuPopWindow() {

        menuPop.showAsDropDown(layoutMenu);
        menuPop.update();
        menuFlagImage.setImageResource(R.drawable.ic_nav_shang);
    }

    /**
     * Shows the mail form under the same header area and marks the mail icon as selected.
     */
    private void showEmailPopWindow() {

        emailPop.showAsDropDown(layoutMenu);
        emailPop.update();
        emailI.setImageResource(R.drawable.ic_nav_information_selected);
    }

    /**
     * Uses the same anchor and arrow swap as the name menu, but for the price popup.
     */
    private void showPricePopWindow() {

        pricePop.showAsDropDown(layoutMenu);
        pricePop.update();
        menuFlagImage.setImageResource(R.drawable.ic_nav_shang);
    }

    /**
     * The close helpers check for null and isShowing, so they can be called whether or not the
     * popup was built or shown.
     */
    private void closeMenuPop() {
        if (menuPop != null && menuPop.isShowing()) {
            menuPop.dismiss();
        }
    }

    private void closeEmailPop() {
        if (emailPop != null && emailPop.isShowing()) {
            emailPop.dismiss();
        }
    }

    private void closePricePop() {
        if (pricePop != null && pricePop.isShowing()) {
            pricePop.dismiss();
        }
    }

    /**
     * Fetches the exponent type list. On code 0, menuList is replaced with name--url entries and
     * the first entry's page is loaded at once. The title and selection are set even when the code
     * is not 0, and any parse error is only printed.
     */
    private void getPointMenuList() {
        t request = new t(0,
                "http://mapi.chemnews.example/chem/4.3/getExponentType",
                new p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        try {
                            Logger.error("response111:", response);
                            JSONObject root = new JSONObject(response);
                            JSONArray rows;
                            JSONObject item;
                            String code = root.getString("code");
                            if ("0".equalsIgnoreCase(code)) {
                                menuList.clear();
                                rows = root.getJSONArray("info");
                                for (int i = 0; i < rows.length(); i++) {
                                    Logger.error("aaaaaa" + i, "" + rows.get(i));
                                    item = rows.getJSONObject(i);
                                    menuList.add(item.getString("name") + "--" + item.getString("url"));
                                }
                                if (menuList.size() > 0) {
                                    wv.loadUrl(menuList.get(0).split("--")[1]);
                                }


                            }
                            titleTv.setText("");
                            productMenuAdapter.setSelectedName("");
                            productMenuAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new p.a_2() {

                    @Override
                    public void a(u error) {

                        Logger.error("onErrorResponse", error.toString());
                    }
                }) {

            // The q override returns an empty map for this request.
            @Override
            protected Map<String, String> q() {

                Map<String, String> map = new HashMap<String, String>();

                return map;
            }

        };
        ((InitApp) getApplication()).addRequest(request);
    }

    /**
     * Same shape as the point list, but entries pair name with value and nothing is loaded. The q
     * override adds producttype 7, and the header and selection are set to the daily top-ten
     * title.
     */
    private void getUpAndDownMenuList() {
        t request = new t(1,
                "http://mapi.chemnews.example/chem/4.3/getPriceChangeList",
                new p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        try {
                            Logger.error("response111:", response);
                            JSONObject root = new JSONObject(response);
                            JSONArray rows;
                            JSONObject item;
                            String code = root.getString("code");
                            if ("0".equalsIgnoreCase(code)) {
                                menuList.clear();
                                rows = root.getJSONArray("info");
                                for (int i = 0; i < rows.length(); i++) {
                                    item = rows.getJSONObject(i);
                                    menuList.add(item.getString("name") + "--" + item.getString("value"));
                                }
                            }
                            titleTv.setText("日·价格涨幅TOP10");
                            productMenuAdapter.setSelectedName("日·价格涨幅TOP10");
                            productMenuAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new p.a_2() {

                    @Override
                    public void a(u error) {

                        Logger.error("onErrorResponse", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> q() {

                Map<String, String> map = new HashMap<String, String>();
                map.put("producttype", "7");
                Logger.error("producttype", "7");
                return map;
            }

        };
        ((InitApp) getApplication()).addRequest(request);
    }

    /**
     * Entries pair name with value. Afterwards the intent title is shown and marked selected in
     * the menu.
     */
    private void getTjjMenuList() {
        t request = new t(0,
                "http://mapi.chemnews.example/chem/4.3/getTJJList",
                new p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        try {
                            Logger.error("response111:", response);
                            JSONObject root = new JSONObject(response);
                            JSONArray rows;
                            JSONObject item;
                            String code = root.getString("code");
                            if ("0".equalsIgnoreCase(code)) {
                                menuList.clear();
                                rows = root.getJSONArray("info");
                                for (int i = 0; i < rows.length(); i++) {
                                    item = rows.getJSONObject(i);
                                    menuList.add(item.getString("name") + "--" + item.getString("value"));
                                }
                            }
                            titleTv.setText(title);
                            productMenuAdapter.setSelectedName(title);
                            productMenuAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new p.a_2() {

                    @Override
                    public void a(u error) {

                        Logger.error("onErrorResponse", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> q() {

                Map<String, String> map = new HashMap<String, String>();

                return map;
            }

        };
        ((InitApp) getApplication()).addRequest(request);
    }

    /**
     * Same as the list above with a different endpoint: entries pair name with value, and the
     * intent title is shown and selected.
     */
    private void getCPYMenuList() {
        t request = new t(0,
                "http://mapi.chemnews.example/chem/4.3/getIndexInfoList",
                new p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONArray rows;
                            JSONObject item;
                            String code = root.getString("code");
                            if ("0".equalsIgnoreCase(code)) {
                                menuList.clear();
                                rows = root.getJSONArray("info");
                                for (int i = 0; i < rows.length(); i++) {
                                    item = rows.getJSONObject(i);
                                    menuList.add(item.getString("name") + "--" + item.getString("value"));
                                }
                            }
                            titleTv.setText(title);
                            productMenuAdapter.setSelectedName(title);
                            productMenuAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new p.a_2() {

                    @Override
                    public void a(u error) {

                        Logger.error("onErrorResponse", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> q() {

                Map<String, String> map = new HashMap<String, String>();

                return map;
            }

        };
        ((InitApp) getApplication()).addRequest(request);
    }

    /**
     * Report list: entries pair name with url_link, and nothing is loaded until an item is tapped.
     */
    private void getReportList() {
        t request = new t(0,
                "http://mapi.chemnews.example/chem/4.3/reportlist",
                new p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        try {
                            Logger.error("response111:", response);
                            JSONObject root = new JSONObject(response);
                            JSONArray rows;
                            JSONObject item;
                            String code = root.getString("code");
                            if ("0".equalsIgnoreCase(code)) {
                                menuList.clear();
                                rows = root.getJSONArray("info");
                                for (int i = 0; i < rows.length(); i++) {
                                    item = rows.getJSONObject(i);
                                    menuList.add(item.getString("name") + "--" + item.getString("url_link"));
                                }
                            }
                            titleTv.setText("");
                            productMenuAdapter.setSelectedName("");
                            productMenuAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new p.a_2() {

                    @Override
                    public void a(u error) {

                        Logger.error("onErrorResponse", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> q() {

                Map<String, String> map = new HashMap<String, String>();

                return map;
            }

        };
        ((InitApp) getApplication()).addRequest(request);
    }

    /**
     * Case list: entries pair name with url_link, handled the same way as the report list.
     */
    private void getCaseList() {
        t request = new t(0,
                "http://mapi.chemnews.example/chem/4.3/caselist",
                new p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        try {
                            Logger.error("response111:", response);
                            JSONObject root = new JSONObject(response);
                            JSONArray rows;
                            JSONObject item;
                            String code = root.getString("code");
                            if ("0".equalsIgnoreCase(code)) {
                                menuList.clear();
                                rows = root.getJSONArray("info");
                                for (int i = 0; i < rows.length(); i++) {
                                    item = rows.getJSONObject(i);
                                    menuList.add(item.getString("name") + "--" + item.getString("url_link"));
                                }
                            }
                            titleTv.setText("");
                            productMenuAdapter.setSelectedName("");
                            productMenuAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new p.a_2() {

                    @Override
                    public void a(u error) {

                        Logger.error("onErrorResponse", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> q() {

                Map<String, String> map = new HashMap<String, String>();

                return map;
            }

        };
        ((InitApp) getApplication()).addRequest(request);
    }

    /**
     * Turns the stored permission JSON into price groups keyed by site_name, with each child
     * written as class_name--class_id, then shows them, sets the page address and loads it.
     * Example: rows S1/A/3, S1/B/4 and S2/C/5 give group S1 with A--3 and B--4, and group S2 with
     * C--5. Any exception, such as a missing info object, is caught and printed.
     */
    private void initPermission(String permissionJson) {
        try {
            String userid = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            JSONObject root = new JSONObject(permissionJson);
            JSONArray rows = root.optJSONObject("info").getJSONArray("mobile");
            JSONObject sub;
            // Groups are built only when the first test holds or the JSON has at least one mobile
            // row. Otherwise nothing is shown and no address is set here.
            if ("".equalsIgnoreCase(userid) || (permissionJson != null && !permissionJson.equalsIgnoreCase("") && rows.length() != 0)) {

                String key;
                String value;
                Map<String, ArrayList<String>> childMap = new LinkedHashMap<String, ArrayList<String>>();
                for (int i = 0; i < rows.length(); i++) {
                    sub = rows.getJSONObject(i);
                    key = sub.getString("site_name");
                    value = sub.getString("class_name") + "--" + sub.getString("class_id");
                    if (childMap.containsKey(key)) {
                        ArrayList<String> tempList = childMap.get(key);
                        tempList.add(value);
                        childMap.put(key, tempList);
                    } else {
                        ArrayList<String> tempList = new ArrayList<String>();
                        tempList.add(value);
                        childMap.put(key, tempList);
                    }
                }
                // Groups are added to priceList in the order their site names first appeared in
                // the rows.
                Iterator iter = childMap.keySet().iterator();
                while (iter.hasNext()) {
                    PriceGroup temp = new PriceGroup();
                    String key1 = (String) iter.next();
                    temp.setName(key1);
                    for (int j = 0; j < childMap.get(key1).size(); j++) {
                        temp.setChildren(childMap.get(key1));
                    }
                    priceList.add(temp);
                }
                priceAdapterList.clear();
                priceAdapterList.addAll(priceList);
                priceMenuAdapter.notifyDataSetChanged();
                for (int i = 0; i < priceAdapterList.size(); i++) {
                    productExpandableListView.expandGroup(i);
                }
                findViewById(R.id.errorContainer).setVisibility(View.GONE);
                wv.setVisibility(View.VISIBLE);
                // With no intent title, the first child's class name is shown, which needs at
                // least one group with at least one child.
                if (TextUtils.isEmpty(title)) {
                    titleTv.setText(priceAdapterList.get(0).getChildren().get(0).split("--")[0]);
                }
                // The page address carries the stored user id, the from extra as class_id, product
                // type 7, the stored access token and from=1.
                url = String.format("https://mapi.chemnews.example/price/2/indexPrice.html?user_id=%s&class_id=%s&product_type=%s&access_token=%s&from=%s",
                        SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "")
                        , from, "7",
                        SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""), "1");
                // onResume also calls loading(), so the address set here is what it loads as well.
                loading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the mail form. On code 0 the popup is closed and an icon toast is shown; any other
     * code shows a plain toast. Network errors are only logged, so the user sees nothing in that
     * case.
     */
    private void sendmail(final String mobile, final String address) {
        t request = new t(1,
                "http://mapi.chemnews.example/chem/4.3/sendmail",
                new p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        try {
                            Logger.error("response111:", response);
                            JSONObject root = new JSONObject(response);
                            String code = root.getString("code");
                            if ("0".equalsIgnoreCase(code)) {
                                closeEmailPop();
                                ToastUtil.showIconToast("", ChemExploreActivity.this, R.drawable.ic_right);
                            } else {
                                Toast.makeText(ChemExploreActivity.this, "", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new p.a_2() {

                    @Override
                    public void a(u error) {

                        Logger.error("onErrorResponse", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> q() {

                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", mobile);
                map.put("address", address);
                // The sign is computed over the map as it stands, holding mobile and address, so
                // it is inserted after them.
                map.put("sign", ((InitApp) getApplication()).signProductParams(map));
                return map;
            }

        };
        ((InitApp) getApplication()).addRequest(request);
    }

    /**
     * Probes the address off the main thread and picks the view from the HTTP status: 404 calls
     * showErrorLayout with 1 and hides the WebView, 200 loads the page, and 500 or 502 calls it
     * with 0. Any other code, including -1 when the probe throws, loads the page and hides the
     * spinner. A null or empty address shows the error layer at once.
     */
    private void checkWebViewUrl(final WebView webView, final String url) {
        if (url == null || url.equals("")) {
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loading();
                }
            }, 0);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

            mProgressBar.setVisibility(View.GONE);

            return;
        }
        AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                int result = -1;
                try {
                    // The probe goes to the address that InitApp.backendUrl returns for the given
                    // one, while the page loaded afterwards is the original address.
                    URL _url_link = new URL(InitApp.backendUrl(params[0]));
                    HttpURLConnection conn = (HttpURLConnection) _url_link.openConnection();
                    result = conn.getResponseCode();
                } catch (Exception e) {
                    Logger.error("Loading webView error:", e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                Logger.error("result", result + "");
                if (result == 404) {
                    showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            loading();
                        }
                    }, 1);
                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

                    webView.setVisibility(View.GONE);

                    mProgressBar.setVisibility(View.GONE);
                } else if (result == 200) {
                    Logger.error("eeee", url);
                    webView.loadUrl(url);
                } else if (result == 502 || result == 500) {
                    showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            loading();
                        }
                    }, 0);
                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

                    mProgressBar.setVisibility(View.GONE);
                } else {
                    webView.loadUrl(url);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        };
        task.execute(url);
    }

    /**
     * matches requires the whole input to fit the pattern, not just a part of it.
     */
    private boolean checkFax(String _Fax) {
        Pattern pattern = Pattern.compile("");// 正则表达式
        Matcher match = pattern.matcher(_Fax);
        return match.matches();
    }

    private boolean checkEmail(String _Email) {
        Pattern pattern = Pattern.compile("");// 正则表达式
        Matcher match = pattern.matcher(_Email);
        return match.matches();
    }

    /**
     * True when any of the three patterns matches the whole input.
     */
    private boolean checkPhone(String _Phone) {
        Pattern pattern = Pattern.compile("");
        Pattern pattern2 = Pattern.compile("");
        Pattern pattern3;
        pattern3 = Pattern.compile("");


        Matcher match = pattern.matcher(_Phone);
        Matcher match1 = pattern3.matcher(_Phone);
        Matcher match2 = pattern2.matcher(_Phone);

        return (match.matches() || match1.matches() || match2.matches());
    }

    /**
     * Builds the price entrance address with product type 7, device type 0, the stored user id and
     * the access token, and loads it only when hasFail finds a network. url is not updated, so a
     * later onResume loads the previous page.
     */
    private void reloadExplorePage() {
        String url = String.format("https://mapi.chemnews.example/price/1/appentrance?producttype=%s&devicetype=%s&userid=%s&Access_Token=%s",
                "7", "0",
                SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""),
                SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        if (!hasFail(this)) {
            wv.loadUrl(url);
        }
    }

    /**
     * UMShareAPI needs the result from the share platform's screen to complete the share and reach
     * the listener set in onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //调用回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for points for an action. On code 0 with a positive add_score, a banner shows the
     * amount; after 3 seconds performTranslation slides it out over 3 more seconds, about 6
     * seconds in all. Other codes log the server msg, and request errors are logged only when they
     * carry a message.
     */
    private void addscoreRequest(final String desc, final String action) {
        t request = new t(1,
                "https://mapi.chemnews.example/integral/addscore?",
                new p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            String code = root.getString("code");
                            if ("0".equalsIgnoreCase(code)) {

                                JSONObject info = root.optJSONObject("info");
                                if (info != null) {
                                    final int addScore = info.getInt("add_score");
                                    if (addScore > 0) {
                                        ((TextView) findViewById(R.id.notifiContentTextView)).setText("恭喜您，获得了" + addScore + "");
                                        final View view = findViewById(R.id.addScoreNotificationLiear);
                                        view.setVisibility(View.VISIBLE);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                performTranslation(view);
                                            }
                                        }, 3000);

                                    }
                                }
                            } else {
                                Log.i(getClass().getSimpleName(), root.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new p.a_2() {

                    @Override
                    public void a(u error) {
                        if (error.getMessage() != null) {
                            Logger.error(getClass().getSimpleName(), error.getMessage());
                        }
                    }
                }) {

            @Override
            protected Map<String, String> q() {

                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", SharedPrefsUtils.getString2(ChemExploreActivity.this,
                        "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                map.put("user_name", SharedPrefsUtils.getString2(ChemExploreActivity.this,
                        "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
                map.put("product_type", "7");
                map.put("access_token", SharedPrefsUtils.getString2(ChemExploreActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                map.put("action", action);
                map.put("desc", desc);
                // The sign is computed from the six fields already in the map, so it is put last.
                map.put("sign", ((InitApp) getApplication()).signOrderParams(map));
                return map;
            }

        };
        ((InitApp) getApplication()).addRequest(request);
    }

    /**
     * Moves the view up by 32 dp over 3 seconds and hides it when the animation ends; at a density
     * of 2 the shift is 64 pixels.
     */
    private void performTranslation(final View view) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY",
                0.0F, -DensityUtils.dpToPx(this, 32.0F)).setDuration(3000);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Reloads the price home page. With at least one group, the first child's name becomes the
     * title and its class id goes into the page address; for example, a first child A--3 gives
     * title A and class_id=3. With no groups, only the error layer is hidden and the WebView
     * shown.
     */
    public void onEvent(EventMarkerD event) {
        //重新加载行情首页
        findViewById(R.id.errorContainer).setVisibility(View.GONE);
        wv.setVisibility(View.VISIBLE);
        if (priceAdapterList.size() > 0) {
            titleTv.setText(priceAdapterList.get(0).getChildren().get(0).split("--")[0]);
            url = String.format("https://mapi.chemnews.example/price/2/indexPrice.html?user_id=%s&class_id=%s&product_type=%s&access_token=%s&from=%s",
                    SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""),
                    priceAdapterList.get(0).getChildren().get(0).split("--")[1], "7",
                    SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""), "1");
            loading();
        }

    }

    /**
     * In price mode the back key runs the page's bgClick function and is consumed, so this handler
     * never closes the screen in that mode. Other keys, and other modes, use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && PRICE_BASE.equals(flag)) {
            wv.loadUrl("javascript:bgClick()");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Base class hook that returns this activity as the context.
     */
    @Override
    protected Context getCurrentContext() {
        return this;
    }

    /**
     * Base class hook that returns the intent title, not the text currently in titleTv.
     */
    @Override
    protected String getChildTitle() {
        return title;
    }

    /**
     * Loads url after every resume, which is also the first load after onCreate; returning from
     * another screen therefore reloads the current page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loading();
    }
}
