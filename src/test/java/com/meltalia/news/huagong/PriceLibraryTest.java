/*
 * Tests the price-library tab of a product's column news screen, driving the UI through
 * Robolectric and checking the results against the backend's in-memory store. openPriceTab logs
 * in, opens the column news from the ranking chart, switches to the tab and waits until the tab's
 * WebView has loaded a URL. tapLink then picks a link out of that page and hands it to the WebView
 * client, as a user's click would. Each test then checks the Intent started next, the dialog
 * shown, or the rows written to the store. The file relies on AppTest helpers (waitFor, tap, pump,
 * follow) and on OrderNewsTest's helpers for store rows and page links.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.OrderNewsActivity;
import com.meltalia.news.huagong.activity.web.ChemExploreActivity;
import com.meltalia.news.huagong.activity.web.WebVHPageActivity;
import com.meltalia.news.huagong.fragments.list.ChemPriceWebFragment;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.PurchaseChoiceDialog;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.NewOrdersActivity;
import com.meltalia.news.payproject.agri.model.PreOrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Price library tab (job 14): ChemPriceWebFragment, the "价格库" tab of a product's column news
 * (OrderNewsActivity, opened from the home ranking chart), and the mtd:// links its page carries.
 */
public class PriceLibraryTest extends AppTest {

