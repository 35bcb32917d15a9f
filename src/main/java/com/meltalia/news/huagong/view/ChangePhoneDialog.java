/*
 * Dialog for changing the bound mobile number: the user enters a new number, requests a
 * verification code, then submits that code. Text watchers on the two inputs enable the get-code
 * button only for a valid 11-digit number and the confirm button only for a 6-character code. A
 * get-code click starts a 60-second button timer and sends send_identify_code. A confirm click
 * sends change_contact, and on success stores the number under BIND_TEL and dismisses the dialog.
 * Both requests build a signed parameter map from the hosting activity, which must be a
 * BaseNewsActivity whose application is InitApp.
 */
package com.meltalia.news.huagong.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.a.a.u;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.util.CountdownButtonTimer;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.ToastUtil2;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class ChangePhoneDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private Button getCodeButton;//获取验证码按钮
    private Button confirmButton;//确认修改按钮
    private Button cancelButton;//取消按钮
    private ClearEditText phoneEdit;//修改后的手机号输入框
    private EditText codeEdit;//验证码输入框
    private ImageView closeIcon;//关闭按钮
    /**
     * Shared by both text watchers: each watcher's beforeTextChanged overwrites these just before
     * its own afterTextChanged reads them.
     */
    private int removedCount; //输入框变化时将被替换的字符个数
    private int addedCount;  //输入框变化时新增的字符个数
    /**
     * Null until the first get-code click; replaced on each such click and cleared again in
     * onStop.
     */
    private  CountdownButtonTimer codeTimer=null;//验证码倒计时定时器

    /**
     * The activity is also the dialog's context and is later cast to BaseNewsActivity, and its
     * application to InitApp, so it must be both.
     */
    public ChangePhoneDialog(Activity context) {
        super(context, R.style.orderDialog);
        activity = context;
    }


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        View localView = LayoutInflater.from(activity).inflate( R.layout.dialog_change_phone, null);
        setContentView(localView);
        closeIcon = (ImageView) localView.findViewById( R.id.dialog_close);
        closeIcon.setOnClickListener(this);

        cancelButton = (Button) localView.findViewById(R.id.dialog_change_finish2);
        cancelButton.setTextColor(Color.parseColor("#e04b49"));
        cancelButton.setOnClickListener(this);

        // Looked up on the dialog rather than on localView; both resolve inside the same content
        // view once setContentView has run.
        phoneEdit = (ClearEditText) findViewById(R.id.dialog_change_phone_et);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                removedCount=count;
                addedCount=after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matches 1, then one of 3, 4, 5, 7 or 8, then exactly nine digits, e.g.
                // 13812345678.
                boolean isMobileNo = phoneEdit.getText().toString().trim().matches("[1][34578]\\d{9}");
                // Enabled only when the edit grew the text: typing the 11th digit (removed 0,
                // added 1) enables the button, while any deletion or same-length replacement
                // disables it even if the number is still valid.
                if (removedCount<addedCount
                        &&phoneEdit.getText().toString().trim().length()==11
                        &&isMobileNo) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.change_phone));
                    getCodeButton.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.phone_edit2));
                    getCodeButton.setTextColor(Color.parseColor("#b2b1b1"));
                }

            }
        });

        codeEdit=(EditText)findViewById(R.id.dialog_change_code_et);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                removedCount=count;
                addedCount=after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same growth rule as the phone field: typing the sixth character enables confirm,
                // and deleting one disables it until a sixth is typed again.
                if(removedCount<addedCount
                        &&codeEdit.getText().toString().trim().length()==6){
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.change_phone));
                    confirmButton.setTextColor(Color.parseColor("#ffffff"));
                }else{
                    confirmButton.setEnabled(false);
                    confirmButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.phone_edit2));
                    confirmButton.setTextColor(Color.parseColor("#b2b1b1"));
                }
            }
        });

        // Assigned after the watchers are attached but before the prefill below; the phone watcher
        // dereferences getCodeButton, so setText must stay after this line.
        getCodeButton = (Button) findViewById(R.id.dialog_change_gain_code);
        getCodeButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.dialog_change_finish);
        confirmButton.setOnClickListener(this);

        // "0" is the default that means no bound number; otherwise the stored number prefills the
        // field, and because the text goes from empty to 11 characters the watcher enables
        // get-code when it matches.
        String temp = SharedPrefsUtils.getString2(activity, "USER_PRIVATE_DATA", "BIND_TEL", "0");
        if(!"0".equals(temp)) {
            phoneEdit.setText(temp);
        }
    }

    @Override
    protected void onStop() {
        // cancel() stops the ticks, and onFinish() is then called directly so the timer's
        // end-of-count handling still runs on the button when the dialog stops mid-countdown.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer.onFinish();
            codeTimer = null;
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close:
                this.dismiss();
                break;
            case R.id.dialog_change_gain_code:
                // Without a network a toast is shown, and no timer is started and no request is
                // sent.
                if(!NetworkUtils.isNetworkAvailable((Context)activity)){
                    ToastUtil2.showToast(activity.getResources().getString(R.string.change_notwork),activity);
                    return;
                }
                // 60000 ms in total with a 1000 ms interval, tied to getCodeButton.
                codeTimer=new CountdownButtonTimer(60000L,1000L,getCodeButton,activity);
                codeTimer.start();
                requestCode();//发送获取验证码的请求
                break;
            case R.id.dialog_change_finish:
                submitChange();//完成修改
                break;
            case R.id.dialog_change_finish2:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     *发送获取验证码的请求
     */
    private  void  requestCode(){

        // Starts from the activity's base request map; user_id falls back to "0" when no id is
        // stored.
        HashMap<String, String> params = ((BaseNewsActivity) activity).getNetworkRequestHashMap();
        String userId = SharedPrefsUtils.getString2(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        if (TextUtils.isEmpty(userId))
            params.put("user_id", "0");
        else
            params.put("user_id", userId);
        params.put("mobile", phoneEdit.getText().toString().trim());
        // The signature is computed over the map before "sign" is added, so it never covers
        // itself; if URL-encoding throws, the request goes out without a sign parameter.
        String sign = ((InitApp) activity.getApplication()).signProductParams(params);
        try {
            sign = URLEncoder.encode(sign, "utf-8");
            params.put("sign", sign);
        } catch (Exception e) {

        }
        String url= InitApp.buildProductUrl("https://api.chemnews.example/chem/4.3/send_identify_code?",params,false);
        Logger.error("changeCode", url);
        com.a.a.a.t request=new com.a.a.a.t(0, url, new com.a.a.p.b_2<String>() {
            @Override
            public void a(String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // Only a non-"0" code shows the server's msg; a "0" code, a missing code or
                    // unparsable JSON give no feedback.
                    if(resultJson.has("code")){
                        if(!"0".equalsIgnoreCase(resultJson.getString("code"))){
                            String msg = resultJson.getString("msg");
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, new com.a.a.p.a_2() {
            @Override
            public void a(u error) {

            }
        });
        ((InitApp) activity.getApplication()).addRequest(request);
    }

    /**
     * 完成修改
     */
    private  void submitChange(){

        HashMap<String, String> params = ((BaseNewsActivity) activity).getNetworkRequestHashMap();
        String  userId = SharedPrefsUtils.getString2(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        if (TextUtils.isEmpty(userId))
            params.put("user_id", "0");
        else
            params.put("user_id", userId);
        params.put("mobile",phoneEdit.getText().toString().trim());
        // Same map as in requestCode, plus the entered code as vcode.
        params.put("vcode",codeEdit.getText().toString().trim());
        String sign = ((InitApp) activity.getApplication()).signProductParams(params);
        try{
            sign= URLEncoder.encode(sign, "utf-8");
            params.put("sign", sign);
        }catch (Exception e){

        }
        String url = InitApp.buildProductUrl("https://api.chemnews.example/chem/4.3/change_contact?",params,false);
        com.a.a.a.t request=new com.a.a.a.t(0, url,new com.a.a.p.b_2<String>() {
            @Override
            public void a(String result) {

                try {
                    JSONObject resultJson = new JSONObject(result);
                    if(resultJson.has("code")){
                        // On rejection the confirm button is disabled; the code watcher re-enables
                        // it only after the code is edited back up to six characters.
                        if(!"0".equalsIgnoreCase(resultJson.getString("code"))){
                            String msg = resultJson.getString("msg");
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            confirmButton.setEnabled(false);
                            confirmButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.phone_edit2));
                            confirmButton.setTextColor(Color.parseColor("#b2b1b1"));
                        }else{
                            // Persists the number read from the field when the response arrives,
                            // which is what the next onCreate prefills.
                            String  phoneNum=phoneEdit.getText().toString().trim();
                            SharedPrefsUtils.putString2(activity, "USER_PRIVATE_DATA", "BIND_TEL",phoneNum);
                            String msg = resultJson.getString("msg");
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            dismiss();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, new com.a.a.p.a_2() {
            @Override
            public void a(u error) {
                // Unlike requestCode, a failed request here always shows the no-network string.
                ToastUtil2.showToast(activity.getResources().getString(R.string.change_notwork),activity);
            }
        });
        ((InitApp) activity.getApplication()).addRequest(request);


    }

}
