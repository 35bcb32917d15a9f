/*
 * Robolectric tests for the settings screen reached from the account tab: clearing the cache,
 * checking for an update, picking a font size, and logging out. Each test starts MainActivity
 * through AppTest and AccountTabTest helpers and opens SettingActivity with openSettings. It then
 * taps views or dialog buttons and checks the effects in SQLite, cache files, SharedPreferences,
 * toasts and the StandInBackend store. dialogButton and find search the latest dialog's view tree
 * by visible text, and storedNews reads the news table straight from the app's database file
 * rather than through app code.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.account.FontSizeActivity;
import com.meltalia.news.huagong.activity.account.SettingActivity;
import com.meltalia.news.huagong.util.AppInfoUtils;
import com.meltalia.news.huagong.util.ToastUtil;

import backend.StandInBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 23: settings (clear cache, check update, font size) and logout from the me tab. */
public class SettingTest extends AppTest {

    @Before
    public void freshToast() {
        // cachedToast is a static field, so without this reset a toast kept by one test would
        // still be there in the next test in the same JVM.
        ToastUtil.cachedToast = null;
    }

    /**
     * Both taps go through MainActivity; AccountTabTest.open then hands back the SettingActivity
     * that the second tap started.
     */
    static SettingActivity openSettings(MainActivity main) {
        tap(main.findViewById(R.id.accountTab));
        tap(main.findViewById(R.id.settingRL));
        return AccountTabTest.open(main, SettingActivity.class);
    }

    /** The button of the latest dialog that shows this text. */
    static View dialogButton(String text) {
        // Only the most recent dialog is searched, so a button in an older dialog that is still
        // showing is not found; with no dialog at all the test fails with the message "no dialog".
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return find(d.getWindow().getDecorView(), text);
    }

