/*
 * Drives the gift mall's three exchange flows and their refusals through the UI, then checks the
 * outcome both on screen and in the backend store. mall opens the mall and waits for its header
 * points, openGift finds a gift's grid cell by name, taps it and follows to the exchange screen,
 * and confirmExchange confirms the dialog. Each successful exchange test reads the stored points
 * first. After the result screen appears it compares that screen with the newest stored exchange,
 * checks that the points dropped by exactly the gift's score, and reopens the points home to see
 * the new total.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.R;
import com.meltalia.integral.mymodule.app2.activity.IntegralMainActivity;
import com.meltalia.integral.mymodule.app2.activity.IntegralParadActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeCrashActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeCrashResultActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeInfoActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeInfoResultActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeObjectActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeObjectResultActivity;
import com.meltalia.integral.mymodule.app2.fragment.GiftListFragment;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 36: the three exchanges (cash, information, object with its address form), points not enough. */
@Config(qualifiers = "h1200dp")
public class ExchangeTest extends AppTest {

    /**
     * Looks the gift up by its "id" column in the store's "gifts" table, so names and scores
     * checked on screen come from the same data the backend serves.
     */
    static JSONObject gift(int id) {
        return LoginTest.row(StandInBackend.store(), "gifts", "id", id);
    }

    /** The gift mall, its header points loaded (the mall stores them for the exchange screens). */
    static IntegralParadActivity mall(String name, String pwd) {
        IntegralParadActivity mall = GiftMallTest.giftMall(name, pwd);
        TextView score = mall.findViewById(R.id.scoreTV);
        // The header score starts empty. Waiting for text means the mall has its points before any
        // exchange screen is opened from it.
        waitFor(() -> score.getText().length() > 0);
        return mall;
    }

