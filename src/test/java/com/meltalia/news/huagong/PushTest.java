/*
 * Feeds Getui transmitted messages straight into PushIntentService and checks the screens their
 * notifications open. The one new notification per message is found by comparing the notification
 * manager's list before and after delivery. Its saved content intent is then launched as the
 * screen it names. Expected titles, keys and user rows are read from the backend's own store
 * through StandInBackend.store(), so the assertions follow whatever data the backend serves. The
 * client id and Huawei token tests poll that store with waitFor, because the user's client_id
 * appears there only some time after the receiver runs.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.igexin.sdk.message.GTTransmitMessage;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.message.DeadlinesNoteActivity;
import com.meltalia.news.huagong.activity.message.MessageActivity;
import com.meltalia.news.huagong.activity.news.DetailPushActivity;
import com.meltalia.news.huagong.activity.web.NotificationWebviewActivity;
import com.meltalia.news.huagong.getui.PushIntentService;
import com.meltalia.news.huagong.huawei.HuaweiPushRevicer;

import backend.StandInBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Job 39: Getui messages become notifications that open their screens; client id and Huawei token are reported. */
public class PushTest extends AppTest {

    /**
     * Every helper and test reads preferences and notifications through this one application
     * context, the same one the services write to.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Both sides go through String.valueOf, so the number 10001 matches a field holding 10001 or
     * "10001". The first matching row in table order is returned. With no match the test fails
     * with an AssertionError naming the table and value, instead of getting null.
     */
    static JSONObject row(String table, String key, Object value) throws Exception {
        org.json.JSONArray rows = StandInBackend.store().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(value).equals(String.valueOf(rows.getJSONObject(i).opt(key)))) return rows.getJSONObject(i);
        }
        throw new AssertionError(table + " " + value);
    }

    /** Getui hands the service a transmitted message; answers the notification it showed. */
    static Notification push(JSONObject payload) {
        // Snapshots the notifications already shown, so that after the removeAll below only this
        // message's notification is left; earlier pushes in the same test would otherwise be
        // counted.
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> before = shadowOf(manager).getAllNotifications();
        // A fresh created service handles each message; the payload goes in as UTF-8 JSON bytes
        // together with the app's own package name.
        PushIntentService service = Robolectric.buildService(PushIntentService.class).create().get();
        service.onReceiveMessageData(app(), new GTTransmitMessage("appid", "task", "msg",
                payload.toString().getBytes(StandardCharsets.UTF_8), app().getPackageName(), "cid"));
        List<Notification> shown = new ArrayList<>(shadowOf(manager).getAllNotifications());
        shown.removeAll(before);
        // Exactly one new notification is required, so a payload that posts none or several fails
        // here rather than in the caller.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /**
     * Reads the intent wrapped by the PendingIntent without firing it, so component and extras can
     * be checked before launching.
     */
    static Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Back from a screen opened by a push must finish it and start FirstActivity with the launcher
     * category, so the user lands in the app instead of leaving it.
     */
    static void assertBackStartsLauncher(Activity a) {
        assertTrue(a.isFinishing());
        Intent first = shadowOf(a).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void messagesBecomeNotificationsThatOpenTheirScreensAndBackReturnsToLauncher() throws Exception {
        // The session is needed here for the web branch below, whose page URL must carry the
        // user's parameters.
        login("huagong", "123456");
        // an article (any other infotype): the push detail screen
        JSONObject news = StandInBackend.store().getJSONArray("news").getJSONObject(0);
        // All payload values are sent as strings; "" + turns numeric store fields such as newskey
        // and pubtime into text.
        Notification n = push(new JSONObject().put("id", "" + news.opt("newskey")).put("title", news.optString("title"))
                .put("infotype", "" + news.opt("info_type")).put("pushDate", "" + news.opt("pubtime")));
        assertEquals(news.optString("title"), shadowOf(n).getContentText().toString());
        // The notification uses the app name as its title and the pushed title as its text.
        assertEquals(app().getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
        Intent detail = opens(n);
        assertEquals(DetailPushActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("" + news.opt("newskey"), detail.getStringExtra("newsKey"));
        assertEquals("2", detail.getStringExtra("clickSource"));
        DetailPushActivity article = launch(DetailPushActivity.class, detail);
        article.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertBackStartsLauncher(article);

        // infotype 30: the expiry note, loaded from the backend
        JSONObject deadline = row("deadlines", "user_id", 10001);
        Intent note = opens(push(new JSONObject().put("id", "" + deadline.opt("news_id")).put("title", deadline.optString("title"))
                .put("infotype", "30").put("pushDate", deadline.optString("push_time"))));
        assertEquals(DeadlinesNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("deadlines", note.getStringExtra("type"));
        DeadlinesNoteActivity expiry = launch(DeadlinesNoteActivity.class, note);
        TextView title = expiry.findViewById(R.id.title1TextView);
        // The title is filled only after the screen's backend request returns, so the test polls
        // for non-empty text before comparing.
        waitFor(() -> title.getText().length() > 0);
        assertEquals(deadline.optString("title"), title.getText().toString());
        // The left image view acts as this screen's back control and must lead to the launcher
        // just like the hardware key.
        tap(expiry.findViewById(R.id.leftImageView));
        assertBackStartsLauncher(expiry);

        // infotype 31: the message box
        Intent box = opens(push(new JSONObject().put("id", "1").put("title", "消息").put("infotype", "31").put("pushDate", "0")));
        assertEquals(MessageActivity.class.getName(), box.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so a missing type extra fails the check instead of
        // passing by accident.
        assertEquals(2, box.getIntExtra("type", 0));

        // infotype 100: a web page, loaded with the user's parameters
        String page = System.getProperty("newsapp.backend") + "/static/push_activity.html";
        Intent web = opens(push(new JSONObject().put("id", "2").put("title", "活动").put("infotype", "100").put("pushDate", "0")
                .put("mtd_action_redirect_url", page).put("mtd_action_title", "年终活动").put("is_show_action_title", "1")));
        assertEquals(NotificationWebviewActivity.class.getName(), web.getComponent().getClassName());
        NotificationWebviewActivity activity = launch(NotificationWebviewActivity.class, web);
        String loaded = WebScreensTest.loaded(activity);
        // The loaded URL must be the page plus a query string; the loaded URL is the failure
        // message, and assertUserParams then checks the query for the user's parameters.
        assertTrue(loaded, loaded.startsWith(page + "?"));
        WebScreensTest.assertUserParams(Uri.parse(loaded));
        // The title bar shows the action title because is_show_action_title is 1; the logged-out
        // test sends 0 and expects the bar hidden.
        assertEquals("年终活动", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        // http links load here; as written, any other link meets the dial branch first
        String other = System.getProperty("newsapp.backend") + "/static/push_more.html";
        WebScreensTest.click(activity, other);
        assertEquals(other, WebScreensTest.loaded(activity));
        WebScreensTest.click(activity, "mtd://go_back");
        WebScreensTest.assertDials(activity, "mtd://go_back");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertBackStartsLauncher(activity);
    }

    @Test
    public void webPushLoggedOutAsksForLoginFirst() throws Exception {
        // Same payload as the web branch above except is_show_action_title 0, and no login happens
        // before the push.
        String page = System.getProperty("newsapp.backend") + "/static/push_activity.html";
        Intent web = opens(push(new JSONObject().put("id", "2").put("title", "活动").put("infotype", "100").put("pushDate", "0")
                .put("mtd_action_redirect_url", page).put("mtd_action_title", "年终活动").put("is_show_action_title", "0")));
        NotificationWebviewActivity activity = launch(NotificationWebviewActivity.class, web);
        // Without a session the screen starts LoginActivity first, and nothing is loaded yet
        // (loaded is null).
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(WebScreensTest.loaded(activity));
        login("huagong", "123456");
        // Logging in before delivering RESULT_OK means the page load that follows the result
        // carries the user's parameters.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        WebScreensTest.assertUserParams(Uri.parse(WebScreensTest.loaded(activity)));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.titleBar).getVisibility()); // is_show_action_title 0
    }

    @Test
    public void getuiClientIdIsStoredAndReportedOnlyWhenLoggedIn() throws Exception {
        // One service instance receives both ids, so the logged-out and logged-in calls run on the
        // same object.
        PushIntentService service = Robolectric.buildService(PushIntentService.class).create().get();
        service.onReceiveClientId(app(), "cid-before-login");
        // The id is saved under PREF_CLIENT_ID in APP_STATIC_PREF even with no user logged in.
        assertEquals("cid-before-login", app().getSharedPreferences("APP_STATIC_PREF", 0).getString("PREF_CLIENT_ID", ""));
        // Lets pending work finish, so the missing client_id below shows that nothing was
        // reported, not merely that a report had not arrived yet.
        settle();
        assertFalse(row("users", "user_name", "huagong").has("client_id"));

        login("huagong", "123456");
        service.onReceiveClientId(app(), "cid-after-login");
        assertEquals("cid-after-login", app().getSharedPreferences("APP_STATIC_PREF", 0).getString("PREF_CLIENT_ID", ""));
        // The lambda rethrows row's checked exceptions unchecked because the waitFor condition
        // cannot throw them.
        waitFor(() -> {
            try {
                return "cid-after-login".equals(row("users", "user_name", "huagong").optString("client_id"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void huaweiTokenIsReportedAndPushStateReachesListeners() throws Exception {
        login("huagong", "123456");
        HuaweiPushRevicer receiver = new HuaweiPushRevicer();
        Bundle extras = new Bundle();
        extras.putString("belongId", "1");
        // The Huawei token is written to the same PREF_CLIENT_ID key as the Getui client id, so
        // whichever arrives last overwrites the other.
        receiver.onToken(app(), "hw-token-1", extras);
        assertEquals("hw-token-1", app().getSharedPreferences("APP_STATIC_PREF", 0).getString("PREF_CLIENT_ID", ""));
        waitFor(() -> {
            try {
                return "hw-token-1".equals(row("users", "user_name", "huagong").optString("client_id"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // a pass-through message is only logged and left to the SDK
        assertFalse(receiver.onPushMsg(app(), "{\"id\":1}".getBytes(StandardCharsets.UTF_8), new Bundle()));
        List<Intent> heard = new ArrayList<>();
        // Listeners are registered statically on HuaweiPushRevicer, so the finally removes this
        // one to keep it from hearing broadcasts in later tests.
        HuaweiPushRevicer.IntentListener l = heard::add;
        HuaweiPushRevicer.addListener(l);
        try {
            receiver.onPushState(app(), true);
        } finally {
            HuaweiPushRevicer.removeListener(l);
        }
        // The listener is checked right after onPushState returns, with no waiting, so the state
        // intent must reach it during that call, carrying the connection state in its log extra.
        assertEquals(HuaweiPushRevicer.ACTION_UPDATE_UI, heard.get(0).getAction());
        assertEquals("The Push connection status is:true", heard.get(0).getStringExtra("log"));
    }
}
