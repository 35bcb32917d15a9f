/*
 * Drives the followed-items screens in Robolectric against the StandInBackend data. The helpers
 * log a user in, relaunch the app through FirstActivity and SplashActivity to the me tab, open
 * AllConcernsActivity, and then find a fragment's list and read its rows through the unwrapped
 * adapter. Each test builds its expected rows from the backend store's follows and news tables,
 * filtering by user or item and sorting. It then polls with waitFor until the list's count matches
 * and compares the rows one by one. The backend store is read live, so an unfollow shows up in
 * follows() once the app's request is handled.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.account.AllConcernsActivity;
import com.meltalia.news.huagong.activity.account.HistoryListActivity;
import com.meltalia.news.huagong.activity.account.PushSettingNewActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.fragments.account.LatestNewsFragment;
import com.meltalia.news.huagong.fragments.account.PushSetFragment;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 26: followed items (AllConcernsActivity, from the me tab's push entry): the followed items (PushSetFragment),
 * unfollow, their history (HistoryListActivity), and the latest news of followed items (LatestNewsFragment).
 */
public class ConcernsTest extends AppTest {

    /** Logs the user in, starts the app again as that user and opens the me tab. */
    static MainActivity meTabAs(String name, String pwd) {
        // The login runs on a first MainActivity, and the app is then started again from
        // FirstActivity. Clearing the queue of started activities first means the follow calls
        // below can only pick up what this relaunch starts.
        startMain();
        login(name, pwd);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        launch(FirstActivity.class);
        Activity splash = follow(RuntimeEnvironment.getApplication(), SplashActivity.class);
        MainActivity main = follow(splash, MainActivity.class);
        PushSettingTest.calm();
        tap(main.findViewById(R.id.accountTab));
        PushSettingTest.calm();
        return main;
    }

    /**
     * Taps the me tab's push entry and returns the AllConcernsActivity that the main screen
     * started, so every concerns test begins from the same path a user takes.
     */
    static AllConcernsActivity open(String name, String pwd) {
        MainActivity main = meTabAs(name, pwd);
        tap(main.findViewById(R.id.pushSettingContainer));
        return follow(main, AllConcernsActivity.class);
    }

