/*
 * Tests the column order screen opened from the news tab. openColumnOrder logs in as huagong on
 * the first product of the picker groups, waits for the tab titles to match expectedTabs, follows
 * the column-order button, and waits for the screen's rows. Each test then moves a column by
 * tapping its row and compares the adapter's rows with the order NewsDbHelper has saved for that
 * product's class_id and site_id. Leaving the screen should reorder the news tab titles to match.
 * The fields p and main carry the product and the main activity from openColumnOrder to the
 * assertions, so it must run first in every test.
 */
package com.meltalia.news.huagong;

import static com.meltalia.news.huagong.NewsTabTest.await;
import static com.meltalia.news.huagong.NewsTabTest.columns;
import static com.meltalia.news.huagong.NewsTabTest.expectedTabs;
import static com.meltalia.news.huagong.NewsTabTest.newsView;
import static com.meltalia.news.huagong.NewsTabTest.openNewsTab;
import static com.meltalia.news.huagong.NewsTabTest.pickerGroups;
import static com.meltalia.news.huagong.NewsTabTest.press;
import static com.meltalia.news.huagong.NewsTabTest.product;
import static com.meltalia.news.huagong.NewsTabTest.pass;
import static com.meltalia.news.huagong.NewsTabTest.tabTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import com.meltalia.news.huagong.activity.news.ChannelOrderActivity;
import com.meltalia.news.huagong.model.CategoryInfo;
import com.meltalia.news.huagong.util.NewsDbHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 13: the column order screen, opened from the news tab. */
public class ChannelOrderTest extends AppTest {

    @Before
    public void freshState() throws Exception {
        // Reuses NewsTabTest's setup, since this class drives the news tab through that class's
        // helpers.
        new NewsTabTest().freshState();
    }

    private JSONObject p;
    private MainActivity main;

    /** The news tab on its first product, then its column-order button. */
    private ChannelOrderActivity openColumnOrder() {
        // The first product list of the picker groups, in the map's iteration order, gives the
        // product under test.
        p = product(pickerGroups("huagong").values().iterator().next().get(0));
        main = openNewsTab("huagong", "123456");
        await(() -> tabTitles(main).equals(expectedTabs(p.optInt("class_id"))));
        press(newsView(main).findViewById(R.id.channelOrderImage));
        ChannelOrderActivity order = follow(main, ChannelOrderActivity.class);
        // The screen loads its rows after it opens, so this waits until it lists as many columns
        // as the tab bar expects.
        await(() -> rows(order).size() == expectedTabs(p.optInt("class_id")).size());
        return order;
    }

    private static List<String> rows(ChannelOrderActivity order) {
        ListView list = order.findViewById(R.id.other_drag_list);
        List<String> out = new ArrayList<>();
        // Items are CategoryInfo objects; their names are compared with the tab titles.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((CategoryInfo) list.getAdapter().getItem(i)).getName());
        return out;
    }

    private List<String> stored() {
        List<String> out = new ArrayList<>();
        // Reads the saved order for the product's class and site as strings; an empty list means
        // no order is saved.
        for (CategoryInfo c : new NewsDbHelper(RuntimeEnvironment.getApplication())
                .loadChannelOrder(String.valueOf(p.optInt("class_id")), String.valueOf(p.optInt("site_id")))) out.add(c.getName());
        return out;
    }

    /** Taps the row, as the user moves a column to the front; the move ends with its slide. */
    private static void tapRow(ChannelOrderActivity order, int position) {
        ListView list = order.findViewById(R.id.other_drag_list);
        // performItemClick needs the row's child view, whose index is the position minus the first
        // visible position; pass(1000) lets the slide finish before the rows are read.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        pass(1000);
    }

    @Test
    public void columnMovedToTheFrontIsStoredAndOrdersTheNewsTabs() {
        ChannelOrderActivity order = openColumnOrder();
        List<String> server = expectedTabs(p.optInt("class_id"));
        assertEquals(server, rows(order));
        assertEquals(p.optString("class_name") + "栏目", ((android.widget.TextView) order.findViewById(R.id.titleTextView)).getText().toString());

        // For tabs A, B, C, D, tapping D gives A, D, B, C: the first column stays in front and the
        // moved one goes to index 1.
        String last = server.get(server.size() - 1);
        tapRow(order, server.size() - 1);
        List<String> moved = new ArrayList<>(server);
        moved.remove(last);
        moved.add(1, last);
        assertEquals(moved, rows(order));
        // The saved order leaves out the first column, so it stores D, B, C for that example.
        assertEquals(moved.subList(1, moved.size()), stored());

        press(order.findViewById(R.id.closeImageView));
        assertTrue(order.isFinishing());
        // Closing the screen makes the news tab show the moved order.
        await(() -> tabTitles(main).equals(moved));
    }

    @Test
    public void restoreDropsTheStoredOrderForTheServerOrder() {
        ChannelOrderActivity order = openColumnOrder();
        List<String> server = expectedTabs(p.optInt("class_id"));
        tapRow(order, server.size() - 1);
        // After one move the saved order holds every column but the first.
        assertEquals(server.size() - 1, stored().size());

        press(order.findViewById(R.id.restoreOrderTv));
        // Restore puts the rows back in the server order and clears the saved order.
        await(() -> rows(order).equals(server));
        assertTrue(stored().isEmpty());

        // The back key also closes the screen, and the tabs go back to the server order.
        order.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(order.isFinishing());
        await(() -> tabTitles(main).equals(server));
    }
}
