/*
 * Drives the news list of the news tab (NewsListFragment) under Robolectric and checks paging, the
 * SQLite page cache, the date, region and keyword filters, opening an article, and the
 * expired-user, out-of-range, empty-keyword and offline paths. Each test first resets the app's
 * static state through NewsTabTest.freshState. It then calls openList, which logs in, opens the
 * news tab and waits until the list shows the first page of the first product. Expected titles are
 * worked out from StandInBackend.store() with news() and titles(), and the screen is read through
 * page(), items() and shown(). Those readers need main, so they only work after openList.
 */
package com.meltalia.news.huagong;

import static com.meltalia.news.huagong.NewsTabTest.await;
import static com.meltalia.news.huagong.NewsTabTest.columns;
import static com.meltalia.news.huagong.NewsTabTest.findText;
import static com.meltalia.news.huagong.NewsTabTest.newsView;
import static com.meltalia.news.huagong.NewsTabTest.openNewsTab;
import static com.meltalia.news.huagong.NewsTabTest.pass;
import static com.meltalia.news.huagong.NewsTabTest.pickerGroups;
import static com.meltalia.news.huagong.NewsTabTest.pref;
import static com.meltalia.news.huagong.NewsTabTest.press;
import static com.meltalia.news.huagong.NewsTabTest.product;
import static com.meltalia.news.huagong.NewsTabTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.fragments.list.NewsListFragment;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.util.NewsDbHelper;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.KCalendar;

import backend.StandInBackend;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/** Job 12: a column's news list under the news tab (NewsListFragment). */
public class NewsListTest extends AppTest {

    /**
     * Product row chosen by openList; the tests filter the expected news by its class_id.
     */
    private JSONObject p;
    /**
     * Set by openList; page() and the other screen readers dereference it, so they cannot run
     * before openList.
     */
    private MainActivity main;

    @Before
    public void freshState() throws Exception {
        // Reuses NewsTabTest's reset of the app's static helper, event bus and cached toast
        // instead of copying it here.
        new NewsTabTest().freshState();
    }

    @After
    public void defaultStore() {
        // Only the paging test sets this property; clearing it after every test keeps that test's
        // temporary store from carrying over into later ones.
        System.clearProperty("newsapp.backend.store");
    }

    /** The news tab on the user's first product, its "全部" list loaded. */
    private void openList() {
        // The first product of the first site group is what the news tab shows before any product
        // is picked, as NewsTabTest asserts.
        p = product(pickerGroups("huagong").values().iterator().next().get(0));
        main = openNewsTab("huagong", "123456");
        // One page is at most 20 titles, newest key first; with 25 matching rows only the 20
        // highest keys are expected.
        List<String> all = titles(news(n -> n.optInt("class_id") == p.optInt("class_id")), 20);
        // Waiting for the header to return to PTR_STATUS_INIT as well means the first load's
        // refresh animation has ended, so a later pullDown is not dropped. mStatus is private and
        // is read by reflection, then unboxed as a byte.
        await(() -> shown().equals(all) && (byte) ReflectionHelpers.getField(pullToRefresh(), "mStatus") == PtrFrameLayout.PTR_STATUS_INIT);
    }

    // ------------------------------------------------------------ reading the screen and the store

