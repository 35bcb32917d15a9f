package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.meltalia.integral.mymodule.app2.R;
import com.meltalia.integral.mymodule.app2.activity.IntegralMainActivity;
import com.meltalia.integral.mymodule.app2.activity.IntegralParadActivity;
import com.meltalia.integral.mymodule.app2.fragment.GiftListFragment;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 35: the gift mall (IntegralParadActivity and its GiftListFragments): tabs, pages, header carousel. */
public class GiftMallTest extends AppTest {

    /** The points home's gift mall button opens the mall. */
    static IntegralParadActivity giftMall(String name, String pwd) {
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
            if ("all".equals(type) || type.equals(g.optString("type"))) {
                out.add(g.optString("name"));
                out.add(g.opt("score") + "积分");
            }
        }
        return out;
    }

    static ListView grid(GiftListFragment f) {
        return f.getView().findViewById(R.id.newsListView);
    }

    /** The grid's texts, left then right cell of each row. */
    static List<String> gridTexts(GiftListFragment f) {
        return texts(grid(f));
    }

    @Test
    public void tabsShowEachTypesGifts() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        IntegralParadActivity mall = giftMall("huagong", "123456");
        TabLayout tabs = mall.findViewById(R.id.tabLayout);
        String[] types = {"all", "xj", "sw", "zx"};
        String[] titles = {"全部好礼", "现金红包", "实物礼品", "资讯产品"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            GiftListFragment f = mall.fragments.get(i);
            List<String> want = storedGifts(types[i]);
            try { waitFor(() -> f.getView() != null && gridTexts(f).containsAll(want)); } catch (AssertionError e) {
                System.out.println("DBG " + want + " / " + (f.getView() == null ? "noview" : gridTexts(f) + " count=" + grid(f).getCount() + " children=" + grid(f).getChildCount() + " h=" + grid(f).getHeight()));
                System.out.println("DBG screen " + screenText(mall));
                throw e; }
            System.out.println(types[i] + " " + gridTexts(f));
        }
    }
}
