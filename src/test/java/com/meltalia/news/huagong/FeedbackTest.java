/*
 * Tests the feedback screen reached from the me tab: fields are filled, commit is tapped, and the
 * result is checked against the backend's "feedback" array. The tests cover a sent feedback with
 * its stored columns, field checks that refuse with a toast, and the error panel shown with no
 * network. Because ToastUtil.cachedToast is static, it is cleared before each test so that a toast
 * from an earlier test cannot satisfy a wait.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.meltalia.news.huagong.activity.account.IdeaBackActivity;
import com.meltalia.news.huagong.util.ToastUtil;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 24: feedback (IdeaBackActivity) from the me tab, stored by the backend. */
public class FeedbackTest extends AppTest {

    @Before
    public void freshToast() {
        // Without this, a toast cached by an earlier test would make the cachedToast != null wait
        // in sendsFeedbackWhichTheServerStores pass at once.
        ToastUtil.cachedToast = null;
    }

    static IdeaBackActivity openFeedback() {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.accountTab));
        tap(main.findViewById(R.id.ideaBackContainer));
        // Follows from main to the feedback screen that the container tap started.
        return AccountTabTest.open(main, IdeaBackActivity.class);
    }

    static void fill(IdeaBackActivity a, String name, String phone, String text) {
        ((EditText) a.findViewById(R.id.usernameEditText)).setText(name);
        ((EditText) a.findViewById(R.id.phoneEditText)).setText(phone);
        ((EditText) a.findViewById(R.id.contentEditText)).setText(text);
    }

    static JSONArray stored() {
        JSONArray a = StandInBackend.store().optJSONArray("feedback");
        // The store has no "feedback" key until something is sent, so an empty array lets the
        // length checks read 0.
        return a == null ? new JSONArray() : a;
    }

    @Test
    public void sendsFeedbackWhichTheServerStores() throws Exception {
        login("huagong", "123456");
        IdeaBackActivity idea = openFeedback();
        fill(idea, "张三", "13912345678", "希望增加夜间模式");
        tap(idea.findViewById(R.id.commitBtn));
        // Checked straight after the tap, before the backend answers: commit is disabled while the
        // send is pending.
        assertFalse(idea.findViewById(R.id.commitBtn).isEnabled());
        waitFor(() -> stored().length() == 1 && ToastUtil.cachedToast != null);
        JSONObject f = stored().getJSONObject(0);
        assertEquals("希望增加夜间模式", f.getString("suggestion"));
        assertEquals("13912345678", f.getString("telephone"));
        assertEquals("张三", f.getString("real_name"));
        // Compared as strings because the user's row and the feedback row may hold the id as a
        // number in one and a string in the other.
        assertEquals(String.valueOf(LoginTest.row(StandInBackend.store(), "users", "user_name", "huagong").opt("user_id")),
                String.valueOf(f.opt("user_id")));
        assertEquals("提交成功,感谢您的反馈", LoginTest.toastText());
        waitFor(idea::isFinishing); // closes itself 3 s later
    }

    @Test
    public void missingOrWrongFieldsAreRefused() {
        IdeaBackActivity idea = openFeedback();
        // The name is left blank in every case here, and blank names are accepted elsewhere, so
        // each toast is caused by the phone or the content. Content of only spaces is refused,
        // which shows it is trimmed first.
        fill(idea, "", "", "希望增加夜间模式");
        tap(idea.findViewById(R.id.commitBtn));
        assertEquals(idea.getString(R.string.idea_back_note_phone), ShadowToast.getTextOfLatestToast());
        fill(idea, "", "12345", "希望增加夜间模式");
        tap(idea.findViewById(R.id.commitBtn));
        assertEquals(idea.getString(R.string.idea_back_note_rule_phone), ShadowToast.getTextOfLatestToast());
        fill(idea, "", "13912345678", "   ");
        tap(idea.findViewById(R.id.commitBtn));
        assertEquals(idea.getString(R.string.idea_back_note_hint), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, stored().length());
        // Refusals never disable commit, so the user can correct the form and send again.
        assertTrue(idea.findViewById(R.id.commitBtn).isEnabled());
    }

    @Test
    public void noNetworkShowsErrorPanel() {
        IdeaBackActivity idea = openFeedback();
        fill(idea, "", "13912345678", "希望增加夜间模式");
        ConnectivityManager cm = (ConnectivityManager) idea.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the tap shows the error panel
        // and nothing is stored.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(idea.findViewById(R.id.commitBtn));
        assertEquals(View.VISIBLE, idea.findViewById(R.id.errorContainer).getVisibility());
        settle();
        assertEquals(0, stored().length());
    }
}