    private NewsListFragment page() {
        // Each column tab can hold its own NewsListFragment; the one with the user-visible hint
        // and a created view is the tab on screen.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsListFragment && f.getUserVisibleHint() && f.getView() != null) return (NewsListFragment) f;
        }
        // Null before a list is visible; items() tolerates this, but listView(), pullToRefresh()
        // and errorView() would throw.
        return null;
    }

    private ListView listView() {
        return page().getView().findViewById(R.id.newsListView);
    }

    private List<NewsItem3> items() {
        List<NewsItem3> out = new ArrayList<>();
        // Lets await poll shown() before the fragment exists without throwing.
        if (page() == null) return out;
        ListAdapter a = listView().getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Only NewsItem3 entries are counted, so any other adapter rows are left out of the
            // titles.
            if (a.getItem(i) instanceof NewsItem3) out.add((NewsItem3) a.getItem(i));
        }
        return out;
    }

    private List<String> shown() {
        List<String> out = new ArrayList<>();
        for (NewsItem3 n : items()) out.add(n.getTitle());
        return out;
    }

    /** The running stand-in's news that pass the filter, newest (highest key) first. */
    private static List<JSONObject> news(Predicate<JSONObject> keep) {
        // Reads the store the backend is serving, which holds the extra rows in the paging test,
        // rather than the file NewsTabTest.rows() reads.
        JSONArray a = StandInBackend.store().optJSONArray("news");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) if (keep.test(a.optJSONObject(i))) out.add(a.optJSONObject(i));
        // Descending by newskey: keys 4000 to 4024 come out as 4024, 4023, and so on. List.sort is
        // stable, so equal keys keep store order.
        out.sort((x, y) -> Integer.compare(y.optInt("newskey"), x.optInt("newskey")));
        return out;
    }

    private static List<String> titles(List<JSONObject> news, int max) {
        List<String> out = new ArrayList<>();
        // Keeps the first max titles in order; passing the list's own size keeps all of them.
        for (JSONObject n : news) if (out.size() < max) out.add(n.optString("title"));
        return out;
    }

    private static String day(long seconds) {
        // pubtime is in seconds, so it is multiplied by 1000 to get milliseconds; the day is taken
        // in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    private PtrFrameLayout pullToRefresh() {
        return page().getView().findViewById(R.id.pullRefreshContainer);
    }

    /** Pulls the list down once the header is back at rest (a pull while it still moves is not taken). */
    private void pullDown() {
        await(() -> (byte) ReflectionHelpers.getField(pullToRefresh(), "mStatus") == PtrFrameLayout.PTR_STATUS_INIT);
        // Starts a refresh as if the user had pulled the header down.
        pullToRefresh().autoRefresh();
    }

    private View errorView() {
        return page().getView().findViewById(R.id.errorContainer);
    }

    /** Opens the calendar popup from the news tab's title bar and taps the day. */
    private void pickDate(String date) {
        press(newsView(main).findViewById(R.id.calendarImageView));
        // The popup opened by the press is the latest one the shadow application recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        KCalendar calendar = content.findViewById(R.id.popupwindow_calendar);
        int year = Integer.parseInt(date.substring(0, 4)), month = Integer.parseInt(date.substring(5, 7));
        // Months are compared as year*12+month. The calendar steps back while it is more than one
        // month past the target: starting three months past, two presses leave it one month past
        // and it stops there. A target later than the shown month causes no presses.
        while (calendar.getCalendarYear() * 12 + calendar.getCalendarMonth() > year * 12 + month + 1) {
            press(content.findViewById(R.id.popupwindow_calendar_last_month));
        }
        // If the shown month is the target's, the wanted cell has normal colour; otherwise the
        // target day sits among the other month's cells.
        boolean shownMonth = calendar.getCalendarYear() == year && calendar.getCalendarMonth() == month;
        // parseInt drops a leading zero, so "05" becomes "5" to match the cell text.
        String d = String.valueOf(Integer.parseInt(date.substring(8)));
        // Row 0 is skipped; day cells are searched from row 1 on.
        for (int row = 1; row < calendar.getChildCount(); row++) {
            ViewGroup r = (ViewGroup) calendar.getChildAt(row);
            for (int c = 0; c < r.getChildCount(); c++) {
                TextView cell = (TextView) r.getChildAt(c);
                // Cells drawn in #CCCCCC are treated as days outside the shown month.
                boolean otherMonth = cell.getCurrentTextColor() == Color.parseColor("#CCCCCC");
                // The same day number can appear twice on one grid, for example 30 from the
                // previous month and 30 from the current one, so the colour test decides which
                // cell is meant.
                if (d.equals(cell.getText().toString()) && otherMonth != shownMonth) {
                    press(cell);
                    return;
                }
            }
        }
        // Reached when the day is not on the grid, for instance a target two or more months after
        // the shown month.
        throw new AssertionError("no cell for " + date);
    }

    // ------------------------------------------------------------ the job

    @Test
    public void pagesAreStoredShownFromTheCacheAndLoadMoreAppends() throws Exception {
        // a store with more of the product's news than one page (20) holds
        JSONObject store = StandInBackend.store();
        // The same product openList will pick, so the added rows land in the list it opens.
        JSONObject first = product(pickerGroups("huagong").values().iterator().next().get(0));
        // The first column's sccid tags the added rows.
        JSONObject column = columns(first.optInt("class_id")).get(0);
        // 25 rows with keys 4000 to 4024 and publish times an hour apart, more than the 20 a page
        // holds.
        for (int i = 0; i < 25; i++) {
            store.getJSONArray("news").put(new JSONObject().put("newskey", 4000 + i).put("title", "往期资讯 " + i)
                    .put("class_id", first.optInt("class_id")).put("site_id", first.optInt("site_id")).put("sccid", column.optInt("sccid"))
                    .put("info_type", 2).put("info_item_id", 0).put("pubtime", 1796000000L + i * 3600).put("content", "<p>往期</p>"));
        }
        // The enlarged store goes to a temporary file that is deleted when the JVM exits.
        File file = File.createTempFile("store", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set before reset() so the backend starts again from the new file.
        System.setProperty("newsapp.backend.store", file.getPath());
        StandInBackend.reset();

        openList();
        List<JSONObject> all = news(n -> n.optInt("class_id") == p.optInt("class_id"));
        // the page shown is the page stored in SQLite
        List<String> cached = new ArrayList<>();
        // The product's cached rows, read from SQLite by class_id, must equal the page on screen,
        // in the same order.
        for (NewsItem3 n : new NewsDbHelper(main).queryNews(2, null, String.valueOf(p.optInt("class_id")), true, "100", null, null)) {
            cached.add(n.getTitle());
        }
        assertEquals(titles(all, 20), cached);

        // scrolled to the end: the next page, after the last key shown
        ListView list = listView();
        // Moves to the last row; pass then lets the list lay out its children before their
        // positions are read.
        list.setSelection(list.getCount() - 1);
        pass(100);
        // The list's own scroll listener is fetched by reflection and called by hand: first a
        // scroll that ends at the last row, then the idle state, like a fling that stops at the
        // bottom.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Every row of the product must now show, in key order, so the second page must be
        // appended after the last key of the first.
        await(() -> shown().equals(titles(all, all.size())));

        // pulled down: the first page again
        pullDown();
        // A pull must bring the list back to just the first page, replacing the appended rows.
        await(() -> shown().equals(titles(all, 20)));
    }

    @Test
    public void dateFromTheCalendarFiltersTheList() {
        openList();
        List<JSONObject> all = news(n -> n.optInt("class_id") == p.optInt("class_id"));
        // all is newest key first, so its last element is the oldest row, and its day becomes the
        // date to pick.
        String date = day(all.get(all.size() - 1).optLong("pubtime"));
        List<String> thatDay = titles(news(n -> n.optInt("class_id") == p.optInt("class_id") && day(n.optLong("pubtime")).equals(date)), 20);
        // Makes sure the date filter changes the list; otherwise the await below could pass
        // without any filtering.
        assertNotEquals(titles(all, 20), thatDay);
        pickDate(date);
        await(() -> shown().equals(thatDay));
    }

    @Test
    public void regionFromTheGridFiltersTheColumn() {
        openList();
        // The first of the product's columns that has regions (sub_column_name).
        JSONObject column = columns(p.optInt("class_id")).stream().filter(c -> c.has("sub_column_name")).findFirst().get();
        JSONArray subs = column.optJSONArray("sub_column_name");
        // The last region in the column's list.
        String region = subs.optString(subs.length() - 1);
        List<String> whole = titles(news(n -> n.optInt("sccid") == column.optInt("sccid")), 20);
        List<String> inRegion = titles(news(n -> n.optInt("sccid") == column.optInt("sccid") && region.equals(n.optString("sub_column_name"))), 20);

        press(tab(main, column.optString("column_name")));
        await(() -> shown().equals(whole) && !shown().isEmpty());
        press(findText(newsView(main).findViewById(R.id.regionsGridLayout), region));
        // A region with no news leaves the list empty and shows the error view instead, and either
        // outcome is accepted.
        await(() -> shown().equals(inRegion) && (!inRegion.isEmpty() || errorView().getVisibility() == View.VISIBLE));
        // Ensures the region actually narrowed the column.
        assertNotEquals(whole, inRegion);
    }

    @Test
    public void keywordSearchInTheColumnAndCancel() {
        openList();
        String keyword = "库存";
        List<JSONObject> hits = news(n -> n.optInt("class_id") == p.optInt("class_id")
                && (n.optString("title") + n.optString("content").replaceAll("<[^>]*>", "")).contains(keyword));
        hits.sort((x, y) -> Long.compare(y.optLong("pubtime"), x.optLong("pubtime")));
        List<String> all = new ArrayList<>(shown());

        View v = page().getView();
        ((EditText) v.findViewById(R.id.searchNewsEt)).setText(keyword);
        press(v.findViewById(R.id.searchNewsTv));
        await(() -> shown().equals(titles(hits, 10)));
        assertNotEquals(all, shown());
        // After a search the button reads 取消, and pressing it again clears the search.
        assertEquals("取消", ((TextView) v.findViewById(R.id.searchNewsTv)).getText().toString());

        press(v.findViewById(R.id.searchNewsTv));
        // Cancelling must restore the exact list that was shown before the search.
        await(() -> shown().equals(all));
        assertEquals("搜索", ((TextView) v.findViewById(R.id.searchNewsTv)).getText().toString());
    }

    @Test
    public void tapOpensTheArticle() {
        openList();
        NewsItem3 first = items().get(0);
        ListView list = listView();
        // Clicks row 0 as the ListView would, so the fragment's item-click listener runs.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The key is passed as a string extra, hence the String.valueOf.
        assertEquals(String.valueOf(first.getNewsKey()), detail.getStringExtra("newsKey"));
        assertEquals(first.getTitle(), detail.getStringExtra("title"));
        assertEquals("2", detail.getStringExtra("type"));
    }

    // ------------------------------------------------------------ the paths the list handles

    @Test
    public void unknownUserIsOfferedLoginAgain() {
        openList();
        // Replaces the stored user id with one that is not in the store before the next request.
        SharedPrefsUtils.putString2(main, "USER_PRIVATE_DATA", "USER_ID_KEY", "99999");
        pullDown();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The stored user id is cleared as soon as the dialog shows, before the user presses
        // anything.
        assertEquals("", pref("USER_PRIVATE_DATA", "USER_ID_KEY"));
        press(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新登录"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Going to login also finishes the main activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void dateAfterTodayIsOutOfRange() {
        openList();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow is at most one month past today's month, so pickDate finds it among the
        // other-month cells without stepping back.
        pickDate(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()));
        // the list's own toast view (ToastUtil.showCachedToast)
        await(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && texts(ShadowToast.getLatestToast().getView()).contains("您选择的时间超出范围了"));
        // Besides the toast, the list is emptied and the error view is shown.
        assertTrue(shown().isEmpty());
        assertEquals(View.VISIBLE, errorView().getVisibility());
    }

    @Test
    public void emptyKeywordIsRefused() {
        openList();
        List<String> all = new ArrayList<>(shown());
        // The search field is still empty after openList, so this presses search with no keyword.
        press(page().getView().findViewById(R.id.searchNewsTv));
        assertEquals("请输入关键字再进行查找", ShadowToast.getTextOfLatestToast());
        assertEquals("搜索", ((TextView) page().getView().findViewById(R.id.searchNewsTv)).getText().toString());
        // A refused search leaves the list untouched.
        assertEquals(all, shown());
    }

    @Test
    public void refreshWithoutNetworkShowsTheErrorView() {
        openList();
        // A null active network is what the app sees as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        pullDown();
        await(() -> errorView().getVisibility() == View.VISIBLE);
        assertTrue(texts(errorView()).contains("没有连接网络"));
    }
}
