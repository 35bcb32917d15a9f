/*
 * Tests the gift mall: the header points and exchange count, one tab per gift type with its grid,
 * paging when the list is scrolled to its end, and the auto-sliding carousel of recommended gifts.
 * It also covers a stale token, both when opening the mall and during a refresh, and offline
 * loading with a retry. The expected values are built from the backend store: storedGifts lists
 * name and score texts in store order, and gridTexts lists what a fragment's two-cells-per-row
 * grid shows, so the two can be compared directly.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.R;
import com.meltalia.integral.mymodule.app2.activity.IntegralMainActivity;
import com.meltalia.integral.mymodule.app2.activity.IntegralParadActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeCrashActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeObjectActivity;
import com.meltalia.integral.mymodule.app2.fragment.GiftListFragment;
import com.meltalia.news.huagong.activity.login.LoginActivity;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 35: the gift mall (IntegralParadActivity and its GiftListFragments): tabs, pages, header carousel. */
@Config(qualifiers = "h1200dp")
public class GiftMallTest extends AppTest {

    /** The points home's gift mall button opens the mall. */
    static IntegralParadActivity giftMall(String name, String pwd) {
        // Reached through the points home, the same route a user takes.
        IntegralMainActivity home = PointsHomeTest.pointsHome(name, pwd);
        tap(home.findViewById(R.id.giftMallLL));
        return follow(home, IntegralParadActivity.class);
    }

    /** The store's gifts of a type ("all" for every one), as "name", "score积分" pairs in id order. */
    static List<String> storedGifts(String type) {
        List<String> out = new ArrayList<>();
        JSONArray gifts = StandInBackend.store().optJSONArray("gifts");
        for (int i = 0; i < gifts.length(); i++) {
            JSONObject g = gifts.optJSONObject(i);
            // "all" keeps every gift, and any other type must equal the gift's "type" exactly. A
            // gift with score 100 contributes its name and then "100积分".
            if ("all".equals(type) || type.equals(g.optString("type"))) {
                out.add(g.optString("name"));
                out.add(g.opt("score") + "积分");
            }
        }
        return out;
    }

    static ListView grid(GiftListFragment f) {
        // Each row of this ListView holds two gift cells, left and right.
        return f.getView().findViewById(R.id.newsListView);
    }

    /** The grid's texts, left then right cell of each row. */
    static List<String> gridTexts(GiftListFragment f) {
        return texts(grid(f));
    }

    @Test
    public void tabsShowEachTypesGiftsUnderThePoints() {
        IntegralParadActivity mall = giftMall("huagong", "123456");
        TextView score = mall.findViewById(R.id.scoreTV);
        waitFor(() -> score.getText().length() > 0);
        assertEquals(String.valueOf(PointsHomeTest.storedScore("huagong")), score.getText().toString());
        // The count is the number of exchange rows stored for user 10001; with three rows the
        // header reads "(3)".
        assertEquals("(" + PointsRecordsTest.storeRows("exchanges", 10001).size() + ")",
                ((TextView) mall.findViewById(R.id.exchangCntTV)).getText().toString());
        TabLayout tabs = mall.findViewById(R.id.tabLayout);
        // Both arrays are in tab order, so index i names tab i's type and its title.
        String[] types = {"all", "xj", "sw", "zx"};
        String[] titles = {"全部好礼", "现金红包", "实物礼品", "资讯产品"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            GiftListFragment f = mall.fragments.get(i);
            List<String> want = storedGifts(types[i]);
            waitFor(() -> f.getView() != null && gridTexts(f).containsAll(want));
            List<String> shown = new ArrayList<>(gridTexts(f));
            // retainAll keeps only the expected texts, in the order the grid shows them, so the
            // equality also checks the store's order.
            shown.retainAll(want);
            assertEquals(want, shown); // in the store's order, and no gift of another type
        }
    }

