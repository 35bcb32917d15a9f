/*
 * Drives the search screen opened from the home tab: helpers focus the field, type a keyword, tap
 * search and read the visible titles from the list adapter. expected works out the same results on
 * its own from the backend store via DetailTest, so each check compares the screen with a second
 * filter over the same data. The result radio buttons choose among owned paid news, free news and
 * paid news the user lacks, and the tests switch between them. Recent keywords are kept in
 * preferences through SharedPrefsUtils and checked both there and in the recent grid. Further
 * tests cover paging and refresh, login and permission prompts, blank input, a stale token and no
 * network.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.activity.news.OrderNewsActivity;
import com.meltalia.news.huagong.activity.search.SearchAndOrderActivity;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 18: search (SearchAndOrderActivity), opened from the home tab's search button. */
public class SearchTest extends AppTest {

    /**
     * The search screen runs with whatever session a preceding login call set, since it is reached
     * through MainActivity.
     */
    static SearchAndOrderActivity openSearch() {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.homeSearchIv));
        return focused(follow(main, SearchAndOrderActivity.class));
    }

    /** The search field takes the focus, as the window gives it on a device. */
    static SearchAndOrderActivity focused(SearchAndOrderActivity s) {
        // Both the view's focus and the activity's recorded current focus are set.
        EditText field = s.findViewById(R.id.filter_edit);
        field.requestFocus();
        shadowOf(s).setCurrentFocus(field);
        return s;
    }

    /** Types the keyword into the search field and taps 搜索. */
    static void search(SearchAndOrderActivity s, String keyword) {
        ((EditText) s.findViewById(R.id.filter_edit)).setText(keyword);
        tap(s.findViewById(R.id.searchTV));
    }

    /**
     * Only NewsItem3 entries are counted; any other adapter items are skipped, so the result is
     * comparable to expected.
     */
    static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NewsItem3) out.add(((NewsItem3) item).getTitle());
        }
        return out;
    }

    /**
     * The store's news the filter finds for the keyword, newest first: status 1 news of the user's
     * products, 2 free news (and viewpoints), 3 paid news of products the user lacks.
     */
    static List<String> expected(String keyword, int status, String userName) {
        // A guest (null userName) gets empty permissions, so mine is always false and status 1
        // finds nothing.
        JSONObject store = DetailTest.store();
        JSONArray perms = userName == null ? new JSONArray() : DetailTest.row("users", "user_name", userName).optJSONArray("permissions");
        List<JSONObject> hits = new ArrayList<>();
        JSONArray news = store.optJSONArray("news");
        for (int i = 0; i < news.length(); i++) {
            JSONObject n = news.optJSONObject(i);
            // An article counts as free when flagged free or when its info_type is 9.
            boolean free = n.optBoolean("free") || n.optInt("info_type") == 9;
            boolean mine = false;
            // mine becomes true when any of the user's permission ids equals the article's
            // class_id.
            for (int j = 0; j < perms.length(); j++) mine |= perms.optInt(j) == n.optInt("class_id");
            // Status 2 keeps free news, 1 keeps paid news the user owns, any other value keeps
            // paid news the user lacks; for example a paid class 5 article with permissions [5] is
            // kept for 1 and dropped for 3.
            boolean keep = status == 2 ? free : status == 1 ? !free && mine : !free && !mine;
            // The keyword is matched in the title plus the content with HTML tags stripped, so
            // "<p>abc</p>" is searched as "abc" and text inside tags never matches.
            String text = n.optString("title") + " " + n.optString("content").replaceAll("<[^>]*>", "");
            if (keep && text.contains(keyword)) hits.add(n);
        }
        // Newest pubtime first; List.sort is stable, so equal times keep store order.
        hits.sort((a, b) -> Long.compare(b.optLong("pubtime"), a.optLong("pubtime")));
        List<String> titles = new ArrayList<>();
        for (JSONObject n : hits) titles.add(n.optString("title"));
        return titles;
    }

    static String recent() {
        // The recent keywords are one comma-joined string in preferences; "" means none yet.
        return SharedPrefsUtils.getString2(RuntimeEnvironment.getApplication(), "RECENT_PRODUCT_DATA", "RECENT_PRODUCT_LIST", "");
    }

    @Test
    public void hotWordSearchFiltersRecommendsAndOpensArticle() {
        login("huagong", "123456");
        SearchAndOrderActivity s = openSearch();
        ViewGroup hot = s.findViewById(R.id.hotGrid);
        JSONArray words = DetailTest.store().optJSONArray("hotwords");
        // Hot words load asynchronously, so the test waits for one grid child per store hot word
        // before comparing their texts in order.
        waitFor(() -> hot.getChildCount() == words.length());
        List<String> wordList = new ArrayList<>();
        for (int i = 0; i < words.length(); i++) wordList.add(words.optString(i));
        assertEquals(wordList, texts(hot));

        tap(hot.getChildAt(0)); // a hot word searches at once
        String kw = words.optString(0);
        ListView list = s.findViewById(R.id.newsListView);
        List<String> have = expected(kw, 1, "huagong");
        // Waiting on the count first lets the ordered comparison run only after loading has
        // finished.
        waitFor(() -> shown(list).size() == have.size());
        assertEquals(have, shown(list));
        assertEquals(kw, recent());
        assertEquals(Arrays.asList(kw), texts(s.findViewById(R.id.recentGrid)));
        // recommended products: the product named by the keyword
        ViewGroup products = s.findViewById(R.id.hotll2Grid);
        assertEquals(View.VISIBLE, s.findViewById(R.id.hotll2).getVisibility());
        // The product whose class_name equals the keyword; row fails the test if none exists, so
        // the first hot word must name a product.
        assertEquals(Arrays.asList(DetailTest.row("products", "class_name", kw).optString("class_name")), texts(products));
        tap(products.getChildAt(0));
        OrderNewsActivity order = follow(s, OrderNewsActivity.class);
        // The pid is compared as a string against the Product2 passed as a serializable extra.
        assertEquals("" + DetailTest.row("products", "class_name", kw).optInt("pid"),
                ((Product2) order.getIntent().getSerializableExtra("product")).getPid());

        tap(s.findViewById(R.id.seek_radio_free));
        List<String> free = expected(kw, 2, "huagong");
        waitFor(() -> shown(list).equals(free));
        // The recommended products block is hidden once the free results are shown.
        assertEquals(View.GONE, s.findViewById(R.id.hotll2).getVisibility());

        // The first item is taken before the click so that the opened detail's newsKey can be
        // checked against it.
        NewsItem3 first = (NewsItem3) list.getAdapter().getItem(0);
        shadowOf(list).performItemClick(0);
        DetailActivity detail = follow(s, DetailActivity.class);
        assertEquals("" + first.getNewsKey(), detail.getIntent().getStringExtra("newsKey"));
    }

    @Test
    public void resultsPageAndRefresh() {
        login("huagong", "123456");
        SearchAndOrderActivity s = openSearch();
        String kw = "。"; // every paid article's text holds one
        List<String> all = expected(kw, 1, "huagong");
        // More than 10 hits are needed so that a second page exists.
        assertTrue(all.size() > 10);
        search(s, kw);
        ListView list = s.findViewById(R.id.newsListView);
        waitFor(() -> shown(list).size() == 10);
        assertEquals(all.subList(0, 10), shown(list));

        // scrolling to the end loads page 2
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        int count = list.getAdapter().getCount();
        // Reports the last item as visible and then the idle scroll state, which loads the next
        // page; the wait expects that one page to complete the list, so the hits must fit in two
        // pages.
        scroll.onScroll(list, 0, count, count);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> shown(list).size() == all.size());
        assertEquals(all, shown(list));

        // a pull refresh starts again at page 1
        ((in.srain.cube.views.ptr.d) s.findViewById(R.id.pullRefreshContainer)).autoRefresh();
        waitFor(() -> shown(list).size() == 10);
        assertEquals(all.subList(0, 10), shown(list));
    }

    @Test
    public void recentKeywordsKeepTheLastFive() {
        SearchAndOrderActivity s = openSearch();
        // Six keywords, one more than the five that are kept.
        List<String> words = Arrays.asList("甲醇", "纯苯", "装置", "库存", "丙烯", "聚乙烯");
        for (String w : words) {
            search(s, w);
            // Back returns to the entry view so the next search starts from the same state.
            tap(s.findViewById(R.id.backImage)); // back to the entry view
        }
        // The first keyword is dropped; preferences keep the last five oldest to newest, while the
        // grid shows them newest first.
        assertEquals(String.join(",", words.subList(1, 6)), recent());
        List<String> newestFirst = new ArrayList<>(words.subList(1, 6));
        java.util.Collections.reverse(newestFirst);
        assertEquals(newestFirst, texts(s.findViewById(R.id.recentGrid)));
    }

    @Test
    public void resultNeedsLoginThenNoPermissionDialog() {
        SearchAndOrderActivity s = openSearch();
        String kw = "丙烯";
        // As a guest the default owned-products group is empty, so the error view reports no
        // results.
        search(s, kw);
        waitFor(() -> s.findViewById(R.id.pullRefreshError).getVisibility() == View.VISIBLE);
        assertTrue(texts(s.findViewById(R.id.pullRefreshError)).contains("没有相关搜索结果")); // a guest has no products
        tap(s.findViewById(R.id.seek_radio_none));
        ListView list = s.findViewById(R.id.newsListView);
        // Guest status 3 holds every matching paid article; it must be non-empty so there is an
        // item to click.
        waitFor(() -> shown(list).equals(expected(kw, 3, null)) && !shown(list).isEmpty());

        // A guest clicking a paid article is sent to LoginActivity rather than the detail screen.
        shadowOf(list).performItemClick(0);
        Intent toLogin = shadowOf(s).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = launch(LoginActivity.class, toLogin);
        DetailTest.loginOn(login, "huagong", "123456");
        // Hands the login result back to search, which reloads; with the user's products known,
        // status 3 now holds only the paid news the user lacks.
        shadowOf(s).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        List<String> none = expected(kw, 3, "huagong");
        assertFalse(none.isEmpty());
        waitFor(() -> shown(list).equals(none));

        shadowOf(list).performItemClick(0);
        // A logged-in user without the product gets a dialog showing the user's contact_tel, and
        // no screen starts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(String.join("", texts(dialog.getWindow().getDecorView()))
                .contains(DetailTest.row("users", "user_name", "huagong").optString("contact_tel")));
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void emptyKeywordIsRefused() {
        SearchAndOrderActivity s = openSearch();
        // A keyword of only spaces counts as empty: the results area stays hidden and nothing is
        // stored as recent.
        search(s, "  ");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, s.findViewById(R.id.relativeLayout2).getVisibility());
        assertEquals("", recent());
    }

    @Test
    public void expiredLoginAsksToLogInAgain() {
        login("huagong", "123456");
        SearchAndOrderActivity s = openSearch();
        // Replaces the saved access token; the search with it makes the app clear the user id and
        // show the re-login window.
        SharedPrefsUtils.putString2(s, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "tk-stale");
        search(s, "甲醇");
        waitFor(() -> DetailActionsTest.window("重新登录") != null);
        assertEquals("", SharedPrefsUtils.getString2(s, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        tap(DetailActionsTest.findText(DetailActionsTest.window("重新登录"), "重新登录"));
        assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNetworkShowsErrorViews() {
        MainActivity main = startMain();
        // The network is gone before the search screen opens, so its error container is visible at
        // start.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        tap(main.findViewById(R.id.homeSearchIv));
        SearchAndOrderActivity s = focused(follow(main, SearchAndOrderActivity.class));
        assertEquals(View.VISIBLE, s.findViewById(R.id.errorContainer).getVisibility());
        EditText field = s.findViewById(R.id.filter_edit);
        field.setText("甲醇");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the search button is hidden offline: the keyboard's search key
        // Idling the main looper runs the posted work, so the offline error text is present.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(texts(s.findViewById(R.id.pullRefreshError)).contains("没有连接网络"));
    }
}
