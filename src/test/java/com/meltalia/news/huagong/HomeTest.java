/*
 * Tests the home tab: the top and bottom ad carousels, the market index rows and date, the ranking
 * web page and its product link, and the navigation buttons with the intents they start. Expected
 * values come from the store file read from disk, and the same checks, assertIndexShown and
 * assertAdsShown, are run both on a normal start and on a cold start with the backend stopped and
 * no network, where the screen must be filled from cache. Banner pages are reached through the
 * CycleViewPager fragments and checked by the intent each tap starts.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.found.FoundActivity;
import com.meltalia.news.huagong.activity.news.OrderNewsActivity;
import com.meltalia.news.huagong.activity.oilpaper.OilNewsActivity;
import com.meltalia.news.huagong.activity.search.SearchAndOrderActivity;
import com.meltalia.news.huagong.activity.subscribe.ProductSubscribeActivity;
import com.meltalia.news.huagong.activity.viewpoint.ViewPointActivity;
import com.meltalia.news.huagong.activity.web.WebviewActivity;
import com.meltalia.news.huagong.activity.web.WebviewInnerViewActivity;
import com.meltalia.news.huagong.fragments.callback.HomeFragment;
import com.meltalia.news.huagong.fragments.callback.RankingFragment;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.view.CycleViewPager;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Home tab (jobs 6 and 7): banners, market index, ranking chart, help page and the nav buttons. */
public class HomeTest extends AppTest {

    static JSONObject store() throws Exception {
        // Reads the store file from disk rather than asking the backend, so the expected values
        // are still available after the backend is stopped.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/store.json")), StandardCharsets.UTF_8));
    }

    static HomeFragment home(MainActivity main) {
        // Returns the first HomeFragment among main's support fragments, and fails the test when
        // there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no home fragment");
    }

    static CycleViewPager pager(Activity main, int id) {
        // The carousels are framework fragments, so they are looked up in getFragmentManager and
        // not in the support manager.
        return (CycleViewPager) main.getFragmentManager().findFragmentById(id);
    }

    static int pages(CycleViewPager pager) {
        // Reads 0 while the pager has no adapter, so polls can run before the ads load.
        return pager.getViewPager().getAdapter() == null ? 0 : pager.getViewPager().getAdapter().getCount();
    }

    /** Shows the given page of a banner, taps it and returns the intent it started (every page answers for the page shown). */
    static Intent tapBanner(Activity main, CycleViewPager pager, int page) {
        // Switches page without animation, so the tap on child 0 follows the page just set.
        pager.getViewPager().setCurrentItem(page, false);
        tap(((ViewGroup) pager.getViewPager()).getChildAt(0));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the home screen shows from the index answer: the date line and the WTI / SC / CRB rows. */
    static void assertIndexShown(MainActivity main, JSONObject exponent) {
        // yyzb_date is in seconds, so it is multiplied by 1000 for Date and then formatted as
        // month-day in the default time zone.
        String day = new SimpleDateFormat("MM-dd").format(new Date(exponent.optLong("yyzb_date") * 1000));
        assertEquals(day + "收盘价", text(main, R.id.spjrqTv));
        JSONArray rows = exponent.optJSONArray("info");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            // A status of "0" adds "+", "1" adds "-", and any other value adds nothing: status "1"
            // with change 0.5 must show "-0.5".
            String sign = "0".equals(row.optString("status")) ? "+" : "1".equals(row.optString("status")) ? "-" : "";
            if ("WTI".equals(row.optString("name"))) {
                assertEquals(row.optString("value"), text(main, R.id.currentValueTextView));
                assertEquals(sign + row.optString("change"), text(main, R.id.changeValueTextView));
                assertEquals(sign + row.optString("percent"), text(main, R.id.changePercentTextView));
            } else if (row.optString("name").contains("SC")) {
                assertEquals(row.optString("name"), text(main, R.id.indexNameThreeTextView));
                assertEquals(sign + row.optString("change"), text(main, R.id.changeValueThreeTextView));
            } else if ("CRB".equals(row.optString("name"))) {
                assertEquals(row.optString("value"), text(main, R.id.crbValue));
            }
        }
    }

    /** Top ads open their link, bottom ads their ad page; both match the backend's ads. */
    static void assertAdsShown(MainActivity main, JSONObject store) {
        JSONArray head = store.optJSONArray("head_ads");
        CycleViewPager top = pager(main, R.id.slideImagePager);
        // The top carousel has one page per ad plus two wrap copies, so ad i is tapped on page i +
        // 1.
        assertEquals(head.length() + 2, pages(top));
        for (int i = 0; i < head.length(); i++) {
            Intent ad = tapBanner(main, top, i + 1);
            assertEquals(head.optJSONObject(i).optString("title"), ad.getStringExtra("title"));
            // The link is a path, so it is put after a host and mapped through InitApp.backendUrl,
            // the same mapping the app applies.
            assertEquals(InitApp.backendUrl("http://x" + head.optJSONObject(i).optString("link")), ad.getStringExtra("url"));
        }
        JSONObject meeting = store.optJSONObject("tail_ads").optJSONObject("meeting");
        CycleViewPager bottom = pager(main, R.id.slideBottomImagePager);
        // The bottom carousel must have four pages, and page 1, the first real page, carries the
        // meeting ad.
        assertEquals(4, pages(bottom));
        Intent ad = tapBanner(main, bottom, 1);
        assertEquals(meeting.optString("title"), ad.getStringExtra("title"));
        assertTrue(ad.getStringExtra("url"), ad.getStringExtra("url").endsWith("/chem/4.3/tailadvcontent?adv_id=" + meeting.optString("id") + "&adv_type=1"));
    }

