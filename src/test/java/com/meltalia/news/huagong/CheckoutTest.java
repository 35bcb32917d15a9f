/*
 * Covers checkout in CashPayActivity after the cart's pre-order. openCheckout logs in as trial01,
 * opens the cart, commits the formal list, follows to CashPayActivity, and finds the stored order
 * by the order number the screen shows. The fields products, pay and order hold that state for the
 * helpers tickAndPay, waitStarted and payByWeChat. The tests compare the pay library intents and
 * the result screen with the order row, including its prepay_requested and paid fields. The pay
 * library activities are launched directly with the captured intents, their results are handed
 * back to CashPayActivity by hand, and the paid answer is sent as a broadcast by the test itself.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meltalia.alipaylib.AlipayCommonLibSignFromServerActivity;
import com.meltalia.news.huagong.activity.subscribe.ProductSearchActivity;
import com.meltalia.news.huagong.activity.subscribe.ProductSubscribeActivity;
import com.meltalia.news.huagong.activity.subscribe.ShoppingCatActivity;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.CashResultActivity;
import com.meltalia.news.payproject.agri.LegalActivity;
import com.mobile.pay.weichat.WeChatPayThroughServerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Job 32: checkout (CashPayActivity) after the cart's pre-order; the pay SDK stand-ins answer unpaid. */
public class CheckoutTest extends AppTest {

    ProductSubscribeActivity products;
    CashPayActivity pay;
    JSONObject order;

