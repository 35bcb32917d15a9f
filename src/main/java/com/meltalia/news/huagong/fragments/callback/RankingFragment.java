/*
 * Shows a ranking web page in a WebView and turns taps on its special links into native screens.
 * onCreateView inflates the layout, wires the WebView through setupWebView, then calls
 * loadRanking, which builds the page URL from the stored user id and checks connectivity before
 * handing off to checkUrlAndLoad. That method reads the URL's HTTP status on a background thread.
 * Back on the main thread it either loads the page or shows the error container, whose retry calls
 * loadRanking again. rootView, webView, progressBar and url are shared across these steps, so
 * setupWebView must run before any load.
 */
package com.meltalia.news.huagong.fragments.callback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.news.OrderNewsActivity;
import com.meltalia.news.huagong.event.RefreshEvent;
import com.meltalia.news.huagong.fragments.BaseFragment;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 数据项排行榜
 *
 */
public class RankingFragment extends BaseFragment {

    private View rootView = null;

    private String url = "";

    private WebView webView;

    private View progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_quotation, container, false);

        //注册事件
        b.a.a.c.a().a(this);
        setupWebView();

        loadRanking();

        return rootView;

    }

    private void setupWebView() {

        webView = (WebView) rootView.findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
        progressBar = rootView
                .findViewById(R.id.webProgressbar);
        progressBar.setVisibility(View.VISIBLE);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                // Progress callbacks can arrive after the fragment is detached, so the activity is
                // checked first. Activity.setProgress takes 0 to 10000, hence the factor: 45
                // percent becomes 4500 and 100 becomes 10000. At 100 the local bar is hidden; any
                // lower value shows it again if it was hidden, for example when a new page starts.
                if (getActivity() != null) {
                    getActivity().setProgress(progress * 100);
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);

                    } else if (progressBar.getVisibility() == View.GONE) {
                        // 设置进度条显示
                        progressBar.setVisibility(View.VISIBLE);

                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Logger.e("chartFragmentUrl", url);
                // 数据项排行榜
                if (url.contains("mtd://rankingList")) {


                    if (getActivity() != null) {
                        StatService.onEvent(getActivity(), "home_datas", "首页数据项内容总点击量");
                    }

                    // The tapped link's query carries the item fields: class_id, site_id, pid and
                    // class_status map directly. The name prefers pname over classname, so
                    // classname=A with an empty pname gives A, while pname=B gives B.
                    Uri uri = Uri.parse(url);
                    String productId = uri.getQueryParameter("class_id");
                    String custId = uri.getQueryParameter("site_id");
                    String pname = uri.getQueryParameter("classname");

                    String pName2 = uri.getQueryParameter("pname");

                    String pid = uri.getQueryParameter("pid");
                    String status = uri.getQueryParameter("class_status");


                    Product2 product = new Product2();

                    product.setClassId(productId);
                    product.setSiteId(custId);
                    product.setName(TextUtils.isEmpty(pName2) ? pname : pName2);
                    product.setPid(pid);
                    // class_status is parsed only when present, so a link without it leaves
                    // Product2's default status.
                    if (!TextUtils.isEmpty(status)) {
                        product.setClassStatus(Integer.parseInt(status));
                    }

                    Intent intent = new Intent(getActivity(), OrderNewsActivity.class);
                    intent.putExtra("product", product);
                    getActivity().startActivity(intent);

                }

                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

            }
        });
    }

    /**
     * Without a stored user id the bare page is requested; with one, it is appended as a query
     * parameter, so id 42 yields ranking.html?user_id=42. When offline, checkNetworkError has
     * already shown the error view and nothing is loaded. Otherwise the error view is hidden and
     * the WebView shown before the status check starts.
     */
    private void loadRanking() {
        String userId = SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        if (TextUtils.isEmpty(userId)) {
            url = "http://news.example/MTD_Common_Static/chem_service/ranking.html";
        } else {
            url = "http://news.example/MTD_Common_Static/chem_service/ranking.html?user_id=" + userId;
        }

        if (!checkNetworkError(getActivity())) {
            rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            checkUrlAndLoad(webView, url);
        }
    }

    /**
     * 网络不可用时显示错误页并返回true
     */
    private boolean checkNetworkError(final Activity activity) {
        // The retry listener re-enters loadRanking, which rebuilds the URL and checks the network
        // again. The WebView and progress bar are hidden so only the error container remains.
        boolean flag = false;

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击刷新
                    loadRanking();
                }
            }, 3);

            rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);

            flag = true;
        }

        return flag;
    }

    /**
     * A null or empty url skips the status check and shows the error container directly. Otherwise
     * an AsyncTask opens a connection only to read the status code off the main thread, and
     * onPostExecute, which runs on the main thread, decides what to show.
     */
    private void checkUrlAndLoad(final WebView webView, final String url) {
        if (url != null && !url.equals("")) {
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    String[] urls = (String[]) params;
                    Integer result = requestStatusCode(urls);
                    return result;
                }

                @Override
                protected void onPostExecute(Object obj) {
                    Integer result = (Integer) obj;
                    handleStatusCode(result);
                }

                protected Integer requestStatusCode(String... urls) {
                    HttpURLConnection urlConn = null;

                    // Stays -1 when building the URL, connecting or reading the status throws,
                    // since the exception is swallowed. The connection is disconnected in every
                    // case. The status is read from InitApp.backendUrl(urls[0]), while the WebView
                    // later loads the url as given.
                    int statusCode = -1;
                    try {
                        URL url = new URL(com.meltalia.news.huagong.InitApp.backendUrl(urls[0]));

                        urlConn = (HttpURLConnection) url.openConnection();

                        statusCode = urlConn.getResponseCode();

                    } catch (Exception e) {
                    } finally {
                        if (urlConn != null) {
                            urlConn.disconnect();
                        }
                    }

                    return statusCode;
                }

                // Branches on the status. 404 hides the WebView behind the error container. 200
                // loads the page and leaves the bar to onProgressChanged. 500 and 502 show the
                // error container without changing the WebView's visibility. Every other code,
                // including -1, still loads the page and hides the bar at once.
                protected void handleStatusCode(Integer result) {
                    if (result == 404) {
                        showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 点击刷新
                                loadRanking();
                            }
                        }, 0);
                        rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);

                        progressBar.setVisibility(View.GONE);
                    } else if (result == 200) {

                        webView.loadUrl(url);

                    } else if (result == 502 || result == 500) {
                        showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 点击刷新
                                loadRanking();
                            }
                        }, 0);
                        rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

                        progressBar.setVisibility(View.GONE);

                    } else {

                        webView.loadUrl(url);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }.execute(new String[]{url});

        } else {
            showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击刷新
                    loadRanking();
                }
            }, 0);
            rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Reloads when a RefreshEvent arrives and re-reads the user id, so a changed login state shows
     * up in the URL.
     */
    public void onEvent(RefreshEvent refreshEvent) {
        //接收到了事件
        loadRanking();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //解除注册事件
        b.a.a.c.a().d(this);
    }
}
