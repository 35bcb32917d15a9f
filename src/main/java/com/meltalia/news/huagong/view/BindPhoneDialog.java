/*
 * A dialog for binding a phone number: the user enters a number, requests an SMS code, then
 * submits the code, and on success the dialog closes and opens BindLoginActivity with the returned
 * user type and the phone. onCreate inflates and binds the views, disables both buttons and
 * restores a previously saved number. Two text watchers then gate the buttons: codeB needs a valid
 * 11-digit number and loginB needs a 6-character code. onClick sends b_code to a 60-second
 * countdown plus sendSmsCode, and b_login to submitVerifyCode. Both requests are signed by the
 * InitApp application and queued through its addRequest, so the host must be a BaseNewsActivity
 * whose application is an InitApp.
 */
package com.meltalia.news.huagong.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.BindLoginActivity;
import com.meltalia.news.huagong.util.CountdownButtonTimer;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.ToastUtil2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindPhoneDialog extends Dialog implements View.OnClickListener {
    @BindView(R.id.cet_phone)
    public ClearEditText phoneCET;
    @BindView(R.id.cet_code)
    public ClearEditText codeCET;
    @BindView(R.id.b_code)
    public Button codeB;
    @BindView(R.id.b_login)
    public Button loginB;

    /**
     * The host activity; it is cast to BaseNewsActivity for hiding the keyboard and for base
     * request parameters, so any other host throws ClassCastException on those paths.
     */
    private Activity activity;
    private ImageView closeIcon;
    private Button actionButton;
    private int requestType;
    private int resultCode;

    /**
     * Replaced on every b_code press that passes the network check; it is given codeB and the
     * activity along with its timings.
     */
    private CountdownButtonTimer countDownTimer = null;

    /**
     * Applies the orderDialog theme; the activity is kept for inflation, preferences, toasts and
     * the casts below.
     */
    public BindPhoneDialog(Activity activity) {
        super(activity, R.style.orderDialog);

        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_bind_phone, null));
        // Binding must follow setContentView, because BindPhoneDialog_ViewBinding looks the views
        // up in the window's decor view; before this call the @BindView fields are still null.
        ButterKnife.bind(this);
        // Both buttons start disabled, and only the watchers below or the restored number
        // re-enable them.
        codeB.setEnabled(false);
        loginB.setEnabled(false);
        // The phone watcher is registered after this block, so setText here does not trigger it;
        // that is why codeB is enabled and styled by hand. In this file only that watcher writes
        // BIND_PHONE_KEY, and only with a number it has already validated.
        if (!TextUtils.isEmpty(SharedPrefsUtils.getString2(activity, "USER_PRIVATE_DATA", "BIND_PHONE_KEY", ""))) {
            phoneCET.setText(SharedPrefsUtils.getString2(activity, "USER_PRIVATE_DATA", "BIND_PHONE_KEY", ""));
            codeB.setEnabled(true);
            codeB.setBackgroundResource(R.drawable.change_phone1);
            codeB.setTextColor(Color.parseColor("#ffffff"));
        }

        phoneCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isPhoneNum = false;
                if (!TextUtils.isEmpty(phoneCET.getText().toString().trim())) {
                    // The pattern needs a leading 1, then one of 3, 4, 5, 7 or 8, then nine
                    // digits. For example, 13812345678 passes but 12812345678 fails. It already
                    // fixes the length at 11 characters.
                    if ((phoneCET.getText().toString().trim()).matches("[1][34578]\\d{9}")) {
                        isPhoneNum = true;
                    }
                }

                if (phoneCET.getText().toString().trim().length() == 11 && isPhoneNum) {
                    // Each valid number is saved as soon as it is typed, before any code is sent,
                    // so reopening the dialog restores it.
                    SharedPrefsUtils.putString2(activity, "USER_PRIVATE_DATA", "BIND_PHONE_KEY", phoneCET.getText().toString().trim());
                    codeB.setEnabled(true);
                    codeB.setBackgroundResource(R.drawable.change_phone1);
                    codeB.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    // Any other input, including an empty field, greys out codeB and disables it.
                    codeB.setEnabled(false);
                    codeB.setBackgroundResource(R.drawable.phone_edit2);
                    codeB.setTextColor(Color.parseColor("#b2b1b1"));
                }
            }
        });

        codeCET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Login is enabled at exactly 6 trimmed characters, with no check that they are
                // digits; 5 or 7 characters disable it again.
                if (codeCET.getText().toString().trim().length() == 6) {
                    loginB.setEnabled(true);
                    loginB.setBackgroundResource(R.drawable.phone_edit4);
                } else {
                    loginB.setEnabled(false);
                    loginB.setBackgroundResource(R.drawable.phone_edit5);
                }
            }
        });
    }

    /**
     * Clicks arrive through the debouncing listeners set up in BindPhoneDialog_ViewBinding.
     */
    @OnClick({R.id.b_login, R.id.iv_close, R.id.b_code})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_login:
                // The keyboard is hidden through the host's hiddenSoftInput before the code is
                // submitted.
                StatService.onEvent(activity, "phone_code", "多账号-验证码");
                ((BaseNewsActivity) activity).hiddenSoftInput(loginB);

                submitVerifyCode();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.b_code:
                StatService.onEvent(activity, "phone_login", "多账号-提交");
                //倒计时
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtil2.showToast(activity.getResources().getString(R.string.change_notwork), activity);
                    return;
                }
                // A total of 60000 ms with a 1000 ms interval gives 60 ticks.
                countDownTimer = new CountdownButtonTimer(60000, 1000, codeB, activity);
                countDownTimer.start();
                //发送验证码
                sendSmsCode();
                break;
            default:
                break;
        }
    }

    /**
     * Description: 发送验证码
     */
    private void sendSmsCode() {
        // When offline, nothing is sent and no message is shown.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // If the response's code is not "0", its msg is shown in a long toast. A code of "0",
            // a missing code, malformed JSON and transport errors all produce no feedback.
            t request = new t(1, "https://api.example/chem/4.3/sendcode?", new p.b_2<String>() {
                @Override
                public void a(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("code")) {
                            if (!"0".equalsIgnoreCase(json.getString("code"))) {
                                String result = json.getString("msg");
                                Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                    }

                }
            }, new p.a_2() {
                @Override
                public void a(u error) {

                }
            }) {

                @Override
                protected Map<String, String> q() {
                    // 添加请求参数
                    HashMap<String, String> hashMap = ((BaseNewsActivity)activity).getNetworkRequestHashMap();
                    hashMap.put("mobile", phoneCET.getText().toString().trim());
                    String sign = ((InitApp) activity.getApplication()).signProductParams(hashMap);
                    hashMap.put("sign", sign);
                    return hashMap;
                }
            };

            ((InitApp) activity.getApplication()).addRequest(request);
        }
    }

    /**
     * Description: 验证验证码
     */
    private void submitVerifyCode() {
        // When offline, nothing is sent and no message is shown.
        if (NetworkUtils.isNetworkAvailable(activity)) {

            // On code "0" "user_type" is read before the dialog is dismissed. If that key is
            // missing, the dialog stays open and a toast is shown.
            t request = new t(1, "https://api.example/chem/4.3/verifycode?", new p.b_2<String>() {
                @Override
                public void a(String response) {
                    try {
                        // The raw response is logged at error level before it is parsed.
                        Logger.error("verifyCode", response);
                        JSONObject json = new JSONObject(response);

                        if (json.has("code")) {
                            if (!"0".equalsIgnoreCase(json.getString("code"))) {
                                String result = json.getString("msg");
                                Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                            } else {
                                //验证成功
                                String userType = json.getString("user_type");
                                // dismiss leaves the EditText contents intact, so the phone can
                                // still be read for the intent afterwards.
                                dismiss();
                                Intent intent = new Intent(activity, BindLoginActivity.class);
                                intent.putExtra("userType", userType);
                                intent.putExtra("phone", phoneCET.getText().toString().trim());
                                activity.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON, a missing msg and a missing user_type all end in this
                        // generic retry toast.
                        Toast.makeText(activity, "验证失败，请重试", Toast.LENGTH_LONG).show();
                    }

                }
            }, new p.a_2() {
                @Override
                public void a(u error) {
                    // Unlike sendSmsCode, a transport failure here is reported with the network
                    // string.
                    ToastUtil2.showToast(activity.getResources().getString(R.string.change_notwork), activity);
                }
            }) {

                @Override
                protected Map<String, String> q() {
                    // 添加请求参数
                    HashMap<String, String> hashMap = ((BaseNewsActivity)activity).getNetworkRequestHashMap();
                    hashMap.put("mobile", phoneCET.getText().toString().trim());
                    // The entered code is sent as qrcode, so the signature covers mobile and
                    // qrcode together.
                    hashMap.put("qrcode", codeCET.getText().toString().trim());
                    String sign = ((InitApp) activity.getApplication()).signProductParams(hashMap);
                    hashMap.put("sign", sign);
                    return hashMap;
                }
            };

            ((InitApp) activity.getApplication()).addRequest(request);
        }
    }

}
