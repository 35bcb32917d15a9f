package com.meltalia.news.huagong.fragments.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import b.a.a.c;
import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.subscribe.ShoppingCatActivity;
import com.meltalia.news.huagong.activity.web.ChemExploreActivity;
import com.meltalia.news.huagong.activity.web.WebVHPageActivity;
import com.meltalia.news.huagong.event.EventMarkerN;
import com.meltalia.news.huagong.event.PriceGuideEventTag;
import com.meltalia.news.huagong.util.DensityUtils;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.ToastUtil;
import com.meltalia.news.huagong.model.CategoryInfo;
import com.meltalia.news.huagong.model.PriceItem;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.view.BindPhoneDialog;
import com.meltalia.news.huagong.view.PurchaseChoiceDialog;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.NewOrdersActivity;
import com.meltalia.news.payproject.agri.common.SignUtils;
import com.meltalia.news.payproject.agri.model.PreOrderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the PurchaseChoiceListener for the dialog it opens, so the user's choice in that dialog
 * comes back to onSkipped or onItemSelected on this same instance.
 */
public class ChemPriceWebFragment extends Fragment implements PurchaseChoiceDialog.PurchaseChoiceListener {
    private static final String TAG = "WebViewFragment";
    private WebView webView;
    /**
     * Argument keys shared by newInstance, which writes them, and initWebView, which reads them
     * back.
     */
    private static final String CLASS_ID_KEY = "CLASS_ID";
    private static final String TITLE_KEY = "TITLE";
    private String classId;
    private View rootView;
    private String extraTitle;
    /**
     * Replaced in initWebView by the TITLE argument, which can be null if the key is absent.
     */
    private String title = "";
    /**
     * One dialog for all purchase requests: the first step of a chain shows it, and whichever
     * callback ends the chain dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Taken from the host's currentProduct in initWebView and read by every request builder and
     * dialog here for pid, class id, name and site id.
     */
    private Product2 product;
    /**
     * Cache of purchase options. It is filled by fetchProductPrice and read by showPriceDialog,
     * which fetches instead of opening the dialog while the list is empty.
     */
    private List<PriceItem> productPrices = new ArrayList<>();

    public ChemPriceWebFragment() {

    }