    /** Opens the product's column news from the ranking chart and taps its "价格库" tab. */
    static ChemPriceWebFragment openPriceTab(String user, String password, Object classId) throws Exception {
        OrderNewsActivity news = OrderNewsTest.openFromRanking(user, password, classId);
        // The tabs are filled in only after the screen gets its data. Waiting for the label first
        // keeps tab() from returning null on the next lines.
        waitFor(() -> texts(news.findViewById(R.id.tabs)).contains("价格库"));
        View tabs = news.findViewById(R.id.tabs);
        tap(tab(tabs, "价格库"));
        // The page switch is not immediate. Casting before this wait could meet the previous
        // fragment and throw ClassCastException.
        waitFor(() -> OrderNewsTest.page(news) instanceof ChemPriceWebFragment);
        ChemPriceWebFragment price = (ChemPriceWebFragment) OrderNewsTest.page(news);
        // Returning only after a URL was loaded lets callers read the page's query parameters and
        // links at once.
        waitFor(() -> shadowOf(web(price)).getLastLoadedUrl() != null);
        return price;
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals text exactly. Children
     * are visited in index order, so the first matching label in that order wins. The method
     * returns null when nothing matches.
     */
    static View tab(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View t = tab(((android.view.ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static WebView web(Fragment f) {
        // The fragment's view must already exist; before it is created, getView() returns null and
        // this throws NullPointerException.
        return f.getView().findViewById(R.id.webView);
    }

    /** The user taps the page's link that contains part (the page as the backend serves it). */
    static void tapLink(ChemPriceWebFragment price, String part) throws Exception {
        WebView web = web(price);
        // part is matched against the raw link text. A query value such as piid=... must therefore
        // be given percent-encoded, as the first test's "piid%3D" shows.
        String link = OrderNewsTest.link(OrderNewsTest.pageLinks(web), part);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        pump();
    }

    @Test
    public void boughtProductPageOpensDetailsAndComparisonAndGoesBack() throws Exception {
        ChemPriceWebFragment price = openPriceTab("trial01", "trial123", 11); // class 11 bought by trial01
        // The page URL carries the class id, the logged-in user's id (10003 for trial01 in the
        // store) and a status value. This test fixes all three for class 11.
        Uri page = Uri.parse(shadowOf(web(price)).getLastLoadedUrl());
        assertEquals("11", page.getQueryParameter("class_id"));
        assertEquals("10003", page.getQueryParameter("user_id"));
        assertEquals("3", page.getQueryParameter("status"));

        // a price of the table: its detail page
        JSONObject item = OrderNewsTest.row("price_items", "class_id", 11);
        tapLink(price, "piid%3D" + item.optString("piid"));
        // getNextStartedActivity removes the Intent from the shadow's queue, so the next check
        // after the comparison link sees only the activity started by that tap.
        Intent next = shadowOf(price.getActivity()).getNextStartedActivity();
        assertEquals(ChemExploreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("价格详情", next.getStringExtra("title"));
        assertEquals("pricedetail", next.getStringExtra("flag"));
        // The link holds piid percent-encoded, but the url extra handed to ChemExploreActivity
        // ends in the plain "piid=<piid>" form.
        assertTrue(next.getStringExtra("url").endsWith("piid=" + item.optString("piid")));

        // the comparison: its own screen
        tapLink(price, "price_compare");
        next = shadowOf(price.getActivity()).getNextStartedActivity();
        assertEquals(WebVHPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("价格对比", next.getStringExtra("title"));

        // go_back does not navigate the WebView; it finishes the activity that hosts the tab.
        tapLink(price, "mtd://go_back");
        assertTrue(price.getActivity().isFinishing());
    }

    @Test
    public void orderLinkShowsPricesAndPreOrdersToCheckout() throws Exception {
        JSONObject product = OrderNewsTest.row("products", "class_id", 21); // neither bought nor tried by trial01
        ChemPriceWebFragment price = openPriceTab("trial01", "trial123", 21);

        tapLink(price, "mtd://open_order_price");
        PurchaseChoiceDialog dialog = OrderNewsTest.purchaseDialog();
        JSONArray prices = product.optJSONArray("prices");
        // The dialog lists a trial row first, then one row per entry of the product's prices in
        // store order. For two prices A and B, the expected list is [试用1个月, A, B].
        List<String> expected = new ArrayList<>(List.of("试用1个月"));
        for (int i = 0; i < prices.length(); i++) {
            expected.add(prices.optJSONObject(i).optString("year_name"));
        }
        assertEquals(expected, OrderNewsTest.rows(dialog));

        shadowOf((ListView) dialog.findViewById(R.id.pay_item_list)).performItemClick(2);
        waitFor(() -> shadowOf(price.getActivity()).peekNextStartedActivity() != null);
        Intent next = shadowOf(price.getActivity()).getNextStartedActivity();
        assertEquals(CashPayActivity.class.getName(), next.getComponent().getClassName());
        PreOrderInfo order = (PreOrderInfo) next.getSerializableExtra("order");
        // The order id in the Intent must be the PayID of a stored order whose first pid is this
        // product's pid.
        JSONObject stored = OrderNewsTest.row("orders", "PayID", order.getOrderId());
        assertEquals(product.optInt("pid"), stored.optJSONArray("pids").optInt(0));
        assertEquals(prices.optJSONObject(1).optString("price"), order.getPrice());
    }

    @Test
    public void addToCartFromThePriceDialog() throws Exception {
        JSONObject product = OrderNewsTest.row("products", "class_id", 21);
        ChemPriceWebFragment price = openPriceTab("trial01", "trial123", 21);

        tapLink(price, "mtd://open_order_price");
        tap(OrderNewsTest.purchaseDialog().findViewById(R.id.addCarTv));
        waitFor(() -> OrderNewsTest.dialogMessage() != null);
        // The confirmation message is the product's class name followed by a fixed suffix.
        assertEquals(product.optString("class_name") + "已添加至购物车", OrderNewsTest.dialogMessage());
        boolean inCart = false;
        JSONArray cart = backend.StandInBackend.store().optJSONArray("cart");
        for (int i = 0; i < cart.length(); i++) {
            // |= keeps inCart true once any row matches. The loop scans every cart row for user
            // 10003 (trial01) holding the product's pid.
            inCart |= cart.optJSONObject(i).optInt("user_id") == 10003 && cart.optJSONObject(i).optInt("pid") == product.optInt("pid");
        }
        assertTrue(inCart);
    }

    @Test
    public void goPayLinkLeadsToTheOrders() throws Exception {
        JSONObject product = OrderNewsTest.row("products", "class_id", 13); // huagong's unpaid order holds it
        ChemPriceWebFragment price = openPriceTab("huagong", "123456", 13);

        tapLink(price, "mtd://open_go_pay");
        // Nothing waits here: the pump inside tapLink must already have shown this message.
        assertEquals(product.optString("class_name") + "已添加至待付款订单", OrderNewsTest.dialogMessage());
        // Confirming the dialog must open the orders list with flag "agri" and close the product
        // screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        Intent next = shadowOf(price.getActivity()).getNextStartedActivity();
        assertEquals(NewOrdersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("agri", next.getStringExtra("flag"));
        assertTrue(price.getActivity().isFinishing());
    }

    @Test
    public void loggedOutPageLeadsToLogin() throws Exception {
        ChemPriceWebFragment price = openPriceTab(null, null, 21);

        tapLink(price, "mtd://login");
        assertEquals(LoginActivity.class.getName(), shadowOf(price.getActivity()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(price.getActivity().isFinishing());
    }

    @Test
    public void loginUsedElsewhereOffersToLogInAgain() throws Exception {
        ChemPriceWebFragment price = openPriceTab("trial01", "trial123", 21);
        tapLink(price, "mtd://open_order_price");
        PurchaseChoiceDialog dialog = OrderNewsTest.purchaseDialog();
        // The stored token is replaced only after the dialog is shown. The page and the dialog
        // therefore load normally, and only the purchase request meets the mismatch.
        OrderNewsTest.row("users", "user_id", 10003).put("access_token", "tk-10003-other-device");

        shadowOf((ListView) dialog.findViewById(R.id.pay_item_list)).performItemClick(1);
        waitFor(() -> OrderNewsTest.dialogMessage() != null);
        assertEquals("您的账号已在其他设备登录或登录已过期，请重新登录", OrderNewsTest.dialogMessage());
        // An empty stored user id shows that the app cleared its login data.
        assertEquals("", SharedPrefsUtils.getString2(price.getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        assertTrue(price.getActivity().isFinishing()); // EventMarkerN closes the product screen
    }

    @Test
    public void noNetworkShowsTheNoConnectionPage() throws Exception {
        MainActivity main = OrderNewsTest.tapRankingLink("trial01", "trial123", 21);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With null active network info, Robolectric's ConnectivityManager reports no connection.
        // It is cut after the ranking link is tapped but before the column news starts. The tabs
        // still appear, but the price page must show its error container.
        shadowOf(cm).setActiveNetworkInfo(null);
        OrderNewsActivity news = follow(main, OrderNewsActivity.class);
        waitFor(() -> texts(news.findViewById(R.id.tabs)).contains("价格库"));
        tap(tab(news.findViewById(R.id.tabs), "价格库"));
        waitFor(() -> OrderNewsTest.page(news) instanceof ChemPriceWebFragment);

        View page = OrderNewsTest.page(news).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.errorContainer).getVisibility());
        assertTrue(texts(page).contains("没有连接网络"));
    }
}
