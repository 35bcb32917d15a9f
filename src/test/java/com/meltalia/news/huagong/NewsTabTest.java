/*
 * Tests the news tab itself: the login hint, the product picker with its filter and stored choice,
 * the no-permission panel, the column tabs with their region grid, a stale stored column order, an
 * expired token and the offline error view. It also holds the static helpers that NewsListTest
 * imports. Expected values come from the store JSON file, re-read on every rows() call, so the
 * screen is compared with the data the app is served. pass, await and press step the main looper
 * while moving the simulated clock forward, which screens with the pull-to-refresh header need.
 * freshState has to run before each test that starts the app.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.subscribe.ProductSubscribeActivity;
import com.meltalia.news.huagong.fragments.list.ProductNewsFragment;
import com.meltalia.news.huagong.model.CategoryInfo;
import com.meltalia.news.huagong.model.ProductCategory2;
import com.meltalia.news.huagong.util.NewsDbHelper;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Jobs 10 and 11: the news tab (product picker, login hint, no-permission panel) and its column tabs. */
public class NewsTabTest extends AppTest {

    // ------------------------------------------------------------ helpers shared by the news tests

    /**
     * The app keeps its SQLite helper, its event bus and its cached toast in static fields, which outlive a test
     * in Robolectric's sandbox: the next test would get the last one's news cache and column order, the last
     * test's screens would still take the events, and toasts would show on the last test's context.
     */
    @Before
    public void freshState() throws Exception {
        java.lang.reflect.Field helper = com.meltalia.news.huagong.util.DatabaseHelper.class.getDeclaredField("sharedHelper");
        helper.setAccessible(true);
        // A null static drops the previous test's helper instance.
        helper.set(null, null);
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Drops the previous test's default EventBus together with its registered subscribers.
        bus.set(null, null);
        com.meltalia.news.huagong.util.ToastUtil.cachedToast = null; // a toast made on the last test's context
    }

