/*
 * Tests the collections screen for user 10001, logged in as huagong. Its news and price pages each
 * hold a CollectFragment list, picked by fragment order, and the rows are compared with the user's
 * rows of the collects and price_collects tables, newest first. Tapping a row starts the detail
 * screen for news or ChemExploreActivity for prices. cancelRows enters edit mode, selects rows and
 * confirms the delete, and the tests then wait for both the store and the list to shrink. The last
 * test replaces the stored access token so that the screen's call is refused and the relogin
 * dialog shows.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.account.AccountCollectActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.activity.web.ChemExploreActivity;
import com.meltalia.news.huagong.fragments.account.CollectFragment;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 28: collections (AccountCollectActivity, from the me tab's collection entry): the news and price pages
 * (CollectFragment), opening an entry, edit mode with selection and batch cancel (batch_cancel).
 */
public class CollectTest extends AppTest {

    static AccountCollectActivity open(MainActivity main) {
        // collectContainer is the me tab's collection entry.
        tap(main.findViewById(R.id.collectContainer));
        return follow(main, AccountCollectActivity.class);
    }

    /** The list of the collection page at that pager position (0 news, 1 price). */
    static ListView list(AccountCollectActivity a, int page) {
        // Page indexes follow the order in which the fragment manager lists its CollectFragments:
        // 0 for news, 1 for price.
        List<ListView> lists = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof CollectFragment) lists.add(f.getView().findViewById(android.R.id.list));
        }
        return lists.get(page);
    }

    /** The user's rows of a store table, newest collect_time first. */
    static List<JSONObject> collected(String table, Object userId) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = StandInBackend.store().optJSONArray(table);
        for (int i = 0; i < a.length(); i++) {
            // user_id is compared as a string, so a stored 10001 and "10001" both match the
            // argument 10001.
            if (String.valueOf(userId).equals(a.optJSONObject(i).optString("user_id"))) out.add(a.optJSONObject(i));
        }
        // Sorted by collect_time, largest first; List.sort is stable, so equal times keep their
        // store order.
        out.sort((x, y) -> Long.compare(y.optLong("collect_time"), x.optLong("collect_time")));
        return out;
    }

    static String title(ListView list, int i) {
        // Builds a fresh row from the adapter and reads its titleTextView.
        return ((TextView) ConcernsTest.items(list).getView(i, null, list).findViewById(R.id.titleTextView)).getText().toString();
    }

    /** Edit, tap the rows, delete, confirm. */
    static void cancelRows(AccountCollectActivity a, ListView list, int... rows) {
        tap(a.findViewById(R.id.editTextView));
        // In edit mode the edit button shows the delete count, starting at 0 and growing with each
        // row clicked.
        assertEquals("删除(0)", ((TextView) a.findViewById(R.id.editTextView)).getText().toString());
        for (int r : rows) list.performItemClick(ConcernsTest.items(list).getView(r, null, list), r, r);
        assertEquals("删除(" + rows.length + ")", ((TextView) a.findViewById(R.id.editTextView)).getText().toString());
        tap(a.findViewById(R.id.editTextView));
        // Deletion needs the confirm dialog; its positive button sends the batch cancel.
        Dialog d = ConcernsTest.dialogWith("确定删除选中的信息");
        assertNotNull(d);
        tap(d.findViewById(R.id.positive));
    }

    @Test
    public void newsCollectionsListOpenAndBatchCancel() {
        AccountCollectActivity a = open(ConcernsTest.meTabAs("huagong", "123456"));
        ListView list = list(a, 0);
        List<JSONObject> mine = collected("collects", 10001);
        waitFor(() -> ConcernsTest.items(list).getCount() == mine.size());
        for (int i = 0; i < mine.size(); i++) {
            JSONObject n = LoginTest.row(StandInBackend.store(), "news", "newskey", mine.get(i).opt("newskey"));
            assertEquals(n.optString("title"), title(list, i));
        }
        // A click with a null view still opens the row: the newest collect starts DetailActivity
        // with its newskey and type "6".
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(mine.get(0).optString("newskey"), detail.getStringExtra("newsKey"));
        assertEquals("6", detail.getStringExtra("type"));

        cancelRows(a, list, 0);
        waitFor(() -> collected("collects", 10001).size() == mine.size() - 1);
        // The second newest collect is now first in the store.
        assertEquals(mine.get(1).optString("newskey"), collected("collects", 10001).get(0).optString("newskey"));
        waitFor(() -> ConcernsTest.items(list).getCount() == mine.size() - 1);
        assertEquals("删除(0)", ((TextView) a.findViewById(R.id.editTextView)).getText().toString()); // still editing
    }

    @Test
    public void priceCollectionsListOpenAndBatchCancel() {
        AccountCollectActivity a = open(ConcernsTest.meTabAs("huagong", "123456"));
        tap(a.findViewById(R.id.priceRadioBtn));
        assertEquals(1, a.getCurrentIndex());
        ListView list = list(a, 1);
        List<JSONObject> mine = collected("price_collects", 10001);
        int news = collected("collects", 10001).size();
        waitFor(() -> ConcernsTest.items(list).getCount() == mine.size());
        for (int i = 0; i < mine.size(); i++) {
            JSONObject c = mine.get(i);
            // A price row's title joins the price object name, model, factory and area with tabs.
            assertEquals(c.optString("price_obj_name") + "\t" + c.optString("model") + "\t" + c.optString("factory") + "\t"
                    + c.optString("area"), title(list, i));
        }
        list.performItemClick(null, 0, 0);
        Intent price = shadowOf(a).getNextStartedActivity();
        assertEquals(ChemExploreActivity.class.getName(), price.getComponent().getClassName());
        // The price URL carries the collect's piid as a query parameter.
        assertEquals(mine.get(0).optString("piid"), Uri.parse(price.getStringExtra("url")).getQueryParameter("piid"));
        assertEquals("https", Uri.parse(price.getStringExtra("url")).getScheme()); // it carries the user's token
        tap(launch(ChemExploreActivity.class, price).findViewById(R.id.shareI)); // which the shared link leaves out
        String shared = ScreenshotShareTest.lastShare();
        // The shared link keeps piid but not access_token, while the opened URL is https and
        // carries the token.
        assertTrue(shared, shared.contains("piid=" + mine.get(0).optString("piid")) && !shared.contains("access_token"));

        // Rows 0 and 1 are all of the user's price collections, so the table empties while the
        // news collections stay the same.
        cancelRows(a, list, 0, 1);
        waitFor(() -> collected("price_collects", 10001).isEmpty());
        assertEquals(news, collected("collects", 10001).size()); // the news collections stay
        waitFor(() -> ConcernsTest.items(list).getCount() == 0);
    }

    @Test
    public void staleTokenOffersRelogin() throws Exception {
        MainActivity main = ConcernsTest.meTabAs("huagong", "123456");
        // Replacing the token in the store makes the app's stored token stale for the next call.
        LoginTest.row(StandInBackend.store(), "users", "user_name", "huagong").put("access_token", "tk-elsewhere");
        AccountCollectActivity a = open(main);
        String msg = "您的账号已在其他设备登录或登录已过期，请重新登录";
        waitFor(() -> ConcernsTest.dialogWith(msg) != null);
        // The news list stays invisible while the relogin dialog shows.
        assertEquals(View.INVISIBLE, list(a, 0).getVisibility());
        tap(ConcernsTest.dialogWith(msg).findViewById(R.id.positive));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Confirming starts LoginActivity and clears the saved USER_ID_KEY to an empty string.
        assertEquals("", LoginTest.user().getString("USER_ID_KEY", ""));
    }
}
