package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.meltalia.news.huagong.activity.account.PushNewsListActivity;
import com.meltalia.news.huagong.activity.account.PushSettingNewActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 27: the push news list (PushNewsListActivity, from the mtd://news_push link of a server page) and its
 * settings (PushSettingNewActivity, its right button): do-not-disturb and unfollowing an item.
 */
public class PushNewsTest extends AppTest {

    /** News of the user's followed items, newest first (what the list asks for: info_type 7, all follows). */
    static List<JSONObject> pushedNews(Object userId) {
        // Item ids are compared as strings, so a follow row and a news row match whether an id is
        // stored as a number or as text.
        List<String> items = new ArrayList<>();
        for (JSONObject f : ConcernsTest.follows(userId)) items.add(f.optString("info_item_id"));
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = StandInBackend.store().optJSONArray("news");
        for (int i = 0; i < all.length(); i++) {
            if (items.contains(all.optJSONObject(i).optString("info_item_id"))) out.add(all.optJSONObject(i));
        }
        // Sorted by pubtime in descending order; List.sort is stable, so equal times keep store
        // order. Pubtimes 5, 9, 7 become 9, 7, 5.
        out.sort((x, y) -> Long.compare(y.optLong("pubtime"), x.optLong("pubtime")));
        return out;
    }

    @Test
    public void listShowsPushedNewsAndOpensThem() throws Exception {
        PushNewsListActivity a = PushSettingTest.openFromNotice("huagong", "123456", "news_push", PushNewsListActivity.class);
        ListView list = a.findViewById(android.R.id.list);
        List<JSONObject> expected = pushedNews(10001);
        // Rows are compared by index, so the test first waits until the adapter holds exactly as
        // many rows as expected.
        waitFor(() -> ConcernsTest.items(list).getCount() == expected.size());
        for (int i = 0; i < expected.size(); i++) {
            assertTrue(texts(ConcernsTest.items(list).getView(i, null, list)).contains(expected.get(i).optString("title")));
        }
        // Clicks position 1, the second newest news. The detail must receive that news's newskey
        // and type "7".
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(expected.get(1).optString("newskey"), detail.getStringExtra("newsKey"));
        assertEquals("7", detail.getStringExtra("type"));
    }

    @Test
    public void settingsStoreDoNotDisturbAndUnfollow() throws Exception {
        PushNewsListActivity a = PushSettingTest.openFromNotice("huagong", "123456", "news_push", PushNewsListActivity.class);
        waitFor(() -> ConcernsTest.items(a.findViewById(android.R.id.list)).getCount() > 0);
        // Lets the list's refresh animation end before the settings screen starts.
        PushSettingTest.calm();
        tap(a.findViewById(R.id.rightTV));
        PushSettingNewActivity s = follow(a, PushSettingNewActivity.class);
        JSONObject u = PushSettingTest.storedUser("huagong");
        List<JSONObject> mine = ConcernsTest.follows(10001);
        ListView list = s.findViewById(android.R.id.list);
        waitFor(() -> ConcernsTest.items(list).getCount() == mine.size());
        for (int i = 0; i < mine.size(); i++) {
            // The settings rows follow the store's follow order, each named through
            // ConcernsTest.itemName.
            assertEquals(ConcernsTest.itemName(mine.get(i).opt("info_item_id")), ConcernsTest.rowText(list, i, R.id.pushNameTextView));
        }
        ToggleButton dnd = s.findViewById(R.id.disturbBtn);
        // The switch starts from the stored dnd value, and tapping it must write 1 to the store.
        assertEquals(u.optInt("dnd") == 1, dnd.isChecked());
        tap(dnd);
        waitFor(() -> u.optInt("dnd") == 1);

        // The first row's button asks for confirmation, and in this dialog the negtive button
        // confirms. Afterwards the store holds one follow fewer, with the former second follow now
        // first, and the list shrinks to match.
        tap(ConcernsTest.items(list).getView(0, null, list).findViewById(R.id.pushSettingBtn));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("是否确认取消本类别的关注"));
        tap(d.findViewById(R.id.negtive));
        waitFor(() -> ConcernsTest.follows(10001).size() == mine.size() - 1);
        assertEquals(mine.get(1).optString("info_item_id"), ConcernsTest.follows(10001).get(0).optString("info_item_id"));
        waitFor(() -> ConcernsTest.items(list).getCount() == mine.size() - 1);
    }

    @Test
    public void offlineShowsTheErrorLayout() throws Exception {
        PushNewsListActivity a = PushSettingTest.openFromNotice("huagong", "123456", "news_push", PushNewsListActivity.class);
        ListView list = a.findViewById(android.R.id.list);
        waitFor(() -> ConcernsTest.items(list).getCount() > 0);
        PushSettingTest.calm();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection is cut only after the news list has loaded. The settings screen's load
        // therefore fails, showing its error container and an empty list.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(a.findViewById(R.id.rightTV));
        PushSettingNewActivity s = follow(a, PushSettingNewActivity.class);
        waitFor(() -> s.findViewById(R.id.errorContainer).getVisibility() == View.VISIBLE);
        assertEquals(0, ConcernsTest.items(s.findViewById(android.R.id.list)).getCount());
    }
}