    /**
     * Returns the list of the first attached fragment that is an instance of cls. If no such
     * fragment is in the manager, it fails with an AssertionError naming the class, so a missing
     * tab is reported as a test failure instead of a null list.
     */
    static <F extends Fragment> ListView list(AllConcernsActivity a, Class<F> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView().findViewById(R.id.list);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The list's own adapter (the load-more container adds a footer, so ListView wraps it). */
    static ListAdapter items(ListView list) {
        ListAdapter a = list.getAdapter();
        // Without this unwrapping, getCount() would include the footer row. For example, three
        // follows would count as four, and the size comparisons in the tests would never match.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static String rowText(ListView list, int i, int id) {
        // Inflates a fresh row for position i (no recycled view) and reads the text of the
        // TextView with the given id, so it reflects the adapter's current data even if the
        // ListView has not laid out.
        return ((TextView) items(list).getView(i, null, list).findViewById(id)).getText().toString();
    }

    /** The shown dialog whose texts hold that text. */
    static Dialog dialogWith(String text) {
        // Skips dialogs that are not showing or have no window, so only a visible dialog can
        // match. It returns null when none matches, which lets waitFor poll on it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    /** The user's followed items (info_item_id), in follow order. */
    static List<JSONObject> follows(Object userId) {
        // Compares user_id as strings, so a numeric 10001 and a stored "10001" both match. The
        // result is sorted by the row id in ascending order, which the tests take as the order the
        // list shows.
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = StandInBackend.store().optJSONArray("follows");
        for (int i = 0; i < a.length(); i++) {
            if (String.valueOf(userId).equals(a.optJSONObject(i).optString("user_id"))) out.add(a.optJSONObject(i));
        }
        out.sort((x, y) -> Integer.compare(x.optInt("id"), y.optInt("id")));
        return out;
    }

    static String itemName(Object infoItemId) {
        // Looks up the info_items row whose info_item_id equals the given id and returns its
        // info_item_name, the text each list row is expected to show.
        return LoginTest.row(StandInBackend.store(), "info_items", "info_item_id", infoItemId).optString("info_item_name");
    }

    @Test
    public void followedItemsListAndUnfollow() {
        AllConcernsActivity a = open("huagong", "123456");
        // This snapshot of the user's follows is taken before anything changes, so mine.size()
        // stays the original count that the later waits subtract one from.
        List<JSONObject> mine = follows(10001);
        ListView list = list(a, PushSetFragment.class);
        waitFor(() -> items(list).getCount() == mine.size());
        for (int i = 0; i < mine.size(); i++) {
            assertEquals(itemName(mine.get(i).opt("info_item_id")), rowText(list, i, R.id.pushNameTextView));
        }
        // unfollow the first: the dialog's confirm button
        Object gone = mine.get(0).opt("info_item_id");
        // Builds row 0's view and taps its pushSettingBtn. The dialog it opens must carry the
        // unfollow warning before it is confirmed.
        tap(items(list).getView(0, null, list).findViewById(R.id.pushSettingBtn));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("您取消关注后将会停止本类信息"));
        tap(d.findViewById(R.id.negtive));
        // Waits for the backend store to drop the follow first, then for the list to shrink. After
        // that, row 0 must be the item that was second. For example, with follows A, B, C the list
        // becomes B, C and row 0 reads B's name, so this needs at least two follows.
        waitFor(() -> follows(10001).size() == mine.size() - 1);
        for (JSONObject f : follows(10001)) assertNotEquals(String.valueOf(gone), f.optString("info_item_id"));
        waitFor(() -> items(list).getCount() == mine.size() - 1);
        assertEquals(itemName(mine.get(1).opt("info_item_id")), rowText(list, 0, R.id.pushNameTextView));
    }

    @Test
    public void historyOfAFollowedItem() {
        AllConcernsActivity a = open("huagong", "123456");
        ListView list = list(a, PushSetFragment.class);
        waitFor(() -> items(list).getCount() > 0);
        // Row 0 of the list is assumed to be the first follow in id order, so its info_item_id
        // decides which news the history screen should show.
        Object item = follows(10001).get(0).opt("info_item_id");
        list.performItemClick(null, 0, 0);
        // Waits until the activity has queued a start, so follow finds HistoryListActivity instead
        // of nothing.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        PushSettingTest.calm();
        HistoryListActivity h = follow(a, HistoryListActivity.class);
        ListView news = h.findViewById(R.id.list);
        List<JSONObject> expected = new ArrayList<>();
        JSONArray all = StandInBackend.store().optJSONArray("news");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("info_item_id").equals(String.valueOf(item))) expected.add(all.optJSONObject(i));
        }
        // Sorted by pubtime in descending order (y before x), so the newest news comes first. For
        // example, pubtimes 100 and 200 give the order 200, 100.
        expected.sort((x, y) -> Long.compare(y.optLong("pubtime"), x.optLong("pubtime")));
        waitFor(() -> items(news).getCount() == expected.size());
        assertEquals(View.GONE, h.findViewById(R.id.tab_history).getVisibility()); // one class: no tabs
        for (int i = 0; i < expected.size(); i++) {
            assertTrue(texts(items(news).getView(i, null, news)).contains(expected.get(i).optString("title")));
        }
        news.performItemClick(null, 0, 0);
        Intent detail = shadowOf(h).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent for row 0 must carry the newest item's newskey and the type "7".
        assertEquals(expected.get(0).optString("newskey"), detail.getStringExtra("newsKey"));
        assertEquals("7", detail.getStringExtra("type"));
    }

    @Test
    public void latestNewsOfFollowedItems() {
        AllConcernsActivity a = open("huagong", "123456");
        tap(a.findViewById(R.id.latestNewsRadioBtn));
        ListView list = list(a, LatestNewsFragment.class);
        List<String> itemIds = new ArrayList<>();
        // Item ids are kept as strings because news rows are matched with optString, so numeric
        // and string ids in the store compare equal.
        for (JSONObject f : follows(10001)) itemIds.add(f.optString("info_item_id"));
        List<JSONObject> expected = new ArrayList<>();
        JSONArray all = StandInBackend.store().optJSONArray("news");
        for (int i = 0; i < all.length(); i++) {
            if (itemIds.contains(all.optJSONObject(i).optString("info_item_id"))) expected.add(all.optJSONObject(i));
        }
        // Same newest-first order as the history list, across all followed items together.
        expected.sort((x, y) -> Long.compare(y.optLong("pubtime"), x.optLong("pubtime")));
        waitFor(() -> items(list).getCount() == expected.size());
        for (int i = 0; i < expected.size(); i++) {
            assertTrue(texts(items(list).getView(i, null, list)).contains(expected.get(i).optString("title")));
        }
        // the title bar's right button (push settings) shows once there are news
        assertEquals(View.VISIBLE, a.findViewById(R.id.rightTextView).getVisibility());
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(expected.get(0).optString("newskey"), detail.getStringExtra("newsKey"));
        // The right button's intent is read only after the detail intent was taken from the queue,
        // so getNextStartedActivity returns the push settings start.
        tap(a.findViewById(R.id.rightTextView));
        assertEquals(PushSettingNewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void staleTokenOffersRelogin() throws Exception {
        // The user is logged in first. The store's access_token is then overwritten, so the token
        // the app saved no longer matches when the concerns screen asks the backend.
        MainActivity main = meTabAs("huagong", "123456");
        // logged in elsewhere: the store holds another token
        LoginTest.row(StandInBackend.store(), "users", "user_name", "huagong").put("access_token", "tk-elsewhere");
        tap(main.findViewById(R.id.pushSettingContainer));
        AllConcernsActivity a = follow(main, AllConcernsActivity.class);
        String msg = "您的账号已在其他设备登录或登录已过期，请重新登录";
        waitFor(() -> dialogWith(msg) != null);
        Dialog d = dialogWith(msg);
        // By the time the relogin dialog shows, the app has already cleared the saved user id,
        // before the user taps anything.
        assertEquals("", LoginTest.user().getString("USER_ID_KEY", ""));
        tap(d.findViewById(R.id.positive));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
