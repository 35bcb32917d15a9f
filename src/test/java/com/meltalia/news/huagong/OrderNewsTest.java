package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.activity.news.OrderNewsActivity;
import com.meltalia.news.huagong.fragments.callback.HomeFragment;
import com.meltalia.news.huagong.fragments.list.OrderNewsListFragment;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.model.PriceItem;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.BindPhoneDialog;
import com.meltalia.news.huagong.view.PurchaseChoiceDialog;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.NewOrdersActivity;
import com.meltalia.news.payproject.agri.model.PreOrderInfo;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Product column news (job 15): OrderNewsActivity opened from the home ranking chart, its lists and purchase flow. */
public class OrderNewsTest extends AppTest {

    // ------------------------------------------------------------------ helpers

    /** The mtd:// links of the page a WebView last loaded, as the stand-in backend serves that page. */
    static List<String> pageLinks(WebView web) throws Exception {
        // Maps the URL the WebView last loaded to the backend address, then fetches that page
        // directly, because the shadow WebView does not expose its rendered HTML.
        String url = InitApp.backendUrl(shadowOf(web).getLastLoadedUrl());
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> links = new ArrayList<>();
        Matcher m = Pattern.compile("href=\"(mtd://[^\"]*)\"").matcher(html);
        while (m.find()) {
            links.add(m.group(1));
        }
        return links;
    }

    /**
     * Returns the first link containing part, else fails the test with every link listed.
     */
    static String link(List<String> links, String part) {
        for (String l : links) {
            if (l.contains(part)) {
                return l;
            }
        }
        throw new AssertionError("no link with " + part + " in " + links);
    }

    /**
     * Opens a product's column news as the home tab's ranking chart does: the user taps the
     * product's mtd://rankingList link on the chart page (user null: logged out).
     */
    static OrderNewsActivity openFromRanking(String user, String password, Object classId) throws Exception {
        // Logs in if asked, taps the product's ranking link and returns the OrderNewsActivity that
        // tap started.
        return follow(tapRankingLink(user, password, classId), OrderNewsActivity.class);
    }

    /** The user's tap on the ranking chart's product link; the screen it starts is not yet followed. */
    static MainActivity tapRankingLink(String user, String password, Object classId) throws Exception {
        // With a null user nobody logs in, so the tap happens logged out.
        if (user != null) {
            login(user, password);
        }
        MainActivity main = startMain();
        // Assumes the home fragment is the pager adapter's first fragment.
        HomeFragment home = (HomeFragment) ((MainActivity.TabPagerAdapter) main.viewPager.getAdapter()).fragments.get(0);
        // The chart is a child fragment whose view appears later, so wait for both the fragment
        // and its view.
        waitFor(() -> home.getChildFragmentManager().findFragmentById(R.id.chart_content) != null
                && home.getChildFragmentManager().findFragmentById(R.id.chart_content).getView() != null);
        Fragment ranking = home.getChildFragmentManager().findFragmentById(R.id.chart_content);
        WebView web = ranking.getView().findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The trailing "&" keeps class_id=1 from matching a link for class_id=11.
        String link = link(pageLinks(web), "class_id=" + classId + "&");
        // Calling the client's shouldOverrideUrlLoading stands for the user's tap on the link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        return main;
    }

    /** Lets ms of simulated time pass on the main looper, a frame at a time. */
    static void pump(long ms) {
        // Steps in 16 ms frames, so pump(1500) makes 94 calls to pump().
        for (long t = 0; t < ms; t += 16) {
            pump();
        }
    }

    /** waitFor, then lets the pull-to-refresh header scroll back. */
    static void await(BooleanSupplier condition) {
        waitFor(condition);
        pump(1500);
    }