    @Test
    public void homeShowsAdsAndMarketIndex() throws Exception {
        MainActivity main = startMain();
        waitFor(() -> pages(pager(main, R.id.slideImagePager)) > 0 && pages(pager(main, R.id.slideBottomImagePager)) > 0
                && text(main, R.id.spjrqTv).length() > 0);
        JSONObject store = store();
        assertIndexShown(main, store.optJSONObject("exponent"));
        assertAdsShown(main, store);
    }

    @Test
    public void adsAndIndexComeFromCacheWithTheNetworkOff() throws Exception {
        MainActivity first = startMain();
        waitFor(() -> pages(pager(first, R.id.slideImagePager)) > 0 && pages(pager(first, R.id.slideBottomImagePager)) > 0
                && text(first, R.id.spjrqTv).length() > 0);
        // The first run has loaded and cached the ads and index. The second start below then has
        // no connection and no reachable backend.
        first.finish();
        // network off: no connection reported, and the backend unreachable
        StandInBackend.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        // A cold start through FirstActivity and the splash screen, so the home screen is built
        // again and must load from its cache.
        launch(FirstActivity.class);
        Activity splash = follow(RuntimeEnvironment.getApplication(), SplashActivity.class);
        MainActivity main = follow(splash, MainActivity.class);
        waitFor(() -> pages(pager(main, R.id.slideImagePager)) > 0 && pages(pager(main, R.id.slideBottomImagePager)) > 0);
        JSONObject store = store();
        assertIndexShown(main, store.optJSONObject("exponent"));
        assertAdsShown(main, store);
    }

    @Test
    public void rankingLinkOpensTheProductsNews() throws Exception {
        MainActivity main = startMain();
        RankingFragment ranking = null;
        for (Fragment f : home(main).getChildFragmentManager().getFragments()) {
            if (f instanceof RankingFragment) {
                ranking = (RankingFragment) f;
            }
        }
        WebView web = ranking.getView().findViewById(R.id.webView);
        // The ranking page may load after the fragment is created, so its URL is awaited first.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/chem_service/ranking.html"));

        // the page as the WebView gets it, and its first product link, tapped
        HttpURLConnection c = (HttpURLConnection) new URL(InitApp.backendUrl(shadowOf(web).getLastLoadedUrl())).openConnection();
        String page;
        try (InputStream in = c.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("href=\"(mtd://rankingList[^\"]*)\"").matcher(page);
        assertTrue(m.find());
        String link = m.group(1);
        // true means the app's client handled the link itself, starting the product news screen
        // instead of loading the URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));

        // The first stored product is what the first ranking link must open.
        JSONObject product = store().optJSONArray("products").optJSONObject(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderNewsActivity.class.getName(), next.getComponent().getClassName());
        Product2 p = (Product2) next.getSerializableExtra("product");
        assertEquals(product.optString("class_name"), p.getName());
        assertEquals(product.optString("class_id"), String.valueOf(p.getClassId()));
        assertEquals(product.optString("site_id"), String.valueOf(p.getSiteId()));
    }

    @Test
    public void navButtonsOpenTheirScreens() {
        MainActivity main = startMain();
        waitFor(() -> text(main, R.id.spjrqTv).length() > 0);
        // Each row pairs a view id with the activity its tap must start; the index rows and the
        // help icon share classes with other entries.
        Object[][] buttons = {
                {R.id.homeSearchIv, SearchAndOrderActivity.class},
                {R.id.orderProductLayout, ProductSubscribeActivity.class},
                {R.id.toolLayout, WebviewActivity.class},
                {R.id.viewpointLayout, ViewPointActivity.class},
                {R.id.foundLayout, FoundActivity.class},
                {R.id.indexRelative, OilNewsActivity.class},
                {R.id.indexDataThreeLayout, OilNewsActivity.class},
                {R.id.msgIconLayout, WebviewInnerViewActivity.class},
        };
        for (Object[] b : buttons) {
            tap(main.findViewById((Integer) b[0]));
            // Each tap is expected to start exactly one activity, and its intent is read straight
            // after the tap.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), next.getComponent().getClassName());
            // The ids are boxed Integers, so equals compares their values.
            if (b[0].equals(R.id.orderProductLayout)) {
                assertEquals("首页-产品服务", next.getStringExtra("baiduFlag"));
            } else if (b[0].equals(R.id.toolLayout)) {
                assertEquals("小工具", next.getStringExtra("title"));
                assertTrue(next.getStringExtra("url").endsWith("/chem_service/chem_tool.html"));
            } else if (b[0].equals(R.id.msgIconLayout)) {
                // the help page
                assertEquals("使用帮助", next.getStringExtra("title"));
                assertEquals(1, next.getIntExtra("flag", 0));
                assertTrue(next.getStringExtra("url").endsWith("/instruction_chem/index.html"));
                // Starts the help screen with the captured intent and checks that its WebView
                // loaded the URL passed in that intent.
                WebviewInnerViewActivity help = launch(WebviewInnerViewActivity.class, next);
                assertTrue(screenText(help).contains("使用帮助"));
                assertEquals(next.getStringExtra("url"), shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
            }
        }
    }
}
