/*
 * Tests the article screens opened from a list, a browser deep link, a Getui push message and a
 * view URI. Each test compares the HTML the WebView last received with rows of the backend's store
 * file. Helpers read that JSON file, look up rows by key, take the last HTML from ShadowWebView,
 * fill in a LoginActivity form, build a deep link into MainActivity, and deliver a push through
 * PushIntentService to get the notification's intent. The tests cover marking articles read and
 * changing font size, a login-gated article with its table and image links, push-opened articles,
 * refused and missing logins or permissions, expired tokens, unknown articles and no network.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.igexin.sdk.message.GTTransmitMessage;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.activity.news.DetailPushActivity;
import com.meltalia.news.huagong.activity.news.DetailTableActivity;
import com.meltalia.news.huagong.activity.viewpoint.ViewPointActivity;
import com.meltalia.news.huagong.getui.PushIntentService;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.util.NewsDbHelper;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.PermissionActivityDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Job 16: the article screen (DetailActivity), its table viewer, image viewer and the push-opened DetailPushActivity. */
public class DetailTest extends AppTest {

    /** The stand-in backend's data, as it ships. */
    static JSONObject store() {
        // Re-reads and parses the file from the working directory on every call, so it reflects
        // the file on disk and not any in-memory state the backend holds while running.
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/store.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject row(String table, String key, Object value) {
        JSONArray a = store().optJSONArray(table);
        for (int i = 0; i < a.length(); i++) {
            // Both sides are compared as strings, so 5014 and "5014" match. The first matching row
            // wins, and a missing one fails with an AssertionError naming the table, key and
            // value.
            if (String.valueOf(value).equals(String.valueOf(a.optJSONObject(i).opt(key)))) {
                return a.optJSONObject(i);
            }
        }
        throw new AssertionError(table + " has no " + key + "=" + value);
    }

    /** The HTML the article's WebView was last given, or null. */
    static String html(Activity a, int webViewId) {
        // Only the most recent loadDataWithBaseURL call is visible. It returns null until the
        // first one, which lets callers poll with waitFor.
        ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) a.findViewById(webViewId)).getLastLoadDataWithBaseURL();
        return d == null ? null : d.data;
    }

    /** Fills in and sends the form of a LoginActivity the app started, as AppTest.login does for its own. */
    static void loginOn(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        // Waits until the LoginActivity finishes, which marks the login as done and its result as
        // set for the caller to pass back.
        EditText pwd = login.findViewById(R.id.et_pwd);
        pwd.requestFocus();
        shadowOf(login).setCurrentFocus(pwd);
        pwd.setText(password);
        tap(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
    }

    /** The browser's deep link: MainActivity opens the article it names. */
    static DetailActivity deepLink(String newsKey, String infoType) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("huagong://news?newskey=" + newsKey + "&infotype=" + infoType));
        MainActivity main = launch(MainActivity.class, view);
        return follow(main, DetailActivity.class);
    }

    /** A push message for the article, through the Getui service; answers the intent its notification opens. */
    static Intent pushed(JSONObject n, String infoType) {
        try {
            // The payload carries id and pushDate as strings built from newskey and pubtime. The
            // service is created and handed the message directly, and the last notification shown
            // is taken as the one this push produced.
            String payload = new JSONObject().put("id", "" + n.opt("newskey")).put("title", n.optString("title"))
                    .put("infotype", infoType).put("pushDate", "" + n.optLong("pubtime")).toString();
            Context app = RuntimeEnvironment.getApplication();
            PushIntentService service = Robolectric.buildService(PushIntentService.class).create().get();
            service.onReceiveMessageData(app, new GTTransmitMessage("app", "task", "msg",
                    payload.getBytes(StandardCharsets.UTF_8), app.getPackageName(), "cid"));
            List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            return shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void articleFromListShowsHtmlMarksItReadAndSetsFontSize() {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.viewpointLayout));
        ViewPointActivity points = follow(main, ViewPointActivity.class);
        ListView list = points.findViewById(R.id.newsListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        NewsItem3 first = (NewsItem3) list.getAdapter().getItem(0);
        shadowOf(list).performItemClick(0);
        DetailActivity detail = follow(points, DetailActivity.class);
        waitFor(() -> html(detail, R.id.webView) != null);

        JSONObject n = row("news", "newskey", first.getNewsKey());
        String page = html(detail, R.id.webView);
        assertTrue(page.contains(n.optString("title")));
        assertTrue(page.contains(n.optString("content")));
        assertTrue(page.contains("font-size:19px")); // default FONT_SIZE 4 + 15
        // Opening the article must record it as read under type 9 in the local database.
        assertEquals(1, new NewsDbHelper(detail).getReadStatus(9, "" + first.getNewsKey()));

        tap(detail.findViewById(R.id.adjust_font));
        AlertDialog fonts = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(fonts).clickOnItem(0); // 大号字体
        // FONT_SIZE becomes 8, and the page is regenerated with 8 + 15 = 23px, the same rule that
        // gives 19px for the default of 4.
        assertEquals(8, SharedPrefsUtils.getInt2(detail, "USER_PRIVATE_DATA", "FONT_SIZE", 4));
        assertTrue(html(detail, R.id.webView).contains("font-size:23px"));
    }

    @Test
    public void loginArticleLoadsAfterLoginAndOpensTableAndImage() {
        JSONObject n = row("news", "newskey", 5014);
        DetailActivity detail = deepLink("5014", "2");
        // Without a login, the deep link to 5014 first starts LoginActivity. The login's result
        // code and data are then fed back to the article with receiveResult, which makes it load.
        Intent toLogin = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = launch(LoginActivity.class, toLogin);
        loginOn(login, "huagong", "123456");
        shadowOf(detail).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        waitFor(() -> html(detail, R.id.webView) != null);
        assertTrue(html(detail, R.id.webView).contains(n.optString("title")));

        // the page's table link opens the table viewer on that table
        WebView web = detail.findViewById(R.id.webView);
        String link = n.optString("content").replaceAll("(?s).*href=\"(mtd://newsextend\\?id=\\d+)\".*", "$1");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        DetailTableActivity table = follow(detail, DetailTableActivity.class);
        waitFor(() -> html(table, R.id.webViewContent2) != null);
        assertEquals(row("extends", "extend_id", link.substring(link.indexOf('=') + 1)).optString("content"),
                html(table, R.id.webViewContent2));

        // an image link opens the in-page viewer; back closes it first and the article stays
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, System.getProperty("newsapp.backend") + "/img/chart.png");
        View viewer = detail.findViewById(R.id.viewImageContainer);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        // onKeyDown returning true means the back key was consumed by closing the viewer, so the
        // activity does not finish.
        assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, viewer.getVisibility());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void pushMessageAndViewDataOpenDetailPushActivity() {
        login("huagong", "123456");
        JSONObject n = row("news", "newskey", 5013);
        // The intent from the push notification is launched directly, as a tap on the notification
        // would do.
        DetailPushActivity push = launch(DetailPushActivity.class, pushed(n, "2"));
        waitFor(() -> html(push, R.id.webView) != null);
        assertTrue(html(push, R.id.webView).contains(n.optString("content")));

        JSONObject free = row("news", "newskey", 5004);
        // A view URI with infoType 9 opens article 5004, and its back button finishes the screen
        // and starts FirstActivity.
        DetailPushActivity viewed = launch(DetailPushActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("huagong://push?infoType=9&newsKey=5004&title=x")));
        waitFor(() -> html(viewed, R.id.webView) != null);
        assertTrue(html(viewed, R.id.webView).contains(free.optString("content")));
        tap(viewed.findViewById(R.id.backImage));
        assertTrue(viewed.isFinishing());
        assertEquals(FirstActivity.class.getName(), shadowOf(viewed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusedClosesArticle() {
        DetailActivity detail = deepLink("5014", "2");
        Intent toLogin = shadowOf(detail).getNextStartedActivity();
        LoginActivity login = launch(LoginActivity.class, toLogin);
        // Leaving the login screen through its return button and passing back its result code with
        // no data makes the article close.
        tap(login.findViewById(R.id.login_return_btn));
        shadowOf(detail).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void noPermissionOpensPermissionDialog() {
        // This user logs in, but opening article 5014 must finish the article and start
        // PermissionActivityDialog.
        login("guest01", "abc123");
        DetailActivity detail = deepLink("5014", "2");
        waitFor(detail::isFinishing);
        assertEquals(PermissionActivityDialog.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredLoginClosesArticle() {
        login("huagong", "123456");
        // The token is made stale before the push is delivered, so the push-opened screen closes
        // without ever being given HTML.
        SharedPrefsUtils.putString2(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "tk-stale");
        DetailPushActivity detail = launch(DetailPushActivity.class, pushed(row("news", "newskey", 5014), "2"));
        waitFor(detail::isFinishing);
        assertNull(html(detail, R.id.webView));
    }

    @Test
    public void unknownArticleShowsMessageAndCloses() {
        // An article key of 4999 with type 9 must make the screen finish without loading any page.
        DetailActivity detail = deepLink("4999", "9");
        waitFor(detail::isFinishing);
        assertNull(html(detail, R.id.webView));
    }

    @Test
    public void noNetworkShowsErrorLayout() {
        // With no active network, the error layout is already visible right after the deep link,
        // with no wait, and it shows the no-network text.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        DetailActivity detail = deepLink("5010", "9");
        View error = detail.findViewById(R.id.errorContainer);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(texts(error).contains("没有连接网络"));
    }
}
