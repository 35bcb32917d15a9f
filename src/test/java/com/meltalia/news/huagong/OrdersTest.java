/*
 * Drives the orders screen end to end under Robolectric and checks what it shows against the
 * backend's orders table. Each test logs in through the me tab and opens the screen with
 * openOrders. The orders and names helpers read that table, so every expected value comes from the
 * same data the screen loads. The rows helper waits on the list adapter first, because the lists
 * fill only after the backend answers. Page index 1 is the unpaid tab and index 0 the paid tab.
 * Tests that change the store then poll it until the change appears.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.HelpActivity;
import com.meltalia.news.payproject.agri.NewOrdersActivity;
import com.meltalia.news.payproject.agri.OrderConfirmActivity;
import com.meltalia.news.payproject.agri.model.OrderItem;
import com.meltalia.news.payproject.agri.model.PreOrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Job 33: my orders (NewOrdersActivity from the me tab): paid and unpaid tabs, check bought, delete, confirm, help. */
public class OrdersTest extends AppTest {

    // ------------------------------------------------------------------ helpers

    /** The me tab logged in, then its orders entry (after the token check). */
    static NewOrdersActivity openOrders(String user, String password) {
        // Builds a fresh main screen on each call, so no two tests share activity state.
        ActivityController<MainActivity> c = AccountTabTest.mainController();
        MainActivity main = AccountTabTest.meTabLoggedIn(c, user, password);
        // Clears the activities started while logging in, so the wait below sees only the one that
        // the orders entry starts.
        shadowOf(main).clearNextStartedActivities();
        tap(main.findViewById(R.id.myOrderContainer));
        // The orders entry starts its activity only after the token check answers, so the code
        // waits instead of reading the intent at once.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, NewOrdersActivity.class);
    }

