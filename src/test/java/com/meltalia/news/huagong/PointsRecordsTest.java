/*
 * Tests the points module's exchange records, points detail, privilege pages and relogin, each
 * starting from PointsHomeTest.pointsHome. storeRows reads a user's rows from the backend's live
 * store, so expected names, scores and dates come from the same data the screens load. R here is
 * the points module's R, so the ids refer to that module's layouts. The h1200dp qualifier runs
 * every test on a 1200dp-tall screen.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.meltalia.integral.mymodule.app2.R;
import com.meltalia.integral.mymodule.app2.ScoreRuleActivity;
import com.meltalia.integral.mymodule.app2.activity.IntegralDetailActivity;
import com.meltalia.integral.mymodule.app2.activity.IntegralMainActivity;
import com.meltalia.integral.mymodule.app2.activity.MyPrivilegeActivity1;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeInfoResultActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeRecordActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Job 37: exchange records, points detail (empty: the score rule) and the privileges page, from the points home. */
@Config(qualifiers = "h1200dp")
public class PointsRecordsTest extends AppTest {

    /**
     * Keeps the rows of the table whose user_id matches, in store order. A row without user_id
     * reads as 0.
     */
    static List<JSONObject> storeRows(String table, int userId) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = StandInBackend.store().optJSONArray(table);
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i).optInt("user_id") == userId) out.add(a.optJSONObject(i));
        }
        return out;
    }

    @Test
    public void exchangeRecordsListStoredExchangesAndOpenOne() {
        IntegralMainActivity home = PointsHomeTest.pointsHome("huagong", "123456");
        tap(home.findViewById(R.id.exchangeRecordLL));
        ExchangeRecordActivity records = follow(home, ExchangeRecordActivity.class);
        List<JSONObject> stored = storeRows("exchanges", 10001);
        ListView list = records.findViewById(R.id.pull_to_refresh_listview);
        // Waits for the first exchange's name, because the list fills after the backend answers.
        waitFor(() -> texts(list).contains(stored.get(0).optString("name")));
        List<String> shown = texts(list);
        for (JSONObject e : stored) {
            assertTrue(shown.contains(e.optString("name")));
            assertTrue(shown.contains(String.valueOf(e.opt("score"))));
        }
        // a row opens the result screen of its type, for its exchange
        JSONObject first = stored.get(0);
        // performItemClick is given the laid-out first child, so that row must exist by now.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent next = shadowOf(records).peekNextStartedActivity();
        // exchange_id travels as a string extra, so the stored value is turned into text before
        // comparing.
        assertEquals(String.valueOf(first.opt("exchange_id")), next.getStringExtra("exchange_id"));
        // Opening a result finishes the records screen.
        assertTrue(records.isFinishing());
        ExchangeInfoResultActivity result = follow(records, ExchangeInfoResultActivity.class);
        waitFor(() -> screenText(result).contains(first.optString("status_msg")));
        assertTrue(screenText(result).contains(first.optString("name")));
        // the account manager's number is dialled, without the name shown beside it
        tap(result.findViewById(R.id.servicePhoneTv));
        Intent dial = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + LoginTest.row(StandInBackend.store(), "users", "user_name", "huagong").optString("contact_tel"),
                dial.getDataString());
    }

    @Test
    public void pointsDetailGroupsStoredRecordsByDay() {
        IntegralMainActivity home = PointsHomeTest.pointsHome("huagong", "123456");
        tap(home.findViewById(R.id.scoreDetailLL));
        IntegralDetailActivity detail = follow(home, IntegralDetailActivity.class);
        List<JSONObject> stored = storeRows("score_log", 10001);
        View list = detail.findViewById(R.id.integralExpandableListView);
        waitFor(() -> texts(list).contains(stored.get(stored.size() - 1).optString("msg")));
        List<String> shown = texts(list);
        for (JSONObject l : stored) {
            // score is stored as text, and its sign decides the prefix: 5 is expected as "+5", 0
            // as "+0" and -3 as "-3".
            int score = Integer.parseInt(l.optString("score"));
            assertTrue(shown.contains(l.optString("msg")));
            assertTrue(shown.contains((score >= 0 ? "+" : "") + score));
            // time is in Unix seconds. The day header is its yyyy-MM-dd date in the default time
            // zone.
            assertTrue(shown.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date(l.optLong("time") * 1000))));
        }
    }

    @Test
    public void emptyPointsDetailOpensScoreRule() {
        IntegralMainActivity home = PointsHomeTest.pointsHome("guest01", "abc123");
        // The precondition read from the store: user id 10002 has no score log rows.
        assertTrue(storeRows("score_log", 10002).isEmpty());
        tap(home.findViewById(R.id.scoreDetailLL));
        IntegralDetailActivity detail = follow(home, IntegralDetailActivity.class);
        View error = detail.findViewById(R.id.errorContainer);
        waitFor(() -> error.getVisibility() == View.VISIBLE && texts(error).contains("您还没有积分记录"));
        // Tapping the error panel finishes the detail screen and opens the score rule page.
        tap(error);
        assertTrue(detail.isFinishing());
        ScoreRuleActivity rule = follow(detail, ScoreRuleActivity.class);
        WebView web = rule.findViewById(R.id.webView);
        assertEquals(StandInBackend.address() + "/integral/share_agri/score_rule.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void privilegePageLoadsItsPagesWithTheUser() {
        IntegralMainActivity home = PointsHomeTest.pointsHome("huagong", "123456");
        tap(home.findViewById(R.id.privilegeLL));
        MyPrivilegeActivity1 page = follow(home, MyPrivilegeActivity1.class);
        WebView web = page.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(StandInBackend.address() + "/integral/share_agri/share_index.html", shadowOf(web).getLastLoadedUrl());
        // an https link on the page loads in place too
        String link = "https://mapi.newsapp.example/integral/share_agri/share_list.html";
        // An https link passed to the client's shouldOverrideUrlLoading must end up loaded in the
        // same view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // a page link that opens a new view opens this screen on that page
        String list = StandInBackend.address() + "/integral/share_agri/share_list.html";
        // The link parameter is Uri-encoded, and the new MyPrivilegeActivity1 must load it
        // decoded.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mtd://open_new_view?title=x&link=" + Uri.encode(list));
        WebView opened = follow(page, MyPrivilegeActivity1.class).findViewById(R.id.webView);
        waitFor(() -> shadowOf(opened).getLastLoadedUrl() != null);
        assertEquals(list, shadowOf(opened).getLastLoadedUrl());
        // its "活动首页" link opens the activity home for this user
        tap(page.findViewById(R.id.detailTv));
        MyPrivilegeActivity1 activityHome = follow(page, MyPrivilegeActivity1.class);
        WebView web2 = activityHome.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web2).getLastLoadedUrl() != null);
        // The activity home URL carries the logged-in user's id and name as query parameters.
        assertEquals(StandInBackend.address() + "/integral/share_agri/share_list.html?user_id=10001&user_name=huagong",
                shadowOf(web2).getLastLoadedUrl());
    }

    @Test
    public void staleTokenOffersRelogin() throws Exception {
        IntegralMainActivity home = PointsHomeTest.pointsHome("huagong", "123456");
        // Replacing the stored token after the home has loaded makes the detail screen's request
        // the first one the backend rejects.
        LoginTest.row(StandInBackend.store(), "users", "user_name", "huagong").put("access_token", "tk-elsewhere");
        tap(home.findViewById(R.id.scoreDetailLL));
        IntegralDetailActivity detail = follow(home, IntegralDetailActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("您的账号已在其他设备登录或登录已过期，请重新登录"));
        tap(d.findViewById(R.id.rightTextView)); // 重新登录
        // The relogin button clears the saved user id, finishes the detail screen and starts the
        // login screen.
        assertEquals("", LoginTest.user().getString("USER_ID_KEY", ""));
        assertTrue(detail.isFinishing());
        follow(detail, LoginActivity.class);
    }
}
