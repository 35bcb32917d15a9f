package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.activity.IntegralMainActivity;
import com.meltalia.news.huagong.activity.GuideActivity;
import com.meltalia.news.huagong.activity.account.AccountCollectActivity;
import com.meltalia.news.huagong.activity.account.AllConcernsActivity;
import com.meltalia.news.huagong.activity.account.IdeaBackActivity;
import com.meltalia.news.huagong.activity.account.SettingActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.personal.PersonalActivity;
import com.meltalia.news.huagong.fragments.account.AccountFragment;
import com.meltalia.news.huagong.util.ToastUtil;
import com.meltalia.news.payproject.agri.NewOrdersActivity;

import backend.StandInBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

/** Job 21: the me tab (AccountFragment) logged out and logged in, its entries, hotline and poster share. */
public class AccountTabTest extends AppTest {

    @Before
    public void freshToast() {
        ToastUtil.cachedToast = null;
    }

    /**
     * Runs the main looper, moving the clock on, until no task is due: a pull-to-refresh animation of the
     * news tab (it posts itself again at the same clock time while its scroller runs) has then ended, so
     * the idle that starting or pausing an activity does can return.
     */
    static void calm() {
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            pump();
            Duration next = l.getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) return;
        }
    }

    /** follow(), once the main looper is calm. */
    static <T extends Activity> T open(android.content.Context from, Class<T> expected) {
        calm();
        return follow(from, expected);
    }

    /** startMain(), keeping MainActivity's controller so that it can pause while another screen covers it. */
    static ActivityController<MainActivity> mainController() {
        launch(FirstActivity.class);
        Activity splash = follow(RuntimeEnvironment.getApplication(), SplashActivity.class);
        GuideActivity guide = follow(splash, GuideActivity.class);
        guide.startbutton(null);
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        return c;
    }

    /** The me tab, then its login entry, LoginActivity's form, and back to main (which resumes). */
    static MainActivity meTabLoggedIn(ActivityController<MainActivity> c, String name, String pwd) {
        MainActivity main = c.get();
        tap(main.findViewById(R.id.accountTab));
        tap(main.findViewById(R.id.usernameTextView));
        LoginActivity login = open(main, LoginActivity.class);
        calm();
        c.pause().stop();
        LoginTest.fill(login, name, pwd);
        tap(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        calm();
        c.restart().start().resume();
        settle();
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String nextStarted(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() == null ? i.getAction() + " " + i.getData() : i.getComponent().getClassName();
    }

    @Test
    public void loggedOutShowsLoginEntry() {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.accountTab));
        assertEquals("", text(main, R.id.usernameTextView));
        assertEquals(View.GONE, main.findViewById(R.id.logoutTextView).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.signIV).getVisibility());
        tap(main.findViewById(R.id.usernameTextView));
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        // the entries that need a user open the login first
        for (int id : new int[]{R.id.mySubContainer, R.id.collectContainer, R.id.myOrderContainer,
                R.id.integralContainer, R.id.pushSettingContainer}) {
            tap(main.findViewById(id));
            assertEquals(LoginActivity.class.getName(), nextStarted(main));
        }
    }

    @Test
    public void loggedInShowsUserManagerAndMenu() {
        ActivityController<MainActivity> c = mainController();
        MainActivity main = meTabLoggedIn(c, "huagong", "123456");
        JSONObject u = LoginTest.row(StandInBackend.store(), "users", "user_name", "huagong");
        assertEquals("huagong", text(main, R.id.usernameTextView));
        assertEquals(u.optString("contact_tel"), text(main, R.id.phoneTextView));
        assertEquals("致电客户经理(" + u.optString("contact_name") + "):", text(main, R.id.contactTextView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.logoutTextView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.signIV).getVisibility());
        // the hotline row dials the manager's number
        tap(main.findViewById(R.id.phoneContainer));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + u.optString("contact_tel"), dial.getDataString());
    }

    @Test
    public void entriesOpenTheirScreens() {
        ActivityController<MainActivity> c = mainController();
        MainActivity main = meTabLoggedIn(c, "huagong", "123456");
        shadowOf(main).clearNextStartedActivities();
        Object[][] entries = {
                {R.id.settingRL, SettingActivity.class},
                {R.id.ideaBackContainer, IdeaBackActivity.class},
                {R.id.mySubContainer, PersonalActivity.class},
                {R.id.pushSettingContainer, AllConcernsActivity.class},
                {R.id.collectContainer, AccountCollectActivity.class},
                {R.id.myOrderContainer, NewOrdersActivity.class}, // after the token check
                {R.id.integralContainer, IntegralMainActivity.class}, // after the token check
        };
        for (Object[] e : entries) {
            tap(main.findViewById((Integer) e[0]));
            String[] started = new String[1];
            waitFor(() -> (started[0] = nextStarted(main)) != null);
            assertEquals(((Class<?>) e[1]).getName(), started[0]);
        }
    }

    @Test
    public void staleTokenOffersRelogin() throws Exception {
        ActivityController<MainActivity> c = mainController();
        MainActivity main = meTabLoggedIn(c, "huagong", "123456");
        shadowOf(main).clearNextStartedActivities();
        // the account logged in elsewhere: the server's token changes
        LoginTest.row(StandInBackend.store(), "users", "user_name", "huagong").put("access_token", "tk-elsewhere");
        tap(main.findViewById(R.id.myOrderContainer));
        String msg = "您的账号已在其他设备登录或登录已过期，请重新登录";
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(msg));
        Dialog d = ShadowDialog.getLatestDialog();
        tap(d.findViewById(R.id.positive)); // the first button: clear the user and log in again
        assertEquals(LoginActivity.class.getName(), nextStarted(main));
        assertEquals("", LoginTest.user().getString("USER_ID_KEY", ""));
    }

    @Test
    public void posterShareReadsThePosterUnderTheEmptyKeyAsGiven() throws Exception {
        // AccountFragment reads the poster address under the key "" (an emptied literal, kept as given): the
        // backend's answer has no such key, so no poster is downloaded and the poster popup does not open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> c = mainController();
        MainActivity main = meTabLoggedIn(c, "huagong", "123456");
        tap(main.findViewById(R.id.messageContainer));
        assertTrue(AccountFragment.popupWindow1.isShowing());
        tap(AccountFragment.popupWindow1.getContentView().findViewById(R.id.haibaoLL));
        settle();
        assertTrue(AccountFragment.popupWindow1.isShowing());
        assertTrue(AccountFragment.popupWindow2 == null || !AccountFragment.popupWindow2.isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/Pictures/sci99", "poster.png").exists());
    }
}
