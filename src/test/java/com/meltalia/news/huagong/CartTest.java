/*
 * Drives the cart screen on Robolectric and checks each screen change against the backend's
 * tables. Most tests reach the cart through openCart, which logs trial01 into the product service
 * page, adds the class 13 product beside the cart's class 12 entry, follows the cart button, and
 * waits until the cart has its data. The tests read the screen through list adapters and string
 * view tags, and they read the store through ProductServiceTest.table and row, so each assertion
 * pairs what the cart shows with what the store holds. openCart leaves the product page it went
 * through in the static openedFrom for other test classes. Steps wait on conditions instead of
 * fixed times because every cart call answers asynchronously.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.subscribe.ProductSubscribeActivity;
import com.meltalia.news.huagong.activity.subscribe.ShoppingCatActivity;
import com.meltalia.news.huagong.view.BindPhoneDialog;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.model.PreOrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 31: the shopping cart (ShoppingCatActivity), opened from the product service's cart button. */
public class CartTest extends AppTest {

    /**
     * User id of the trial01 account; cart rows, user rows and order rows in the store are matched
     * against it.
     */
    static final int TRIAL01 = 10003;

    /** The product service page the last openCart() went through. */
    static ProductSubscribeActivity openedFrom;

    // ------------------------------------------------------------------ helpers

    static JSONObject product(Object classId) {
        // The tests use class 12 as the formal product already in trial01's cart and class 13 as
        // the trial product that openCart adds.
        return ProductServiceTest.row("products", "class_id", classId);
    }

    /** The store's cart row of one user and product. */
    static JSONObject cartRow(int userId, int pid) {
        // Linear scan of the cart table: the first row matching both user_id and pid is returned,
        // and null means the user has no such row, which the removal tests assert.
        JSONArray cart = ProductServiceTest.table("cart");
        for (int i = 0; i < cart.length(); i++) {
            JSONObject c = cart.optJSONObject(i);
            // optInt reads a missing field as 0, so a row without user_id or pid never matches a
            // real id.
            if (c.optInt("user_id") == userId && c.optInt("pid") == pid) {
                return c;
            }
        }
        return null;
    }

    /**
     * trial01 on the product service page puts 丙烯 (class 13, never tried: a trial) in the cart beside the
     * stored 纯苯 (formal), then the cart button opens the cart.
     */
    static ShoppingCatActivity openCart() {
        ProductSubscribeActivity products = ProductServiceTest.openProductService("trial01", "trial123");
        int pid = product(13).optInt("pid");
        // Tapping the plus button of the class 13 product adds it to the cart, so the badge should
        // count 2 with the entry already there.
        tap(ProductServiceTest.plus(products, pid));
        // Waits for both the stored row and a badge reading 2, so the cart opens only after the
        // add has reached both the store and the page.
        waitFor(() -> cartRow(TRIAL01, pid) != null && "2".equals(ProductServiceTest.badge(products).getText().toString()));
        tap(products.findViewById(R.id.shoppingCatLL));
        // The cart button starts an activity only when its checks pass (see the bind-phone test),
        // hence the wait for a queued intent before following it.
        waitFor(() -> shadowOf(products).peekNextStartedActivity() != null);
        ShoppingCatActivity cart = follow(products, ShoppingCatActivity.class);
        // An empty timerTV means the cart's answer has not arrived yet; every test reads the lists
        // only after this point.
        waitFor(() -> text(cart, R.id.timerTV).length() > 0);
        // Kept for CheckoutTest, which checks that a paid order closes this product page.
        openedFrom = products;
        return cart;
    }

    static String text(android.app.Activity a, int id) {
        // Throws ClassCastException if the id does not name a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows of a cart list (its adapter's views). */
    static View row(ShoppingCatActivity cart, int listId, int position) {
        ListView lv = cart.findViewById(listId);
        // Builds a fresh row from the adapter with no convertView, so it reflects the adapter's
        // current data even when the ListView has not laid out its children.
        return lv.getAdapter().getView(position, null, lv);
    }

    static List<String> names(ShoppingCatActivity cart, int listId, int nameId) {
        ListView lv = cart.findViewById(listId);
        List<String> out = new ArrayList<>();
        // Reads every adapter item, not only the rows on screen; an empty adapter gives an empty
        // list.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(((TextView) row(cart, listId, i).findViewById(nameId)).getText().toString());
        }
        return out;
    }

