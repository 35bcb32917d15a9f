package com.meltalia.news.huagong;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.login.LoginActivity;

import backend.StandInBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: a fresh stand-in backend per test, and the taps and waits the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() {
        System.setProperty("newsapp.backend", StandInBackend.start());
    }

    @After
    public void stopBackend() throws Exception {
        StandInBackend.stop();
        // The app's singletons outlive a test in the same sandbox: let the next test start as a fresh process would,
        // without the last test's subscribers, receivers and observers.
        clearStatic(de.greenrobot.event.EventBus.class, "defaultInstance");
        clearStatic(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        clearStatic(com.meltalia.news.huagong.util.ScreenshotMonitor.class, "instance");
        clearStatic(InitApp.class, "currentDialog");
        clearStatic(com.meltalia.news.huagong.util.DatabaseHelper.class, "sharedHelper");
        clearStatic(com.meltalia.news.huagong.util.ToastUtil.class, "cachedToast");
    }

    private static void clearStatic(Class<?> cls, String field) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper's due tasks, then moves the clock on by a frame. Bounded, because pull-to-refresh
     * animations post themselves again at the same clock time, where a plain idle() never returns.
     */
    public static void pump() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            Duration next = looper.getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) {
                break;
            }
            looper.runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
    }

    /** Runs the main looper until the condition holds (the backend answers on Volley's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets queued requests answer for a while, for checks that something did not happen. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts the activity that {@code from} started last, after checking it is of the expected class. */
    public static <T extends Activity> T follow(android.content.Context from, Class<T> expected) {
        Intent next = from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity() : null;
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(expected, next);
    }

    /** First run: FirstActivity, SplashActivity, the guide's start button, then MainActivity. */
    public static MainActivity startMain() {
        launch(FirstActivity.class);
        Activity splash = follow(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity guide = follow(splash, com.meltalia.news.huagong.activity.GuideActivity.class);
        ((com.meltalia.news.huagong.activity.GuideActivity) guide).startbutton(null);
        MainActivity main = follow(guide, MainActivity.class);
        settle();
        return main;
    }

    /** Logs in through LoginActivity's own form, as the app's login entries open it. */
    public static void login(String name, String password) {
        login(launch(LoginActivity.class), name, password);
    }

    /** Fills and sends the form of a LoginActivity that the app opened. */
    public static void login(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        EditText pwd = login.findViewById(R.id.et_pwd);
        pwd.requestFocus();
        shadowOf(login).setCurrentFocus(pwd); // the field the user typed in keeps the focus
        pwd.setText(password);
        tap(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
    }

    public static void tap(View v) {
        v.performClick();
        pump();
    }

    /** All texts the view tree shows (visible TextViews), in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public static String screenText(Activity a) {
        return String.join("\n", texts(a.getWindow().getDecorView()));
    }
}
