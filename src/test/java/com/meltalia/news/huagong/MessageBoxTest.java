/*
 * Covers the message box, MessageActivity, which the app opens either from the order-confirm
 * page's link or from an unpaid-order push notification. The expected rows come from the backend's
 * store: announcements for everyone, and deadlines and orders for user id 10003. The tests check
 * the counts on each tab, what each list shows and which screen its item opens, and the last
 * viewed values kept in the MESSAGE_CAHCE_DATA preferences. They also check the box when logged
 * out and when the token has gone stale. The box picks its tab only once its window gains focus,
 * so every box is passed through focused before the checks.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.message.DeadlinesNoteActivity;
import com.meltalia.news.huagong.activity.message.MessageActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.fragments.message.DeadlinesMessageFragment;
import com.meltalia.news.huagong.fragments.message.MessageListFragment;
import com.meltalia.news.huagong.fragments.message.PaymentsMessageFragment;
import com.meltalia.news.huagong.getui.PushIntentService;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.payproject.agri.OrderConfirmActivity;
import com.meltalia.news.payproject.agri.model.PreOrderInfo;
import com.igexin.sdk.message.GTTransmitMessage;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 29: the message box (MessageActivity): counts on the tabs, announcements (MessageListFragment), deadlines
 * (DeadlinesMessageFragment) with their note (DeadlinesNoteActivity), unpaid orders (PaymentsMessageFragment) with
 * the order confirmation (OrderConfirmActivity), the stored "last viewed" values, and the box logged out.
 */
public class MessageBoxTest extends AppTest {

    /**
     * Reads the preferences holding the box's last viewed values, with an empty default. The file
     * name is used exactly as the app spells it.
     */
    static String cached(String key) {
        return SharedPrefsUtils.getString2(RuntimeEnvironment.getApplication(), "MESSAGE_CAHCE_DATA", key, "");
    }