    /** A scroll by the user to the grid's last row: the list reports the end, then comes to rest. */
    static void scrollToEnd(ListView list) throws Exception {
        // reportScrollStateChange is not public. Calling it through reflection makes the grid's
        // scroll listener see a touch scroll start and then stop, as a real drag would.
        java.lang.reflect.Method report = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
        report.setAccessible(true);
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // Jumps to the last row, and the pumps let layout and scroll callbacks run before the idle
        // state is reported.
        list.setSelection(list.getCount() - 1);
        pump();
        pump();
        report.invoke(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        pump();
    }

    @Test
    public void allTabLoadsTheNextPageAtTheEnd() throws Exception {
        // more gifts than one page (10) holds
        JSONArray gifts = StandInBackend.store().optJSONArray("gifts");
        // Adds twelve gifts with ids 6 to 17. The first page ends at gift 10, so gift 11 can only
        // appear once the next page loads.
        for (int id = 6; id <= 17; id++) {
            gifts.put(new JSONObject().put("id", id).put("name", "礼品" + id).put("type", "zx").put("score", id * 10)
                    .put("brand", "品牌").put("is_official", "1").put("img_small", "/img/g.png")
                    .put("img_big", new JSONArray().put("/img/g.png")).put("img_tj", "/img/g.png"));
        }
        IntegralParadActivity mall = giftMall("huagong", "123456");
        GiftListFragment all = mall.fragments.get(0);
        waitFor(() -> all.getView() != null && gridTexts(all).contains("礼品10"));
        assertFalse(gridTexts(all).contains("礼品11"));
        scrollToEnd(grid(all));
        waitFor(() -> gridTexts(all).contains("礼品17"));
        // two gifts a row: the grid now holds every stored gift
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) grid(all).getAdapter()).getWrappedAdapter();
        // Two gifts per row, rounded up: 17 gifts would give (17 + 1) / 2 = 9 rows.
        assertEquals((gifts.length() + 1) / 2, rows.getCount());
    }

    /** A frame's draw pass moves a sliding pager on (Robolectric draws no frames itself). */
    static boolean slid(ViewPager pager) {
        // computeScroll moves the pager's scroller one step. It always returns true so it can lead
        // an && chain and run on every poll.
        pager.computeScroll();
        return true;
    }

    /** The carousel's page the user sees, once it has come to rest on the current item. */
    static View shownSlide(ViewPager pager) {
        // At rest when scrollX equals currentItem times width, for example item 2 at width 1080
        // gives 2160. The child whose left edge is at scrollX is the one shown.
        if (pager.getScrollX() != pager.getCurrentItem() * pager.getWidth()) return null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    @Test
    public void carouselSlidesRecommendedGiftsAndOpensThem() {
        IntegralParadActivity mall = giftMall("huagong", "123456");
        GiftListFragment all = mall.fragments.get(0);
        List<JSONObject> tj = new ArrayList<>();
        JSONArray gifts = StandInBackend.store().optJSONArray("gifts");
        // Recommended gifts are those whose "tj" is true, collected in store order.
        for (int i = 0; i < gifts.length(); i++) if (gifts.optJSONObject(i).optBoolean("tj")) tj.add(gifts.optJSONObject(i));
        assertEquals(2, tj.size());
        waitFor(() -> all.getView() != null && gridTexts(all).containsAll(storedGifts("all")));
        ViewPager pager = all.getView().findViewById(R.id.headSlideImagePager);
        assertEquals(View.VISIBLE, all.getView().findViewById(R.id.slideImagePagerRL).getVisibility());
        assertEquals(tj.size() + 2, pager.getAdapter().getCount()); // a copy of the last before, of the first after
        // Item 1 is the first real page, since item 0 is the copy of the last one.
        assertEquals(1, pager.getCurrentItem());
        // it moves on by itself every 2 s
        waitFor(() -> slid(pager) && pager.getCurrentItem() == 2 && shownSlide(pager) != null);
        tap(shownSlide(pager));
        Intent next = shadowOf(mall).getNextStartedActivity();
        assertEquals(ExchangeObjectActivity.class.getName(), next.getComponent().getClassName()); // gift 2 is "sw"
        assertEquals(String.valueOf(tj.get(1).optInt("id")), next.getStringExtra("giftId"));
        // and loops back to the first
        waitFor(() -> slid(pager) && pager.getCurrentItem() == 1 && shownSlide(pager) != null);
        tap(shownSlide(pager));
        next = shadowOf(mall).getNextStartedActivity();
        assertEquals(ExchangeCrashActivity.class.getName(), next.getComponent().getClassName()); // gift 1 is "xj"
        assertEquals(String.valueOf(tj.get(0).optInt("id")), next.getStringExtra("giftId"));
    }

    @Test
    public void staleTokenOffersRelogin() throws Exception {
        IntegralMainActivity home = PointsHomeTest.pointsHome("huagong", "123456");
        // Changing the stored token means the app's token no longer matches, so its next request
        // is answered as stale.
        LoginTest.row(StandInBackend.store(), "users", "user_name", "huagong").put("access_token", "tk-elsewhere");
        tap(home.findViewById(R.id.giftMallLL));
        IntegralParadActivity mall = follow(home, IntegralParadActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("您的账号已在其他设备登录或登录已过期，请重新登录"));
        tap(d.findViewById(R.id.rightTextView)); // 重新登录
        // The relogin choice clears the stored user id, so the app is logged out before the login
        // screen opens.
        assertEquals("", LoginTest.user().getString("USER_ID_KEY", ""));
        assertTrue(mall.isFinishing());
        follow(mall, LoginActivity.class);
    }

    @Test
    public void refreshAnsweredWithAStaleTokenEmptiesTheShownGrid() throws Exception {
        IntegralParadActivity mall = giftMall("huagong", "123456");
        GiftListFragment all = mall.fragments.get(0);
        waitFor(() -> all.getView() != null && gridTexts(all).containsAll(storedGifts("all")));
        LoginTest.row(StandInBackend.store(), "users", "user_name", "huagong").put("access_token", "tk-elsewhere");
        ((in.srain.cube.views.ptr.PtrFrameLayout) all.getView().findViewById(R.id.pullRefreshContainer)).autoRefresh();
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) grid(all).getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 0);
        // the grid was told: its row count follows the emptied adapter (else its next layout throws)
        assertEquals(grid(all).getAdapter().getCount(), grid(all).getCount());
    }

    @Test
    public void offlineShowsNetworkErrorAndRetries() {
        IntegralMainActivity home = PointsHomeTest.pointsHome("huagong", "123456");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored before the retry.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(home.findViewById(R.id.giftMallLL));
        IntegralParadActivity mall = follow(home, IntegralParadActivity.class);
        GiftListFragment all = mall.fragments.get(0);
        // Checked without waiting: with no connection the error container is already visible once
        // the mall has opened.
        View error = all.getView().findViewById(R.id.errorContainer);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(texts(error).contains("没有连接网络"));
        // back online, a tap on the error view loads the gifts
        shadowOf(cm).setActiveNetworkInfo(online);
        // Tapping the error view retries the load; it has to happen after the network is restored.
        tap(error);
        List<String> want = storedGifts("all");
        waitFor(() -> gridTexts(all).containsAll(want));
        assertEquals(View.GONE, error.getVisibility());
    }
}
