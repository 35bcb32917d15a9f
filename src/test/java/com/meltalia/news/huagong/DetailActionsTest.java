/*
 * Tests the article actions of DetailActivity opened by deep link: collect, follow and unfollow,
 * related news, share points, and the failure paths. Each action is checked both on screen
 * (toasts, popup windows, dialogs) and in the backend. The backend is queried directly over HTTP
 * with the user id and token the app saved, so the checks see what the server recorded and not
 * only what the UI claims. Popups and toast-like windows that are not Dialogs are found by reading
 * Android's list of window root views by reflection and searching their texts. CollectChanges
 * counts collect events so a test can wait for each backend answer in turn.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.event.CollectChangedEvent;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import backend.StandInBackend;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Job 17: the article's actions: collect, follow (push), related news, share with points. */
public class DetailActionsTest extends AppTest {

    /**
     * Reads from the USER_PRIVATE_DATA prefs, with "" as the default. After a logout or a cleared
     * session the user id reads as "".
     */
    static String pref(String key) {
        return SharedPrefsUtils.getString2(RuntimeEnvironment.getApplication(), "USER_PRIVATE_DATA", key, "");
    }

    /** Asks the stand-in backend directly, as the logged-in user. */
    static JSONObject ask(String pathAndQuery) {
        // The path must already contain a '?' because the user fields are appended with '&'. For
        // example, "/integral/score?product_type=7" becomes base + that path +
        // "&user_id=…&access_token=…". Any network or JSON failure is rethrown unchecked, so the
        // test fails at the call.
        String url = System.getProperty("newsapp.backend") + pathAndQuery
                + "&user_id=" + pref("USER_ID_KEY") + "&access_token=" + pref("ACCESS_TOKEN_KEY");
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static boolean collected(int newsKey) {
        // Fetches up to 100 collected items of info_type 6 and searches them for the newskey. A
        // collection beyond the first 100 entries would not be found.
        JSONArray list = ask("/chem/4.3/get_collect_list?info_type=6&page_count=100").optJSONArray("info");
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("newskey") == newsKey) return true;
        }
        return false;
    }

    static String isPush(int newsKey) {
        // Returns the article's is_push flag as the backend's string, which the tests compare with
        // "0" and "1".
        return ask("/chem/4.3/newscontent?info_type=2&newskey=" + newsKey).optJSONObject("info").optString("is_push");
    }

    /** The root views of every window on screen (activities, popups, dialogs), newest last. */
    @SuppressWarnings("unchecked")
    static List<View> windows() {
        try {
            // WindowManagerGlobal is not public API and mViews is private, so both are reached by
            // reflection. The list is copied so that windows opening or closing later do not
            // change it while a caller iterates.
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            Field views = g.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(global));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The newest window whose texts hold the given text. */
    static View window(String text) {
        List<View> all = windows();
        // Walks from the end because the list is newest last. Only attached roots count, so a
        // dismissed popup whose view is still listed is not returned.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isAttachedToWindow() && texts(all.get(i)).contains(text)) return all.get(i);
        }
        return null;
    }

    static DetailActivity open(String newsKey, String infoType) {
        // Waits until the WebView has been given HTML, so every action below runs on a loaded
        // article.
        DetailActivity detail = DetailTest.deepLink(newsKey, infoType);
        waitFor(() -> DetailTest.html(detail, R.id.webView) != null);
        return detail;
    }

    @Test
    public void collectThenUncollect() {
        login("huagong", "123456");
        assertFalse(collected(5014));
        DetailActivity detail = open("5014", "2");
        // The subscriber is registered before the first tap so no event is missed. Each backend
        // answer then raises count by one, giving 1 after collecting and 2 after uncollecting.
        CollectChanges changes = new CollectChanges();
        EventBus.getDefault().register(changes);
        tap(detail.findViewById(R.id.title_bar_fav));
        // The toast is read right after the tap, ahead of the wait for the event and the backend
        // check.
        assertEquals("[收藏成功]", texts(ShadowToast.getLatestToast().getView()).toString());
        waitFor(() -> changes.count == 1);
        assertTrue(collected(5014));
        tap(detail.findViewById(R.id.title_bar_fav));
        assertEquals("[取消收藏]", texts(ShadowToast.getLatestToast().getView()).toString());
        waitFor(() -> changes.count == 2);
        assertFalse(collected(5014));
        EventBus.getDefault().unregister(changes);
    }

    @Test
    public void guideFollowsThenConfirmUnfollowsThenFollowAgain() {
        login("huagong", "123456");
        // Article 5013 starts unfollowed, which is the state in which opening it shows the push
        // guide window.
        assertEquals("0", isPush(5013));
        DetailActivity detail = open("5013", "2");
        View guide = window("点击开启推送，第一时间获取更新");
        assertNotNull(guide);
        // Taps the first view in the guide that has a click listener. The follow must reach the
        // backend and set the guide flag under USER_FIRST_LAUNCHER.
        tap(clickable(guide));
        waitFor(() -> window("已关注") != null);
        assertEquals("1", isPush(5013));
        assertTrue(SharedPrefsUtils.getBoolean2(detail, "USER_FIRST_LAUNCHER", "GUIDE_NEWS_DETAIL_PUSH_KEY", false));

        // While the article is followed, the pushset button asks for confirmation, and the negtive
        // button confirms the unfollow. The next tap, on an unfollowed article, follows again
        // without going through a dialog.
        tap(detail.findViewById(R.id.title_bar_pushset));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("您取消关注后将会停止本条信息推送提醒"));
        tap(confirm.findViewById(R.id.negtive));
        waitFor(() -> window("已取消") != null);
        assertEquals("0", isPush(5013));

        tap(detail.findViewById(R.id.title_bar_pushset));
        waitFor(() -> window("已关注") != null);
        assertEquals("1", isPush(5013));
    }

    @Test
    public void relatedNewsPopupReloadsInPlace() {
        login("huagong", "123456");
        DetailActivity detail = open("5014", "2");
        tap(detail.findViewById(R.id.title_bar_history));
        // The related-news popup is the first attached window root that contains a closeIv view;
        // the test fails if none exists.
        View popup = windows().stream().filter(v -> v.findViewById(R.id.closeIv) != null && v.isAttachedToWindow())
                .findFirst().orElseThrow(AssertionError::new);
        ListView list = popup.findViewById(android.R.id.list);
        // the backend's news of the same info item (301), newest first: the second is another article
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Chooses row 1 when row 0 is the open article itself, and row 0 otherwise. For example,
        // if item 0 has newskey 5014, position 1 is used. This relies on the wait above having
        // ensured more than one row.
        int pos = ((NewsItem3) list.getAdapter().getItem(0)).getNewsKey() == 5014 ? 1 : 0;
        JSONObject other = DetailTest.row("news", "newskey", ((NewsItem3) list.getAdapter().getItem(pos)).getNewsKey());
        assertEquals(301, other.optInt("info_item_id"));
        // Clicking a row dismisses the popup and loads the other article into the same
        // DetailActivity. This is checked by the HTML gaining the other article's content while
        // the activity is not finishing.
        shadowOf(list).performItemClick(pos);
        assertFalse(popup.isAttachedToWindow());
        waitFor(() -> DetailTest.html(detail, R.id.webView).contains(other.optString("content")));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void shareToWeixinAddsPoints() {
        login("huagong", "123456");
        // The score starts equal to the user's score in the shipped store file, so the later rise
        // is caused by the share.
        int before = ask("/integral/score?product_type=7").optJSONObject("info").optInt("score");
        assertEquals(DetailTest.row("users", "user_name", "huagong").optInt("score"), before);
        DetailActivity detail = open("5014", "2");
        tap(detail.findViewById(R.id.title_bar_share));
        // popupWindow is a static field of BaseNewsActivity. It is read from the class, not from
        // the detail instance.
        assertTrue(BaseNewsActivity.popupWindow.isShowing());
        tap(BaseNewsActivity.popupWindow.getContentView().findViewById(R.id.weixinFriendLL));
        assertFalse(BaseNewsActivity.popupWindow.isShowing());
        // Polls the backend until the score is above its earlier value, since the points are
        // granted through a request after the popup closes.
        waitFor(() -> ask("/integral/score?product_type=7").optJSONObject("info").optInt("score") > before);
    }

    @Test
    public void shareWithoutLoginOpensLogin() {
        // No login happens in this test; opening article 5010 of type 9 and sharing must start
        // LoginActivity.
        DetailActivity detail = open("5010", "9");
        tap(detail.findViewById(R.id.title_bar_share));
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void articleWithoutInfoItemRefusesFollow() {
        // Tapping follow on this article must show the refusal window, and nothing is sent to the
        // backend for the test to check.
        DetailActivity detail = open("5010", "9");
        tap(detail.findViewById(R.id.title_bar_pushset));
        assertNotNull(window("该条信息本功能不可使用"));
    }

    @Test
    public void expiredLoginOnCollectAsksToLogInAgain() {
        login("huagong", "123456");
        DetailActivity detail = open("5014", "2");
        // A saved token the backend rejects makes the collect request fail as an expired login.
        // The app then clears the user id and offers a relogin, which finishes the article and
        // starts LoginActivity.
        SharedPrefsUtils.putString2(detail, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "tk-stale");
        tap(detail.findViewById(R.id.title_bar_fav));
        waitFor(() -> window("重新登录") != null);
        assertEquals("", pref("USER_ID_KEY"));
        tap(findText(window("重新登录"), "重新登录"));
        assertTrue(detail.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedUnfollowKeepsFollowed() {
        login("huagong", "123456");
        assertEquals("1", isPush(5014));
        DetailActivity detail = open("5014", "2");
        // The backend is stopped only after the article loaded, so the page is shown but the
        // unfollow request fails and the failure window appears.
        StandInBackend.stop();
        tap(detail.findViewById(R.id.title_bar_pushset));
        Dialog first = ShadowDialog.getLatestDialog();
        tap(first.findViewById(R.id.negtive));
        waitFor(() -> window("关注失败") != null);
        tap(detail.findViewById(R.id.title_bar_pushset)); // still followed: asks to confirm the unfollow again
        // A new dialog instance, distinct from the first, proves the pushset button asked again
        // instead of treating the article as already unfollowed.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您取消关注后将会停止本条信息推送提醒"));
    }

    /** Counts the CollectChangedEvents the article posts once the backend answered. */
    public static class CollectChanges {
        /**
         * Incremented in onEvent and read by the test's waitFor polling; volatile makes each write
         * visible to the polling thread.
         */
        volatile int count;

        /**
         * Greenrobot EventBus of this package finds subscriber methods by the onEvent name and
         * parameter type, so renaming this method stops delivery.
         */
        public void onEvent(CollectChangedEvent e) {
            count++;
        }
    }

    /** The first view under root that has a click listener. */
    static View clickable(View root) {
        // Depth-first search in preorder: the root is checked before its children, and children
        // are checked in index order. It returns null when no view in the tree has a listener.
        if (root.hasOnClickListeners()) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = clickable(g.getChildAt(i));
                if (v != null) return v;
            }
        }
        return null;
    }

    static View findText(View root, String text) {
        // Matches the whole text exactly, not a substring, and returns the first match in
        // depth-first order, or null.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
