package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.meltalia.news.huagong.activity.account.PushSettingActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.view.PrivacyDialog;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 25: push settings (PushSettingActivity), reached through the mtd://push_setting link of the sign-in notice
 * page the server shows after login: do-not-disturb, receive-all and per-class switches, stored by the backend.
 */
public class PushSettingTest extends AppTest {

    static JSONObject storedUser(String name) {
        return LoginTest.row(StandInBackend.store(), "users", "user_name", name);
    }

    /** The shown notice dialog (PrivacyDialog) of the daily sign-in. */
    static PrivacyDialog notice() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof PrivacyDialog && d.isShowing()) return (PrivacyDialog) d;
        }
        return null;
    }

    /**
     * Runs the main looper with the clock moving for a few seconds of clock time, so that pull-to-refresh
     * animations end before the next screen starts (starting one idles the looper, where a running animation
     * posts itself again and again at the same clock time).
     */
    static void calm() {
        for (int i = 0; i < 200; i++) {
            pump();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Logs the user in and starts the app again: the sign-in answer carries the notice page the server holds
     * for the user (set here); then taps that page's link to {@code host}. Returns MainActivity, which started it.
     */
    static MainActivity tapNotice(String name, String pwd, String host) throws Exception {
        storedUser(name).put("alert_url", StandInBackend.address() + "/static/notice.html");
        startMain();
        login(name, pwd);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        launch(FirstActivity.class);
        Activity splash = follow(RuntimeEnvironment.getApplication(), SplashActivity.class);
        MainActivity main = follow(splash, MainActivity.class);
        waitFor(() -> notice() != null);
        calm();
        WebView wv = notice().findViewById(R.id.wv);
        String link = OrderNewsTest.link(OrderNewsTest.pageLinks(wv), "mtd://" + host);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link);
        return main;
    }

    static <T extends Activity> T openFromNotice(String name, String pwd, String host, Class<T> cls) throws Exception {
        return follow(tapNotice(name, pwd, host), cls);
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static List<String> rowNames(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(R.id.pushNameTextView)).getText().toString());
        }
        return out;
    }

    /** The user's permitted products in store order, as {class_id, class_name}. */
    static List<String[]> permitted(JSONObject u) {
        List<String[]> out = new ArrayList<>();
        JSONArray products = StandInBackend.store().optJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.optJSONObject(i);
            JSONArray perms = u.optJSONArray("permissions");
            for (int j = 0; j < perms.length(); j++) {
                if (perms.optInt(j) == p.optInt("class_id")) out.add(new String[]{p.optString("class_id"), p.optString("class_name")});
            }
        }
        return out;
    }

    @Test
    public void switchesShowAndStoreTheSettings() throws Exception {
        PushSettingActivity a = openFromNotice("huagong", "123456", "push_setting", PushSettingActivity.class);
        JSONObject u = storedUser("huagong");
        ListView list = a.findViewById(android.R.id.list);
        List<String[]> classes = permitted(u);
        waitFor(() -> list.getAdapter().getCount() == classes.size());
        List<String> names = new ArrayList<>();
        for (String[] c : classes) names.add(c[1]);
        assertEquals(names, rowNames(list));
        JSONObject push = u.getJSONObject("push_classes");
        for (int i = 0; i < classes.size(); i++) {
            assertEquals("1".equals(push.optString(classes.get(i)[0])), ((ToggleButton) row(list, i).findViewById(R.id.pushSettingBtn)).isChecked());
        }
        ToggleButton dnd = a.findViewById(R.id.disturbBtn);
        ToggleButton all = a.findViewById(R.id.pushAllSettingBtn);
        assertEquals(u.optInt("dnd") == 1, dnd.isChecked());
        assertTrue(all.isChecked()); // some class pushes

        // do-not-disturb on
        tap(dnd);
        waitFor(() -> u.optInt("dnd") == 1);
        waitFor(dnd::isChecked);

        // one class's switch: the first class stops pushing
        String first = classes.get(0)[0];
        tap(row(list, 0).findViewById(R.id.pushSettingBtn));
        waitFor(() -> "0".equals(push.optString(first)));

        // receive-all off: every class stops pushing, the list reloads from the store
        tap(all);
        waitFor(() -> "0".equals(u.optString("push_all")));
        for (String[] c : classes) assertEquals("0", push.optString(c[0]));
        waitFor(() -> {
            for (int i = 0; i < classes.size(); i++) {
                if (((ToggleButton) row(list, i).findViewById(R.id.pushSettingBtn)).isChecked()) return false;
            }
            return true;
        });
        assertFalse(all.isChecked());

        // mute is stored on the phone only
        tap(a.findViewById(R.id.pushMuteTB));
        assertFalse(LoginTest.user().getBoolean("PREF_SOUND_ENABLED", true));
        assertTrue(((ToggleButton) a.findViewById(R.id.pushMuteTB)).isChecked());
    }

    @Test
    public void staleTokenOffersRelogin() throws Exception {
        MainActivity main = tapNotice("huagong", "123456", "push_setting");
        // logged in elsewhere: the store holds another token by the time the screen asks
        storedUser("huagong").put("access_token", "tk-elsewhere");
        PushSettingActivity again = follow(main, PushSettingActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("您的账号已在其他设备登录或登录已过期，请重新登录"));
        assertEquals("", LoginTest.user().getString("USER_ID_KEY", ""));
        tap(d.findViewById(R.id.positive));
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheErrorLayout() throws Exception {
        PushSettingActivity a = openFromNotice("huagong", "123456", "push_setting", PushSettingActivity.class);
        ListView list = a.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        int dnd = storedUser("huagong").optInt("dnd");
        tap(a.findViewById(R.id.disturbBtn));
        assertEquals(View.VISIBLE, a.findViewById(R.id.errorContainer).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottomContainer).getVisibility());
        settle();
        assertEquals(dnd, storedUser("huagong").optInt("dnd"));
    }
}
