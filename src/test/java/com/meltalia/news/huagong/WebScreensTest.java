/*
 * Tests the app's WebView screens: the discover page, an ad page, the register page, the
 * change-password page, the privilege pages, the price compare page, and their offline error
 * views. Each test opens a screen and reads the URL the shadow WebView last loaded, checking its
 * path and its user_id, access_token and sign parameters against the logged-in user's preferences.
 * It then hands links to the screen's WebViewClient through click and checks what follows: a dial
 * intent, a confirm dialog, another screen, a result and finish, or a new load. pageLinks fetches
 * the loaded page's HTML from the backend over a real connection, so the links tested are ones the
 * served page actually carries.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.account.SettingActivity;
import com.meltalia.news.huagong.activity.found.FoundActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.web.ChemExploreActivity;
import com.meltalia.news.huagong.activity.web.MyPrivilegeActivity;
import com.meltalia.news.huagong.activity.web.WebVHPageActivity;
import com.meltalia.news.huagong.activity.web.WebviewActivity;
import com.meltalia.news.huagong.activity.web.WebviewInnerViewActivity;
import com.meltalia.news.huagong.activity.web.WebviewNoTitleActivity;
import com.meltalia.news.huagong.view.CycleViewPager;
import com.meltalia.news.huagong.view.PermissionActivityDialog;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 38: the WebView screens load their page with the user's parameters and handle the page's links. */
public class WebScreensTest extends AppTest {

    /**
     * Lets the main screen's pull-to-refresh animations run out (a few seconds of clock), so that launching
     * the next screen, whose setup idles the looper, does not meet them.
     */
    static void quiet() {
        for (int i = 0; i < 400; i++) pump();
    }