    /** The page fragment of the current tab. */
    static Fragment page(OrderNewsActivity news) {
        // Returns the first fragment that has a view and is marked visible to the user, or null
        // before any page is up.
        for (Fragment f : news.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getUserVisibleHint()) {
                return f;
            }
        }
        return null;
    }

    /** The news list of the current column page. */
    static ListView list(OrderNewsActivity news) {
        Fragment f = page(news);
        // null when the current page is not an OrderNewsListFragment, so callers can wait on
        // list(news) != null.
        return f instanceof OrderNewsListFragment ? (ListView) f.getView().findViewById(R.id.newsListView) : null;
    }

    /** The titles the list holds (its adapter, under the load-more footer). */
    static List<String> titles(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // A list with a load-more footer is wrapped in a HeaderViewListAdapter, so the news rows
        // are read from the adapter inside it.
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<String> out = new ArrayList<>();
        // An absent adapter gives an empty list rather than an exception.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add(((NewsItem3) a.getItem(i)).getTitle());
        }
        return out;
    }

    /** Opens the product's column news and waits for its first column's list. */
    static OrderNewsActivity openList(String user, String password, Object classId) throws Exception {
        OrderNewsActivity news = openFromRanking(user, password, classId);
        // Waits until the page is a news list with at least one title, then lets the refresh
        // header settle.
        await(() -> list(news) != null && !titles(list(news)).isEmpty());
        return news;
    }

    static JSONObject row(String table, String key, Object value) {
        JSONArray a = StandInBackend.store().optJSONArray(table);
        for (int i = 0; i < a.length(); i++) {
            // Compares as strings so 11 and "11" match. Returns the first matching row, or null.
            if (String.valueOf(value).equals(String.valueOf(a.optJSONObject(i).opt(key)))) {
                return a.optJSONObject(i);
            }
        }
        return null;
    }

    /** Titles of the store's news of one product, newest (highest key) first. */
    static List<String> newsTitles(Object classId) {
        JSONArray a = StandInBackend.store().optJSONArray("news");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            // Same string comparison as row, so numeric and text class_id values both match.
            if (String.valueOf(classId).equals(String.valueOf(a.optJSONObject(i).opt("class_id")))) {
                rows.add(a.optJSONObject(i));
            }
        }
        rows.sort((x, y) -> y.optInt("newskey") - x.optInt("newskey"));
        List<String> out = new ArrayList<>();
        for (JSONObject r : rows) {
            out.add(r.optString("title"));
        }
        return out;
    }

    /** Taps the first news of the list. */
    static void tapFirst(OrderNewsActivity news) {
        // Clicks position 0 and runs one frame, so anything the tap starts or shows synchronously
        // is ready.
        shadowOf(list(news)).performItemClick(0);
        pump();
    }

    /** The purchase dialog's price rows, once the backend's prices have come. */
    static PurchaseChoiceDialog purchaseDialog() {
        // The dialog shows only once the backend's prices have come, so wait for a showing
        // PurchaseChoiceDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PurchaseChoiceDialog && ShadowDialog.getLatestDialog().isShowing());
        return (PurchaseChoiceDialog) ShadowDialog.getLatestDialog();
    }

    static List<String> rows(PurchaseChoiceDialog d) {
        ListView lv = d.findViewById(R.id.pay_item_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(((PriceItem) lv.getAdapter().getItem(i)).getYearName());
        }
        return out;
    }

    /** The text of the app's latest two-button dialog (InitApp's dialogs). */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // null while no dialog is showing or the dialog has no message view, which makes
        // waitFor(() -> dialogMessage() != null) a wait for one of the app's two-button dialogs.
        return d == null || !d.isShowing() || d.findViewById(R.id.message) == null ? null
                : ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void tabsAndListOfOneProductOpenArticlesOnceBought() throws Exception {
        JSONObject product = row("products", "class_id", 11); // trial01 holds the permission for class 11
        OrderNewsActivity news = openList("trial01", "trial123", 11);

        assertEquals(product.optString("class_name"), ((TextView) news.findViewById(R.id.productNameTextView)).getText().toString());
        // Two fixed tabs come first, then the store's columns for class 11 in store order.
        List<String> tabs = new ArrayList<>(List.of("全部", "价格库"));
        JSONArray columns = StandInBackend.store().optJSONArray("columns");
        for (int i = 0; i < columns.length(); i++) {
            if (columns.optJSONObject(i).optInt("class_id") == 11) {
                tabs.add(columns.optJSONObject(i).optString("column_name"));
            }
        }
        assertEquals(tabs, texts(news.findViewById(R.id.tabs)));
        // The whole list must equal every stored news title of class 11, newest first.
        assertEquals(newsTitles(11), titles(list(news)));

        // status 3 (bought): the article opens
        tapFirst(news);
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(newsTitles(11).get(0), next.getStringExtra("title"));
        // The newsKey extra is the clicked row's newskey as a string.
        assertEquals(String.valueOf(row("news", "title", newsTitles(11).get(0)).optInt("newskey")), next.getStringExtra("newsKey"));
        assertEquals("2", next.getStringExtra("type"));
    }

    @Test
    public void notBoughtPicksAPriceAndPreOrdersToCheckout() throws Exception {
        JSONObject product = row("products", "class_id", 21); // trial01 has neither bought nor tried it
        OrderNewsActivity news = openList("trial01", "trial123", 21);

        tapFirst(news);
        PurchaseChoiceDialog dialog = purchaseDialog();
        JSONArray prices = product.optJSONArray("prices");
        // The trial row comes first, then one row per stored price in store order.
        List<String> expected = new ArrayList<>(List.of("试用1个月"));
        for (int i = 0; i < prices.length(); i++) {
            expected.add(prices.optJSONObject(i).optString("year_name"));
        }
        assertEquals(expected, rows(dialog));

        // the first yearly price: parent account checked, pre-order made, checkout opened with it
        shadowOf((ListView) dialog.findViewById(R.id.pay_item_list)).performItemClick(1);
        // Waits for a start recorded on either the application or the activity, but then reads the
        // intent from the activity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || shadowOf(news).peekNextStartedActivity() != null);
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals(CashPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("chem", next.getStringExtra("flag"));
        PreOrderInfo order = (PreOrderInfo) next.getSerializableExtra("order");
        // The order the checkout received must exist in the store under its PayID, for user 10003
        // (trial01) and this product's pid.
        JSONObject stored = row("orders", "PayID", order.getOrderId());
        assertNotNull(stored);
        assertEquals(10003, stored.optInt("user_id"));
        assertEquals(product.optInt("pid"), stored.optJSONArray("pids").optInt(0));
        assertEquals(prices.optJSONObject(0).optString("price"), order.getPrice());
        assertEquals(product.optString("class_name"), order.getProducts());
    }

    @Test
    public void addToCartStoresTheProduct() throws Exception {
        JSONObject product = row("products", "class_id", 21);
        OrderNewsActivity news = openList("trial01", "trial123", 21);

        tapFirst(news);
        tap(purchaseDialog().findViewById(R.id.addCarTv));
        waitFor(() -> dialogMessage() != null);
        assertEquals(product.optString("class_name") + "已添加至购物车", dialogMessage());
        boolean inCart = false;
        JSONArray cart = StandInBackend.store().optJSONArray("cart");
        for (int i = 0; i < cart.length(); i++) {
            // Scans every cart row and is true if any one matches both user 10003 and the
            // product's pid.
            inCart |= cart.optJSONObject(i).optInt("user_id") == 10003 && cart.optJSONObject(i).optInt("pid") == product.optInt("pid");
        }
        assertTrue(inCart);
    }

    @Test
    public void accountWithoutPhoneIsAskedToBindOne() throws Exception {
        OrderNewsActivity news = openList("guest01", "abc123", 21); // guest01 has no phone bound

        tapFirst(news);
        shadowOf((ListView) purchaseDialog().findViewById(R.id.pay_item_list)).performItemClick(1);
        // Choosing a price needs a bound phone, so an account without one gets a BindPhoneDialog
        // instead of checkout.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void waitingForPaymentLeadsToTheOrders() throws Exception {
        JSONObject product = row("products", "class_id", 13); // huagong has an unpaid order for it
        OrderNewsActivity news = openList("huagong", "123456", 13);

        tapFirst(news);
        // No waitFor here: the dialog must already be up after tapFirst's single frame, without a
        // purchase dialog.
        assertEquals(product.optString("class_name") + "已添加至待付款订单", dialogMessage());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals(NewOrdersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("chem", next.getStringExtra("flag"));
        // Following the dialog to the orders screen also finishes the news screen.
        assertTrue(news.isFinishing());
    }

    @Test
    public void loginUsedElsewhereOffersToLogInAgain() throws Exception {
        OrderNewsActivity news = openList("trial01", "trial123", 21);
        tapFirst(news);
        PurchaseChoiceDialog dialog = purchaseDialog();
        // The token changes only after the purchase dialog is up, so loading the list and prices
        // still succeeds and only picking a price meets the changed token.
        row("users", "user_id", 10003).put("access_token", "tk-10003-other-device");

        shadowOf((ListView) dialog.findViewById(R.id.pay_item_list)).performItemClick(1);
        waitFor(() -> dialogMessage() != null);
        assertEquals("您的账号已在其他设备登录或登录已过期，请重新登录", dialogMessage());
        // The dialog appears with the stored user id already cleared, before the user taps
        // anything.
        assertEquals("", SharedPrefsUtils.getString2(news, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        assertEquals(LoginActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutTapGoesToLogin() throws Exception {
        OrderNewsActivity news = openList(null, null, 21);

        tapFirst(news);
        // Logged out, the tap starts the login screen and finishes the news screen instead of
        // opening a dialog.
        assertEquals(LoginActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        assertTrue(news.isFinishing());
    }

    @Test
    public void noNetworkShowsTheNoConnectionPage() throws Exception {
        OrderNewsActivity news = openFromRanking("trial01", "trial123", 21);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network drops after the screen opens, so the visible page must switch to its error
        // container.
        shadowOf(cm).setActiveNetworkInfo(null);

        await(() -> page(news) != null && page(news).getView().findViewById(R.id.errorContainer).getVisibility() == View.VISIBLE);
        assertTrue(texts(page(news).getView()).contains("没有连接网络"));
    }
}
