/*
 * Drives a sign-in screen: two text watchers gate the login button, and a submit checks the
 * network and non-blank input, then sends signed credentials. A response code of "0" saves the
 * returned account fields to shared preferences, and a second signed request fetches a permission
 * payload. That request's success, parse failure or network error each set RESULT_OK and close the
 * screen, first opening PersonalActivity when fromSource is "1". fromSource is set only by a
 * successful result from the register page, so that route only takes effect if registration
 * finishes before the login.
 */
package com.meltalia.news.huagong.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import b.a.a.c;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.igexin.sdk.PushManager;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.personal.PersonalActivity;
import com.meltalia.news.huagong.activity.web.WebviewInnerViewActivity;
import com.meltalia.news.huagong.activity.web.WebviewNoTitleActivity;
import com.meltalia.news.huagong.event.LoginEvent;
import com.meltalia.news.huagong.event.LoginRefreshEvent;
import com.meltalia.news.huagong.event.UserPowerEvent;
import com.meltalia.news.huagong.util.DeviceUtils;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.Md5Helper;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.ToastUtil;
import com.meltalia.news.huagong.getui.PushIntentService;
import com.meltalia.news.huagong.getui.PushService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseNewsActivity implements View.OnClickListener {

    /**
     * Defaults to "0" and is replaced by the "from" extra of a successful register result; a
     * missing extra makes Bundle.getString return null, which "1".equals treats as not "1".
     */
    private String fromSource = "0";
    private EditText userNameEdit;
    private EditText passwordEdit;
    /**
     * Created anew on each validated login attempt and dismissed by either login listener; it is
     * not cancelable, so those listeners are the only way it closes.
     */
    private ProgressDialog progressDialog;

    /**
     * Request code for the register web page, so onActivityResult can tell its result apart from
     * any other.
     */
    public static final int REQUEST_REGISTER = 1111;//注册

    /**
     * 本地广播管理对象
     */
    LocalBroadcastManager broadcastManager;


    /**
     * Inflates the layout, sets up push on non-tablet devices, prefills the user name and wires
     * the watchers that keep the login button's clickable state and background in step with both
     * fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Any exception from push setup is swallowed so the login screen still opens; tablets skip
        // push setup entirely.
        try {
            if (!DeviceUtils.isTablet()) {
                PushManager.getInstance().initialize(getApplicationContext(), PushService.class);
                PushManager.getInstance().registerPushIntentService(getApplicationContext(), PushIntentService.class);
            }
        } catch (Exception e) {
        }

        userNameEdit = (EditText) findViewById(R.id.et_name);

        // The prefill comes from USER_NAME_KEY_LINSHI, which a successful login rewrites with the
        // trimmed user name; with nothing saved the empty default leaves the field blank.
        userNameEdit.setText(SharedPrefsUtils.getString2(LoginActivity.this,
                "USER_PRIVATE_DATA_LINSHI", "USER_NAME_KEY_LINSHI", ""));
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // The name-clear icon starts visible only when a saved name exists; the password icon's
        // visibility is not set here and first changes when the password text does.
        if ("".equals(SharedPrefsUtils.getString2(LoginActivity.this,
                "USER_PRIVATE_DATA_LINSHI", "USER_NAME_KEY_LINSHI", ""))) {
            findViewById(R.id.nameImageView).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.nameImageView).setVisibility(View.VISIBLE);
        }
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing either field disables the button, while typing enables it only if the
                // other field already has text. Example: name "ab" with an empty password shows
                // the icon but skips the enabling branch. Length is not trimmed here, so a field
                // of only spaces counts as content even though login() rejects it.
                if (s == null || "".equals(s.toString()) || s.length() == 0) {
                    findViewById(R.id.nameImageView).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_login).setClickable(false);
                    findViewById(R.id.btn_login).setBackgroundResource(R.drawable.login_btn_normal);
                } else {
                    findViewById(R.id.nameImageView).setVisibility(View.VISIBLE);
                    if (passwordEdit.getText().toString().length() > 0) {
                        findViewById(R.id.btn_login).setClickable(true);
                        findViewById(R.id.btn_login).setBackgroundResource(R.drawable.login_btn_pressed);
                    }
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the user-name watcher with roles swapped: this one toggles the
                // password icon, and the name field's length decides the enabling.
                if (s == null || "".equals(s.toString()) || s.length() == 0) {
                    findViewById(R.id.pwdImageView).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_login).setClickable(false);
                    findViewById(R.id.btn_login).setBackgroundResource(R.drawable.login_btn_normal);
                } else {
                    findViewById(R.id.pwdImageView).setVisibility(View.VISIBLE);
                    if (userNameEdit.getText().toString().length() > 0) {
                        findViewById(R.id.btn_login).setClickable(true);
                        findViewById(R.id.btn_login).setBackgroundResource(R.drawable.login_btn_pressed);
                    }
                }
            }
        });

        // The two clear icons and the forgot-password and register buttons send their clicks to
        // onClick.
        findViewById(R.id.forgetPwdBtn).setOnClickListener(this);
        findViewById(R.id.btn_regist).setOnClickListener(this);
        findViewById(R.id.nameImageView).setOnClickListener(this);
        findViewById(R.id.pwdImageView).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; exactly one branch runs per click.
        if (v.getId() == R.id.btn_login) {
            //登陆
            login();

        } else if (v.getId() == R.id.btn_regist) {
            //注册

            HashMap<String, String> params = new HashMap<String, String>();
            // Register URL parameters are fixed device and product codes, the app version and the
            // device token saved in APP_STATIC_PREF, which is an empty string if none was saved.
            params.put("device_type", "0");
            params.put("product_type", "7");
            params.put("version", InitApp.appVersion);
            params.put("device_token",
                    SharedPrefsUtils.getString2(this, "APP_STATIC_PREF", "PREF_DEVICE_TOKEN_KEY", ""));
            InitApp mApp = (InitApp) getApplication();
            // InitApp.buildProductUrl joins the base URL and params into urlWithParams, which is
            // logged and then passed to the web page.
            String urlWithParams = InitApp.buildProductUrl("https://api.example/register/1.0/chem/goRegister?", params, true);
            Logger.error("zzzzzzzz", urlWithParams);
            Intent intent = new Intent(this, WebviewNoTitleActivity.class);
            intent.putExtra("url", urlWithParams);
            // Started for result so the page's "from" extra comes back through onActivityResult
            // under REQUEST_REGISTER.
            startActivityForResult(intent, REQUEST_REGISTER);
            // Enter transition slides in from the right while this screen stays; the exit paths
            // use the reverse pair.
            overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);


        } else if (v.getId() == R.id.login_return_btn) {
            //返回
            LoginActivity.this.setResult(RESULT_CANCELED);
            // Return branch: cancels and closes exactly as the back key does in onKeyDown.
            LoginActivity.this.finish();
            overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);

        } else if (v.getId() == R.id.layout) {
            //打电话
            call("tel:4000000000");
        } else if (v.getId() == R.id.forgetPwdBtn) {
            //找回密码
            Intent intent = new Intent(this, WebviewInnerViewActivity.class);
            intent.putExtra("title", "找回密码");
            // String.format with no arguments returns the text unchanged.
            intent.putExtra("url", String.format("http://api.example/chem/4.3/forgotPassword.html"));
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);


        } else if (v.getId() == R.id.pwdImageView) {
            // Setting empty text also fires the password watcher, which hides the icon and
            // disables the button; the explicit setClickable repeats that.
            passwordEdit.setText("");
            findViewById(R.id.btn_login).setClickable(false);


        } else if (v.getId() == R.id.nameImageView) {
            // Same as the password case: the name watcher reacts to the empty text as well.
            userNameEdit.setText("");
            findViewById(R.id.btn_login).setClickable(false);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for REQUEST_REGISTER updates fromSource; any other result leaves the
        // previous value in place.
        if (resultCode == RESULT_OK && requestCode == REQUEST_REGISTER) {

            fromSource = data.getExtras().getString("from");

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) and ends the screen with RESULT_CANCELED; every other
        // key goes to the default handling, whose return value is passed through.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected Context getCurrentContext() {
        return LoginActivity.this;
    }

    @Override
    protected String getChildTitle() {
        return "账户-登录";
    }


    /**
     * Blank checks use trimmed text, so a field holding only spaces is rejected with a toast and
     * no request is sent. With no network the method returns before any check or dialog.
     */
    private void login() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(LoginActivity.this, "当前无网络连接，请稍后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        if ("".equalsIgnoreCase(userNameEdit.getText().toString().trim())) {
            Toast.makeText(this, "请输入会员账号", Toast.LENGTH_SHORT).show();
        } else if ("".equalsIgnoreCase(passwordEdit.getText().toString().trim())) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("正在登录,请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

            String url;

            url = "https://api.example/chem/4.3/login";

            // 1 = POST
            t request1 = new t(1, url,
                    new p.b_2<String>() {
                        @Override
                        public void a(String response) {
                            Logger.error("===response====", ""
                                    + response);
                            // The dialog closes before parsing, so a JSON exception below still
                            // leaves the screen usable.
                            progressDialog.dismiss();
                            try {
                                JSONObject json = new JSONObject(response);
                                // Code "0" means success. All six getString reads run before any
                                // write, and getString throws on a missing key, so an incomplete
                                // reply saves nothing and ends in the catch's failure toast.
                                if ("0".equalsIgnoreCase(json
                                        .getString("code"))) {
                                    String token = json
                                            .getString("access_token");
                                    String memberID = json
                                            .getString("user_id");
                                    String phoneNumber = json
                                            .getString("phone");
                                    String name = json.getString("name");
                                    String is_first_login = json
                                            .getString("is_first_login");
                                    String bind_tel = json
                                            .getString("bind_tel");

                                    // Each value goes to the USER_PRIVATE_DATA store under its own
                                    // key; the product type is written as the fixed "7" sent in
                                    // the request.
                                    SharedPrefsUtils.putString2(LoginActivity.this,
                                            "USER_PRIVATE_DATA",
                                            "BIND_TEL", bind_tel);

                                    SharedPrefsUtils.putString2(LoginActivity.this,
                                            "USER_PRIVATE_DATA",
                                            "FIRST_LOGIN", is_first_login);

                                    SharedPrefsUtils.putString2(LoginActivity.this,
                                            "USER_PRIVATE_DATA",
                                            "PREF_CONTACT_TEL_KEY",
                                            phoneNumber);
                                    SharedPrefsUtils.putString2(LoginActivity.this,
                                            "USER_PRIVATE_DATA",
                                            "PREF_CONTACT_NAME_KEY",
                                            name);

                                    SharedPrefsUtils.putString2(LoginActivity.this,
                                            "USER_PRIVATE_DATA",
                                            "USER_ID_KEY", memberID);

                                    SharedPrefsUtils.putString2(LoginActivity.this,
                                            "USER_PRIVATE_DATA",
                                            "USER_PRODUCT_TYPE_KEY",
                                            "7");
                                    // USER_NAME_KEY stores what the user typed (trimmed), while
                                    // the server's name goes to PREF_CONTACT_NAME_KEY.
                                    SharedPrefsUtils.putString2(LoginActivity.this,
                                            "USER_PRIVATE_DATA",
                                            "USER_NAME_KEY", userNameEdit
                                                    .getText().toString().trim());

                                    SharedPrefsUtils.putString2(LoginActivity.this,
                                            "USER_PRIVATE_DATA",
                                            "ACCESS_TOKEN_KEY", token);


                                    // This second copy of the typed name is the one onCreate reads
                                    // back to prefill the field next time.
                                    SharedPrefsUtils.putString2(LoginActivity.this,
                                            "USER_PRIVATE_DATA_LINSHI",
                                            "USER_NAME_KEY_LINSHI", userNameEdit
                                                    .getText().toString().trim());


                                    // Product history is reset to an empty string on every
                                    // successful login.
                                    SharedPrefsUtils.putString2(LoginActivity.this,
                                            "PRODUCT_HISTORY_DATA",
                                            "PRODUCT_HISTORY_LIST", "");

                                    // loadUserPower now handles closing the screen; this listener
                                    // never finishes the activity itself.
                                    loadUserPower();

                                    // Both event objects are handed to c.a().e only after all the
                                    // preference writes above.
                                    c.a().e(new LoginEvent());
                                    c.a().e(new LoginRefreshEvent());


                                } else {
                                    // Any other code shows the server's msg text and keeps the
                                    // screen open for another attempt.
                                    ToastUtil.showCachedToast(json.getString("msg"), LoginActivity.this);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(LoginActivity.this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new p.a_2() {
                @Override
                public void a(u error) {
                    // A network error closes the dialog and shows the generic failure toast;
                    // nothing is saved and the screen stays open.
                    progressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
            ) {
                // The map is built when q() runs, reading the fields at that moment. Example: a
                // tablet puts vender "1". The other nine entries go in first, and sign is added
                // last, after signProductParams has computed it from them.
                @Override
                protected Map<String, String> q() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if (DeviceUtils.isTablet()) {
                        params.put("vender", "1");
                    } else {
                        params.put("vender", "0");
                    }
                    params.put("phone_sys_version", DeviceUtils.getPhoneSysVersion());
                    params.put("user_name", userNameEdit.getText()
                            .toString().trim());
                    // The password is trimmed before Md5Helper converts it, matching the trimmed
                    // blank check in login().
                    params.put("pwd", new Md5Helper(passwordEdit
                            .getText().toString().trim()).toMd5Hex());
                    params.put("product_type", "7");
                    params.put("device_type", "0");
                    params.put("version", InitApp.appVersion);
                    // Uses InitApp.deviceTokenValue, whereas the register branch reads the token
                    // from APP_STATIC_PREF.
                    params.put("device_token", InitApp.deviceTokenValue);
                    Logger.error("InitApp.VERSION",
                            InitApp.deviceTokenValue);
                    params.put("client_id", SharedPrefsUtils.getString2(LoginActivity.this, "APP_STATIC_PREF", "PREF_CLIENT_ID", ""));

                    InitApp mApp = (InitApp) getApplication();
                    String signValue = mApp
                            .signProductParams(params);
                    params.put("sign", signValue);
                    return params;
                }

            };
            Logger.error("===url====", url);
            InitApp mApp = (InitApp) getApplication();
            mApp.addRequest(request1);
        }
    }

    /**
     * Hides the soft keyboard for the window of the view that has focus; called only in the
     * post-login close step, just before finish.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Second step of a successful login: asks for the permission payload with cmd "4", then ends
     * the screen with RESULT_OK on every outcome, because the login itself has already succeeded.
     */
    private void loadUserPower() {


        // 1 = POST
        t request1 = new t(1, "https://api.example/chem/4.3/userpower?",
                new p.b_2<String>() {
                    @Override
                    public void a(String response) {
                        try {
                            Logger.error("response", response.toString());
                            JSONObject json = new JSONObject(response);
                            // The raw response text, not a parsed part, is saved under
                            // USER_PERMISSION_KEY3 and a UserPowerEvent goes to c.a().e only when
                            // code is "0"; any other code, or a reply without code, stores
                            // nothing.
                            if (json.has("code")) {
                                if ("0".equalsIgnoreCase(json
                                        .getString("code"))) {

                                    SharedPrefsUtils.putString2(LoginActivity.this,
                                            "USER_PRIVATE_DATA",
                                            "USER_PERMISSION_KEY3", response);

                                    c.a().e(new UserPowerEvent());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs after both success and parse failure; its catch swallows any
                            // error so the close step never throws out of the listener.
                            try {
                                setResult(RESULT_OK);
                                hideKeyboard();

                                // When the register result set fromSource to "1", PersonalActivity
                                // is started before this screen finishes.
                                if ("1".equals(fromSource)) {
                                    Intent hIntent = new Intent(LoginActivity.this, PersonalActivity.class);

                                    startActivity(hIntent);
                                    overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                                }
                                finish();
                                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                            } catch (Exception e) {
                            }
                        }
                    }
                }, new p.a_2() {
            @Override
            public void a(u error) {
                // A network error still counts as a finished login and gives RESULT_OK, but this
                // path neither hides the keyboard nor checks fromSource.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            }
        }
        ) {
            @Override
            protected Map<String, String> q() {

                // Starts from the map getNetworkRequestHashMap returns and adds cmd "4", so
                // signProductParams signs that map, and sign is put only after.
                HashMap<String, String> params = getNetworkRequestHashMap();

                params.put("cmd", "4");

                InitApp mApp = (InitApp) getApplication();
                String signValue = mApp
                        .signProductParams(params);
                params.put("sign", signValue);
                return params;
            }
        };
        InitApp mApp = (InitApp) getApplication();
        mApp.addRequest(request1);
    }


}
