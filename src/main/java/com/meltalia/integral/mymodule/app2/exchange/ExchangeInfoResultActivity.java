/*
 * Shows the outcome of a points exchange. onCreate builds the contact line from stored
 * preferences, then reads the exchange type and id from the launching intent into the two fields,
 * which requestExchangeInfo later reads. When the network is available it sends a signed request
 * for the exchange details. The reply either fills the title, deducted points and shipping status,
 * or, for codes 1011 and 1012, offers re-login. The back image and finish button both close the
 * screen with the same slide-out animation, and tapping the phone text dials a number.
 */
package com.meltalia.integral.mymodule.app2.exchange;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.q;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.meltalia.integral.mymodule.app2.AppResources;
import com.meltalia.integral.mymodule.app2.IntegralBaseActivity;
import com.meltalia.integral.mymodule.app2.util.ActivityUtils;
import com.meltalia.integral.mymodule.app2.util.ApiUrls;
import com.meltalia.integral.mymodule.app2.util.DialogUtils;
import com.meltalia.integral.mymodule.app2.util.NetworkUtils;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;
import com.meltalia.integral.mymodule.app2.util.RequestHelper;
import com.meltalia.integral.mymodule.app2.util.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeInfoResultActivity extends IntegralBaseActivity implements View.OnClickListener{

    private static final String TAG = "ExchangeInfoResultActivity";
    private String exchangeId;
    private String exchangeType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setStatusBarColor(this, AppResources.color.score_title_text);
        // The layout must be set before initViews and readIntentExtras, because both look up views
        // by id, and so does the response handler.
        setContentView(AppResources.layout.activity_exchange_info_sucess);
        initViews();
        readIntentExtras();
    }

    /**
     * The label gets a suffix added to whatever text the layout gave it, so calling this twice
     * would add the suffix twice.
     */
    private void initViews(){
        TextView serviceLabel = (TextView) findViewById(AppResources.id.serviceLabel);
        TextView servicePhoneTv = (TextView) findViewById(AppResources.id.servicePhoneTv);
        servicePhoneTv.setOnClickListener(this);
        servicePhoneTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        servicePhoneTv.getPaint().setAntiAlias(true);
        String telephone;
        // The general hotline is shown alone; a personal account manager is shown with the name
        if ("400-000-0000".equals(PrefsUtils.getString(ExchangeInfoResultActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", ""))){
            serviceLabel.setText(serviceLabel.getText().toString() + "全国统一服务热线:");
            telephone = PrefsUtils.getString(ExchangeInfoResultActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
        } else {
            serviceLabel.setText(serviceLabel.getText().toString() + "客户经理:");
            // With a stored tel of "123" and a stored name of "N", the shown text becomes
            // "123(N)".
            telephone = (PrefsUtils.getString(ExchangeInfoResultActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")) + "(" + (PrefsUtils.getString(ExchangeInfoResultActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "")) + ")";
        }
        // With no stored tel, the layout's own phone text is left in place, and onClick then dials
        // that shown text instead.
        if (!TextUtils.isEmpty(PrefsUtils.getString(ExchangeInfoResultActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", ""))) {
            ((TextView) findViewById(AppResources.id.servicePhoneTv)).setText(telephone);
        }
        findViewById(AppResources.id.backImage).setOnClickListener(this);
        findViewById(AppResources.id.finishBtn).setOnClickListener(this);
        servicePhoneTv.setOnClickListener(this);
    }

    /**
     * With no intent or no extras, neither field is set and no request is made, so the screen
     * keeps its layout defaults.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null){
                exchangeType = bundle.getString("type");
                exchangeId = bundle.getString("exchange_id");
                // When offline, the finish button is disabled and shows a retry message, which
                // leaves the back image as the way out. Nothing retries the request automatically.
                if (!NetworkUtils.isNetworkAvailable(this)){
                    findViewById(AppResources.id.finishBtn).setEnabled(false);
                    ((Button) findViewById(AppResources.id.finishBtn)).setText("网络不给力，请稍后重试");
                } else {
                    requestExchangeInfo();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.id.backImage){
            this.finish();
            overridePendingTransition(AppResources.anim.stay_screen, AppResources.anim.out_to_right);
        } else if (view.getId() == AppResources.id.finishBtn){
            this.finish();
            overridePendingTransition(AppResources.anim.stay_screen, AppResources.anim.out_to_right);
        } else if (view.getId() == AppResources.id.servicePhoneTv){
            // Dials the stored number, or the text as currently shown when none is stored.
            String storedTel = PrefsUtils.getString(ExchangeInfoResultActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
            // The trim applies to whichever source was chosen, so spaces around the shown text do
            // not reach the tel: URI.
            dial("tel:" + (TextUtils.isEmpty(storedTel) ? ((TextView) findViewById(AppResources.id.servicePhoneTv)).getText().toString() : storedTel).trim());
        }
    }

    /**
     * The network check is repeated here, so the method adds nothing to the queue when called
     * while offline.
     */
    private void requestExchangeInfo(){
        if (NetworkUtils.isNetworkAvailable(this)){
            String urlFormat = ApiUrls.EXCHANGE_INFO_URL;
            HashMap<String, String> params = new HashMap<>();
            String userId = PrefsUtils.getString(ExchangeInfoResultActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            String user_name = PrefsUtils.getString(ExchangeInfoResultActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
            String access_token = PrefsUtils.getString(ExchangeInfoResultActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
            String product_type = PrefsUtils.getString(ExchangeInfoResultActivity.this, "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", "");
            params.put("product_type", product_type);
            params.put("user_id", userId);
            params.put("user_name", user_name);
            params.put("access_token", access_token);
            params.put("exchange_id", exchangeId);
            params.put("type", exchangeType);
            // The signature is computed over all six parameters. Any change to the map's keys or
            // values must match what the server signs.
            String sign = SignUtils.sign(params);
            try {
                // If encoding fails, the raw signature is still sent.
                sign = URLEncoder.encode(sign, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // method 0 = GET
            t requestQx = new t(0, String.format(urlFormat, SignUtils.encodeParam(userId), SignUtils.encodeParam(user_name), SignUtils.encodeParam(access_token), SignUtils.encodeParam(product_type), SignUtils.encodeParam(exchangeId), SignUtils.encodeParam(exchangeType), sign), new p.b_2<String>() {
                @Override
                public void a(String response) {
                    Log.e("response=", response);
                    try {
                        // Exceptions thrown while handling the reply are printed and swallowed, so
                        // a bad reply leaves the screen as it is.
                        handleResponse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new p.a_2() {
                @Override
                public void a(u error) {
                    // A failed request only shows a toast. The finish button stays enabled.
                    Toast.makeText(ExchangeInfoResultActivity.this, "服务器联网异常,请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            RequestHelper.addToQueue(requestQx, this);
        }
    }

    private void handleResponse(String response){
        if (response != null){
            try {
                JSONObject jsonObject = new JSONObject(response);
                // optInt returns 0 when "code" is missing or not numeric, so such replies take the
                // success branch.
                int code = jsonObject.optInt("code");
                if (code == 0){
                    JSONObject infoObj = jsonObject.optJSONObject("info");
                    if (infoObj != null){
                        String id = "" + infoObj.optInt("gift_id");
                        ((TextView) findViewById(AppResources.id.titleTv)).setText(infoObj.optString("name"));
                        int score = infoObj.optInt("score");
                        ((TextView) findViewById(AppResources.id.typeNameTv)).setText("已减除 " + Math.abs(score) + " 积分");
                        int status = infoObj.optInt("status");
                        String statusMsg = infoObj.optString("status_msg");
                        // An empty or missing status_msg keeps the layout's existing shipping
                        // text.
                        if (!TextUtils.isEmpty(statusMsg)){
                            ((TextView) findViewById(AppResources.id.shippingMethodTv)).setText(statusMsg);
                        }
                    }
                } else if ("1011".equalsIgnoreCase(jsonObject.optString("code")) || "1012".equalsIgnoreCase(jsonObject.optString("code"))){
                    // getString throws if "msg" is absent, and the catch below then skips the
                    // dialog entirely.
                    DialogUtils.showDialogWithCallbacks(this, jsonObject.getString("msg"), null, "取消", "重新登录",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel clears the stored user data and closes the screen
                                    // without requesting login.
                                    PrefsUtils.clearUserData(ExchangeInfoResultActivity.this);
                                    ExchangeInfoResultActivity.this.finish();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The login intent is sent before the user data is cleared,
                                    // and the screen then finishes.
                                    Intent intent = new Intent("com.meltalia.integral.login");
                                    q.a(ExchangeInfoResultActivity.this).a(intent);
                                    PrefsUtils.clearUserData(ExchangeInfoResultActivity.this);
                                    ExchangeInfoResultActivity.this.finish();
                                }
                            }, null, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