    /** trial01's cart holds 纯苯 (formal): product service, cart button, the formal pre-order, checkout. */
    void openCheckout() {
        products = ProductServiceTest.openProductService("trial01", "trial123");
        tap(products.findViewById(R.id.shoppingCatLL));
        waitFor(() -> shadowOf(products).peekNextStartedActivity() != null);
        ShoppingCatActivity cart = follow(products, ShoppingCatActivity.class);
        // The formal commit button's tag turns "true" only once the cart's rows have arrived, so
        // tapping earlier could do nothing.
        waitFor(() -> "true".equals(cart.findViewById(R.id.commitFormalOrderB).getTag()));
        tap(cart.findViewById(R.id.commitFormalOrderB));
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        pay = follow(cart, CashPayActivity.class);
        // The order row is looked up by EPayID, the number shown in orderNum on the checkout
        // screen.
        order = ProductServiceTest.row("orders", "EPayID", text(pay, R.id.orderNum));
        assertEquals(CartTest.TRIAL01, order.optInt("user_id"));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Ticks the legal declaration, which arms the pay button, and taps it: the prepay request. */
    void tickAndPay() {
        // The legal tick must come first; without it the pay button does nothing, as the Alipay
        // test shows.
        tap(pay.findViewById(R.id.legalIV));
        tap(pay.findViewById(R.id.payBtn));
    }

    Intent waitStarted() {
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // Pops the intent it waited for, so each call consumes one started activity.
        return shadowOf(pay).getNextStartedActivity();
    }

    /** WeChat chosen, ticked and paid: the WeChat pay library's screen is started with the server's prepay data. */
    Intent payByWeChat() {
        // Tapping the WeChat container checks its radio button and unchecks Alipay's, which is the
        // default.
        tap(pay.findViewById(R.id.wechatRadioContainer));
        assertTrue(((RadioButton) pay.findViewById(R.id.wechatRadioBtn)).isChecked());
        assertFalse(((RadioButton) pay.findViewById(R.id.alipayRadioBtn)).isChecked());
        tickAndPay();
        Intent wechat = waitStarted();
        assertEquals(WeChatPayThroughServerActivity.class.getName(), wechat.getComponent().getClassName());
        // The prepayId extra is "wx" followed by the order's PayID, as the server answers it.
        assertEquals("wx" + order.optString("PayID"), wechat.getStringExtra("prepayId"));
        assertEquals("chem", wechat.getStringExtra("flag"));
        assertEquals("wechat", order.optString("prepay_requested"));
        return wechat;
    }

    static void topBarBack(Activity a) {
        // The first child of topBar is the back control.
        tap(((ViewGroup) a.findViewById(R.id.topBar)).getChildAt(0));
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void alipayAnswersUnpaidAndTheCheckoutStays() {
        openCheckout();
        // The order's first pid is the class 12 product the cart had on its formal list.
        assertEquals(CartTest.product(12).optInt("pid"), order.optJSONArray("pids").optInt(0)); // the cart's formal product
        assertEquals("¥" + order.optString("price"), text(pay, R.id.sumNum));
        assertEquals("确认支付  " + order.optString("price") + "元", text(pay, R.id.payBtn));
        assertTrue(((RadioButton) pay.findViewById(R.id.alipayRadioBtn)).isChecked());

        // without the legal tick the pay button does nothing
        tap(pay.findViewById(R.id.payBtn));
        // settle gives the tap time to act; afterwards nothing is started and no prepay is
        // recorded on the order.
        settle();
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(order.has("prepay_requested"));

        tickAndPay();
        Intent alipay = waitStarted();
        assertEquals(AlipayCommonLibSignFromServerActivity.class.getName(), alipay.getComponent().getClassName());
        assertEquals("alipay", order.optString("prepay_requested"));
        // The server-built payInfo carries the PayID as a quoted out_trade_no and ends with an RSA
        // sign_type.
        assertTrue(alipay.getStringExtra("payInfo").contains("out_trade_no=\"" + order.optString("PayID") + "\""));
        assertTrue(alipay.getStringExtra("payInfo").endsWith("&sign_type=\"RSA\""));

        // the stand-in answers: not paid
        AlipayCommonLibSignFromServerActivity lib = launch(AlipayCommonLibSignFromServerActivity.class, alipay);
        assertTrue(lib.isFinishing());
        shadowOf(pay).receiveResult(alipay, shadowOf(lib).getResultCode(), shadowOf(lib).getResultIntent());
        pump();
        // RESULT_CANCELED leaves the checkout open, starts nothing else, and leaves the order
        // unpaid.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lib).getResultCode());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        assertFalse(order.optBoolean("paid"));
    }

    @Test
    public void wechatAnswersUnpaidAndTheCheckoutStays() {
        openCheckout();
        Intent wechat = payByWeChat();
        // The WeChat library screen finishes without a paid answer, so the checkout stays and the
        // order stays unpaid.
        WeChatPayThroughServerActivity lib = launch(WeChatPayThroughServerActivity.class, wechat);
        pump();
        assertTrue(lib.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        assertFalse(order.optBoolean("paid"));
    }

    @Test
    public void paidAnswerShowsTheResultAndClosesTheProductScreen() {
        // this time the trial pre-order of the cart (丙烯 put in as a trial)
        ShoppingCatActivity cart = CartTest.openCart();
        // The product page behind this cart, which a paid order must close.
        products = CartTest.openedFrom;
        tap(cart.findViewById(R.id.commitTrialOrderB));
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        pay = follow(cart, CashPayActivity.class);
        order = ProductServiceTest.row("orders", "EPayID", text(pay, R.id.orderNum));
        payByWeChat();
        // the test alone answers "paid", as the WeChat library would
        Intent paid = new Intent(CashPayActivity.PAY_FINISH_ACTION);
        paid.putExtra("errCode", 0);
        LocalBroadcastManager.getInstance(pay).sendBroadcast(paid);
        pump();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        CashResultActivity result = follow(pay, CashResultActivity.class);

        assertEquals("¥" + order.optString("price"), text(result, R.id.moneyTV));
        assertEquals(CartTest.product(13).optString("class_name"), text(result, R.id.orderName));
        assertEquals(order.optString("EPayID"), text(result, R.id.orderNum));
        // nameTV shows the trial-order label because this was the trial pre-order, and payType
        // names WeChat.
        assertEquals("试用订单:", text(result, R.id.nameTV));
        assertEquals("微信", text(result, R.id.payType));

        // back from the result: OrderPaidEvent closes the product service page
        assertFalse(products.isFinishing());
        topBarBack(result);
        assertTrue(result.isFinishing());
        // Leaving the result screen closes the product service page as well.
        assertTrue(products.isFinishing());
    }

    @Test
    public void backFromCheckoutTellsTheProductScreensOfTheUnpaidOrder() {
        products = ProductServiceTest.openProductService("trial01", "trial123");
        // Opens the search screen first, so two product screens are open when checkout is left.
        tap(products.findViewById(R.id.searchIV));
        ProductSearchActivity search = follow(products, ProductSearchActivity.class);
        // from the product page on to the cart and checkout
        tap(products.findViewById(R.id.shoppingCatLL));
        waitFor(() -> shadowOf(products).peekNextStartedActivity() != null);
        ShoppingCatActivity cart = follow(products, ShoppingCatActivity.class);
        waitFor(() -> "true".equals(cart.findViewById(R.id.commitFormalOrderB).getTag()));
        tap(cart.findViewById(R.id.commitFormalOrderB));
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        pay = follow(cart, CashPayActivity.class);

        topBarBack(pay);
        assertTrue(pay.isFinishing());
        // Leaving an unpaid checkout finishes it and shows the unpaid-order notice on the product
        // page; the search screen closes.
        assertTrue(screenText(products).contains("您有一笔尚未支付的订单，前往我的订单支付"));
        assertFalse(products.isFinishing());
        assertTrue(search.isFinishing());
    }

    @Test
    public void legalLinkOpensTheDeclaration() throws Exception {
        openCheckout();
        tap(pay.findViewById(R.id.legalTV));
        LegalActivity legal = follow(pay, LegalActivity.class);
        // The WebView's last loaded URL must end with the legal declaration path.
        String url = shadowOf((WebView) legal.findViewById(R.id.helpWeb)).getLastLoadedUrl();
        assertTrue(url.endsWith("/pay/static/legal_declaration.html"));
        // The URL is resolved through InitApp.backendUrl and fetched to check that the page
        // answers 200.
        HttpURLConnection c = (HttpURLConnection) new URL(InitApp.backendUrl(url)).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertEquals(200, c.getResponseCode());
        }
    }

    // ------------------------------------------------------------------ error paths

    @Test
    public void serverRefusalIsShownAndNothingStarts() throws Exception {
        openCheckout();
        // Marking the order paid before the prepay makes the server refuse it with its message.
        order.put("paid", true); // paid meanwhile on another device
        tickAndPay();
        waitFor(() -> "该订单已支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(pay).getNextStartedActivity());
        // After a refusal the pay button stays enabled, so the user can try again.
        assertTrue(pay.findViewById(R.id.payBtn).isEnabled());
    }

    @Test
    public void noNetworkIsToldAndNothingIsRequested() {
        openCheckout();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the pay tap is stopped before any request: the toast is already
        // there before settle, and no prepay is recorded.
        shadowOf(cm).setActiveNetworkInfo(null);
        tickAndPay();
        assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(order.has("prepay_requested"));
    }
}