    /**
     * Stores pro's class id and name as arguments so they survive fragment re-creation;
     * initWebView reads them back to load the page.
     */
    public static ChemPriceWebFragment newInstance(CategoryInfo info, Product2 pro) {
        ChemPriceWebFragment webFrag = new ChemPriceWebFragment();
        Bundle argu = new Bundle();
        argu.putString(CLASS_ID_KEY, pro.getClassId());
        argu.putString(TITLE_KEY, pro.getName());
        webFrag.setArguments(argu);
        return webFrag;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflated with no parent, so the layout's root layout parameters are not applied;
        // initWebView then looks up its views through rootView.
        rootView = inflater.inflate(R.layout.fragment_news_webview, null);

        initWebView();

        // Called with this once per view creation and mirrored by c.a().d(this) in onDestroy.
        c.a().a(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initWebView() {
        // Read before loadChemIndex runs, because loadChemIndex adds the status parameter only
        // when product is set. The cast fails for a host that is not a BaseNewsActivity.
        product = ((BaseNewsActivity) getActivity()).currentProduct;
        progressDialog = new ProgressDialog(getActivity());
        // Message: "Please wait, processing...".
        progressDialog.setMessage("请稍候，正在处理中...");
        webView = (WebView) rootView.findViewById(R.id.webView);
        // Returning true consumes the long press, so the WebView's own long-press handling never
        // starts.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        WebSettings settings = webView.getSettings();

        // File access is off and caching is disabled, so every load, retries included, fetches the
        // page from the network.
        settings.setAllowFileAccess(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript must stay on for clickBackground, which runs the page's bgClick through a
        // javascript: URL.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // 使用任何 meta 标记所提供的视口信息
        settings.setUseWideViewPort(true);
        // 缩小内容使适合视图的屏幕
        settings.setLoadWithOverviewMode(true);
        // Forwards page progress to the activity's progress indicator and hides the in-layout
        // progress bar once loading completes.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // With no host attached there is nothing to report to, so only the progress bar is
                // hidden.
                if (getActivity() == null) {
                    rootView.findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                } else {
                    // WebView reports 0 to 100 while Activity.setProgress expects 0 to 10000,
                    // hence the factor; for example, 45 becomes 4500.
                    getActivity().setProgress(newProgress * 100);
                    if (newProgress == 100) {
                        rootView.findViewById(R.id.webProgressbar).setVisibility(View.GONE);
                    }
                }
            }
        });
        // Every navigation the page attempts passes through here. The branches test with indexOf,
        // so a marker anywhere in the URL matches, and the first matching branch wins.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // html与Java交互的接口
                if (url.indexOf("mtd://open_new_view") != -1) {
                    Uri uri = Uri.parse(url);
                    String link = uri.getQueryParameter("link");
                    String title = uri.getQueryParameter("title");
                    Intent intent = new Intent(getActivity(), ChemExploreActivity.class);
                    // The title "价格对比" (price comparison) switches the target screen to
                    // WebVHPageActivity; any other title, null included, opens
                    // ChemExploreActivity.
                    if ("价格对比".equals(title)) {
                        intent = new Intent(getActivity(), WebVHPageActivity.class);
                    }
                    intent.putExtra("title", title);
                    intent.putExtra("url", link);
                    // Both target screens receive the same flag.
                    intent.putExtra("flag", "pricedetail");
                    startActivity(intent);
                } else if (url.indexOf("mtd://go_back") != -1) {
                    // Closes the whole host screen, not only this fragment.
                    if (getActivity() != null) getActivity().finish();
                } else if (url.indexOf("mtd://open_order_price") != -1) {
                    // May show the purchase dialog at once or first fetch prices, depending on
                    // whether productPrices is filled.
                    showPriceDialog();
                } else if (url.indexOf("mtd://open_go_pay") != -1) {// 调整到订单页面
                    if (getActivity() != null) {
                        InitApp.showConfirmDialogWithLayout(getActivity(),
                                product.getName() + "已添加至待付款订单",
                                "去付款",
                                "取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {// 去付款
                                        Intent intent = new Intent(getActivity(), NewOrdersActivity.class);
                                        intent.putExtra("flag", "agri");
                                        startActivity(intent);
                                        InitApp.dismissDialog();
                                        getActivity().finish();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissDialog();
                                    }
                                },
                                R.layout.news_price_dialog);
                    }
                } else if (url.indexOf("mtd://login") != -1) {
                    // Opens login with a slide-in transition and finishes the host, so returning
                    // from login does not come back to this page.
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        ((BaseNewsActivity) getActivity()).overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                        getActivity().finish();
                    }
                } else {
                    // Ordinary links are loaded into the same view by hand. Together with the
                    // unconditional true below, navigation never leaves this WebView.
                    view.loadUrl(url);
                }
                // True on every path means the WebView never performs the navigation itself; only
                // the explicit loadUrl above loads anything.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // With no arguments, the page is never loaded and the view stays blank.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A local that shadows the field, passed straight to loadChemIndex.
            String classId = arguments.getString(CLASS_ID_KEY);
            title = arguments.getString(TITLE_KEY);
            loadChemIndex(classId);
        }
    }

    /**
     * Builds the signed index page URL from session values and device info. When a connection is
     * available the page loads; otherwise the error container shows a no-network state that
     * retries the same URL when tapped.
     */
    private void loadChemIndex(String type) {
        HashMap<String, String> parameters = new HashMap<>();
        // Fixed value, the same one used by the other requests built in this class.
        parameters.put("product_type", "7");
        // User id and access token come from the USER_PRIVATE_DATA preferences and default to
        // empty strings when the user is not logged in.
        parameters.put("user_id", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        parameters.put("class_id", type);
        parameters.put("access_token", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        parameters.put("from", "2");
        // Added only when the host supplied a product; otherwise the parameter is left out
        // entirely.
        if (product != null) parameters.put("status", product.getStatus() + "");
        parameters.put("version", InitApp.appVersion);
        parameters.put("device_type", "0");
        parameters.put("device_token", InitApp.deviceTokenValue);

        // Declared final so the retry listener below can reuse the exact URL built here.
        final String uri = InitApp.instance.buildProductUrl("https://mapi.example/MTD_Common_Static/price_service/price_chem/chem_index.html?", parameters, true);
        // isOffline is not a pure check: when offline, it also turns off wide viewport and
        // overview mode, and those settings stay off for a later retry load.
        if (!isOffline()) {
            rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
            rootView.findViewById(R.id.webProgressbar).setVisibility(View.VISIBLE);
            webView.loadUrl(uri);
        } else {
            rootView.findViewById(R.id.webProgressbar).setVisibility(View.GONE);
            rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            // Type 3 selects the no-network drawable and texts in showErrorType, and tapping
            // anywhere in the container reloads the page.
            showErrorType(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(uri);
                }
            }, 3);
        }
    }

    // 获取产品价格后显示购买对话框
    private void fetchProductPrice() {
        // Every request method starts with this connectivity check. The toast is wrapped because
        // it can run while the fragment is detaching, and a failure there is ignored.
        if (!NetworkUtils.isNetworkAvailable((Context) getActivity())) {
            if (getActivity() != null) {
                try {
                    ToastUtil.showCachedToast("没有连接网络", getActivity());
                } catch (Exception e) {
                }
            }
            return;
        }

        // Dismissed in both the success and error callbacks below.
        if (progressDialog != null) progressDialog.show();

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("product_type", "7");
        parameters.put("user_id", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        parameters.put("pid", product.getPid());
        parameters.put("device_token", InitApp.deviceTokenValue);
        parameters.put("class_id", product.getClassId());

        // The request carries pid and class_id of the current product, so product must be non-null
        // here; showPriceDialog checks that before calling.
        String uri = InitApp.instance.buildProductUrl("https://mapi.example/chem/4.3/get_product_price?", parameters, true);

        t request = new t(0,
                uri, new p.b_2<String>() {
            @Override
            public void a(String response) {
                // Dismissed before parsing, so a malformed response cannot leave the dialog on
                // screen.
                progressDialog.dismiss();
                try {
                    if (getActivity() != null) {

                        JSONObject jb = new JSONObject(response);

                        // A code of "0" means success; "1011" and "1012" lead to the re-login
                        // dialog; any other code shows the server's message when it has one.
                        if ("0".equalsIgnoreCase(jb.getString("code"))) {

                            JSONObject priceObject = jb.optJSONObject("info");
                            // optInt yields 0 when has_tried is absent, and that value is stored
                            // on the product for later use.
                            int hasTry = priceObject.optInt("has_tried");
                            product.setHasTried(hasTry);
                            JSONArray priceArray = priceObject.optJSONArray("prices");
                            // Each element becomes a PriceItem of (year_name, price, year)
                            // appended in array order; optString turns a missing field into an
                            // empty string.
                            for (int i = 0; i < priceArray.length(); i++) {
                                JSONObject object = priceArray.optJSONObject(i);
                                PriceItem item = new PriceItem(object.optString("year_name"), object.optString("price"), object.optString("year"));
                                productPrices.add(item);
                            }

                            // Now that the list is filled, this call opens the purchase dialog
                            // instead of fetching again.
                            showPriceDialog();
                        } else if ("1011".equalsIgnoreCase(jb.getString("code")) || "1012".equalsIgnoreCase(jb.getString("code"))) {
                            showReloginDialog(jb.getString("msg"));
                        } else if (!TextUtils.isEmpty(jb.getString("msg"))) {
                            ToastUtil.showCachedToast(jb.getString("msg"), getActivity());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new p.a_2() {

            @Override
            public void a(u error) {
                progressDialog.dismiss();
                if (getActivity() != null) {
                    // A com.a.a.t error gets the net_nogood_text resource; any other error gets
                    // "The server is having trouble, please try again later".
                    if (error instanceof com.a.a.t) {
                        ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), getActivity());
                    } else {
                        try {
                            ToastUtil.showCachedToast("服务器开小差了，请稍后再试", getActivity());
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        ((InitApp) getActivity().getApplication()).addRequest(request);
    }

    // 单位用户购买之前 检测是否可购买
    @Override
    public void onSkipped() {
        // Called when the user picks the cart option in PurchaseChoiceDialog. It checks the
        // account with check_parent_account before anything is added.
        if (!NetworkUtils.isNetworkAvailable((Context) getActivity())) {
            if (getActivity() != null) {
                try {
                    ToastUtil.showCachedToast("没有连接网络", getActivity());
                } catch (Exception e) {
                }
            }
            return;
        }
        // Stays visible through addProductToCart on success, since that request's callbacks
        // dismiss it; every other branch below dismisses it here.
        if (progressDialog != null) progressDialog.show();

        HashMap<String, String> pa = new HashMap<>();
        pa.put("user_id", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        pa.put("access_token", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        pa.put("product_type", "7");
        String url = InitApp.instance.buildProductUrl("https://mapi.example/chem/4.3/cart/check_parent_account?", pa, true);

        t request = new t(0,
                url, new p.b_2<String>() {
            @Override
            public void a(String response) {
                try {
                    if (getActivity() != null) {
                        JSONObject jo = new JSONObject(response);
                        if ("0".equalsIgnoreCase(jo.getString("code"))) {
                            // Does not dismiss the progress dialog: the add-to-cart response
                            // handles that, which keeps one continuous progress indicator over
                            // both requests.
                            addProductToCart();
                        } else if ("1011".equalsIgnoreCase(jo.getString("code")) || "1012".equalsIgnoreCase(jo.getString("code"))) {
                            progressDialog.dismiss();
                            showReloginDialog(jo.getString("msg"));
                        } else if ("1071".equalsIgnoreCase(jo.getString("code"))) {
                            progressDialog.dismiss();
                            // Code "1071" asks the user to bind a phone; touching outside cannot
                            // dismiss this dialog.
                            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(getActivity());
                            bindPhoneDialog.setCanceledOnTouchOutside(false);
                            bindPhoneDialog.show();
                        } else {
                            progressDialog.dismiss();
                            // optString gives an empty toast text when msg is absent, instead of
                            // throwing as getString would.
                            ToastUtil.showCachedToast(jo.optString("msg"), getActivity());
                        }
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new p.a_2() {

            @Override
            public void a(u error) {
                progressDialog.dismiss();
                if (getActivity() != null) {
                    if (error instanceof com.a.a.t) {
                        ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), getActivity());
                    } else {
                        try {
                            ToastUtil.showCachedToast("服务器开小差了，请稍后再试", getActivity());
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        ((InitApp) getActivity().getApplication()).addRequest(request);
    }

    /**
     * Adds the current product to the cart. It assumes the progress dialog was already shown by
     * onSkipped, since only this request's callbacks dismiss it.
     */
    public void addProductToCart() {
        if (!NetworkUtils.isNetworkAvailable((Context) getActivity())) {
            if (getActivity() != null) {
                try {
                    ToastUtil.showCachedToast("没有连接网络", getActivity());
                } catch (Exception e) {
                }
            }
            return;
        }

        t request = new t(1,
                "https://mapi.example/chem/4.3/cart/add_product", new p.b_2<String>() {
            @Override
            public void a(String response) {
                progressDialog.dismiss();
                try {
                    if (getActivity() != null) {
                        JSONObject jb = new JSONObject(response);

                        // Success requires both code "0" and info.success equal to the string
                        // "true"; a missing info object throws and is caught below.
                        if ("0".equalsIgnoreCase(jb.getString("code"))
                                && "true".equals(jb.optJSONObject("info").optString("success"))) {// 已经加入到购物车
                            // "View cart" opens the cart screen and closes this one; "OK" only
                            // marks the product as in the cart.
                            InitApp.showConfirmDialogWithLayout(getActivity(),
                                    product.getName() + "已添加至购物车",
                                    "查看购物车",
                                    "确定",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), ShoppingCatActivity.class);
                                            intent.putExtra("baiduFlag", "简易资讯-购物车");
                                            startActivity(intent);
                                            InitApp.dismissDialog();
                                            getActivity().finish();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Updates the shared product object, so other screens
                                            // holding the same instance see the new cart state.
                                            product.setCartState(1);// 已经添加到购物车
                                            InitApp.dismissDialog();
                                        }
                                    },
                                    R.layout.news_price_dialog);

                        } else if ("1011".equalsIgnoreCase(jb.getString("code")) || "1012".equalsIgnoreCase(jb.getString("code"))) {
                            showReloginDialog(jb.getString("msg"));
                        } else {// 其他情况
                            // Code "1062" shows the server's message with "No, thanks" and "Call"
                            // buttons.
                            if ("1062".equalsIgnoreCase(jb.getString("code"))) {
                                InitApp.showConfirmDialog(getActivity(),
                                        jb.optString("msg"),
                                        "不，谢谢",
                                        "拨打电话",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                InitApp.dismissDialog();
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                InitApp.dismissDialog();
                                                // ACTION_DIAL only opens the dialer with the number
                                                // filled in; the user still places the call, so no
                                                // call permission is needed.
                                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0100"));
                                                startActivity(intent);
                                            }
                                        });
                            } else {// 其他情况
                                // Any code other than "0", "1011", "1012" or "1062" also reaches
                                // this branch and shows the same added-to-cart dialog as the
                                // success branch.
                                InitApp.showConfirmDialogWithLayout(getActivity(),
                                        product.getName() + "已添加至购物车",
                                        "查看购物车",
                                        "确定",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(getActivity(), ShoppingCatActivity.class);
                                                intent.putExtra("baiduFlag", "简易资讯-购物车");
                                                startActivity(intent);
                                                InitApp.dismissDialog();
                                                getActivity().finish();
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                product.setCartState(1);// 已经添加到购物车
                                                InitApp.dismissDialog();
                                            }
                                        },
                                        R.layout.news_price_dialog);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                progressDialog.dismiss();
                if (getActivity() != null) {
                    if (error instanceof com.a.a.t) {
                        ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), getActivity());
                    } else {
                        try {
                            ToastUtil.showCachedToast("服务器开小差了，请稍后再试", getActivity());
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> q() {
                HashMap<String, String> parameters = ((BaseNewsActivity) getActivity()).getNetworkRequestHashMap();

                if (getActivity() == null) {
                    cancel();
                } else {
                    parameters.put("pid", product.getPid());
                    parameters.put("site_id", product.getSiteId());
                    // signProductParams sees the map as it stands at this call, so any parameter
                    // meant to be covered by sign must be put before this line.
                    parameters.put("sign", ((InitApp) getActivity().getApplication()).signProductParams(parameters));
                }
                return parameters;
            }
        };
        ((InitApp) getActivity().getApplication()).addRequest(request);
    }

    @Override
    public void onItemSelected(final PriceItem item) {
        if (!NetworkUtils.isNetworkAvailable((Context) getActivity())) {
            if (getActivity() != null) {
                try {
                    ToastUtil.showCachedToast("没有连接网络", getActivity());
                } catch (Exception e) {
                }
            }
            return;
        }

        // Stays visible through submitPreOrder on success, since that request's callbacks dismiss
        // it.
        if (progressDialog != null) progressDialog.show();

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("user_id", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        parameters.put("access_token", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        parameters.put("product_type", "7");
        String url = InitApp.instance.buildProductUrl("https://mapi.example/chem/4.3/cart/check_parent_account?", parameters, true);
        t request = new t(0,
                url, new p.b_2<String>() {
            @Override
            public void a(String response) {
                try {
                    if (getActivity() != null) {
                        JSONObject jo = new JSONObject(response);
                        if ("0".equalsIgnoreCase(jo.getString("code"))) {
                            // item is the option the user chose; it is declared final so this
                            // callback can pass it on.
                            submitPreOrder(item);
                        } else if ("1011".equalsIgnoreCase(jo.getString("code")) || "1012".equalsIgnoreCase(jo.getString("code"))) {
                            progressDialog.dismiss();
                            showReloginDialog(jo.getString("msg"));
                        } else if ("1071".equalsIgnoreCase(jo.getString("code"))) {
                            progressDialog.dismiss();
                            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(getActivity());
                            bindPhoneDialog.setCanceledOnTouchOutside(false);
                            bindPhoneDialog.show();
                        } else {
                            progressDialog.dismiss();
                            ToastUtil.showCachedToast(jo.optString("msg"), getActivity());
                        }
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new p.a_2() {

            @Override
            public void a(u error) {
                progressDialog.dismiss();
                if (getActivity() != null) {
                    if (error instanceof com.a.a.t) {
                        ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), getActivity());
                    } else {
                        try {
                            ToastUtil.showCachedToast("服务器开小差了，请稍后再试", getActivity());
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
        ((InitApp) getActivity().getApplication()).addRequest(request);
    }

    /**
     * Creates a pre-order for the chosen price option and hands the result to the cash payment
     * screen. Like addProductToCart, it relies on the caller having shown the progress dialog.
     */
    public void submitPreOrder(final PriceItem item) {
        if (!NetworkUtils.isNetworkAvailable((Context) getActivity())) {
            if (getActivity() != null) {
                try {
                    ToastUtil.showCachedToast("没有连接网络", getActivity());
                } catch (Exception e) {
                }
            }
            return;
        }

        t request = new t(1,
                "https://mapi.example/chem/4.3/pre_order", new p.b_2<String>() {
            @Override
            public void a(String response) {
                // Dismissed first, so the dialog closes even when the info fields below are
                // missing and parsing throws.
                progressDialog.dismiss();
                try {
                    if (getActivity() != null) {
                        JSONObject jb = new JSONObject(response);

                        if ("0".equalsIgnoreCase(jb.getString("code"))) {
                            PreOrderInfo order = new PreOrderInfo();
                            // getString throws on any missing field, so an incomplete response
                            // opens no payment screen and only prints the exception.
                            JSONObject jInfo = jb.getJSONObject("info");
                            order.setShowPayId(jInfo.getString("show_pay_id"));
                            order.setPrePayId(jInfo.getString("pre_pay_id"));
                            order.setTotalPrice(jInfo.getString("total_price"));
                            order.setOrderType(jInfo.getString("order_type"));
                            order.setProducts(jInfo.getString("products"));

                            // Logs a Direct_purchase statistics event before the payment screen
                            // opens.
                            StatService.onEvent(getActivity(), "Direct_purchase", "直接购买");
                            Intent intent = new Intent(getActivity(), CashPayActivity.class);
                            intent.putExtra("flag", "chem");
                            // The order is passed as an intent extra, so PreOrderInfo must be
                            // Serializable or Parcelable.
                            intent.putExtra("order", order);
                            startActivity(intent);

                        } else if ("1011".equalsIgnoreCase(jb.getString("code")) || "1012".equalsIgnoreCase(jb.getString("code"))) {
                            showReloginDialog(jb.getString("msg"));
                        } else {// 其他情况
                            if ("1062".equalsIgnoreCase(jb.getString("code"))) {
                                InitApp.showConfirmDialog(getActivity(),
                                        jb.optString("msg"),
                                        "不，谢谢",
                                        "拨打电话",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                InitApp.dismissDialog();
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                InitApp.dismissDialog();
                                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0100"));
                                                startActivity(intent);
                                            }
                                        });
                            } else {// 其他情况
                                // Message: "Payment failed"; it also covers codes that merely mean
                                // the pre-order was refused.
                                ToastUtil.showCachedToast("支付失败", getActivity());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                progressDialog.dismiss();
                if (getActivity() != null) {
                    if (error instanceof com.a.a.t) {
                        ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), getActivity());
                    } else {
                        try {
                            ToastUtil.showCachedToast("服务器开小差了，请稍后再试", getActivity());
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> q() {
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("product_type", "7");
                parameters.put("user_id", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                parameters.put("access_token", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                parameters.put("pid", product.getPid());
                parameters.put("source", "0");
                // The option's year name decides the order type: a name containing "试用" (trial),
                // such as "试用7天", sends trial; a name like "1年" sends formal.
                if (item.getYearName().contains("试用")) {
                    parameters.put("order_type", "trial");
                } else {
                    parameters.put("order_type", "formal");
                }
                parameters.put("year", item.getYear());// 购买的年份
                parameters.put("device_token", InitApp.deviceTokenValue);
                parameters.put("version", InitApp.appVersion);
                // Computed over every parameter above and put last, so nothing added after it
                // would be covered by the signature.
                parameters.put("sign", SignUtils.sign(parameters));
                return parameters;
            }
        };
        ((InitApp) getActivity().getApplication()).addRequest(request);
    }

    /**
     * Entry point for buying, reached from the page's open_order_price link and from
     * fetchProductPrice once prices arrive.
     */
    public void showPriceDialog() {
        // Needs both a host and a product, since the price request and the dialog read product
        // fields.
        if (getActivity() == null || product == null) return;
        if (productPrices == null || productPrices.size() <= 0) {
            // Fetching ends by calling this method again with the list filled, which then opens
            // the dialog.
            fetchProductPrice();
        } else {
            // Passes this as the listener, so the dialog's choices return to onSkipped or
            // onItemSelected.
            PurchaseChoiceDialog purchaseChoice = new PurchaseChoiceDialog(getActivity(), product, productPrices, this);
            Window dialogWindow = purchaseChoice.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // A negative y offset of 40 dp, converted to pixels for this screen, shifts the dialog
            // upward.
            lp.y = -DensityUtils.dipToPx(getActivity(), 40.0F);
            dialogWindow.setAttributes(lp);
            purchaseChoice.show();
        }
    }

    /**
     * Handles the "1011" and "1012" response codes. The user cache is cleared before the dialog
     * appears, so the user is signed out locally even after choosing "Cancel".
     */
    private void showReloginDialog(String message) {
        ((BaseNewsActivity) getActivity()).clearUserCache(getActivity());
        c.a().e(new EventMarkerN());

        // "Log in again" opens the login screen and finishes the host; "Cancel" only dismisses the
        // dialog.
        InitApp.showConfirmDialog(getActivity(),
                message,
                "重新登录",
                "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InitApp.dismissDialog();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();// 返回
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InitApp.dismissDialog();
                    }
                });
    }

    /**
     * Reports whether no network is available; when offline, it also turns off the wide-viewport
     * and overview settings set in initWebView.
     */
    private boolean isOffline() {
        if (!NetworkUtils.isNetworkAvailable((Context) getActivity())) {
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setLoadWithOverviewMode(false);

            return true;
        }

        return false;
    }

    /**
     * Fills the error container's icon and texts. A null container is ignored, and a null listener
     * leaves any earlier click listener in place.
     */
    private void setErrorContent(View containerView, int drawableId, String noInfoText, String reloadText, View.OnClickListener clickListener) {
        if (containerView != null) {
            ((ImageView) containerView.findViewById(R.id.errorImageView)).setImageDrawable(getResources().getDrawable(drawableId));
            ((TextView) containerView.findViewById(R.id.detailTextView)).setText(noInfoText);
            ((TextView) containerView.findViewById(R.id.errorTextView)).setText(reloadText);
            // The no-data icon hides the reload text with INVISIBLE, which keeps its space in the
            // layout so the icon and detail text do not shift.
            if (drawableId == R.drawable.no_data_error) {
                ((TextView) containerView.findViewById(R.id.errorTextView)).setVisibility(View.INVISIBLE);
            } else {
                ((TextView) containerView.findViewById(R.id.errorTextView)).setVisibility(View.VISIBLE);
            }
            if (clickListener != null) containerView.setOnClickListener(clickListener);
        }
    }

    /**
     * 0 服务器开小差了
     * 1 抱歉，没有相关搜索结果
     * 2 网络不稳定
     * 3 没有网络
     * 4 无相关内容展示
     * 5 无收藏内容
     * 6 无法查看更多相关信息
     */
    public void showErrorType(View container, View.OnClickListener callback, int errorCatalog) {
        // Values outside 0 to 6 match no case and leave the container unchanged. For example, 3
        // shows the no-network icon with "No network connection" and "Please connect, then tap the
        // screen to refresh".
        switch (errorCatalog) {
            case 0:
                setErrorContent(container, R.drawable.no_server_error, "服务器开小差了，请稍后再试", "点击屏幕刷新", callback);
                break;
            case 1:
                // Type 1 is the only case using no_data_error, so it is the only one whose reload
                // text is hidden.
                setErrorContent(container, R.drawable.no_data_error, "抱歉，没有相关搜索结果", "", callback);
                break;
            case 2:
                setErrorContent(container, R.drawable.no_network_instability_error, "网络不给力，请稍后重试", "点击屏幕刷新", callback);
                break;
            case 3:
                setErrorContent(container, R.drawable.no_network_new_error, "没有连接网络", "请连接之后，点击屏幕刷新", callback);
                break;
            case 4:
                // Types 4 to 6 share one icon and pass an empty reload text, but setErrorContent
                // keeps that text view visible.
                setErrorContent(container, R.drawable.no_collect_error, "无相关内容展示", "", callback);
                break;
            case 5:
                setErrorContent(container, R.drawable.no_collect_error, "您尚未收藏内容", "", callback);
                break;
            case 6:
                setErrorContent(container, R.drawable.no_collect_error, "无法查看更多相关信息", "", callback);
                break;
        }
    }

    /**
     * Lets callers pass their own icon and texts instead of one of the types in showErrorType.
     */
    public void showCustomError(View container, View.OnClickListener callback, int iconId, String detailText, String errorText) {
        fillErrorView(container, iconId, detailText, errorText, callback);
    }

    /**
     * Unlike setErrorContent, this neither checks the view for null nor changes the error text's
     * visibility, so a text hidden earlier stays hidden.
     */
    private void fillErrorView(View view, int iconId, String detail, String errorText, View.OnClickListener callback) {
        ((ImageView) view.findViewById(R.id.errorImageView)).setImageDrawable(getResources().getDrawable(iconId));
        ((TextView) view.findViewById(R.id.detailTextView)).setText(detail);
        ((TextView) view.findViewById(R.id.errorTextView)).setText(errorText);
        if (callback != null) view.setOnClickListener(callback);
    }

    public void clickBackground() {
        // Runs the page's bgClick function; the page must define it, and String.format with no
        // arguments returns the text unchanged.
        webView.loadUrl(String.format("javascript:bgClick()"));
    }

    public void onEvent(PriceGuideEventTag event) {
        if (getActivity() == null) return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the c.a().a(this) call made in onCreateView.
        c.a().d(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