    /** Taps a view and waits for the cart the backend answers with (every cart call answers the cart). */
    static void tapAndWait(View v) {
        tap(v);
        // Done when no dialog was ever shown, when the latest dialog is not a ProgressDialog, or
        // when it is no longer showing. It does not check the cart's contents, so callers still
        // wait for the specific change they expect.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void showsTrialAndFormalListsWithPrices() {
        // The trial row is class 13 and the formal row is class 12, one row each.
        ShoppingCatActivity cart = openCart();
        JSONObject trial = product(13), formal = product(12);
        // The first entry of the formal product's prices matches the default order time of 1年
        // shown in timerTV.
        JSONObject price1 = formal.optJSONArray("prices").optJSONObject(0);

        assertEquals(List.of(trial.optString("class_name")), names(cart, R.id.trialListView, R.id.trialTV));
        assertEquals(List.of(formal.optString("class_name")), names(cart, R.id.formalListView, R.id.formalTV));
        assertEquals("¥" + price1.optString("price"), ((TextView) row(cart, R.id.formalListView, 0).findViewById(R.id.singlePriceTV)).getText().toString());
        assertEquals("1年", text(cart, R.id.timerTV));
        // The total equals that one formal price, so the trial entry adds nothing to it; the
        // bubble still counts both products.
        assertEquals("合计:¥" + price1.optString("price"), text(cart, R.id.totalPriceTV));
        assertEquals("购物车共2个产品", text(cart, R.id.qipaoTV));
        // The commit buttons carry their state as the string tag "true" or "false"; here both
        // lists have a selected product.
        assertEquals("true", cart.findViewById(R.id.commitTrialOrderB).getTag());
        assertEquals("true", cart.findViewById(R.id.commitFormalOrderB).getTag());
    }

    @Test
    public void selectMoveAndRemoveChangeTheStoredCart() {
        ShoppingCatActivity cart = openCart();
        int formalPid = product(12).optInt("pid"), trialPid = product(13).optInt("pid");

        // unselect the formal product: nothing left to order there
        tapAndWait(row(cart, R.id.formalListView, 0).findViewById(R.id.formalIV));
        // Unselecting the only formal row sets the formal commit tag to "false", hides the total,
        // and clears selected on the stored row.
        waitFor(() -> "false".equals(cart.findViewById(R.id.commitFormalOrderB).getTag()));
        assertFalse(cartRow(TRIAL01, formalPid).optBoolean("selected"));
        assertEquals(View.GONE, cart.findViewById(R.id.totalPriceTV).getVisibility());
        // check-all selects the whole list again
        assertEquals("false", cart.findViewById(R.id.checkAllFormalIV).getTag());
        tapAndWait(cart.findViewById(R.id.checkAllFormalIV));
        waitFor(() -> "true".equals(cart.findViewById(R.id.checkAllFormalIV).getTag()));
        assertTrue(cartRow(TRIAL01, formalPid).optBoolean("selected"));

        // move the trial product to the formal list
        tapAndWait(row(cart, R.id.trialListView, 0).findViewById(R.id.goToFormalTV));
        // After the move the trial list is empty, so its whole section hides; the stored row's
        // state becomes formal and the formal list grows to 2 rows.
        waitFor(() -> cart.findViewById(R.id.trialLL).getVisibility() == View.GONE);
        assertEquals("formal", cartRow(TRIAL01, trialPid).optString("state"));
        assertEquals(2, ((ListView) cart.findViewById(R.id.formalListView)).getAdapter().getCount());

        // remove both: the empty cart closes
        tapAndWait(row(cart, R.id.formalListView, 0).findViewById(R.id.deleteTV));
        // Waits for the count to drop to 1 before the second tap, so row(…, 0) then builds the
        // remaining product's view from the updated adapter.
        waitFor(() -> ((ListView) cart.findViewById(R.id.formalListView)).getAdapter().getCount() == 1);
        tapAndWait(row(cart, R.id.formalListView, 0).findViewById(R.id.deleteTV));
        // Removing the last product finishes the cart activity, and neither product is left in the
        // store for trial01.
        waitFor(cart::isFinishing);
        assertNull(cartRow(TRIAL01, formalPid));
        assertNull(cartRow(TRIAL01, trialPid));
    }

