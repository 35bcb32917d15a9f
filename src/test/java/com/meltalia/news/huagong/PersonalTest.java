/*
 * Checks the subscriptions page against the backend's store. Each test logs in, starts the main
 * screen, opens the page through openPersonal, and then reads the grids, the error panel or the
 * relogin dialog. The expected product names come from LoginTest.permittedNames, so the grid order
 * must match that list. The relogin test changes the stored access token after startup, so the
 * page's request meets a token the backend no longer accepts.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.personal.PersonalActivity;

import backend.StandInBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 22: the personal page (my subscriptions) from the me tab: the user's products; a product opens the news tab on it. */
public class PersonalTest extends AppTest {

    /**
     * Taps the me tab and then its subscriptions entry, and returns the PersonalActivity that main
     * started.
     */
    static PersonalActivity openPersonal(MainActivity main) {
        tap(main.findViewById(R.id.accountTab));
        tap(main.findViewById(R.id.mySubContainer));
        return AccountTabTest.open(main, PersonalActivity.class);
    }

    /**
     * Collects the text of each direct child of the grid, in order. Every child must be a TextView
     * or the cast fails.
     */
    static List<String> gridTexts(PersonalActivity p, int grid) {
        List<String> out = new ArrayList<>();
        ViewGroup g = p.findViewById(grid);
        for (int i = 0; i < g.getChildCount(); i++) out.add(((TextView) g.getChildAt(i)).getText().toString());
        return out;
    }

    @Test
    public void showsProductsAndOpensNewsTabOnOne() throws Exception {
        login("huagong", "123456");
        MainActivity main = startMain();
        PersonalActivity personal = openPersonal(main);
        JSONObject u = LoginTest.row(StandInBackend.store(), "users", "user_name", "huagong");
        List<String> names = LoginTest.permittedNames(LoginTest.storeFile(), u);
        // The grids fill after the backend answers, so the test waits for the expected count
        // before comparing.
        waitFor(() -> gridTexts(personal, R.id.newsGrid).size() == names.size());
        assertEquals(names, gridTexts(personal, R.id.newsGrid));
        assertEquals(names, gridTexts(personal, R.id.priceGrid)); // the code fills it from the same list
        String manager = ((TextView) personal.findViewById(R.id.managerTextView)).getText().toString();
        assertEquals("客户经理:" + u.optString("contact_tel") + "(" + u.optString("contact_name") + ")", manager);

        String last = names.get(names.size() - 1);
        JSONObject product = LoginTest.row(LoginTest.storeFile(), "products", "class_name", last);
        ViewGroup grid = personal.findViewById(R.id.newsGrid);
        // Tapping the last grid cell selects the last permitted product. The store row found by
        // its name supplies the expected class and site ids.
        tap(grid.getChildAt(names.size() - 1));
        assertTrue(personal.isFinishing());
        // the news tab is shown, on that product
        assertEquals(1, main.viewPager.getCurrentItem());
        SharedPreferences sel = RuntimeEnvironment.getApplication().getSharedPreferences("USER_SELECTED_PRODUCT", Context.MODE_PRIVATE);
        assertEquals(last, sel.getString("USER_PRODUCT_NAME", ""));
        // String.valueOf turns a stored number into the text the preferences hold, so 12 becomes
        // "12".
        assertEquals(String.valueOf(product.opt("class_id")), sel.getString("USER_PRODUCT_CLASSID", ""));
        assertEquals(String.valueOf(product.opt("site_id")), sel.getString("USER_PRODUCT_SITEID", ""));
    }

    @Test
    public void userWithoutProductsSeesErrorPanel() throws Exception {
        login("guest01", "abc123");
        // The store gives this user an empty permissions array, which is the precondition for the
        // error panel.
        assertEquals(0, LoginTest.row(LoginTest.storeFile(), "users", "user_name", "guest01").getJSONArray("permissions").length());
        MainActivity main = startMain();
        PersonalActivity personal = openPersonal(main);
        waitFor(() -> personal.findViewById(R.id.errorContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, personal.findViewById(R.id.showRL).getVisibility());
        assertEquals(0, ((ViewGroup) personal.findViewById(R.id.newsGrid)).getChildCount());
    }

    @Test
    public void staleTokenOffersRelogin() throws Exception {
        login("huagong", "123456");
        MainActivity main = startMain();
        // Overwriting the stored token after main has started leaves the app with its old token,
        // so the backend rejects the page's request as a stale session.
        LoginTest.row(StandInBackend.store(), "users", "user_name", "huagong").put("access_token", "tk-elsewhere");
        PersonalActivity personal = openPersonal(main);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && SettingTest.dialogButton("重新登录") != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("您的账号已在其他设备登录或登录已过期，请重新登录"));
        tap(SettingTest.dialogButton("重新登录"));
        assertTrue(personal.isFinishing());
        // The relogin button clears the saved user id, which is read here with an empty-string
        // default.
        assertEquals("", LoginTest.user().getString("USER_ID_KEY", ""));
        AccountTabTest.open(personal, LoginActivity.class);
    }
}