    /**
     * Filters the orders table by owner and paid flag and keeps the table's order. A row without
     * user_id reads as 0 and one without paid reads as false, so such a row would count as an
     * unpaid order of user 0.
     */
    static List<JSONObject> orders(int userId, boolean paid) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = ProductServiceTest.table("orders");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o.optInt("user_id") == userId && o.optBoolean("paid") == paid) {
                out.add(o);
            }
        }
        return out;
    }

    /** The product names of an order, one a line, as the rows show them. */
    static String names(JSONObject order) {
        List<String> out = new ArrayList<>();
        // Looks up each pid in the products table and takes its class_name. The names are joined
        // with newlines, so two pids give "A\nB", matching a row that shows one name per line.
        for (int i = 0; i < order.optJSONArray("pids").length(); i++) {
            out.add(ProductServiceTest.row("products", "pid", order.optJSONArray("pids").opt(i)).optString("class_name"));
        }
        return String.join("\n", out);
    }

    /**
     * getView stays null until the fragment has built its view, so callers reach it through rows,
     * which waits first.
     */
    static View page(NewOrdersActivity orders, int index) {
        Fragment f = orders.fragments.get(index);
        return f.getView();
    }

    static ListView list(NewOrdersActivity orders, int index) {
        return page(orders, index).findViewById(R.id.orderListView);
    }

    /** The list's rows, waiting for the backend's answer. */
    static List<View> rows(NewOrdersActivity orders, int index, int count) {
        // Polls until the adapter exists and holds exactly count items. Any other count keeps the
        // wait polling, so callers must pass the number of stored orders.
        waitFor(() -> list(orders, index).getAdapter() != null && list(orders, index).getAdapter().getCount() == count);
        ListView lv = list(orders, index);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // getChildAt returns null for a row that is not laid out yet. Such a row is built
            // straight from the adapter, so rows outside the visible area still yield a view.
            View child = lv.getChildAt(i);
            out.add(child != null ? child : lv.getAdapter().getView(i, null, lv));
        }
        return out;
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, or a NullPointerException if
     * the row lacks that id.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void unpaidAndPaidTabsListTheStoredOrders() {
        NewOrdersActivity orders = openOrders("huagong", "123456");
        // the screen opens on the unpaid tab
        JSONObject unpaid = orders(10001, false).get(0);
        // Only the first stored unpaid order is compared, but the row count must match all of the
        // user's unpaid orders for rows to return.
        View row = rows(orders, 1, orders(10001, false).size()).get(0);
        assertEquals(names(unpaid), text(row, R.id.orderName));
        assertEquals(unpaid.optString("EPayID"), text(row, R.id.orderNum));
        assertEquals(unpaid.optString("add_time"), text(row, R.id.createTime));
        assertEquals("待支付", text(row, R.id.useStatus));
        // The unpaid row prefixes the price with a fullwidth yen sign, while the paid row below
        // uses the halfwidth one. The two asserts hold that difference.
        assertEquals("￥" + unpaid.optString("price"), text(row, R.id.useMoney));
        assertEquals(View.VISIBLE, row.findViewById(R.id.deleteTV).getVisibility());

        tap(orders.findViewById(R.id.payedTV));
        JSONObject paid = orders(10001, true).get(0);
        View paidRow = rows(orders, 0, orders(10001, true).size()).get(0);
        assertEquals(names(paid), text(paidRow, R.id.orderName));
        assertEquals(paid.optString("EPayID"), text(paidRow, R.id.orderNum));
        // completedate is stored in Unix seconds, so it is multiplied by 1000 for Date and
        // formatted in the default time zone. For example, 60 becomes 60000 ms.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(paid.optLong("completedate") * 1000)),
                text(paidRow, R.id.createTime));
        assertEquals(paid.optString("paytype"), text(paidRow, R.id.PayMethod));
        assertEquals("¥" + paid.optString("price"), text(paidRow, R.id.useMoney));
    }

    @Test
    public void unpaidOrderOpensItsConfirmationAndCheckout() {
        NewOrdersActivity orders = openOrders("huagong", "123456");
        JSONObject unpaid = orders(10001, false).get(0);
        // Waits for exactly one unpaid row, so this test depends on the user having a single
        // unpaid order.
        rows(orders, 1, 1);
        shadowOf(list(orders, 1)).performItemClick(0); // CheckBought: nothing of it bought yet
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        Intent next = shadowOf(orders).peekNextStartedActivity();
        // Request code 1 ties the confirm screen's result back to the orders screen. This call
        // takes the intent that the peek above left queued.
        assertEquals(1, shadowOf(orders).getNextStartedActivityForResult().requestCode);
        assertEquals("chem", next.getStringExtra("flag"));
        // The confirm screen is started from the captured intent, so it reads the extras the
        // orders screen put there, including the flag checked above.
        OrderConfirmActivity confirm = launch(OrderConfirmActivity.class, next);

        assertEquals(unpaid.optString("EPayID"), ((TextView) confirm.findViewById(R.id.orderNum)).getText().toString());
        assertEquals("¥" + unpaid.optString("price"), ((TextView) confirm.findViewById(R.id.payMoney)).getText().toString());
        ListView items = confirm.findViewById(R.id.orderItemsListView);
        // The item list fills asynchronously. Its count must reach the order's pid count before
        // item 0 is read.
        waitFor(() -> items.getAdapter().getCount() == unpaid.optJSONArray("pids").length());
        OrderItem item = (OrderItem) items.getAdapter().getItem(0);
        JSONObject product = ProductServiceTest.row("products", "pid", unpaid.optJSONArray("pids").opt(0));
        assertEquals(product.optString("class_name"), item.getProductName());
        assertEquals("正式", item.getProductType());
        // The expected item price is the first entry of the product's prices array.
        assertEquals(product.optJSONArray("prices").optJSONObject(0).optString("price"), item.getMoney());

        tap(confirm.findViewById(R.id.payBtn));
        // getNextStartedActivity removes the intent from the queue, unlike the peek used on the
        // orders screen.
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(CashPayActivity.class.getName(), pay.getComponent().getClassName());
        // Checkout receives the stored PayID as the order id, not the EPayID that the rows
        // display.
        assertEquals(unpaid.optString("PayID"), ((PreOrderInfo) pay.getSerializableExtra("order")).getOrderId());
        assertEquals(1, ((ArrayList<?>) pay.getSerializableExtra("items")).size());
    }

    @Test
    public void deleteRemovesTheOrderFromTheStore() {
        NewOrdersActivity orders = openOrders("huagong", "123456");
        // The PayID is kept so the store can be polled for the row's removal after the delete tap.
        String payId = orders(10001, false).get(0).optString("PayID");
        View row = rows(orders, 1, 1).get(0);
        tap(row.findViewById(R.id.deleteTV));
        // Deletion goes through the backend, so the test waits until no row in the orders table
        // has this PayID.
        waitFor(() -> ProductServiceTest.row("orders", "PayID", payId) == null);
        // the row folds away, then the empty list gives way to the no-orders note
        waitFor(() -> page(orders, 1).findViewById(R.id.currentLayout).getVisibility() == View.VISIBLE);
        assertEquals("没有订单", text(page(orders, 1), R.id.contentTV));
    }

    @Test
    public void helpOpensTheHelpPage() {
        NewOrdersActivity orders = openOrders("huagong", "123456");
        tap(orders.findViewById(R.id.helpText));
        HelpActivity help = follow(orders, HelpActivity.class);
        // Only the path suffix is checked, so the assert holds for whatever host the app points
        // at.
        assertTrue(shadowOf((WebView) help.findViewById(R.id.helpWeb)).getLastLoadedUrl().endsWith("/pay/static/index.html"));
    }

    // ------------------------------------------------------------------ error paths

    @Test
    public void boughtMeanwhileOffersToDeleteTheOrder() throws Exception {
        NewOrdersActivity orders = openOrders("huagong", "123456");
        JSONObject unpaid = orders(10001, false).get(0);
        rows(orders, 1, 1);
        // its product was bought meanwhile
        JSONObject product = ProductServiceTest.row("products", "pid", unpaid.optJSONArray("pids").opt(0));
        // The class_id is appended to the stored user's permissions after the list has loaded, so
        // only the check-bought call made on the tap sees the product as bought.
        ProductServiceTest.row("users", "user_id", 10001).optJSONArray("permissions").put(product.optInt("class_id"));
        shadowOf(list(orders, 1)).performItemClick(0);
        // The wait also requires the dialog's right button to exist, so the tap below never hits a
        // null view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rightTextView) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("订单中的产品已购买，是否删除该订单？", ((TextView) d.findViewById(R.id.messageTextView)).getText().toString());
        // No activity may start, so a bought order never leads to the confirm screen.
        assertNull(shadowOf(orders).getNextStartedActivity());
        tap(d.findViewById(R.id.rightTextView)); // 删除
        waitFor(() -> ProductServiceTest.row("orders", "PayID", unpaid.optString("PayID")) == null);
    }

    @Test
    public void managerOrderCannotBeDeleted() {
        NewOrdersActivity orders = openOrders("trial01", "trial123"); // its unpaid order was made by the manager
        // An order_type of "0" marks this user's unpaid order, which the manager made. Such a row
        // must hide its delete button.
        assertEquals("0", orders(10003, false).get(0).optString("order_type"));
        View row = rows(orders, 1, 1).get(0);
        assertEquals(View.GONE, row.findViewById(R.id.deleteTV).getVisibility());
    }

    @Test
    public void noNetworkShowsTheErrorPage() {
        NewOrdersActivity orders = openOrders("huagong", "123456");
        rows(orders, 1, 1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity check reports no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Switching to the paid tab after the network is cut must show the error container instead
        // of the pull-to-refresh list.
        tap(orders.findViewById(R.id.payedTV));
        View page = page(orders, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.errorContainer).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.pullRefreshContainer).getVisibility());
        assertTrue(texts(page).contains("没有连接网络"));
    }
}
