/*
 * Tests the viewpoint list screen against StandInBackend: a first page of 15 items stored in
 * SQLite as type 9, load more when the list is scrolled to its end, a pull to refresh that puts a
 * newer item first, a tap that opens DetailActivity, and the error page when offline or when the
 * server is down. useStore writes a store JSON to a temporary file, points the
 * newsapp.backend.store property at it and resets the backend; the @After hook clears the property
 * so later tests use the default store. pump and await advance the simulated clock as well as
 * running queued tasks, which the pull-to-refresh header needs in order to finish.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.activity.viewpoint.ViewPointActivity;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.util.NewsDbHelper;

import backend.StandInBackend;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Viewpoint list (job 8): newslist info_type 9 pages, stored in SQLite, refresh, load more, tap. */
public class ViewPointTest extends AppTest {

    /** Loads the given store into the running backend (a copy of store.json with rows the test adds). */
    static void useStore(JSONObject store) throws Exception {
        // The file is deleted when the JVM exits; the property is set before reset so the reset
        // backend reads this file.
        File f = File.createTempFile("store", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("newsapp.backend.store", f.getAbsolutePath());
        StandInBackend.reset();
    }

    @After
    public void defaultStore() {
        System.clearProperty("newsapp.backend.store");
    }

    /** store.json with enough more viewpoints (older than the stored ones) for a second page of 15. */
    static JSONObject storeWithViewpoints() throws Exception {
        JSONObject store = HomeTest.store();
        JSONArray news = store.getJSONArray("news");
        // Adds 15 rows with keys 4001 to 4015, pubtimes one hour apart and info_type 9, so
        // together with the store's own viewpoints there are more than 15, enough for a second
        // page.
        for (int i = 1; i <= 15; i++) {
            news.put(new JSONObject().put("newskey", 4000 + i).put("title", "观点：市场观察第" + i + "期")
                    .put("class_id", 0).put("site_id", 0).put("sccid", 0).put("info_type", 9).put("info_item_id", 0)
                    .put("pubtime", 1797000000L + i * 3600).put("content", "<p>第" + i + "期</p>"));
        }
        return store;
    }

    /** Titles of the store's viewpoints, newest (highest key) first. */
    static List<String> viewpointTitles(JSONObject store) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray news = store.optJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            if (news.optJSONObject(i).optInt("info_type") == 9) {
                rows.add(news.optJSONObject(i));
            }
        }
        // Sorted by newskey, highest first, which is the order the list is expected to show.
        rows.sort((a, b) -> b.optInt("newskey") - a.optInt("newskey"));
        List<String> titles = new ArrayList<>();
        for (JSONObject r : rows) {
            titles.add(r.optString("title"));
        }
        return titles;
    }

    static List<String> shown(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Adapter items of any other type are left out, so the result holds only news titles.
            if (item instanceof NewsItem3) {
                titles.add(((NewsItem3) item).getTitle());
            }
        }
        return titles;
    }

    /** The user scrolls to the end of the list and lets go. */
    static void scrollToEnd(AbsListView list) throws Exception {
        // Selecting the last row scrolls there; 50 ms of looper time lets the list lay out at its
        // new position before getFirstVisiblePosition and getChildCount are read.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // AbsListView keeps its scroll listener in a private field with no public getter, so it is
        // read by reflection and called directly: first onScroll with the current window, then the
        // idle state that a finished scroll would report.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) f.get(list);
        listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Lets ms of simulated time pass on the main looper, 16 ms a step: the pull-to-refresh header's
     * scroller reposts itself until its time is up, which AppTest's idle() (clock standing) never reaches.
     */
    static void pump(long ms) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Each 16 ms step first runs queued tasks, at most 1000, so a task that keeps reposting
        // itself with no delay can't hold the loop, and then moves the clock so that delayed posts
        // become due; pump(32) makes 2 steps and pump(1500) makes 94.
        for (long t = 0; t < ms; t += 16) {
            for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
    }

    /** waitFor with the clock moving, then lets the header scroll back. */
    static void await(BooleanSupplier condition) {
        // The 10-second limit is on the real clock, while each pass moves the simulated clock by
        // 32 ms and sleeps 10 ms, which gives work running off the main looper time to post its
        // result.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            pump(32);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // After the condition holds, 1500 ms more of simulated time lets the header scroll back
        // before the caller looks at the screen.
        pump(1500);
    }

    static ViewPointActivity openViewPoint() {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.viewpointLayout));
        return follow(main, ViewPointActivity.class);
    }

    @Test
    public void pagesAreStoredRefreshedLoadedMoreAndOpen() throws Exception {
        JSONObject store = storeWithViewpoints();
        useStore(store);
        ViewPointActivity vp = openViewPoint();
        ListView list = vp.findViewById(R.id.newsListView);
        List<String> titles = viewpointTitles(store);
        // The first page shows exactly the 15 newest viewpoints, highest key first.
        waitFor(() -> shown(list).size() == 15);
        assertEquals(titles.subList(0, 15), shown(list));
        // the page went through SQLite (type 9)
        List<NewsItem3> stored = new NewsDbHelper(vp).queryNewsList(9, null, "100");
        assertEquals(15, stored.size());
        assertEquals(titles.get(0), stored.get(0).getTitle());

        // load more: the rest, after the last shown key
        scrollToEnd(list);
        // After load more, every viewpoint in the store is shown, in key order.
        waitFor(() -> shown(list).size() == titles.size());
        assertEquals(titles, shown(list));

        // refresh: a viewpoint published since then comes first
        JSONObject newer = new JSONObject(store.toString());
        newer.getJSONArray("news").put(new JSONObject().put("newskey", 5100).put("title", "观点：最新一期行业展望")
                .put("class_id", 0).put("site_id", 0).put("sccid", 0).put("info_type", 9).put("info_item_id", 0)
                .put("pubtime", 1797480000L).put("content", "<p>展望</p>"));
        useStore(newer);
        ((PtrFrameLayout) vp.findViewById(R.id.pullRefreshContainer)).autoRefresh(true);
        List<String> newTitles = viewpointTitles(newer);
        // await rather than waitFor, because autoRefresh starts the header's animation, which only
        // moves when the simulated clock does.
        await(() -> shown(list).size() == 15 && newTitles.get(0).equals(shown(list).get(0)));
        // Refresh replaces the list with a fresh first page of 15 instead of adding the new row to
        // the entries already shown.
        assertEquals(newTitles.subList(0, 15), shown(list));

        // tap: the article, as a viewpoint (type 9)
        shadowOf(list).performItemClick(0);
        // The extras are strings, so the type and the key are compared as text.
        Intent next = shadowOf(vp).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9", next.getStringExtra("type"));
        assertEquals("5100", next.getStringExtra("newsKey"));
        assertEquals(newTitles.get(0), next.getStringExtra("title"));
        DetailActivity detail = launch(DetailActivity.class, next);
        // Waits until the detail screen has handed HTML to the WebView, then checks that the title
        // is in that HTML.
        waitFor(() -> shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains(newTitles.get(0)));
    }

    @Test
    public void noNetworkShowsTheNoConnectionPage() {
        MainActivity main = startMain();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the app sees no connection before the screen opens.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(main.findViewById(R.id.viewpointLayout));
        ViewPointActivity vp = follow(main, ViewPointActivity.class);
        // The toast is checked right after follow, with no waiting, so it must be raised while the
        // screen is set up.
        assertEquals("当前无网络连接，请稍后重试", ShadowToast.getTextOfLatestToast());
        View error = vp.findViewById(R.id.errorContainer);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(texts(error).contains("没有连接网络"));
        // a pull to refresh while still offline ends: the header goes back
        PtrFrameLayout ptr = vp.findViewById(R.id.pullRefreshContainer);
        ptr.autoRefresh(true);
        // Passes once the header leaves the refreshing state; offline, the refresh must end
        // without any answer from the server.
        await(() -> !ptr.isRefreshing());
    }

    @Test
    public void unreachableServerShowsTheErrorPage() {
        MainActivity main = startMain();
        // With the backend stopped, requests get a refused connection while the device still
        // reports a network.
        StandInBackend.stop();
        tap(main.findViewById(R.id.viewpointLayout));
        ViewPointActivity vp = follow(main, ViewPointActivity.class);
        View error = vp.findViewById(R.id.errorContainer);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // a refused connection is Volley's NoConnectionError: the no-connection page over the general one
        assertTrue(texts(error).toString(), texts(error).contains("没有连接网络"));
        assertTrue(shown(vp.findViewById(R.id.newsListView)).isEmpty());
        // a pull to refresh that fails ends too
        PtrFrameLayout ptr = vp.findViewById(R.id.pullRefreshContainer);
        ptr.autoRefresh(true);
        await(() -> !ptr.isRefreshing());
    }
}
