/*
 * Opens the points module's home from the main screen and checks its score and its buttons.
 * pointsHome starts main, logs in and switches to the me tab; reopen then taps the points entry
 * and waits until a score is shown. The main screen is held in the static main field, so reopen
 * works only after pointsHome has set it. PointsRecordsTest reuses pointsHome as its entry point.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.activity.IntegralDetailActivity;
import com.meltalia.integral.mymodule.app2.activity.IntegralMainActivity;
import com.meltalia.integral.mymodule.app2.activity.IntegralParadActivity;
import com.meltalia.integral.mymodule.app2.activity.MyPrivilegeActivity1;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeRecordActivity;

import backend.StandInBackend;

import org.json.JSONObject;
import org.junit.Test;

/** Job 34: the points home, reached from the me tab's points entry: the user's points and its buttons. */
public class PointsHomeTest extends AppTest {

    /** startMain(), login(), then the me tab's points entry (after its token check) opens the points home. */
    static IntegralMainActivity pointsHome(String name, String pwd) {
        // The main screen is started before login and stored in the static field that reopen
        // reads.
        main = startMain();
        login(name, pwd);
        tap(main.findViewById(R.id.accountTab));
        return reopen();
    }

    /**
     * Shared between pointsHome and reopen. Each pointsHome call replaces it.
     */
    static MainActivity main;

    /** The me tab's points entry of the running main screen. */
    static IntegralMainActivity reopen() {
        shadowOf(main).clearNextStartedActivities();
        tap(main.findViewById(R.id.integralContainer));
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it saw. The wait ends once the
        // points entry, after its token check, has started an activity.
        waitFor(() -> (next[0] = shadowOf(main).peekNextStartedActivity()) != null);
        IntegralMainActivity home = follow(main, IntegralMainActivity.class);
        // The score arrives from the backend, so an empty score text means its answer is not in
        // yet.
        waitFor(() -> scoreOf(home).length() > 0);
        return home;
    }

    static String scoreOf(Activity home) {
        return ((TextView) home.findViewById(com.meltalia.integral.mymodule.app2.R.id.scoreTV)).getText().toString();
    }

    /** The user's points as the backend's store holds them now. */
    static int storedScore(String name) {
        // optInt returns 0 when score is missing, so for such a user the test expects a shown
        // score of "0".
        return LoginTest.row(StandInBackend.store(), "users", "user_name", name).optInt("score");
    }

    @Test
    public void showsStoredPointsAndOpensModuleScreens() {
        IntegralMainActivity home = pointsHome("huagong", "123456");
        assertEquals(String.valueOf(storedScore("huagong")), scoreOf(home));
        Object[][] buttons = {
                {com.meltalia.integral.mymodule.app2.R.id.giftMallLL, IntegralParadActivity.class},
                {com.meltalia.integral.mymodule.app2.R.id.scoreDetailLL, IntegralDetailActivity.class},
                {com.meltalia.integral.mymodule.app2.R.id.exchangeRecordLL, ExchangeRecordActivity.class},
                {com.meltalia.integral.mymodule.app2.R.id.privilegeLL, MyPrivilegeActivity1.class},
        };
        // Each pair maps a button id to the activity it must start. getNextStartedActivity
        // consumes each intent, so each pass sees only its own tap.
        for (Object[] b : buttons) {
            tap(home.findViewById((Integer) b[0]));
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), next.getComponent().getClassName());
        }
    }
}