    /**
     * A depth-first search, children in index order, for the first TextView (Button included, as
     * it extends TextView) whose text equals the given string exactly and which is itself VISIBLE;
     * a hidden label with the same text is passed over, and null comes back when nothing matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * The database file is looked up by name in the app's database directory; before any news page
     * has been stored the file doesn't exist and the count is 0 instead of an error.
     */
    static int storedNews() {
        File f = RuntimeEnvironment.getApplication().getDatabasePath("sci99_mobile_news2.db");
        if (!f.exists()) return 0;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select count(*) from sci_news", null)) {
            // count(*) always yields exactly one row, so moveToFirst needs no check before
            // getInt(0).
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            // The cursor is closed by try-with-resources before this finally closes the database.
            db.close();
        }
    }

    @Test
    public void clearCacheEmptiesStoredNewsAndCachedFilesAndNewsTabReloads() throws Exception {
        ActivityController<MainActivity> c = AccountTabTest.mainController();
        MainActivity main = AccountTabTest.meTabLoggedIn(c, "huagong", "123456");
        tap(main.findViewById(R.id.newsTab));
        waitFor(() -> storedNews() > 0); // the news tab's list pages are kept in SQLite
        File cached = new File(main.getCacheDir(), "cached.jpg");
        assertTrue(cached.createNewFile());
        assertTrue(cached.setLastModified(System.currentTimeMillis() - 60000)); // cached a minute ago
        SettingActivity setting = openSettings(main);
        tap(setting.findViewById(R.id.clearCacheContainer));
        // The confirm dialog must offer both buttons; only its presence is checked here, and the
        // other button is the one clicked.
        assertNotNull(dialogButton("暂不清理"));
        dialogButton("清理").performClick(); // no idling yet: the reload's answers can't have come in
        // Both checks run right after the click, so the table rows and the file must already be
        // gone when performClick returns; the waitFor below then shows the rows coming back.
        assertEquals(0, storedNews());
        assertFalse(cached.exists());
        // the news tab took the clear event and loads its columns and list again
        waitFor(() -> storedNews() > 0);
    }

    @Test
    public void checkUpdateAnswersFromServerVersion() throws Exception {
        MainActivity main = startMain();
        SettingActivity setting = openSettings(main);
        // The label on the screen must equal the installed version name.
        assertEquals(AppInfoUtils.getVersionName(setting), ((TextView) setting.findViewById(R.id.versionNameTextView)).getText().toString());
        JSONObject version = StandInBackend.store().getJSONObject("version");
        // Precondition: the store's version_code is not above the app's, so the first check must
        // end in the latest-version toast.
        assertTrue(version.getInt("version_code") <= AppInfoUtils.getVersionCode(setting));
        tap(setting.findViewById(R.id.updateContainer));
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // a newer version on the server: the update dialog opens
        version.put("version_code", AppInfoUtils.getVersionCode(setting) + 1);
        // The previous dialog is kept so the wait below can't be met by a dialog that was already
        // there before the second tap.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(setting.findViewById(R.id.updateContainer));
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof com.meltalia.news.huagong.view.PrivacyDialog); // the update dialog
    }

    @Test
    public void fontSizeSnapsAndIsStored() {
        MainActivity main = startMain();
        SettingActivity setting = openSettings(main);
        tap(setting.findViewById(R.id.fontSizeContainer));
        FontSizeActivity font = AccountTabTest.open(setting, FontSizeActivity.class);
        SeekBar bar = font.findViewById(R.id.seekBar);
        assertEquals(50, bar.getProgress()); // nothing stored: the middle stop
        // The release is sent by calling the bar's listener through its shadow; each setProgress
        // below is followed by this call, and the snapping and storing are checked only after it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar); // released unmoved
        assertEquals(50, bar.getProgress());
        SharedPreferences prefs = LoginTest.user();
        // Even a release at the unmoved middle stores a value: 4 at the middle, 0 after the
        // release at 10, and 8 after the release at 90.
        assertEquals(4, prefs.getInt("FONT_SIZE", -1));
        bar.setProgress(10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(1, bar.getProgress());
        assertEquals(0, prefs.getInt("FONT_SIZE", -1));
        bar.setProgress(90);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(100, bar.getProgress());
        assertEquals(8, prefs.getInt("FONT_SIZE", -1));
        // opened again, the screen shows the stored size
        tap(setting.findViewById(R.id.fontSizeContainer));
        FontSizeActivity again = AccountTabTest.open(setting, FontSizeActivity.class);
        assertEquals(100, ((SeekBar) again.findViewById(R.id.seekBar)).getProgress());
    }

    @Test
    public void logoutClearsWhatLoginStored() throws Exception {
        ActivityController<MainActivity> c = AccountTabTest.mainController();
        MainActivity main = AccountTabTest.meTabLoggedIn(c, "huagong", "123456");
        SharedPreferences prefs = LoginTest.user();
        // Precondition: the login did store a token, so the emptiness checks after logout prove
        // something.
        assertFalse(prefs.getString("ACCESS_TOKEN_KEY", "").isEmpty());
        tap(main.findViewById(R.id.logoutTextView));
        // Logout is awaited through USER_ID_KEY; once it is empty the other keys are each checked
        // just once.
        waitFor(() -> prefs.getString("USER_ID_KEY", "").isEmpty());
        for (String key : new String[]{"USER_NAME_KEY", "ACCESS_TOKEN_KEY", "USER_PERMISSION_KEY3",
                "PREF_CONTACT_TEL_KEY", "PREF_CONTACT_NAME_KEY"}) {
            assertEquals(key, "", prefs.getString(key, ""));
        }
        // the server dropped the token, and the me tab shows the login entry again
        assertEquals("", LoginTest.row(StandInBackend.store(), "users", "user_name", "huagong").optString("access_token"));
        assertEquals("", AccountTabTest.text(main, R.id.usernameTextView));
        assertEquals(View.GONE, main.findViewById(R.id.logoutTextView).getVisibility());
        // Logout also empties the product history list, which lives in a separate preferences
        // file.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("PRODUCT_HISTORY_DATA", Context.MODE_PRIVATE)
                .getString("PRODUCT_HISTORY_LIST", ""));
    }
}
