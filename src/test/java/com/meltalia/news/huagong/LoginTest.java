/*
 * Drives LoginActivity's form, opened from the me tab while nobody is logged in, and checks what a
 * login leaves in the app's preferences. The expected values come from the backend's live store
 * (StandInBackend.store()) and from the store.json file read from disk. The helpers read the
 * USER_PRIVATE_DATA preferences, find a row in a JSON table, list the product names a user is
 * permitted, and read the latest toast. The success test checks each stored value, including the
 * push client id. The wrong-password, empty-field, no-network and back tests each end by checking
 * that USER_ID_KEY is still empty.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.util.ToastUtil;

import backend.StandInBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Job 19: login through LoginActivity's form, reached from the me tab's login entry. */
public class LoginTest extends AppTest {

    @Before
    public void freshToast() {
        ToastUtil.cachedToast = null; // static: a toast of the last test's context must not be reused
    }

    /**
     * The preferences file the login writes the user's id, name, token, contact, binding phone and
     * permissions into. The tests read it with an empty-string default, so "" means nothing was
     * stored.
     */
    static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER_PRIVATE_DATA", Context.MODE_PRIVATE);
    }

    /**
     * Parses store.json from disk again on each call, as UTF-8, relative to the working directory.
     * The success test uses it as a baseline: the token the login stored must differ from the
     * file's token for that user.
     */
    static JSONObject storeFile() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/store.json")), StandardCharsets.UTF_8));
    }

    /**
     * Returns the first row of the table whose field key equals value, with both sides compared as
     * strings, so a value of 10001 matches a stored "10001". Returns null when no row matches. The
     * table must exist, because optJSONArray gives null for a missing one and a.length() would
     * then throw. A null value becomes "null", and so does an absent field, so a null value
     * matches the first row that lacks the key.
     */
    static JSONObject row(JSONObject db, String table, String key, Object value) {
        JSONArray a = db.optJSONArray(table);
        for (int i = 0; i < a.length(); i++) {
            if (String.valueOf(value).equals(String.valueOf(a.optJSONObject(i).opt(key)))) return a.optJSONObject(i);
        }
        return null;
    }

    /** The class names of the products the stored user has permissions for, in store order. */
    static List<String> permittedNames(JSONObject db, JSONObject u) {
        // The outer loop runs over products, so the result follows product order in the store, not
        // the order of the user's permissions. For example, permissions [3, 1] with products
        // class_id 1 "A" and then 3 "B" give ["A", "B"]. A product is added once for each matching
        // entry, so a duplicate id in permissions gives a duplicate name. The user row must have a
        // permissions array.
        List<String> out = new ArrayList<>();
        JSONArray products = db.optJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.optJSONObject(i);
            JSONArray perms = u.optJSONArray("permissions");
            for (int j = 0; j < perms.length(); j++) {
                if (perms.optInt(j) == p.optInt("class_id")) out.add(p.optString("class_name"));
            }
        }
        return out;
    }

    /** The text the latest toast shows (the app's toasts carry their text in a custom view). */
    static String toastText() {
        // Null when no toast has been shown. For a toast with a custom view it reads that view's
        // R.id.tv, and it falls back to the shadow's plain text when there is no view or no such
        // TextView.
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() != null) {
            TextView tv = t.getView().findViewById(R.id.tv);
            if (tv != null) return tv.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The me tab's login entry: the user name row opens LoginActivity when nobody is logged in. */
    static LoginActivity openLoginFromMeTab() {
        MainActivity main = startMain();
        // The user name row sits on the account tab's page, so that tab is selected before the row
        // is tapped.
        tap(main.findViewById(R.id.accountTab));
        tap(main.findViewById(R.id.usernameTextView));
        return AccountTabTest.open(main, LoginActivity.class);
    }

    static void fill(LoginActivity login, String name, String pwd) {
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        // The password field gets focus, both on the view and as the activity's current focus in
        // the shadow, before its text is set, so the activity sees it as focused when the password
        // changes.
        EditText p = login.findViewById(R.id.et_pwd);
        p.requestFocus();
        shadowOf(login).setCurrentFocus(p);
        p.setText(pwd);
    }

    @Test
    public void loginStoresUserTokenPermissionsAndContact() throws Exception {
        // the push service stores the client id it received (PushIntentService.onReceiveClientId)
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_STATIC_PREF", Context.MODE_PRIVATE)
                .edit().putString("PREF_CLIENT_ID", "cid-test-1").commit();
        // The client id is written before the login screen opens, so the login request can read
        // it. The last assertion finds it on the backend's user row.
        LoginActivity login = openLoginFromMeTab();
        fill(login, "huagong", "123456");
        tap(login.findViewById(R.id.btn_login));
        // The activity finishes only after the login's response is handled, so the assertions wait
        // for that.
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        JSONObject u = row(StandInBackend.store(), "users", "user_name", "huagong");
        SharedPreferences prefs = user();
        assertEquals(String.valueOf(u.opt("user_id")), prefs.getString("USER_ID_KEY", ""));
        assertEquals("huagong", prefs.getString("USER_NAME_KEY", ""));
        assertEquals(u.optString("access_token"), prefs.getString("ACCESS_TOKEN_KEY", ""));
        // The stored token equals the backend's current token for the user but not the file's, so
        // the login replaced the user's token.
        assertNotEquals(row(storeFile(), "users", "user_name", "huagong").optString("access_token"),
                prefs.getString("ACCESS_TOKEN_KEY", ""));
        assertEquals(u.optString("contact_tel"), prefs.getString("PREF_CONTACT_TEL_KEY", ""));
        assertEquals(u.optString("contact_name"), prefs.getString("PREF_CONTACT_NAME_KEY", ""));
        assertEquals(u.optString("bind_tel"), prefs.getString("BIND_TEL", ""));
        // The user name is also written to a second preferences file, USER_PRIVATE_DATA_LINSHI.
        assertEquals("huagong", RuntimeEnvironment.getApplication()
                .getSharedPreferences("USER_PRIVATE_DATA_LINSHI", Context.MODE_PRIVATE).getString("USER_NAME_KEY_LINSHI", ""));
        // the permissions as the personal page and news tab read them: info.mobile[].class_name
        JSONArray mobile = new JSONObject(prefs.getString("USER_PERMISSION_KEY3", "{}")).getJSONObject("info").getJSONArray("mobile");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mobile.length(); i++) names.add(mobile.getJSONObject(i).getString("class_name"));
        // The names are compared as ordered lists, so the stored entries must follow the store's
        // product order.
        assertEquals(permittedNames(storeFile(), u), names);
        // the push client id went with the login
        assertEquals("cid-test-1", u.optString("client_id"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStoresNothing() {
        LoginActivity login = openLoginFromMeTab();
        fill(login, "huagong", "wrong-pwd");
        tap(login.findViewById(R.id.btn_login));
        // The refusal comes back from the request, so the test waits for a toast before it reads
        // the text.
        waitFor(() -> toastText() != null);
        assertEquals("用户名或密码错误", toastText());
        assertFalse(login.isFinishing());
        assertEquals("", user().getString("USER_ID_KEY", ""));
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity login = openLoginFromMeTab();
        fill(login, "", "123456");
        login.onClick(login.findViewById(R.id.btn_login)); // the form's own handler (the button is not clickable while a field is empty)
        assertEquals("请输入会员账号", ShadowToast.getTextOfLatestToast());
        fill(login, "huagong", "");
        login.onClick(login.findViewById(R.id.btn_login));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(login.isFinishing());
        assertEquals("", user().getString("USER_ID_KEY", ""));
    }

    @Test
    public void noNetworkIsRefused() {
        LoginActivity login = openLoginFromMeTab();
        fill(login, "huagong", "123456");
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the connectivity check fails. The toast is asserted straight
        // after the tap with no wait, so the refusal happens within the click itself.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(login.findViewById(R.id.btn_login));
        assertEquals("当前无网络连接，请稍后重试", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("", user().getString("USER_ID_KEY", ""));
    }

    @Test
    public void backLeavesWithoutLogin() {
        LoginActivity login = openLoginFromMeTab();
        fill(login, "huagong", "123456");
        tap(login.findViewById(R.id.login_return_btn));
        // The return button finishes the screen at once with RESULT_CANCELED, even though both
        // fields are filled.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        settle();
        assertEquals("", user().getString("USER_ID_KEY", ""));
    }
}