    static JSONObject store() {
        try {
            // The path is relative to the working directory. Each call parses the file anew, so
            // changes made to a returned object are never seen by later calls.
            return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/store.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static List<JSONObject> rows(String table) {
        JSONArray a = store().optJSONArray(table);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    static JSONObject user(String name) {
        // Fails the test with the user name when no such user exists.
        for (JSONObject u : rows("users")) if (name.equals(u.optString("user_name"))) return u;
        throw new AssertionError(name);
    }

    /** The user's products grouped by site name, the sites in the order of their pinyin initials. */
    static Map<String, List<String>> pickerGroups(String userName) {
        // The user's permissions are a list of product class_ids.
        JSONArray perms = user(userName).optJSONArray("permissions");
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (JSONObject p : rows("products")) {
            boolean permitted = false;
            // A product is kept if any permission equals its class_id; |= keeps the flag true once
            // one matches.
            for (int i = 0; i < perms.length(); i++) permitted |= perms.optInt(i) == p.optInt("class_id");
            if (!permitted) continue;
            String site = "";
            // If several sites match, the last one wins; a product whose site is missing is
            // grouped under the empty name.
            for (JSONObject s : rows("sites")) if (s.optInt("site_id") == p.optInt("site_id")) site = s.optString("site_name");
            // Within a site, products keep the products table's order.
            groups.computeIfAbsent(site, k -> new ArrayList<>()).add(p.optString("class_name"));
        }
        List<String> sites = new ArrayList<>(groups.keySet());
        // Sites are ordered by the upper-case first letter of their first character's pinyin. The
        // sort is stable, so sites sharing a letter keep the order in which they were first seen.
        sites.sort(Comparator.comparing(NewsTabTest::initial));
        Map<String, List<String>> sorted = new LinkedHashMap<>();
        for (String s : sites) sorted.put(s, groups.get(s));
        return sorted;
    }

    private static String initial(String name) {
        try {
            // Takes the first pinyin reading of the first character and keeps its first letter.
            // The library's checked format exception is rethrown unchecked.
            return net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(name.charAt(0), new HanyuPinyinOutputFormat())[0]
                    .substring(0, 1).toUpperCase();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject product(String className) {
        for (JSONObject p : rows("products")) if (className.equals(p.optString("class_name"))) return p;
        throw new AssertionError(className);
    }

    /** The product's columns in the server's order. */
    static List<JSONObject> columns(int classId) {
        List<JSONObject> out = new ArrayList<>();
        // Keeps the file's order, which is the order the tabs are expected in.
        for (JSONObject c : rows("columns")) if (c.optInt("class_id") == classId) out.add(c);
        return out;
    }

    /** The tabs the news tab builds from getcolumnlist: "全部", "价格库", then the columns. */
    static List<String> expectedTabs(int classId) {
        List<String> out = new ArrayList<>();
        out.add("全部");
        out.add("价格库");
        for (JSONObject c : columns(classId)) out.add(c.optString("column_name"));
        return out;
    }

    /**
     * Lets ms of simulated time pass on the main looper, 16 ms a step. The pull-to-refresh header's
     * scroller reposts itself until its time is up, so AppTest's idle() (which never moves the
     * clock) would spin for ever while the header scrolls.
     */
    static void pass(long ms) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Works in 16 ms steps and rounds up: pass(100) runs 7 steps and moves the clock 112 ms,
        // while pass(32) runs 2.
        for (long t = 0; t < ms; t += 16) {
            // At most 1000 tasks run per step, so a task that keeps reposting itself with no delay
            // cannot hold up a step.
            for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            // Moving the clock makes delayed messages due for the next step.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
    }

    /** waitFor with the clock moving: pumps until the condition holds (10 s of real time at most). */
    static void await(BooleanSupplier condition) {
        // The deadline is in wall-clock time, while pass moves only the simulated clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            pass(32);
            if (condition.getAsBoolean()) {
                pass(1500); // the header's scroll back runs out
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Gives other threads real time to run between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** tap with the clock moving (see pass). */
    static void press(View v) {
        // performClick returns false when no click listener was called, so pressing a view that
        // does nothing fails the test.
        assertTrue(v.performClick());
        pass(100);
    }

    static ProductNewsFragment newsTab(MainActivity main) {
        // The news tab is fragment 1 of the main pager's adapter.
        return (ProductNewsFragment) ((MainActivity.TabPagerAdapter) main.viewPager.getAdapter()).fragments.get(1);
    }

    static View newsView(MainActivity main) {
        return newsTab(main).getView();
    }

    static String title(MainActivity main) {
        return ((TextView) newsView(main).findViewById(R.id.titleTextView)).getText().toString();
    }

    static List<String> tabTitles(MainActivity main) {
        // The tab views are the children of the first child of the tabs view.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) newsView(main).findViewById(R.id.tabs)).getChildAt(0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) out.add(((TextView) tabs.getChildAt(i)).getText().toString());
        return out;
    }

    static View tab(MainActivity main, String name) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) newsView(main).findViewById(R.id.tabs)).getChildAt(0);
        // A name not among the tabs gives index -1 and so a null view.
        return tabs.getChildAt(tabTitles(main).indexOf(name));
    }

    /** Logs in, starts the app and taps the news tab button; waits for the column tabs. */
    static MainActivity openNewsTab(String name, String password) {
        login(name, password);
        MainActivity main = startMain();
        press(main.findViewById(R.id.newsTab));
        // The news tab counts as open once at least one column tab has been built.
        await(() -> !tabTitles(main).isEmpty());
        return main;
    }

    static String pref(String file, String key) {
        // An unset key reads as "", which the tests use to check that a value was cleared.
        return SharedPrefsUtils.getString2(RuntimeEnvironment.getApplication(), file, key, "");
    }

    // ------------------------------------------------------------ job 10

    @Test
    public void loginFromTheHintShowsTheUsersProductAndColumns() {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.newsTab));
        // Before login the title bar reads 登录 and the tab shows the login hint.
        assertEquals("登录", title(main));
        assertTrue(texts(newsView(main)).contains("您还没有登录，请登录后查看资讯"));
        // Tapping the hint leads to LoginActivity.
        tap(newsView(main).findViewById(R.id.error_layout));
        login(follow(main, LoginActivity.class), "huagong", "123456");
        // back on the news tab, without switching tabs: the user's first product and its columns
        JSONObject first = product(pickerGroups("huagong").values().iterator().next().get(0));
        // After logging in the tabs are rebuilt for the first product without leaving the tab.
        await(() -> tabTitles(main).equals(expectedTabs(first.optInt("class_id"))));
        assertEquals(first.optString("class_name"), title(main));
    }

    @Test
    public void loginAsAnAccountWithoutProductsShowsTheNoPermissionPanel() {
        login("huagong", "123456");
        MainActivity main = startMain();
        // Logs in as an account with no products while the main screen is running.
        login("guest01", "abc123");
        View panel = newsView(main).findViewById(R.id.noNewsPermissionLayout);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        settle(); // the answers to anything asked for the account before
        // The panel has to stay visible once the answers to the first account's requests have
        // arrived.
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void productPickerGroupsFiltersAndStoresTheChoice() {
        Map<String, List<String>> groups = pickerGroups("huagong");
        MainActivity main = openNewsTab("huagong", "123456");
        // the first product of the first site is shown until one is chosen
        String first = groups.values().iterator().next().get(0);
        assertEquals(first, title(main));

        // Opens the product menu.
        press(newsView(main).findViewById(R.id.productWindowIv));
        View menu = newsView(main).findViewById(R.id.productMenuLayout);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ExpandableListView list = menu.findViewById(R.id.expandableListView);
        // The menu's site groups must appear in pickerGroups order.
        assertEquals(new ArrayList<>(groups.keySet()), groupNames(list.getExpandableListAdapter()));

        // local filter by a part of a product name
        String keyword = "苯";
        Map<String, List<String>> hits = new LinkedHashMap<>();
        // The expected filter keeps only sites with at least one name containing the keyword, and
        // keeps the names in order.
        groups.forEach((site, names) -> names.stream().filter(n -> n.contains(keyword))
                .forEach(n -> hits.computeIfAbsent(site, k -> new ArrayList<>()).add(n)));
        ((EditText) menu.findViewById(R.id.searchE)).setText(keyword);
        press(menu.findViewById(R.id.searchB));
        ExpandableListAdapter filtered = list.getExpandableListAdapter();
        assertEquals(new ArrayList<>(hits.keySet()), groupNames(filtered));

        // choosing a product: title, stored choice and that product's column tabs
        String chosen = hits.values().iterator().next().get(0);
        JSONObject p = product(chosen);
        // Presses the first product of the first filtered group.
        press(findText(filtered.getChildView(0, 0, false, null, list), chosen));
        assertEquals(View.GONE, menu.getVisibility());
        await(() -> tabTitles(main).equals(expectedTabs(p.optInt("class_id"))));
        assertEquals(chosen, title(main));
        // The choice is stored under name, class id and site id.
        assertEquals(chosen, pref("USER_SELECTED_PRODUCT", "USER_PRODUCT_NAME"));
        assertEquals(String.valueOf(p.optInt("class_id")), pref("USER_SELECTED_PRODUCT", "USER_PRODUCT_CLASSID"));
        assertEquals(String.valueOf(p.optInt("site_id")), pref("USER_SELECTED_PRODUCT", "USER_PRODUCT_SITEID"));
    }

    @Test
    public void noPermissionPanelShowsHotlineAndOpensProductService() {
        // The guest's contact_tel is the number the hotline must dial.
        JSONObject guest = user("guest01");
        login("guest01", "abc123");
        MainActivity main = startMain();
        tap(main.findViewById(R.id.newsTab));
        View panel = newsView(main).findViewById(R.id.noNewsPermissionLayout);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        TextView hotline = panel.findViewById(R.id.telephoneTV2);
        // The hotline text is passed as the failure message.
        assertTrue(hotline.getText().toString(), hotline.getText().toString().startsWith("全国统一服务热线:"));
        tap(hotline);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + guest.optString("contact_tel"), dial.getData().toString());
        tap(panel.findViewById(R.id.openPermissonTv));
        assertEquals(ProductSubscribeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------ job 11

    @Test
    public void columnTabsAndTheRegionGridUnderAColumn() {
        JSONObject p = product(pickerGroups("huagong").values().iterator().next().get(0));
        MainActivity main = openNewsTab("huagong", "123456");
        await(() -> tabTitles(main).equals(expectedTabs(p.optInt("class_id"))));
        JSONObject column = columns(p.optInt("class_id")).stream().filter(c -> c.has("sub_column_name")).findFirst().get();
        List<String> regions = new ArrayList<>();
        regions.add("全部");
        // The grid is expected to show 全部 first, then the column's regions in order.
        for (int i = 0; i < column.optJSONArray("sub_column_name").length(); i++) regions.add(column.optJSONArray("sub_column_name").optString(i));

        View grid = newsView(main).findViewById(R.id.regionsGridLayout);
        press(tab(main, column.optString("column_name")));
        assertEquals(regions, texts(grid));
        press(tab(main, column.optString("column_name"))); // a second tap on the same tab folds the grid
        assertTrue(texts(grid).isEmpty());
    }

    @Test
    public void storedOrderWithAnotherColumnCountGivesWayToTheServerOrder() {
        JSONObject p = product(pickerGroups("huagong").values().iterator().next().get(0));
        String classId = String.valueOf(p.optInt("class_id")), siteId = String.valueOf(p.optInt("site_id"));
        login("huagong", "123456");
        // A stored order holding only the first column, so its column count differs from the
        // server's list.
        ArrayList<CategoryInfo> stale = new ArrayList<>();
        CategoryInfo only = new CategoryInfo();
        only.setId(String.valueOf(columns(p.optInt("class_id")).get(0).optInt("sccid")));
        only.setName(columns(p.optInt("class_id")).get(0).optString("column_name"));
        stale.add(only);
        NewsDbHelper db = new NewsDbHelper(RuntimeEnvironment.getApplication());
        // Saved under the product's class and site ids, the key the app loads the order by.
        db.saveChannelOrder(stale, classId, siteId);

        MainActivity main = startMain();
        press(main.findViewById(R.id.newsTab));
        await(() -> tabTitles(main).equals(expectedTabs(p.optInt("class_id"))));
        // Besides showing the server's order, the app deletes the stored order.
        assertTrue(db.loadChannelOrder(classId, siteId).isEmpty());
    }

    @Test
    public void columnsAnsweredWithExpiredLoginShowTheLoginHint() {
        MainActivity main = openNewsTab("huagong", "123456");
        // the account logged in elsewhere: the stored token is no longer the server's
        SharedPrefsUtils.putString2(main, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "tk-from-before");
        press(newsView(main).findViewById(R.id.productWindowIv)); // opening the picker refreshes the permissions
        await(() -> texts(newsView(main)).contains("您还没有登录，请登录后查看资讯"));
        assertEquals("登录", title(main));
        // The expired login also clears the stored user id.
        assertEquals("", pref("USER_PRIVATE_DATA", "USER_ID_KEY"));
    }

    @Test
    public void columnsWithoutNetworkShowTheErrorViewThatRetries() {
        JSONObject p = product(pickerGroups("huagong").values().iterator().next().get(0));
        login("huagong", "123456");
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // The connected network info is kept so it can be restored later.
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        MainActivity main = startMain();
        press(main.findViewById(R.id.newsTab));
        View error = newsView(main).findViewById(R.id.errorContainer);
        // The error view shows right after the tap, with no waiting.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(texts(error).contains("没有连接网络"));
        net.setActiveNetworkInfo(online);
        // Tapping the error view asks for the columns again.
        press(error);
        await(() -> tabTitles(main).equals(expectedTabs(p.optInt("class_id"))));
        assertEquals(View.GONE, error.getVisibility());
    }

    static List<String> groupNames(ExpandableListAdapter a) {
        List<String> out = new ArrayList<>();
        // The adapter's groups are ProductCategory2 objects, and their names are the site names.
        for (int i = 0; i < a.getGroupCount(); i++) out.add(((ProductCategory2) a.getGroup(i)).getName());
        return out;
    }

    static View findText(View root, String text) {
        // Depth-first search in child order: returns the first TextView whose whole text equals
        // text, or null when there is none.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
