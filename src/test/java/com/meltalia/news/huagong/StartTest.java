/*
 * Tests the launch path: FirstActivity leads to SplashActivity, which on the first run opens a
 * four-page GuideActivity and on later runs goes straight to MainActivity. Whether the guide is
 * done is read through SharedPrefsUtils from the USER_FIRST_LAUNCHER preferences. guideButton
 * pages the ViewPager to the wanted page and searches it for a button by text, and both guide
 * buttons checked here must set the flag and open MainActivity.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.GuideActivity;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 1: FirstActivity, SplashActivity, the guide on first run (pages, skip, start), MainActivity. */
public class StartTest extends AppTest {

    private static boolean guideDone() {
        return SharedPrefsUtils.getBoolean2(RuntimeEnvironment.getApplication(), "USER_FIRST_LAUNCHER", "GUIDE_FIRST_KEY", false);
    }

    /** The button with that text on the guide page the pager shows after paging to it. */
    private static View guideButton(GuideActivity guide, int page, String text) {
        ViewPager pager = guide.findViewById(R.id.guidePagers);
        // Paging without smooth scroll and then settling gives the pager time to create that
        // page's views, so find can reach the button.
        pager.setCurrentItem(page, false);
        settle();
        return find(pager, text);
    }

    static View find(View v, String text) {
        // Unlike SettingTest.find, this matches on text alone, hidden views included;
        // contentEquals compares the CharSequence directly without converting it to a String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstRunShowsGuideWhoseStartButtonLandsOnHomeThenLaterRunsGoStraightToMain() {
        launch(FirstActivity.class);
        Activity splash = follow(RuntimeEnvironment.getApplication(), SplashActivity.class);
        GuideActivity guide = follow(splash, GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.guidePagers);
        assertEquals(4, pager.getAdapter().getCount());
        // The flag is still false while the guide is showing; only a tap on a guide button sets
        // it.
        assertFalse(guideDone());

        tap(guideButton(guide, 3, "立即体验"));
        assertTrue(guideDone());
        assertTrue(guide.isFinishing());
        MainActivity main = follow(guide, MainActivity.class);
        settle();
        assertEquals(0, main.viewPager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.homeTab)).isChecked());

        // the next start skips the guide
        launch(FirstActivity.class);
        Activity splash2 = follow(RuntimeEnvironment.getApplication(), SplashActivity.class);
        follow(splash2, MainActivity.class);
    }

    @Test
    public void skipButtonStoresTheFlagAndOpensMain() {
        launch(FirstActivity.class);
        Activity splash = follow(RuntimeEnvironment.getApplication(), SplashActivity.class);
        GuideActivity guide = follow(splash, GuideActivity.class);

        tap(guideButton(guide, 0, "跳过"));
        assertTrue(guideDone());
        follow(guide, MainActivity.class);
    }
}