    @Test
    public void orderTimeRepricesTheFormalList() {
        ShoppingCatActivity cart = openCart();
        // The second price entry matches the 2年 choice.
        JSONObject price2 = product(12).optJSONArray("prices").optJSONObject(1);
        // the time shows with the cart's rows; the choices come with their own answer, and until
        // then a tap opens nothing
        waitFor(() -> {
            // The tap sits inside the waited condition and repeats until an AlertDialog with a
            // list shows, because a tap before the choices arrive opens nothing.
            tap(cart.findViewById(R.id.timerLL));
            return ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null;
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Choice 1 is 2年: picking it stores timer 2 on the user row, shows 2年, and reprices the
        // total with the second price entry, with the extra months shown in freeTV.
        assertEquals("2年", choices.getAdapter().getItem(1));
        shadowOf(choices).performItemClick(1);
        waitFor(() -> "2年".equals(text(cart, R.id.timerTV)));
        assertEquals(2, ProductServiceTest.row("users", "user_id", TRIAL01).optInt("timer"));
        assertEquals("合计:¥" + price2.optString("price"), text(cart, R.id.totalPriceTV));
        assertEquals("赠送2个月", text(cart, R.id.freeTV));
    }

    @Test
    public void formalPreOrderOpensCheckout() {
        ShoppingCatActivity cart = openCart();
        JSONObject formal = product(12);
        // The formal pre-order stores an order row and starts CashPayActivity with flag "chem" and
        // a serializable PreOrderInfo.
        tap(cart.findViewById(R.id.commitFormalOrderB));
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(CashPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("chem", next.getStringExtra("flag"));
        PreOrderInfo order = (PreOrderInfo) next.getSerializableExtra("order");
        // The order's orderId is the stored PayID, and its orderNo is the stored EPayID.
        JSONObject stored = ProductServiceTest.row("orders", "PayID", order.getOrderId());
        assertEquals(TRIAL01, stored.optInt("user_id"));
        assertEquals(stored.optString("EPayID"), order.getOrderNo());
        assertEquals(formal.optJSONArray("prices").optJSONObject(0).optString("price"), order.getAmount());
        assertEquals(formal.optString("class_name"), order.getOrderName());
        assertNull(cartRow(TRIAL01, formal.optInt("pid"))); // ordered: out of the cart
        // The cart closes once checkout starts.
        assertTrue(cart.isFinishing());
    }

    // ------------------------------------------------------------------ error paths

    @Test
    public void accountWithoutPhoneIsAskedToBindOne() {
        // guest01 has no phone bound, so the cart button shows BindPhoneDialog and starts nothing.
        ProductSubscribeActivity products = ProductServiceTest.openProductService("guest01", "abc123"); // no phone bound
        tap(products.findViewById(R.id.shoppingCatLL));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(products).getNextStartedActivity());
    }

    @Test
    public void boughtMeanwhileOffersToRemoveIt() throws Exception {
        ShoppingCatActivity cart = openCart();
        JSONObject formal = product(12);
        // trial01 got the formal product elsewhere since it was put in the cart
        ProductServiceTest.row("users", "user_id", TRIAL01).optJSONArray("permissions").put(formal.optInt("class_id"));
        tap(cart.findViewById(R.id.commitFormalOrderB));
        // Waits for a showing dialog that has a negtive button, which is the confirm dialog raised
        // by the pre-order's answer.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.negtive) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("订单中包含已经购买的产品,是否删除已购买产品?"));
        tap(d.findViewById(R.id.negtive)); // 删除
        // Deleting removes the formal cart row; the formal section then hides while the trial
        // section stays visible.
        waitFor(() -> cartRow(TRIAL01, formal.optInt("pid")) == null);
        waitFor(() -> cart.findViewById(R.id.formalLL).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, cart.findViewById(R.id.trialLL).getVisibility());
    }
}
