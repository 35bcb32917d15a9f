/*
 * Covers binding a phone and changing the bound phone. bindDialog logs in a user with no bound
 * phone, opens the cart from the product service and waits for the BindPhoneDialog. It also stores
 * that screen in host, which the tests use to find the BindLoginActivity it starts. verify fills
 * in the dialog: the phone, the code request, the code, then submit. Tests then compare the saved
 * login preferences and the backend's users table.
 */
package com.meltalia.news.huagong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.meltalia.news.huagong.activity.account.ChangePhoneActivity;
import com.meltalia.news.huagong.activity.account.SettingActivity;
import com.meltalia.news.huagong.activity.login.BindLoginActivity;
import com.meltalia.news.huagong.activity.subscribe.ProductSubscribeActivity;
import com.meltalia.news.huagong.util.ToastUtil;
import com.meltalia.news.huagong.view.BindPhoneDialog;

import backend.StandInBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 20: phone binding (BindPhoneDialog, then BindLoginActivity) and changing the bound phone (ChangePhoneActivity). */
public class PhoneBindTest extends AppTest {

    @Before
    public void freshToast() {
        // Clearing the cached toast before each test keeps one test's toast from carrying into the
        // next, so the toast waits see only new text.
        ToastUtil.cachedToast = null;
    }

    /**
     * A user without a bound phone (guest01) opens the cart from the home tab's product service:
     * the server answers 1071 and the app opens the binding dialog.
     */
    static ProductSubscribeActivity host;