    /**
     * Matches the fragment's exact class, so a subclass is not found. It returns the ListView with
     * id android.R.id.list, throws AssertionError when no such fragment is attached, and needs the
     * fragment's view to exist.
     */
    static <F extends Fragment> ListView list(MessageActivity a, Class<F> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == cls) return f.getView().findViewById(android.R.id.list);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * A null userId keeps every row. Otherwise rows are kept whose user_id matches as a string, so
     * 10003 matches "10003". Rows stay in store order.
     */
    static List<JSONObject> rows(String table, Object userId) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = StandInBackend.store().optJSONArray(table);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (userId == null || String.valueOf(userId).equals(o.optString("user_id"))) out.add(o);
        }
        return out;
    }

    /**
     * Null when the count view is not visible, so null means no count is shown, whether the view
     * is gone or invisible.
     */
    static String badge(Activity a, int id) {
        TextView t = a.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    /**
     * trial01 has an order of its account manager to confirm: after login and a new start the app shows the
     * order-confirm page, whose link opens the message box.
     */
    static MessageActivity openAsTrial() throws Exception {
        // Logs in as trial01 after the first run, then starts the app again. On that start the
        // order-confirm notice appears, and its message_box link is then followed.
        startMain();
        login("trial01", "trial123");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        launch(FirstActivity.class);
        Activity splash = follow(RuntimeEnvironment.getApplication(), SplashActivity.class);
        MainActivity main = follow(splash, MainActivity.class);
        waitFor(() -> PushSettingTest.notice() != null);
        PushSettingTest.calm();
        WebView wv = PushSettingTest.notice().findViewById(R.id.wv);
        String link = OrderNewsTest.link(OrderNewsTest.pageLinks(wv), "mtd://message_box");
        // The link is handed to the page's WebViewClient as a tap would, which starts
        // MessageActivity.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link);
        return focused(follow(main, MessageActivity.class));
    }

    /** The box's window gains focus, as on a device (Robolectric's setup() gives none): the box picks its tab then. */
    static MessageActivity focused(MessageActivity a) {
        // Sends a window-focus gain to the decor view, then pumps, so the tab choice made on focus
        // has been applied.
        a.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        pump();
        return a;
    }

    @Test
    public void tabsShowCountsListsAndOpenTheirScreens() throws Exception {
        MessageActivity a = openAsTrial();
        List<JSONObject> ann = rows("announcements", null);
        // Sorted by pubtime, newest first, which is the order the list must show.
        ann.sort((x, y) -> Long.compare(y.optLong("pubtime"), x.optLong("pubtime")));
        List<JSONObject> dl = rows("deadlines", 10003);
        List<JSONObject> unpaid = unpaidOfTrial();

        // no type extra: the announcements tab, with the counts of the other two
        ListView annList = list(a, MessageListFragment.class);
        waitFor(() -> ConcernsTest.items(annList).getCount() == ann.size());
        for (int i = 0; i < ann.size(); i++) {
            assertTrue(texts(ConcernsTest.items(annList).getView(i, null, annList)).contains(ann.get(i).optString("title")));
        }
        assertEquals(String.valueOf(dl.size()), badge(a, R.id.deadlinesPonit));
        assertEquals(String.valueOf(unpaid.size()), badge(a, R.id.payMentsPonit));
        // The open tab shows no count of its own, and the newest announcement's pubtime becomes
        // the last viewed value.
        assertNull(badge(a, R.id.announceMentsPoint));
        assertEquals(ann.get(0).optString("pubtime"), cached("LAST_VIEWED_ANNOUNCEMENT_DT"));
        annList.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ann.get(0).optString("news_id"), detail.getStringExtra("newsKey"));
        // An announcement opens DetailActivity with its news_id as newsKey and the fixed type "8".
        assertEquals("8", detail.getStringExtra("type"));

        // deadlines
        PushSettingTest.calm();
        tap(a.findViewById(R.id.deadlinesRadioButton));
        ListView dlList = list(a, DeadlinesMessageFragment.class);
        waitFor(() -> ConcernsTest.items(dlList).getCount() == dl.size());
        assertTrue(texts(ConcernsTest.items(dlList).getView(0, null, dlList)).contains(dl.get(0).optString("title")));
        // Opening the deadlines tab hides its count and stores the first deadline's pubtime as
        // last viewed.
        assertNull(badge(a, R.id.deadlinesPonit));
        assertEquals(dl.get(0).optString("pubtime"), cached("LAST_VIEWED_DEADLINE_DT"));
        // the stored "last viewed" values go back with each load: the seen announcements count no more
        assertNull(badge(a, R.id.announceMentsPoint));
        assertEquals(String.valueOf(unpaid.size()), badge(a, R.id.payMentsPonit));
        dlList.performItemClick(null, 0, 0);
        PushSettingTest.calm();
        DeadlinesNoteActivity note = follow(a, DeadlinesNoteActivity.class);
        waitFor(() -> screenText(note).contains(dl.get(0).optString("title")));
        // The note screen shows the deadline's title and loads its content into its WebView.
        assertEquals(dl.get(0).optString("content"), webText(note));

        // unpaid orders
        PushSettingTest.calm();
        tap(a.findViewById(R.id.payMentsRadioButton));
        ListView payList = list(a, PaymentsMessageFragment.class);
        waitFor(() -> ConcernsTest.items(payList).getCount() == unpaid.size());
        assertNull(badge(a, R.id.payMentsPonit));
        assertNull(badge(a, R.id.deadlinesPonit));
        // Opening the payments tab hides both counts and stores the first unpaid order's EPayID as
        // last viewed.
        assertEquals(unpaid.get(0).optString("EPayID"), cached("LAST_VIEWED_PAYMENT_ID"));
        while (shadowOf(a).getNextStartedActivityForResult() != null) ; // the earlier starts, so the wait below is for this one
        // Unlike the other lists, the click passes the row's own view, built by the adapter.
        payList.performItemClick(ConcernsTest.items(payList).getView(0, null, payList), 0, 0);
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent confirm = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The order reaches OrderConfirmActivity, started for a result, as a serialized
        // PreOrderInfo whose pay id is the order's PayID.
        PreOrderInfo info = (PreOrderInfo) confirm.getSerializableExtra("orderDetail");
        assertEquals(unpaid.get(0).optString("PayID"), info.getPayId());
    }

    /** The text a WebView was last given (data or URL). */
    static String webText(Activity a) {
        // Returns "" when the screen has no WebView. The checks go in order: loadDataWithBaseURL
        // data, then loadData data, then the last URL. When nothing was loaded, String.valueOf
        // gives "null".
        WebView wv = findWeb(a.getWindow().getDecorView());
        if (wv == null) return "";
        org.robolectric.shadows.ShadowWebView s = shadowOf(wv);
        if (s.getLastLoadDataWithBaseURL() != null) return String.valueOf(s.getLastLoadDataWithBaseURL().data);
        if (s.getLastLoadData() != null) return String.valueOf(s.getLastLoadData().data);
        return String.valueOf(s.getLastLoadedUrl());
    }

    static WebView findWeb(View v) {
        // Depth-first search that checks the view itself, then each child in order, and returns
        // the first WebView found or null.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWeb(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    static List<JSONObject> unpaidOfTrial() {
        List<JSONObject> unpaid = new ArrayList<>();
        // Orders of user id 10003 whose paid flag is false or absent, since optBoolean defaults to
        // false.
        for (JSONObject o : rows("orders", 10003)) if (!o.optBoolean("paid")) unpaid.add(o);
        return unpaid;
    }

    /** An unpaid-order push (infotype 31) arrives: the intent of its notification, which opens the box on the payments tab. */
    static Intent unpaidOrderPush(MainActivity main) throws Exception {
        // The payload's infotype "31" marks an unpaid order. All values are strings.
        JSONObject payload = new JSONObject().put("id", "0").put("title", "您有新的待付款订单").put("infotype", "31").put("pushDate", "0");
        PushIntentService service = Robolectric.setupService(PushIntentService.class);
        // The service's message callback is called directly with the payload as UTF-8 bytes, as if
        // the push had arrived.
        service.onReceiveMessageData(main, new GTTransmitMessage("app", "task", "msg",
                payload.toString().getBytes(StandardCharsets.UTF_8), main.getPackageName(), "cid"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification is expected, so the test must not have shown any earlier one.
        assertEquals(1, shown.size());
        // The notification's PendingIntent holds the intent that opens MessageActivity, and the
        // tests launch the box with it.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    @Test
    public void unpaidOrderPushOpensTheBoxOnTheUnpaidOrders() throws Exception {
        MainActivity main = startMain();
        login("trial01", "trial123");
        MessageActivity a = focused(launch(MessageActivity.class, unpaidOrderPush(main)));
        ListView payList = list(a, PaymentsMessageFragment.class);
        List<JSONObject> unpaid = unpaidOfTrial();
        waitFor(() -> ConcernsTest.items(payList).getCount() == unpaid.size());
        // The payments list is loaded and its first EPayID is stored, so the push opened the box
        // on the payments tab.
        assertEquals(unpaid.get(0).optString("EPayID"), cached("LAST_VIEWED_PAYMENT_ID"));
    }

    @Test
    public void loggedOutShowsAnnouncementsOnlyAndAsksForLogin() throws Exception {
        MainActivity main = startMain();
        PushSettingTest.calm();
        MessageActivity a = focused(launch(MessageActivity.class, unpaidOrderPush(main)));
        // the payments tab needs a user: the box stays on announcements and opens the login
        List<JSONObject> ann = rows("announcements", null);
        ListView annList = list(a, MessageListFragment.class);
        waitFor(() -> ConcernsTest.items(annList).getCount() == ann.size());
        // No user is logged in, so the push's payments tab is refused: the box shows announcements
        // and starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(badge(a, R.id.payMentsPonit));
        assertNull(badge(a, R.id.deadlinesPonit));
        tap(a.findViewById(R.id.deadlinesRadioButton));
        // The deadlines tab also needs a user. It starts LoginActivity again and loads no rows.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ConcernsTest.items(list(a, DeadlinesMessageFragment.class)).getCount());
    }

    @Test
    public void staleTokenOffersRelogin() throws Exception {
        MessageActivity a = openAsTrial();
        waitFor(() -> ConcernsTest.items(list(a, MessageListFragment.class)).getCount() > 0);
        PushSettingTest.calm();
        // The backend's token for trial01 changes once the box has loaded, so the next request
        // with the stored token is rejected.
        LoginTest.row(StandInBackend.store(), "users", "user_name", "trial01").put("access_token", "tk-elsewhere");
        tap(a.findViewById(R.id.deadlinesRadioButton));
        String msg = "您的账号已在其他设备登录或登录已过期，请重新登录";
        waitFor(() -> ConcernsTest.dialogWith(msg) != null);
        // The stored user id is cleared as soon as the dialog appears, before any button is
        // tapped.
        assertEquals("", LoginTest.user().getString("USER_ID_KEY", ""));
        tap(ConcernsTest.dialogWith(msg).findViewById(R.id.positive));
        // The dialog's positive button starts LoginActivity for a result.
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