    /**
     * The preferences whose USER_ID_KEY and ACCESS_TOKEN_KEY the loaded URLs must carry; the file
     * is looked up again on each call.
     */
    static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER_PRIVATE_DATA", Context.MODE_PRIVATE);
    }

    static WebView web(Activity a) {
        return a.findViewById(R.id.webView);
    }

    static String loaded(Activity a) {
        // Null until the screen has called loadUrl, which the waits below rely on to tell that the
        // page load has begun.
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /** What the page does when the user taps a link: the WebView hands it to the screen's client. */
    static void click(Activity a, String link) {
        WebViewClient client = shadowOf(web(a)).getWebViewClient();
        // The client must return true, meaning the screen handled the link itself; a link the
        // client leaves to the WebView fails the test here.
        assertTrue(client.shouldOverrideUrlLoading(web(a), link));
    }

    /** The links of the page the WebView last loaded, as the stand-in backend serves it. */
    static List<String> pageLinks(Activity a) throws Exception {
        String html;
        // The loaded URL goes through InitApp.backendUrl before it is opened, and the page is read
        // whole and decoded as UTF-8.
        try (InputStream in = new URL(InitApp.backendUrl(loaded(a))).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> links = new ArrayList<>();
        // Collects each double-quoted href value in page order and turns &amp; back into &, so a
        // link such as a?x=1&amp;y=2 becomes a?x=1&y=2, the form the client receives.
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            links.add(m.group(1).replace("&amp;", "&"));
        }
        return links;
    }

    /**
     * The first link with that prefix wins, so page order decides when several match; with no
     * match the test fails showing the whole list.
     */
    static String link(List<String> links, String start) {
        for (String l : links) {
            if (l.startsWith(start)) return l;
        }
        throw new AssertionError("no link " + start + " in " + links);
    }

    static Intent next(Activity a) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next started activity and never the same one twice.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        return i;
    }

    static void assertDials(Activity a, String link) {
        Intent dial = next(a);
        // ACTION_DIAL opens the dialer with the number rather than placing the call, and the link
        // must arrive unchanged as the intent's data.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(link, dial.getDataString());
    }

    static View find(View v, int id, String text) {
        // Matches on view id, and also on exact text when text is non-null; with a text given, the
        // view with that id is cast to TextView, and the first match in depth-first order is
        // returned.
        if (v.getId() == id && (text == null || text.equals(((TextView) v).getText().toString()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id, text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** callPhone: the confirm dialog asks first; its first button dials the link. */
    static void assertAsksThenDials(Activity a, String link) {
        // Only the latest dialog is checked, so the click just before this call must have opened
        // it; its message and positive button are looked up by id in its window.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(find(d.getWindow().getDecorView(), R.id.message, "是否拨打您的客服电话？"));
        tap(find(d.getWindow().getDecorView(), R.id.positive, null));
        assertDials(a, link);
    }

    static JSONObject storeUser(String name) throws Exception {
        // The row is taken from the store each call, so a score read after the ad opens shows what
        // the backend added; an unknown name fails the test with that name.
        JSONArray users = StandInBackend.store().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (name.equals(users.getJSONObject(i).optString("user_name"))) return users.getJSONObject(i);
        }
        throw new AssertionError(name);
    }

    static void assertUserParams(Uri u) {
        // Both values must equal the stored ones and also be non-empty, so a run without login
        // can't pass with two empty strings.
        assertEquals(user().getString("USER_ID_KEY", "?"), u.getQueryParameter("user_id"));
        assertEquals(user().getString("ACCESS_TOKEN_KEY", "?"), u.getQueryParameter("access_token"));
        assertFalse(u.getQueryParameter("user_id").isEmpty());
        assertFalse(u.getQueryParameter("access_token").isEmpty());
    }

    @Test
    public void foundPageLoadsSignedForTheUserAndRoutesItsLinks() throws Exception {
        login("huagong", "123456");
        MainActivity main = startMain();
        quiet();
        tap(main.findViewById(R.id.foundLayout));
        FoundActivity found = follow(main, FoundActivity.class);
        waitFor(() -> loaded(found) != null); // after the status probe answered 200
        Uri u = Uri.parse(loaded(found));
        assertEquals("https", u.getScheme()); // it carries the user's token
        assertEquals("/chem/4.3/godiscover", u.getPath());
        assertUserParams(u);
        assertEquals("7", u.getQueryParameter("product_type"));
        assertFalse(u.getQueryParameter("sign").isEmpty());

        // The discover page dials a tel: link directly, with no confirm dialog, unlike the
        // register and change-password pages.
        List<String> links = pageLinks(found);
        String tel = link(links, "tel:");
        click(found, tel);
        assertDials(found, tel);
        // An open_new_view link carries title and link parameters, which the screen passes on as
        // the title and url extras of a new ChemExploreActivity.
        String report = link(links, "mtd://open_new_view");
        click(found, report);
        Intent open = next(found);
        assertEquals(ChemExploreActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.parse(report).getQueryParameter("title"), open.getStringExtra("title"));
        assertEquals(Uri.parse(report).getQueryParameter("link"), open.getStringExtra("url"));

        // the index link: ChemExplore asks for the index types and loads the first one
        click(found, link(links, "mtd://exponent"));
        ChemExploreActivity explore = follow(found, ChemExploreActivity.class);
        assertEquals("point", explore.getIntent().getStringExtra("flag"));
        // The first product's class_id names the index page the backend serves, so the explore
        // screen must load exponent_ plus that id plus .html first.
        JSONObject first = StandInBackend.store().getJSONArray("products").getJSONObject(0);
        String firstIndex = System.getProperty("newsapp.backend") + "/static/exponent_" + first.opt("class_id") + ".html";
        waitFor(() -> firstIndex.equals(loaded(explore)));
        // its http links open a new ChemExplore page, other links dial, a permission error closes it
        click(explore, firstIndex);
        Intent detail = next(explore);
        assertEquals(ChemExploreActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("meetdetail", detail.getStringExtra("flag"));
        assertEquals(firstIndex, detail.getStringExtra("url"));
        click(explore, tel);
        assertDials(explore, tel);
        // permission_error both starts PermissionActivityDialog and finishes the explore screen.
        click(explore, "mtd://permission_error");
        assertEquals(PermissionActivityDialog.class.getName(), next(explore).getComponent().getClassName());
        assertTrue(explore.isFinishing());

        // go_back finishes the discover screen itself.
        click(found, link(links, "mtd://go_back"));
        assertTrue(found.isFinishing());
    }

    @Test
    public void adPageLoadsSignedForTheUserAddsScoreAndReloadsAfterLogin() throws Exception {
        login("huagong", "123456");
        MainActivity main = startMain();
        CycleViewPager top = (CycleViewPager) main.getFragmentManager().findFragmentById(R.id.slideImagePager);
        waitFor(() -> top.getViewPager().getAdapter() != null && top.getViewPager().getAdapter().getCount() > 0);
        JSONArray ads = StandInBackend.store().getJSONArray("head_ads");
        // Picks the last ad whose state is "1", the case that gets signed user parameters; the
        // pager position used below is that index plus one.
        int signed = -1;
        for (int i = 0; i < ads.length(); i++) {
            if ("1".equals(ads.getJSONObject(i).optString("state"))) signed = i;
        }
        quiet();
        top.getViewPager().setCurrentItem(signed + 1, false); // after the quiet spell, so auto-play can't move it on
        // The score before the ad opens, so the points the ad task adds can be measured as a
        // difference.
        int before = storeUser("huagong").getInt("score");
        tap(((ViewGroup) top.getViewPager()).getChildAt(0));
        WebviewActivity page = follow(main, WebviewActivity.class);

        // state "1": the page gets the user's id and token and a sign
        Uri u = Uri.parse(loaded(page));
        // The ad's link is a path; the page's URL must have that same path, with the user's
        // parameters and a sign added to its query.
        assertEquals(ads.getJSONObject(signed).optString("link"), u.getPath());
        assertUserParams(u);
        assertFalse(u.getQueryParameter("sign").isEmpty());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rightImageView).getVisibility()); // flag "1": share
        tap(page.findViewById(R.id.rightImageView)); // the shared link is signed, and without the user's token
        String shared = ScreenshotShareTest.lastShare();
        assertTrue(shared, shared.startsWith("open: ") && shared.contains("sign=") && !shared.contains("access_token"));
        // opening the ad counts as the day's ad task: the banner shows the points the backend added
        TextView banner = page.findViewById(R.id.notifiContentTextView);
        waitFor(() -> banner.getText().length() > 0);
        // The banner must end with exactly the number of points the backend added to the user's
        // score.
        int added = storeUser("huagong").getInt("score") - before;
        assertTrue(added > 0);
        assertEquals("今日完成查看广告任务,获得" + added, banner.getText().toString());

        // http links load here; mtd://login opens the login for a result and reloads after it
        String other = System.getProperty("newsapp.backend") + "/static/ad1.html";
        click(page, other);
        assertEquals(other, loaded(page));
        click(page, "mtd://login");
        Intent login = next(page);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The WebView is first pointed at a blank page, so the URL checked after the result proves
        // the ad page was loaded again.
        web(page).loadUrl("about:blank");
        // Delivering RESULT_OK for the login intent is what must make the screen reload the ad URL
        // with the user's current parameters.
        shadowOf(page).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(u.getPath(), Uri.parse(loaded(page)).getPath());
        assertUserParams(Uri.parse(loaded(page)));
        // any other link closes the page
        click(page, "mtd://go_back");
        assertTrue(page.isFinishing());
    }

    @Test
    public void registerPageAnswersLoginThroughItsLinksAndJsInterface() throws Exception {
        // No login here: the register page is reached from the login screen's register button.
        LoginActivity login = launch(LoginActivity.class);
        tap(login.findViewById(R.id.btn_regist));
        WebviewNoTitleActivity page = follow(login, WebviewNoTitleActivity.class);
        Uri u = Uri.parse(loaded(page));
        assertEquals("/register/1.0/chem/goRegister", u.getPath());
        assertEquals("7", u.getQueryParameter("product_type"));
        assertEquals(InitApp.appVersion, u.getQueryParameter("version"));
        assertFalse(u.getQueryParameter("sign").isEmpty());

        String tel = "tel:" + StandInBackend.store().optString("hotline");
        click(page, tel);
        assertAsksThenDials(page, tel);
        String next = System.getProperty("newsapp.backend") + "/static/register_help.html";
        // The target is URI-encoded into the link parameter and must come back decoded as the new
        // screen's url extra.
        click(page, "mtd://open_new_view?link=" + Uri.encode(next));
        Intent open = next(page);
        assertEquals(WebviewNoTitleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(next, open.getStringExtra("url"));
        // A plain http link loads in this same WebView instead of starting a screen.
        click(page, next);
        assertEquals(next, loaded(page));

        // the page's JS calls android.loginAct(name): the login screen gets the name
        assertSame(page, shadowOf(web(page)).getJavascriptInterface("android"));
        page.loginAct("huagong");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("huagong", shadowOf(page).getResultIntent().getStringExtra("name"));

        // mtd://login?goSub=1 answers where the user goes after login
        WebviewNoTitleActivity again = launch(WebviewNoTitleActivity.class, open);
        click(again, "mtd://login?goSub=1");
        assertTrue(again.isFinishing());
        // The value of goSub comes back as the "from" extra of the result.
        assertEquals("1", shadowOf(again).getResultIntent().getStringExtra("from"));
    }

    @Test
    public void changePasswordPageLoadsForTheUserAndAsksBeforeDialingAnyLink() throws Exception {
        login("huagong", "123456");
        MainActivity main = startMain();
        quiet();
        tap(main.findViewById(R.id.accountTab));
        // quiet runs again after the tab switch and before each launch, so each new screen starts
        // with no animation left running.
        quiet();
        tap(main.findViewById(R.id.settingRL));
        SettingActivity setting = follow(main, SettingActivity.class);
        tap(setting.findViewById(R.id.changePwdContainer));
        // The web screen starts only once the token check has answered; peek waits for its intent
        // without taking it off the queue, so follow can still pick it up.
        waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null); // after the token check
        quiet();
        WebviewInnerViewActivity page = follow(setting, WebviewInnerViewActivity.class);
        Uri u = Uri.parse(loaded(page));
        // The URL carries the logged-in user's name as username.
        assertEquals("huagong", u.getQueryParameter("username"));
        assertEquals("修改密码", ((TextView) page.findViewById(R.id.titleTextView)).getText().toString());

        // as written, every link first meets the dial branch: a tel: link and an mtd:// link alike
        String tel = "tel:" + StandInBackend.store().optString("hotline");
        click(page, tel);
        assertAsksThenDials(page, tel);
        click(page, "mtd://open_new_view?link=x");
        assertAsksThenDials(page, "mtd://open_new_view?link=x");

        assertSame(page, shadowOf(web(page)).getJavascriptInterface("android"));
        // loginAct passes its argument on unchanged as the "name" result extra, so a JSON string
        // comes back as the same text.
        page.loginAct("{\"name\":\"huagong\"}");
        assertTrue(page.isFinishing());
        assertEquals("{\"name\":\"huagong\"}", shadowOf(page).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void privilegeAndPriceComparePagesLoadHttpInPlaceAndDialOtherLinks() throws Exception {
        login("huagong", "123456");
        // nothing live opens the privileges screen (MainActivity's handler code 1 and the score guide are unreachable)
        MyPrivilegeActivity share = launch(MyPrivilegeActivity.class);
        waitFor(() -> loaded(share) != null); // after the status probe
        // The first page is the share index; its detail view opens a second MyPrivilegeActivity
        // that shows the share list.
        assertTrue(loaded(share).endsWith("/integral/share_agri/share_index.html"));
        tap(share.findViewById(R.id.detailTv));
        MyPrivilegeActivity list = follow(share, MyPrivilegeActivity.class);
        waitFor(() -> loaded(list) != null);
        Uri u = Uri.parse(loaded(list));
        assertEquals("/integral/share_agri/share_list.html", u.getPath());
        assertEquals(user().getString("USER_ID_KEY", "?"), u.getQueryParameter("user_id"));
        assertEquals("huagong", u.getQueryParameter("user_name"));
        List<String> links = pageLinks(list);
        // The rule page's http URL is taken from the link parameter of the open_new_view link;
        // clicked directly, it loads in place.
        String rule = Uri.parse(link(links, "mtd://open_new_view")).getQueryParameter("link");
        click(list, rule);
        assertEquals(rule, loaded(list));
        String mall = link(links, "mtd://integral");
        click(list, mall); // as written, every non-http link meets the dial branch first
        assertDials(list, mall);

        // the price compare page, with the extras the price tab's "价格对比" link gives
        String detail = System.getProperty("newsapp.backend") + "/MTD_Common_Static/price_service/price_chem/price_detail.html?piid="
                + StandInBackend.store().getJSONArray("price_items").getJSONObject(0).opt("piid");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebVHPageActivity.class)
                .putExtra("title", "价格对比").putExtra("url", detail).putExtra("flag", "pricedetail");
        WebVHPageActivity compare = launch(WebVHPageActivity.class, i);
        assertEquals(detail, loaded(compare));
        click(compare, detail + "&access_token=tk-10001"); // a price link with the user's token loads in place
        tap(compare.findViewById(R.id.shareI)); // and is shared without it
        // The shared text must end with the plain detail URL, the link without the token that was
        // added in the click above.
        assertTrue(ScreenshotShareTest.lastShare(), ScreenshotShareTest.lastShare().endsWith(" " + detail));
        click(compare, rule);
        assertEquals(rule, loaded(compare));
        String tel = "tel:" + StandInBackend.store().optString("hotline");
        click(compare, tel);
        assertDials(compare, tel);
        // As on the explore screen, permission_error starts PermissionActivityDialog and finishes
        // the page.
        click(compare, "mtd://permission_error");
        assertEquals(PermissionActivityDialog.class.getName(), next(compare).getComponent().getClassName());
        assertTrue(compare.isFinishing());
    }

    @Test
    public void offlinePagesShowTheirErrorLayoutAndLoadOnRetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity login = launch(LoginActivity.class);
        tap(login.findViewById(R.id.btn_regist));
        WebviewNoTitleActivity page = follow(login, WebviewNoTitleActivity.class);
        View error = page.findViewById(R.id.errorContainer);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(texts(error).contains("没有连接网络"));
        // Nothing was loaded while offline, so the shadow still has no URL.
        assertNull(loaded(page));
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, tapping the error layout hides it and loads the register page
        // before tap returns, so no wait is needed.
        tap(error);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("/register/1.0/chem/goRegister", Uri.parse(loaded(page)).getPath());

        // the discover page has its own error views
        shadowOf(cm).setActiveNetworkInfo(null);
        // FoundActivity is launched directly here, not through the main screen.
        FoundActivity found = launch(FoundActivity.class);
        View foundError = found.findViewById(R.id.layoutError);
        assertEquals(View.VISIBLE, foundError.getVisibility());
        assertTrue(texts(foundError).contains("没有连接网络"));
        shadowOf(cm).setActiveNetworkInfo(online);
        // The discover page's retry is on its errorTextView, and the load waits for the status
        // probe, hence the waitFor that follows.
        tap(foundError.findViewById(R.id.errorTextView));
        waitFor(() -> loaded(found) != null);
        assertEquals(View.GONE, foundError.getVisibility());
        assertEquals("/chem/4.3/godiscover", Uri.parse(loaded(found)).getPath());
    }
}
