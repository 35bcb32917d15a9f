/*
 * Shows the user's points and links to four other points screens. onCreate binds the views and
 * click targets, and onResume calls loadScore on every return to the screen, including the first
 * one right after onCreate. loadScore sends a signed GET and writes info.score into scoreText when
 * the reply's code is "0"; any other reply or a failed request only shows a toast.
 */
package com.meltalia.integral.mymodule.app2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meltalia.integral.mymodule.app2.IntegralBaseActivity;
import com.meltalia.integral.mymodule.app2.R;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeRecordActivity;
import com.meltalia.integral.mymodule.app2.util.ActivityUtils;
import com.meltalia.integral.mymodule.app2.util.ApiUrls;
import com.meltalia.integral.mymodule.app2.util.NetworkUtils;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;
import com.meltalia.integral.mymodule.app2.util.RequestHelper;
import com.meltalia.integral.mymodule.app2.util.SignUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The points home: the user's points, fetched again on each resume, and the ways into the gift
 * mall, the points detail, the exchange records and the privileges page.
 */
public class IntegralMainActivity extends IntegralBaseActivity implements View.OnClickListener {

    private TextView scoreText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_main);
        ActivityUtils.setStatusBarColor(this, R.color.status_bar_color);
        // Runs in onCreate, so it always happens before the first loadScore in onResume, which
        // builds a signed URL.
        SignUtils.init();
        scoreText = (TextView) findViewById(R.id.scoreTV);
        findViewById(R.id.backIV).setOnClickListener(this);
        findViewById(R.id.giftMallLL).setOnClickListener(this);
        findViewById(R.id.scoreDetailLL).setOnClickListener(this);
        findViewById(R.id.exchangeRecordLL).setOnClickListener(this);
        findViewById(R.id.privilegeLL).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, points changed on other screens show up when the user
        // comes back here.
        loadScore();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backIV) {
            finish();
        } else if (id == R.id.giftMallLL) {
            startActivity(new Intent(this, IntegralParadActivity.class));
        } else if (id == R.id.scoreDetailLL) {
            startActivity(new Intent(this, IntegralDetailActivity.class));
        } else if (id == R.id.exchangeRecordLL) {
            startActivity(new Intent(this, ExchangeRecordActivity.class));
        } else if (id == R.id.privilegeLL) {
            startActivity(new Intent(this, MyPrivilegeActivity1.class));
        }
    }

    /**
     * Offline or signed out, nothing is requested and the points keep their last text.
     */
    private void loadScore() {
        if (!NetworkUtils.isNetworkAvailable(this) || !PrefsUtils.isLoggedIn(this)) {
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        // All four values come from the "USER_PRIVATE_DATA" preferences; a missing key is sent as
        // an empty string.
        paramsMap.put("user_id", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        paramsMap.put("user_name", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
        paramsMap.put("product_type", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", ""));
        paramsMap.put("access_token", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        String url = SignUtils.buildSignedUrl(ApiUrls.SCORE_URL, paramsMap, true);
        // Method 0 is Volley's GET; the signed parameters are appended after the "?" that
        // SCORE_URL ends with.
        RequestHelper.addToQueue(new StringRequest(0, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Success is only the string "0"; a numeric code 0 also matches, since
                            // getString converts it. A missing info or score throws and lands in
                            // the catch.
                            if ("0".equals(jsonObject.getString("code"))) {
                                scoreText.setText(jsonObject.getJSONObject("info").getString("score"));
                            } else {
                                // optString gives "" when msg is absent, so the toast can be
                                // empty.
                                Toast.makeText(IntegralMainActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A reply that is not valid JSON, or lacks the expected keys, is only
                            // logged; the points keep their last text.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures show a fixed message and leave the shown points
                        // unchanged.
                        Toast.makeText(IntegralMainActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }), this);
    }
}
