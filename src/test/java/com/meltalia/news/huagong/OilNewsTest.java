/*
 * Checks the oil-paper news screen opened from the main screen's indexRelative tap against the
 * backend store's "yyzb" rows. byDay builds the expected day-to-titles map from the store, shown
 * reads the same shape back from the ExpandableListView's adapter, and count totals it so a test
 * can wait for a page to arrive. The tests cover loading a first page of five and the rest after
 * scrolling, a logged-in user missing from the store, and a device with no active network.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.oilpaper.OilNewsActivity;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Oil-paper news (job 9): yyzblist pages grouped by day in the pinned-header list. */
public class OilNewsTest extends AppTest {

    /**
     * Runs after every test so a store choice made through the newsapp.backend.store system
     * property does not carry into the next test.
     */
    @After
    public void defaultStore() {
        System.clearProperty("newsapp.backend.store");
    }

    static OilNewsActivity openOilNews() {
        // Starts the main screen, taps its indexRelative view and returns the activity that tap
        // started.
        MainActivity main = startMain();
        tap(main.findViewById(R.id.indexRelative));
        return follow(main, OilNewsActivity.class);
    }

    /** Day ("MM月dd日") to titles, newest first, of the first count rows of yyzb. */
    static Map<String, List<String>> byDay(JSONObject store, int count) {
        // Assumes the store has a "yyzb" array; a missing one makes a null and this loop throws.
        List<JSONObject> rows = new ArrayList<>();
        JSONArray a = store.optJSONArray("yyzb");
        for (int i = 0; i < a.length(); i++) {
            rows.add(a.optJSONObject(i));
        }
        // Newest first means highest newskey first; the subtraction stays in range for keys like
        // 5991 to 5994.
        rows.sort((x, y) -> y.optInt("newskey") - x.optInt("newskey"));
        Map<String, List<String>> out = new LinkedHashMap<>();
        // Formats in the JVM default time zone, so which day a row lands in follows that zone.
        SimpleDateFormat day = new SimpleDateFormat("MM月dd日");
        // Math.min lets count exceed the rows, e.g. byDay(store, total) takes them all. pubtime is
        // in seconds, hence the * 1000. The LinkedHashMap keeps day order, though Map.equals in
        // the tests compares only keys and title lists, not group order.
        for (JSONObject r : rows.subList(0, Math.min(count, rows.size()))) {
            out.computeIfAbsent(day.format(new Date(r.optLong("pubtime") * 1000)), k -> new ArrayList<>()).add(r.optString("title"));
        }
        return out;
    }

    /** What the list holds: each group's header text and its children's titles; every group open. */
    static Map<String, List<String>> shown(ExpandableListView list) {
        // Each call inflates a fresh header view (convertView null), so the header text comes from
        // the adapter, not from what is on screen.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Fails the test if any group is collapsed, so every caller, count included, also
            // checks that all groups are open.
            assertTrue(list.isGroupExpanded(g));
            String header = ((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.groupDateTV)).getText().toString();
            List<String> titles = new ArrayList<>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                titles.add(((NewsItem3) adapter.getChild(g, c)).getTitle());
            }
            out.put(header, titles);
        }
        return out;
    }

    static int count(ExpandableListView list) {
        int n = 0;
        for (List<String> t : shown(list).values()) {
            n += t.size();
        }
        return n;
    }

    @Test
    public void pagesAreGroupedByDayAndLoadMore() throws Exception {
        // more early and late oil papers than one page of 5, two of them a day
        JSONObject store = HomeTest.store();
        for (int i = 1; i <= 4; i++) {
            // Four extra rows with newskeys 5991 to 5994; even i gets one title word, odd i the
            // other.
            store.getJSONArray("yyzb").put(new JSONObject().put("newskey", 5990 + i).put("title", "原油" + (i % 2 == 0 ? "早报" : "晚报") + "：第" + i + "期")
                    .put("pubtime", 1797300000L - (i / 2) * 86400L - (i % 2) * 3600L).put("content", "<p>第" + i + "期</p>"));
        }
        ViewPointTest.useStore(store);
        int total = store.getJSONArray("yyzb").length();

        OilNewsActivity oil = openOilNews();
        ExpandableListView list = oil.findViewById(R.id.readTraceExpandableListView);
        // Waits for the first page of five before comparing, since the list fills asynchronously.
        ViewPointTest.await(() -> count(list) == 5);
        assertEquals(byDay(store, 5), shown(list));

        // Reaching the end of the list triggers the next page load, after which every row must
        // appear grouped.
        ViewPointTest.scrollToEnd(list);
        ViewPointTest.await(() -> count(list) == total);
        assertEquals(byDay(store, total), shown(list));
    }

    @Test
    public void unknownUserIsAskedToLogInAgain() throws Exception {
        login("huagong", "123456");
        // the account is gone on the server
        JSONObject store = HomeTest.store();
        JSONArray users = store.getJSONArray("users");
        // Walks backwards so removing an element does not shift the next index to be checked.
        for (int i = users.length() - 1; i >= 0; i--) {
            if (users.getJSONObject(i).optInt("user_id") == 10001) {
                users.remove(i);
            }
        }
        MainActivity main = startMain();
        // Lets the main screen's own first refresh finish before the store loses the user, so only
        // the oil screen's request meets the missing account.
        ViewPointTest.pump(3000); // the news tab's first refresh runs out while the main screen shows
        ViewPointTest.useStore(store);
        tap(main.findViewById(R.id.indexRelative));
        OilNewsActivity oil = follow(main, OilNewsActivity.class);
        ViewPointTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("用户不存在，请重新登录", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The positive button must both finish the oil screen and clear the stored user id.
        tap(dialog.findViewById(R.id.positive));
        assertTrue(oil.isFinishing());
        assertEquals("", SharedPrefsUtils.getString2(oil, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
    }

    @Test
    public void noNetworkShowsTheNoConnectionPage() {
        MainActivity main = startMain();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is dropped before the tap, so the oil screen starts with no active network
        // and must show its error container instead of mainLL.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(main.findViewById(R.id.indexRelative));
        OilNewsActivity oil = follow(main, OilNewsActivity.class);
        View error = oil.findViewById(R.id.errorContainer);
        ViewPointTest.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, oil.findViewById(R.id.mainLL).getVisibility());
        assertTrue(texts(error).contains("没有连接网络"));
    }
}
