/*
 * Tests the product service screen reached from the home tab, and product search. Expectations are
 * read straight from the backend's in-memory store through table and row. openProductService logs
 * in when a user is given, taps the home button and waits until the first product's plus icon
 * exists. plus and name find views by the pid the adapter uses as the icon's view id, badge finds
 * the cart count, and expand opens a site group. The tests compare the list and badge with store
 * rows, then check that taps change the store's cart, start the right activities, or show the
 * no-network, stale-login and empty-search states.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.found.FoundAndOrderActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.OrderNewsActivity;
import com.meltalia.news.huagong.activity.subscribe.ProductSearchActivity;
import com.meltalia.news.huagong.activity.subscribe.ProductSubscribeActivity;
import com.meltalia.news.huagong.activity.subscribe.ShoppingCatActivity;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.view.CartBadgeView;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 30: product service (ProductSubscribeActivity from the home tab) and product search. */
public class ProductServiceTest extends AppTest {

    @Test
    public void subscribableCatalogueDialsTheHotlineItShows() {
        FoundAndOrderActivity a = launch(FoundAndOrderActivity.class); // logged out, no contact stored
        TextView hotline = a.findViewById(R.id.behalfPhoneTextView);
        assertTrue(hotline.getText().toString().contains("400-000-0000"));
        // Tapping the shown number itself must start a dial for that same tel: URI.
        tap(hotline);
        WebScreensTest.assertDials(a, "tel:400-000-0000");
    }

    // ------------------------------------------------------------------ helpers

    static JSONArray table(String name) {
        // optJSONArray returns null for a name the store lacks, so callers would then throw
        // NullPointerException.
        return StandInBackend.store().optJSONArray(name);
    }

    /**
     * Linear search for the first row whose key equals value, comparing both as strings, so 11 and
     * "11" both match. Returns null when no row matches.
     */
    static JSONObject row(String table, String key, Object value) {
        JSONArray a = table(table);
        for (int i = 0; i < a.length(); i++) {
            if (String.valueOf(value).equals(String.valueOf(a.optJSONObject(i).opt(key)))) {
                return a.optJSONObject(i);
            }
        }
        return null;
    }

    /** The store's cart rows of one user. */
    static List<Integer> cartPids(int userId) {
        // Keeps cart order and any duplicate rows, so size() counts rows. The badge text is
        // compared with that count.
        List<Integer> out = new ArrayList<>();
        JSONArray cart = table("cart");
        for (int i = 0; i < cart.length(); i++) {
            if (cart.optJSONObject(i).optInt("user_id") == userId) {
                out.add(cart.optJSONObject(i).optInt("pid"));
            }
        }
        return out;
    }

    /** Logs in (user null: stays logged out), then the home tab's product service button. */
    static ProductSubscribeActivity openProductService(String user, String password) {
        // With a null user no login is made, and the screen opens logged out.
        if (user != null) {
            login(user, password);
        }
        MainActivity main = startMain();
        tap(main.findViewById(R.id.orderProductLayout));
        ProductSubscribeActivity products = follow(main, ProductSubscribeActivity.class);
        // Waits until the adapter has made the first store product's plus icon. That product
        // belongs to the first group, which the list shows open.
        waitFor(() -> products.findViewById(productPid(0)) != null);
        return products;
    }

    static int productPid(int index) {
        // index is a position in the store's products array, not in the on-screen list.
        return table("products").optJSONObject(index).optInt("pid");
    }

    /** The product's plus icon (the adapter gives it the pid as id) and its name beside it. */
    static ImageView plus(Activity a, int pid) {
        // Finds the icon only while its row is inflated. In a closed group this returns null, as
        // productNameOpensItsNews checks.
        return a.findViewById(pid);
    }

    static TextView name(Activity a, int pid) {
        // The name is taken as the sibling right after the icon in the same parent, so this
        // depends on the row's layout order. It throws if the icon is absent.
        View icon = a.findViewById(pid);
        android.view.ViewGroup cell = (android.view.ViewGroup) icon.getParent();
        return (TextView) cell.getChildAt(cell.indexOfChild(icon) + 1);
    }