    static BindPhoneDialog bindDialog() {
        login("guest01", "abc123");
        MainActivity main = startMain();
        tap(main.findViewById(R.id.homeTab));
        tap(main.findViewById(R.id.orderProductLayout));
        // host is static and is overwritten by each call. It is assigned before the cart tap so
        // the tests can open BindLoginActivity from it.
        ProductSubscribeActivity products = host = AccountTabTest.open(main, ProductSubscribeActivity.class);
        // The cart is tapped only once its badge shows, that is, after the user's products have
        // loaded.
        waitFor(() -> products.getCartBadge().isShown()); // the cart has the user's products
        tap(products.findViewById(R.id.shoppingCatLL));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BindPhoneDialog);
        BindPhoneDialog d = (BindPhoneDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Types the phone, asks for the code (the server keeps it), types the code the SMS brought and submits. */
    static void verify(BindPhoneDialog d, String phone, String code) {
        // The asserts pin the enabling order: typing a phone enables the code button, and typing
        // the code enables login.
        assertFalse(d.codeB.isEnabled());
        d.phoneCET.setText(phone);
        assertTrue(d.codeB.isEnabled());
        tap(d.codeB);
        // Lets the code request finish before the code is typed and submitted.
        settle();
        d.codeCET.setText(code);
        assertTrue(d.loginB.isEnabled());
        tap(d.loginB);
    }

    static String smsCode() throws Exception {
        // Reads the sms_code field from the store file.
        return LoginTest.storeFile().getString("sms_code");
    }

    @Test
    public void newNumberGetsAccountAndLogsIn() throws Exception {
        BindPhoneDialog d = bindDialog();
        String phone = "13700000009"; // no account holds it
        assertNull(LoginTest.row(LoginTest.storeFile(), "users", "bind_tel", phone));
        // smsCode() is evaluated before verify sends its code request, so the code read here must
        // already be the one the backend accepts.
        verify(d, phone, smsCode());
        waitFor(() -> !d.isShowing());
        BindLoginActivity bind = AccountTabTest.open(host, BindLoginActivity.class);
        // account and password are the number, both locked
        assertEquals(phone, bind.accountCET.getText().toString());
        assertEquals(phone, bind.passwordCET.getText().toString());
        assertFalse(bind.accountCET.isFocusable());
        tap(bind.loginB);
        // Logging in finishes the bind screen. The saved preferences are then compared with the
        // user row the backend created, which is found by bind_tel.
        waitFor(bind::isFinishing);
        JSONObject u = LoginTest.row(StandInBackend.store(), "users", "bind_tel", phone);
        SharedPreferences prefs = LoginTest.user();
        assertEquals(String.valueOf(u.opt("user_id")), prefs.getString("USER_ID_KEY", ""));
        assertEquals(phone, prefs.getString("USER_NAME_KEY", ""));
        assertEquals(u.optString("access_token"), prefs.getString("ACCESS_TOKEN_KEY", ""));
        assertEquals(phone, prefs.getString("BIND_TEL", ""));
        // USER_PERMISSION_KEY3 holds JSON text, and only the presence of the quoted mobile key is
        // checked.
        assertTrue(prefs.getString("USER_PERMISSION_KEY3", "").contains("\"mobile\""));
    }

    @Test
    public void knownNumberLogsInWithItsPassword() throws Exception {
        JSONObject owner = LoginTest.row(LoginTest.storeFile(), "users", "user_name", "trial01");
        String phone = owner.getString("bind_tel");
        BindPhoneDialog d = bindDialog();
        verify(d, phone, smsCode());
        waitFor(() -> !d.isShowing());
        BindLoginActivity bind = AccountTabTest.open(host, BindLoginActivity.class);
        assertEquals(phone, bind.accountCET.getText().toString());
        // For an already-bound number the password field stays empty, so the owner's stored
        // password has to be typed.
        assertEquals("", bind.passwordCET.getText().toString());
        assertTrue(bind.phoneTV.getText().toString().startsWith("手机号绑定成功"));
        bind.passwordCET.setText(owner.getString("password"));
        tap(bind.loginB);
        waitFor(bind::isFinishing);
        // The saved user id is the existing owner's, but the saved name is the phone number.
        assertEquals(String.valueOf(owner.opt("user_id")), LoginTest.user().getString("USER_ID_KEY", ""));
        assertEquals(phone, LoginTest.user().getString("USER_NAME_KEY", ""));
    }

    @Test
    public void wrongCodeIsRefusedWithServerMessage() throws Exception {
        BindPhoneDialog d = bindDialog();
        // Picks a code that always differs from the stored one: 111111, or 222222 when 111111 is
        // the stored code.
        String wrong = smsCode().equals("111111") ? "222222" : "111111";
        verify(d, "13700000009", wrong);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        // The saved user name is still guest01, so a refused code logs nobody in.
        assertEquals("guest01", LoginTest.user().getString("USER_NAME_KEY", ""));
    }

    @Test
    public void changePhoneFromSettings() throws Exception {
        login("huagong", "123456");
        MainActivity main = startMain();
        SettingActivity setting = SettingTest.openSettings(main);
        String bound = LoginTest.row(LoginTest.storeFile(), "users", "user_name", "huagong").getString("bind_tel");
        // Before any change, the settings row shows the number bound in the store.
        assertEquals(bound, ((TextView) setting.findViewById(R.id.tv_change)).getText().toString());
        tap(setting.findViewById(R.id.changePhone));
        ChangePhoneActivity change = AccountTabTest.open(setting, ChangePhoneActivity.class);
        EditText phoneEt = change.findViewById(R.id.activity_change_phone_et);
        assertEquals(bound, phoneEt.getText().toString());
        String phone = "13500000005";
        phoneEt.setText("");
        phoneEt.setText(phone);
        assertTrue(change.findViewById(R.id.activity_change_gain_code).isEnabled());
        tap(change.findViewById(R.id.activity_change_gain_code));
        settle();
        EditText codeEt = change.findViewById(R.id.activity_change_code_et);
        codeEt.setText(smsCode().substring(1)); // a code one digit short can't be sent
        assertFalse(change.findViewById(R.id.activity_change_finish).isEnabled());
        codeEt.setText(smsCode());
        tap(change.findViewById(R.id.activity_change_finish));
        // The new number must reach both the local preferences and the backend's user row. The
        // finish button is disabled again afterwards.
        waitFor(() -> phone.equals(LoginTest.user().getString("BIND_TEL", "")));
        assertEquals(phone, LoginTest.row(StandInBackend.store(), "users", "user_name", "huagong").getString("bind_tel"));
        assertFalse(change.findViewById(R.id.activity_change_finish).isEnabled());
    }
}