    /** Taps the grid cell of the gift on the tab, and opens the exchange screen it starts. */
    static <T extends Activity> T openGift(IntegralParadActivity mall, int tab, int giftId, Class<T> screen) {
        String name = gift(giftId).optString("name");
        // mall.fragments is indexed by tab position, so tab must be a valid tab index; the tests
        // use 1, 2 and 3.
        GiftListFragment f = mall.fragments.get(tab);
        ((android.support.design.widget.TabLayout) mall.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // The fragment's view exists only once its tab has been shown, so that is checked before
        // the grid is searched for the name.
        waitFor(() -> f.getView() != null && GiftMallTest.gridTexts(f).contains(name));
        View cell = find(GiftMallTest.grid(f), name);
        // find returns the TextView holding the name. Climbing its parents until the left or right
        // cell layout gives the view that takes the tap, which assumes the name sits inside one of
        // those two cells.
        while (cell.getId() != R.id.leftLL && cell.getId() != R.id.rightLL) {
            cell = (View) cell.getParent();
        }
        tap(cell);
        T s = follow(mall, screen);
        // Matching the title to the tapped gift's name shows the screen opened for this gift and
        // not just some exchange screen.
        waitFor(() -> name.equals(((TextView) s.findViewById(R.id.titleTv)).getText().toString()));
        return s;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the given string, or null when no view in the tree matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The exchange button, then the confirm dialog's "确定". */
    static void confirmExchange(Activity screen) {
        tap(screen.findViewById(R.id.exchangeBtn));
        // The dialog the exchange tap just opened; its message is checked before its right button
        // is tapped to confirm.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("您确认立即兑换吗？"));
        tap(d.findViewById(R.id.rightTextView));
    }

    /** The user's newest exchange in the store. */
    static JSONObject lastExchange() {
        JSONArray a = StandInBackend.store().optJSONArray("exchanges");
        // The last element is taken as the newest, which relies on the store appending exchanges.
        // On an empty array this asks for index -1 and gets null.
        return a.optJSONObject(a.length() - 1);
    }

    /** The me tab's points entry again: the points home shows the points the store now holds. */
    static void pointsHomeShowsStored(String user) {
        IntegralMainActivity home = PointsHomeTest.reopen();
        // Both sides are compared as strings because the screen shows the score as text.
        assertEquals(String.valueOf(PointsHomeTest.storedScore(user)), PointsHomeTest.scoreOf(home));
    }

    @Test
    public void cashExchangeShowsCodeAndLowersPoints() {
        IntegralParadActivity mall = mall("huagong", "123456");
        // Read before the exchange so the expected drop is exact: with 500 stored and a gift
        // scoring 100, the store must then hold 400.
        int before = PointsHomeTest.storedScore("huagong");
        ExchangeCrashActivity detail = openGift(mall, 1, 1, ExchangeCrashActivity.class);
        assertEquals(String.valueOf(gift(1).optInt("score")), ((TextView) detail.findViewById(R.id.scoreTv)).getText().toString());
        confirmExchange(detail);
        // The detail screen closes itself after the exchange succeeds, and the result screen is
        // only followed after that.
        waitFor(detail::isFinishing);
        ExchangeCrashResultActivity result = follow(detail, ExchangeCrashResultActivity.class);
        JSONObject e = lastExchange();
        // The exchange code is created by the backend, so it is read from the stored record and
        // then awaited on the result screen.
        waitFor(() -> screenText(result).contains(e.optString("exchange_code")));
        assertTrue(screenText(result).contains("已减除 " + gift(1).optInt("score") + " 积分"));
        assertEquals(before - gift(1).optInt("score"), PointsHomeTest.storedScore("huagong"));
        pointsHomeShowsStored("huagong");
    }

    @Test
    public void infoExchangeShowsStatusAndLowersPoints() {
        IntegralParadActivity mall = mall("huagong", "123456");
        int before = PointsHomeTest.storedScore("huagong");
        ExchangeInfoActivity detail = openGift(mall, 3, 4, ExchangeInfoActivity.class);
        confirmExchange(detail);
        waitFor(detail::isFinishing);
        ExchangeInfoResultActivity result = follow(detail, ExchangeInfoResultActivity.class);
        JSONObject e = lastExchange();
        // Checking the gift id confirms that the newest stored exchange is the one just made.
        assertEquals(4, e.optInt("gift_id"));
        waitFor(() -> screenText(result).contains(e.optString("status_msg")));
        assertTrue(screenText(result).contains(gift(4).optString("name")));
        assertTrue(screenText(result).contains("已减除 " + gift(4).optInt("score") + " 积分"));
        assertEquals(before - gift(4).optInt("score"), PointsHomeTest.storedScore("huagong"));
        pointsHomeShowsStored("huagong");
    }

    /**
     * Fills the four address fields of the object exchange form. Empty strings are allowed so that
     * the refusal test can leave a field blank.
     */
    static void fill(Activity a, String name, String tel, String addr, String zip) {
        ((EditText) a.findViewById(R.id.recipientTv)).setText(name);
        ((EditText) a.findViewById(R.id.phoneTv)).setText(tel);
        ((EditText) a.findViewById(R.id.addressTv)).setText(addr);
        ((EditText) a.findViewById(R.id.postcodeTv)).setText(zip);
    }

    @Test
    public void objectExchangeSendsAddressAndLowersPoints() {
        IntegralParadActivity mall = mall("huagong", "123456");
        int before = PointsHomeTest.storedScore("huagong");
        ExchangeObjectActivity detail = openGift(mall, 2, 2, ExchangeObjectActivity.class);
        fill(detail, "张三", "13812345678", "上海市浦东新区世纪大道100号", "200120");
        confirmExchange(detail);
        waitFor(detail::isFinishing);
        ExchangeObjectResultActivity result = follow(detail, ExchangeObjectResultActivity.class);
        JSONObject e = lastExchange();
        // Each stored field equals what was typed, which shows the address form reached the
        // backend unchanged.
        assertEquals("张三", e.optString("recipients"));
        assertEquals("13812345678", e.optString("tel"));
        assertEquals("上海市浦东新区世纪大道100号", e.optString("addr"));
        assertEquals("200120", e.optString("zip_code"));
        waitFor(() -> screenText(result).contains(e.optString("order_no")));
        // texts gives whole view texts, so containsAll needs each value as an entire TextView,
        // unlike the substring checks made on screenText.
        List<String> shown = texts(result.getWindow().getDecorView());
        assertTrue(shown.containsAll(java.util.Arrays.asList(gift(2).optString("name"), "张三", "13812345678",
                "上海市浦东新区世纪大道100号")));
        assertTrue(screenText(result).contains(e.optString("status_msg")));
        assertEquals(before - gift(2).optInt("score"), PointsHomeTest.storedScore("huagong"));
        pointsHomeShowsStored("huagong");
    }

    @Test
    public void objectFormRefusesEachBadField() {
        IntegralParadActivity mall = mall("huagong", "123456");
        ExchangeObjectActivity detail = openGift(mall, 2, 2, ExchangeObjectActivity.class);
        // Each row holds name, phone, address, zip code and the expected toast. Exactly one field
        // per row is bad: blank or non-Chinese name, blank phone or one starting 12, blank address
        // or one containing '#', blank or five-digit zip code.
        String[][] cases = {
                {"", "13812345678", "上海市浦东新区", "200120", "请填写收件人姓名"},
                {"张三1", "13812345678", "上海市浦东新区", "200120", "请填写正确的收件人姓名"},
                {"张三", "", "上海市浦东新区", "200120", "请填写正确的收件人手机号码"},
                {"张三", "12012345678", "上海市浦东新区", "200120", "请填写正确的收件人手机号码"},
                {"张三", "13812345678", "", "200120", "请填写收件人地址"},
                {"张三", "13812345678", "上海市#浦东新区", "200120", "请填写正确的收件人地址"},
                {"张三", "13812345678", "上海市浦东新区", "", "请填写正确的收件人邮编"},
                {"张三", "13812345678", "上海市浦东新区", "20012", "请填写正确的收件人邮编"},
        };
        // Counted before the attempts, because no refused form may add an exchange.
        int exchanges = StandInBackend.store().optJSONArray("exchanges").length();
        for (String[] c : cases) {
            // Kept so that assertSame can show the tap opened no new confirm dialog.
            Dialog before = ShadowDialog.getLatestDialog();
            fill(detail, c[0], c[1], c[2], c[3]);
            tap(detail.findViewById(R.id.exchangeBtn));
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            assertSame(before, ShadowDialog.getLatestDialog()); // no confirm dialog
        }
        // Lets pending work finish, so a request sent despite the refusal would show up in the
        // count.
        settle();
        assertEquals(exchanges, StandInBackend.store().optJSONArray("exchanges").length());
    }

    @Test
    public void tooFewPointsDisablesExchange() {
        IntegralParadActivity mall = mall("guest01", "abc123");
        int points = PointsHomeTest.storedScore("guest01");
        // Asserted so the test proves its precondition: guest01 really holds fewer points than
        // gift 4 costs.
        assertTrue(gift(4).optInt("score") > points);
        ExchangeInfoActivity detail = openGift(mall, 3, 4, ExchangeInfoActivity.class);
        Button b = detail.findViewById(R.id.exchangeBtn);
        assertFalse(b.isEnabled());
        assertEquals("积分不足", b.getText().toString());
    }
}
