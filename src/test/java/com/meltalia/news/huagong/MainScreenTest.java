package com.meltalia.news.huagong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.fragments.account.AccountFragment;
import com.meltalia.news.huagong.fragments.callback.HomeFragment;
import com.meltalia.news.huagong.fragments.list.ProductNewsFragment;
import com.meltalia.news.huagong.util.AppInfoUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.PrivacyDialog;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Jobs 2-5: MainActivity's tabs and back key, its start-up requests (first-launch report, version check, daily
 * sign-in, token and order check, permission refresh), forced logout, and the deep link.
 */
public class MainScreenTest extends AppTest {

    /**
     * Reads through the app's own SharedPrefsUtils with an empty default, so an absent key
     * compares equal to "".
     */
    private static String pref(String key) {
        return SharedPrefsUtils.getString2(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", key, "");
    }

    /**
     * Returns the row object held in the live store, so a put on it changes what the backend
     * answers next. It throws AssertionError rather than returning null when the name is missing.
     */
    private static JSONObject storedUser(String name) {
        JSONArray users = StandInBackend.store().optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (name.equals(users.optJSONObject(i).optString("user_name"))) {
                return users.optJSONObject(i);
            }
        }
        throw new AssertionError("no user " + name);
    }

    /** A later start of the app: FirstActivity, SplashActivity, then straight to MainActivity. */
    private static MainActivity relaunch() {
        // Clears the queue of started activities first, so the follow calls below find only this
        // launch's chain of screens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        launch(FirstActivity.class);
        Activity splash = follow(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return follow(splash, MainActivity.class);
    }

    /** Logs the user in after the first run, then starts the app again as that user. */
    private static MainActivity mainAs(String name, String password) {
        // The first run goes through startMain before the login, so the relaunch that follows is a
        // later start made as the logged-in user. That start sends its requests with the stored
        // token.
        startMain();
        login(name, password);
        return relaunch();
    }

    /**
     * Keeps only the PrivacyDialogs, in the order they were shown. Callers index into this list,
     * so notice and agreement keep their positions even after one is dismissed.
     */
    private static List<PrivacyDialog> privacyDialogs() {
        List<PrivacyDialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof PrivacyDialog) {
                out.add((PrivacyDialog) d);
            }
        }
        return out;
    }

    /** The shown dialog whose content holds that text. */
    private static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing and with a window are searched, so a dismissed dialog
            // holding the same text is never returned. Returns null when none matches.
            if (d.isShowing() && d.getWindow() != null && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    /** A tap on a link of the page a PrivacyDialog shows. */
    private static void tapLink(Dialog dialog, String url) {
        WebView wv = dialog.findViewById(R.id.wv);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
        settle();
    }

    private static boolean back(Activity a) {
        // Only the key-down event is dispatched. The main looper is then idled so work the key
        // posted (the toast or the finish) has run before the caller checks. Returns whether the
        // activity handled the key.
        boolean handled = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return handled;
    }

    // ------------------------------------------------------------------ job 2

    @Test
    public void tabButtonsShowTheirPagesAndBackTwiceExits() {
        MainActivity main = startMain();
        // The pager's adapter: page 0 is home, 1 news and 2 account, as the tab taps below
        // confirm.
        MainActivity.TabPagerAdapter adapter = (MainActivity.TabPagerAdapter) main.viewPager.getAdapter();
        assertEquals(3, adapter.getCount());

        tap(main.findViewById(R.id.newsTab));
        assertEquals(1, main.viewPager.getCurrentItem());
        assertTrue(adapter.getItem(1) instanceof ProductNewsFragment);
        tap(main.findViewById(R.id.accountTab));
        assertEquals(2, main.viewPager.getCurrentItem());
        assertTrue(adapter.getItem(2) instanceof AccountFragment);
        tap(main.findViewById(R.id.homeTab));
        assertEquals(0, main.viewPager.getCurrentItem());
        assertTrue(adapter.getItem(0) instanceof HomeFragment);
        // After each tab has been visited, all three fragments are attached to the activity.
        for (int i = 0; i < 3; i++) {
            assertTrue(adapter.getItem(i).isAdded());
        }

        // The first back only warns with a toast and keeps the screen open. A second back finishes
        // it.
        assertTrue(back(main));
        assertEquals("连续点击返回键将退出客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(back(main));
        assertTrue(main.isFinishing());
    }

    // ------------------------------------------------------------------ job 3

    @Test
    public void firstLaunchIsReportedOnce() {
        startMain();
        // FIRST_LAUNCH_KEY defaults to true, so an unset key counts as a first launch. It turns
        // false once the report is sent, and the store's launches counter goes to 1.
        waitFor(() -> !SharedPrefsUtils.getBoolean2(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "FIRST_LAUNCH_KEY", true));
        assertEquals(1, StandInBackend.store().optInt("launches"));

        relaunch();
        settle();
        // A later start finds the key false and does not report again, so the count stays at 1.
        assertEquals(1, StandInBackend.store().optInt("launches"));
    }

    @Test
    public void withoutNetworkTheStartShowsNoticeAndTheReportWaitsForTheNextStart() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the start shows a notice dialog instead of reporting.
        shadowOf(cm).setActiveNetworkInfo(null);
        startMain();
        // the notice dismisses itself after a while: it was shown
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("[当前无网络连接，请稍后重试]", texts(notice.getWindow().getDecorView()).toString());
        // The key stays true, so the next start still counts as a first launch and sends the
        // report then.
        assertTrue(SharedPrefsUtils.getBoolean2(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", "FIRST_LAUNCH_KEY", true));
        assertEquals(0, StandInBackend.store().optInt("launches"));

        // The arguments are connected state, Wi-Fi type, subtype 0, available true and connected
        // state, so the next start sees a working network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        relaunch();
        waitFor(() -> StandInBackend.store().optInt("launches") == 1);
    }

    @Test
    public void newerVersionOffersUpdateThatMayBeCancelled() throws Exception {
        JSONObject version = StandInBackend.store().getJSONObject("version");
        // Setting the backend's version_code one above the installed one makes the check offer an
        // update. For example, an installed code of 5 gets an offer of 6.
        version.put("version_code", AppInfoUtils.getVersionCode(RuntimeEnvironment.getApplication()) + 1);
        startMain();
        waitFor(() -> !privacyDialogs().isEmpty());
        PrivacyDialog dialog = privacyDialogs().get(0);
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        String shown = shadowOf((WebView) dialog.findViewById(R.id.wv)).getLastLoadedUrl();
        // The dialog shows the backend's show_url page; the check uses endsWith, so a base address
        // may come in front of it.
        assertTrue(shown, shown.endsWith(version.getString("show_url")));

        tapLink(dialog, "mtd://cancel_upgrade");
        assertFalse(dialog.isShowing());
        // The cancel link closes the dialog, and the app then reports the choice, which the store
        // records as promote_state "0".
        waitFor(() -> "0".equals(StandInBackend.store().optString("promote_state")));
    }

    @Test
    public void forcedVersionKeepsTheUpdateDialogOpen() throws Exception {
        // A force_version equal to the installed version name makes the update mandatory, so the
        // dialog cannot be cancelled.
        StandInBackend.store().getJSONObject("version").put("force_version", AppInfoUtils.getVersionName(RuntimeEnvironment.getApplication()));
        startMain();
        waitFor(() -> !privacyDialogs().isEmpty());
        PrivacyDialog dialog = privacyDialogs().get(0);
        assertFalse(shadowOf(dialog).isCancelable());

        // Following the upgrade link leaves the forced dialog open, and the store gets no
        // promote_state.
        tapLink(dialog, "mtd://upgrade");
        assertTrue(dialog.isShowing());
        assertFalse(StandInBackend.store().has("promote_state"));
    }

    @Test
    public void dailySignInShowsNoticeAndAgreementOncePerUserAndDay() throws Exception {
        JSONObject guest = storedUser("guest01");
        // alert_url is set on the user row before the login, so the sign-in response carries a
        // notice page for the dialog to load.
        guest.put("alert_url", StandInBackend.address() + "/static/notice.html");
        mainAs("guest01", "abc123");
        // The sign-in opens two dialogs: the notice page first, then the agreement, which cannot
        // be cancelled.
        waitFor(() -> privacyDialogs().size() == 2);
        PrivacyDialog notice = privacyDialogs().get(0);
        assertEquals(guest.getString("alert_url"), shadowOf((WebView) notice.findViewById(R.id.wv)).getLastLoadedUrl());
        PrivacyDialog agreement = privacyDialogs().get(1);
        assertFalse(shadowOf(agreement).isCancelable());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // PREF_NEW_SIGN_DATE_KEY holds a JSON object keyed by the day, formatted yyyy-MM-dd, whose
        // array lists the users signed in that day. Here it is {today: ["guest01"]}.
        waitFor(() -> pref("PREF_NEW_SIGN_DATE_KEY").contains(today));
        assertEquals("[\"guest01\"]", new JSONObject(pref("PREF_NEW_SIGN_DATE_KEY")).getJSONArray(today).toString());

        relaunch();
        settle();
        // A second start on the same day finds guest01 already listed for today and opens no new
        // dialogs, so the count stays at 2.
        assertEquals(2, privacyDialogs().size());

        // Agreeing closes the dialog, and the store then marks the user's agreed_privacy.
        tap(agreement.findViewById(R.id.tv_agree));
        assertFalse(agreement.isShowing());
        waitFor(() -> guest.optBoolean("agreed_privacy"));
    }

    @Test
    public void unpaidOrderOfTheAccountManagerAsksForConfirmation() {
        // trial01 has an order to confirm, so the start opens a page built from the stored login
        // values.
        mainAs("trial01", "trial123");
        waitFor(() -> !privacyDialogs().isEmpty());
        String url = shadowOf((WebView) privacyDialogs().get(0).findViewById(R.id.wv)).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        // The page is order_confirm/index.html, with the user name, the stored token and the user
        // id as the query parameters.
        assertTrue(url, uri.getPath().endsWith("/order_confirm/index.html"));
        assertEquals("trial01", uri.getQueryParameter("username"));
        assertEquals(pref("ACCESS_TOKEN_KEY"), uri.getQueryParameter("token"));
        assertEquals(storedUser("trial01").optString("user_id"), uri.getQueryParameter("userid"));
    }

    @Test
    public void permissionsAreRefreshedAndStored() throws Exception {
        mainAs("huagong", "123456");
        waitFor(() -> !pref("USER_PERMISSION_KEY3").isEmpty());
        // The refresh stores the permissions as JSON, and info.mobile must list each class_id of
        // the user's permissions in the same order and count.
        JSONArray mobile = new JSONObject(pref("USER_PERMISSION_KEY3")).getJSONObject("info").getJSONArray("mobile");
        JSONArray permissions = storedUser("huagong").getJSONArray("permissions");
        assertEquals(permissions.length(), mobile.length());
        for (int i = 0; i < mobile.length(); i++) {
            assertEquals(permissions.getInt(i), mobile.getJSONObject(i).getInt("class_id"));
        }
    }

    // ------------------------------------------------------------------ job 4

    @Test
    public void forceLoginBroadcastShowsReloginAlertThatOpensLogin() {
        MainActivity main = mainAs("huagong", "123456");
        settle();
        // The broadcast goes through LocalBroadcastManager with FORCE_LOGIN_ACTION. The alert
        // shows its msg extra.
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent(MainActivity.FORCE_LOGIN_ACTION).putExtra("msg", "您的账号已在其他设备登录"));
        waitFor(() -> dialogWith("您的账号已在其他设备登录") != null);
        Dialog alert = dialogWith("您的账号已在其他设备登录");

        // Clears the earlier starts so follow below must find the LoginActivity started by this
        // tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(StartTest.find(alert.getWindow().getDecorView(), "重新登录"));
        // The relogin button clears the stored user id, closes the alert and opens LoginActivity.
        assertEquals("", pref("USER_ID_KEY"));
        assertFalse(alert.isShowing());
        follow(main, LoginActivity.class);
    }

    @Test
    public void staleTokenFromAnotherLoginOffersReloginAndCancelClosesIt() throws Exception {
        startMain();
        login("huagong", "123456");
        settle(); // the running screen's news tab asks for its columns once the permissions are stored
        // the same account logs in on another device: the token stored here is no longer the user's
        storedUser("huagong").put("access_token", "tk-10001-elsewhere");
        MainActivity main = relaunch();
        waitFor(() -> dialogWith("重新登录") != null);
        Dialog dialog = dialogWith("重新登录");
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("您的账号已在其他设备登录或登录已过期，请重新登录"));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Clears the earlier starts so the final assertNull checks only what the cancel tap
        // started.
        tap(StartTest.find(dialog.getWindow().getDecorView(), "取消"));
        // Cancel also clears the stored user id and token, closes the dialog and starts no screen.
        assertEquals("", pref("USER_ID_KEY"));
        assertEquals("", pref("ACCESS_TOKEN_KEY"));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ job 5

    @Test
    public void viewIntentOpensThatArticle() throws Exception {
        startMain();
        JSONObject news = StandInBackend.store().getJSONArray("news").getJSONObject(0);
        // The link carries newskey, infotype and sccid from the first news row as query
        // parameters.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("huagong://news?newskey=" + news.getInt("newskey")
                + "&infotype=" + news.getInt("info_type") + "&sccid=" + news.getInt("sccid")));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull(target);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The intent is made explicit with the resolved component so launch starts exactly that
        // activity.
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        MainActivity main = launch(MainActivity.class, link);
        DetailActivity detail = follow(main, DetailActivity.class);
        assertEquals(String.valueOf(news.getInt("newskey")), detail.getIntent().getStringExtra("newsKey"));
        // The link's infotype arrives on DetailActivity as the "type" extra. All three values are
        // passed on as strings.
        assertEquals(String.valueOf(news.getInt("info_type")), detail.getIntent().getStringExtra("type"));
        assertEquals(String.valueOf(news.getInt("sccid")), detail.getIntent().getStringExtra("sccid"));
    }

    @Test
    public void linkReachingTheRunningMainScreenOpensThatArticle() throws Exception {
        MainActivity main = startMain();
        JSONObject news = StandInBackend.store().getJSONArray("news").getJSONObject(1);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("huagong://news?newskey=" + news.getInt("newskey")
                + "&infotype=" + news.getInt("info_type") + "&sccid=" + news.getInt("sccid")));
        // SplashActivity gets the link first and starts MainActivity with it.
        Activity splash = launch(SplashActivity.class, link.setClass(main, SplashActivity.class));
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // MainActivity is singleTask: the running one takes the intent
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toMain);
        DetailActivity detail = follow(main, DetailActivity.class);
        assertEquals(String.valueOf(news.getInt("newskey")), detail.getIntent().getStringExtra("newsKey"));
    }
}