    static CartBadgeView badge(Activity a) {
        // The badge has no id, so it is found as the first CartBadgeView child of orderRL. Returns
        // null until one is added, which the search test waits for.
        android.view.ViewGroup orderRL = a.findViewById(R.id.orderRL);
        for (int i = 0; i < orderRL.getChildCount(); i++) {
            if (orderRL.getChildAt(i) instanceof CartBadgeView) {
                return (CartBadgeView) orderRL.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps a group (site) header: the list opens it. */
    static void expand(Activity a, int group) {
        android.widget.ExpandableListView lv = a.findViewById(R.id.productExpandableListView);
        // Turns the group index into a flat list position, then subtracts the first visible
        // position to get the child index. The header must be on screen, or getChildAt returns
        // null.
        int flat = lv.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(group));
        View header = lv.getChildAt(flat - lv.getFirstVisiblePosition());
        // Clicking the header goes through the list's own group-click handling, which opens the
        // group.
        lv.performItemClick(header, flat, lv.getItemIdAtPosition(flat));
        pump();
    }

    /** The group (site) names the list shows. */
    static List<String> groupNames(ProductSubscribeActivity a) {
        List<String> out = new ArrayList<>();
        android.widget.ExpandableListView lv = a.findViewById(R.id.productExpandableListView);
        for (int i = 0; i < lv.getExpandableListAdapter().getGroupCount(); i++) {
            // Relies on each group object's toString giving the site name.
            out.add(String.valueOf(lv.getExpandableListAdapter().getGroup(i)));
        }
        return out;
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void groupsProductsByStatusAndAddsToCart() {
        JSONObject user = row("users", "user_name", "trial01");
        ProductSubscribeActivity products = openProductService("trial01", "trial123");

        // sites with products, in store order; the first group is open
        List<String> sites = new ArrayList<>();
        // Every store site is expected as a group, in store order, so the test assumes each site
        // has products.
        for (int i = 0; i < table("sites").length(); i++) {
            sites.add(table("sites").optJSONObject(i).optString("site_name"));
        }
        assertEquals(sites, groupNames(products));
        JSONObject first = table("products").optJSONObject(0); // class 11: trial01 holds it
        assertEquals(first.optString("class_name"), name(products, first.optInt("pid")).getText().toString());
        assertTrue(texts(products.findViewById(R.id.productExpandableListView)).contains("已购买"));
        // The icon's tag marks its state: "checked" for a product held or in the cart, "uncheck"
        // for one that can still be added.
        assertEquals("checked", plus(products, first.optInt("pid")).getTag());

        // the badge counts the user's cart
        assertTrue(badge(products).isShown());
        // The badge shows the number of the user's cart rows in the store.
        assertEquals(String.valueOf(cartPids(user.optInt("user_id")).size()), badge(products).getText().toString());

        // a product of the first site that is neither bought nor in the cart: plus adds it
        JSONObject p = row("products", "class_id", 13);
        ImageView icon = plus(products, p.optInt("pid"));
        assertEquals("uncheck", icon.getTag());
        int before = cartPids(user.optInt("user_id")).size();
        // RL's child count is taken before the tap, because the flying name is added to RL as one
        // extra view while the animation runs.
        int children = ((android.view.ViewGroup) products.findViewById(R.id.RL)).getChildCount();
        icon.performClick();
        // the product's name flies to the cart over a mask that takes the taps meanwhile
        assertEquals(View.VISIBLE, products.findViewById(R.id.transparentV).getVisibility());
        assertEquals(children + 1, ((android.view.ViewGroup) products.findViewById(R.id.RL)).getChildCount());
        // The badge only changes once the add has reached the store, hence the wait.
        waitFor(() -> String.valueOf(before + 1).equals(badge(products).getText().toString()));
        assertTrue(cartPids(user.optInt("user_id")).contains(p.optInt("pid")));
        assertEquals("checked", plus(products, p.optInt("pid")).getTag());
        // settle lets the animation finish. Afterwards the mask is hidden and the flying view is
        // removed, so RL's count is back to its earlier value.
        settle();
        assertEquals(View.GONE, products.findViewById(R.id.transparentV).getVisibility());
        assertEquals(children, ((android.view.ViewGroup) products.findViewById(R.id.RL)).getChildCount());
    }

    @Test
    public void productNameOpensItsNews() {
        ProductSubscribeActivity products = openProductService("trial01", "trial123");
        JSONObject p = table("products").optJSONObject(2); // the second site's
        // Products of the closed second group have no inflated icon until that group is opened.
        assertNull(products.findViewById(p.optInt("pid")));
        expand(products, 1);
        tap(name(products, p.optInt("pid")));
        Intent next = shadowOf(products).getNextStartedActivity();
        assertEquals(OrderNewsActivity.class.getName(), next.getComponent().getClassName());
        Product2 product = (Product2) next.getSerializableExtra("product");
        assertEquals(p.optString("class_name"), product.getName());
        // class_id is compared as a string because Product2 holds it as a number.
        assertEquals(p.optString("class_id"), String.valueOf(product.getClassId()));
        // Launching the news screen with the same Intent checks that it shows the name it was
        // given.
        OrderNewsActivity news = launch(OrderNewsActivity.class, next);
        assertEquals(p.optString("class_name"), ((TextView) news.findViewById(R.id.productNameTextView)).getText().toString());
    }

    @Test
    public void searchFindsProductsByKeywordAndAddsToCart() {
        JSONObject user = row("users", "user_name", "trial01");
        ProductSubscribeActivity products = openProductService("trial01", "trial123");
        tap(products.findViewById(R.id.searchIV));
        ProductSearchActivity search = follow(products, ProductSearchActivity.class);
        // The search screen fills its own badge after loading, so the test waits for it to be
        // shown.
        waitFor(() -> badge(search) != null && badge(search).isShown());
        assertEquals(String.valueOf(cartPids(user.optInt("user_id")).size()), badge(search).getText().toString());

        JSONObject p = row("products", "class_id", 21);
        ((TextView) search.findViewById(R.id.searchE)).setText(p.optString("class_name"));
        tap(search.findViewById(R.id.searchB));
        waitFor(() -> search.findViewById(R.id.dataSV).getVisibility() == View.VISIBLE);
        assertNotNull(search.findViewById(p.optInt("pid")));
        assertNull(search.findViewById(productPid(0)));

        int before = cartPids(user.optInt("user_id")).size();
        tap(plus(search, p.optInt("pid")));
        waitFor(() -> String.valueOf(before + 1).equals(badge(search).getText().toString()));
        assertTrue(cartPids(user.optInt("user_id")).contains(p.optInt("pid")));
    }

    @Test
    public void cartButtonOpensTheCart() {
        ProductSubscribeActivity products = openProductService("trial01", "trial123");
        tap(products.findViewById(R.id.shoppingCatLL));
        waitFor(() -> shadowOf(products).peekNextStartedActivity() != null);
        Intent next = shadowOf(products).getNextStartedActivity();
        assertEquals(ShoppingCatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("产品服务-购物车", next.getStringExtra("baiduFlag"));
    }

    // ------------------------------------------------------------------ error paths

    @Test
    public void loggedOutIsSentToLogin() {
        ProductSubscribeActivity products = openProductService(null, null);
        // Logged out, the badge is hidden. Both the plus icon and the cart button must lead to
        // login, and the icon's tag stays "uncheck".
        assertFalse(badge(products).isShown());
        tap(plus(products, productPid(0)));
        assertEquals(LoginActivity.class.getName(), shadowOf(products).getNextStartedActivity().getComponent().getClassName());
        assertEquals("uncheck", plus(products, productPid(0)).getTag());
        tap(products.findViewById(R.id.shoppingCatLL));
        assertEquals(LoginActivity.class.getName(), shadowOf(products).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginUsedElsewhereOffersToLogInAgain() throws Exception {
        ProductSubscribeActivity products = openProductService("trial01", "trial123");
        // The token is replaced after the screen has loaded, so only the add-to-cart request meets
        // the mismatch.
        row("users", "user_name", "trial01").put("access_token", "tk-10003-other-device");
        JSONObject p = row("products", "class_id", 13);
        tap(plus(products, p.optInt("pid")));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您的账号已在其他设备登录或登录已过期，请重新登录", ((TextView) d.findViewById(R.id.title)).getText().toString());
        // The refused add must leave user 10003's cart without the product.
        assertFalse(cartPids(10003).contains(p.optInt("pid")));
        tap(d.findViewById(R.id.negtive)); // 重新登录
        assertEquals(LoginActivity.class.getName(), shadowOf(products).getNextStartedActivity().getComponent().getClassName());
        // Choosing to log in again also clears the app's login state.
        assertFalse(InitApp.instance.isLoggedIn());
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndTellsOfNoMatch() {
        ProductSubscribeActivity products = openProductService("trial01", "trial123");
        tap(products.findViewById(R.id.searchIV));
        ProductSearchActivity search = follow(products, ProductSearchActivity.class);
        // With the field still empty, the search is refused with a toast.
        tap(search.findViewById(R.id.searchB));
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        ((TextView) search.findViewById(R.id.searchE)).setText("不存在的产品");
        // A keyword matching no product shows noDataRL and hides dataSV.
        tap(search.findViewById(R.id.searchB));
        waitFor(() -> search.findViewById(R.id.noDataRL).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.dataSV).getVisibility());
    }

    @Test
    public void noNetworkShowsTheNoConnectionPage() {
        login("trial01", "trial123");
        MainActivity main = startMain();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection is cut after the home screen starts but before the product screen opens.
        // Its first load finds no network, and the error container replaces the list at once, with
        // no wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(main.findViewById(R.id.orderProductLayout));
        ProductSubscribeActivity products = follow(main, ProductSubscribeActivity.class);
        assertEquals(View.VISIBLE, products.findViewById(R.id.errorContainer).getVisibility());
        assertEquals(View.GONE, products.findViewById(R.id.productExpandableListView).getVisibility());
        assertTrue(texts(products.findViewById(R.id.errorContainer)).contains("没有连接网络"));
    }
}
