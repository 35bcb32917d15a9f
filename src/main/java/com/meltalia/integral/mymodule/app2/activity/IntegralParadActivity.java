/*
 * Hosts the gift tabs together with the user's score and exchange count. onCreate calls
 * SignUtils.init before anything else, and initViews then puts four GiftListFragment tabs in a
 * ViewPager tied to a TabLayout. Every onResume, and every call to the public refresh, fetches the
 * score and the exchange count through signed URLs built from the saved login fields. Both fetches
 * do nothing when offline or logged out. The score is also written to prefs as MY_SCORE.
 */
package com.meltalia.integral.mymodule.app2.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.aj;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.meltalia.integral.mymodule.app2.AppResources;
import com.meltalia.integral.mymodule.app2.IntegralBaseActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeRecordActivity;
import com.meltalia.integral.mymodule.app2.fragment.GiftListFragment;
import com.meltalia.integral.mymodule.app2.util.ActivityUtils;
import com.meltalia.integral.mymodule.app2.util.ApiUrls;
import com.meltalia.integral.mymodule.app2.util.LoginLauncher;
import com.meltalia.integral.mymodule.app2.util.NetworkUtils;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;
import com.meltalia.integral.mymodule.app2.util.RequestHelper;
import com.meltalia.integral.mymodule.app2.util.SignUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IntegralParadActivity extends IntegralBaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The tab fragments in tab order. The pager adapter reads it by position, so its size sets the
     * tab count.
     */
    public List<GiftListFragment> fragments;
    private TextView scoreText;
    private TextView exchangeCountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_inter_para);
        ActivityUtils.setStatusBarColor(this, AppResources.color.status_bar_color);
        // Runs before initViews and before the requests from onResume, all of which build URLs
        // through SignUtils.buildSignedUrl.
        SignUtils.init();
        initViews();
    }

    private void initViews() {
        findViewById(AppResources.id.backIV).setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(AppResources.id.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        viewPager = (ViewPager) findViewById(AppResources.id.paraViewPager);
        fragments = new ArrayList<>();
        // The insertion order fixes the tab order. The titles below are matched to positions 0 to
        // 3, so reordering here needs the same change there, and a fifth fragment would get a null
        // title.
        fragments.add(GiftListFragment.newInstance("all"));
        fragments.add(GiftListFragment.newInstance("xj"));
        fragments.add(GiftListFragment.newInstance("sw"));
        fragments.add(GiftListFragment.newInstance("zx"));
        // The three overrides return the fragment at a position, the fragment count, and a title
        // chosen by position.
        viewPager.setAdapter(new aj(getSupportFragmentManager()) {
            @Override
            public Fragment a(int position) {
                return fragments.get(position);
            }

            @Override
            public int b() {
                return fragments.size();
            }

            @Override
            public CharSequence c(int position) {
                String title = null;
                switch (position) {
                    case 0:
                        title = "\u5168\u90e8\u597d\u793c";
                        break;
                    case 1:
                        title = "\u73b0\u91d1\u7ea2\u5305";
                        break;
                    case 2:
                        title = "\u5b9e\u7269\u793c\u54c1";
                        break;
                    case 3:
                        title = "\u8d44\u8baf\u4ea7\u54c1";
                        break;
                }
                return title;
            }
        });
        // Tab labels are taken from the adapter's titles once it is attached.
        tabLayout.setupWithViewPager(viewPager);

        scoreText = (TextView) findViewById(AppResources.id.scoreTV);
        exchangeCountText = (TextView) findViewById(AppResources.id.exchangCntTV);
        findViewById(AppResources.id.exchangeRecordLL).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.backIV) {
            finish();
        } else if (v.getId() == AppResources.id.exchangeRecordLL) {
            // A logged-out user is sent to the login action instead of the exchange record screen.
            if (!PrefsUtils.isLoggedIn(this)) {
                LoginLauncher.launch(this, "com.meltalia.integral.login");
            } else {
                startActivity(new Intent(this, ExchangeRecordActivity.class));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the values update after returning from the login or exchange
        // screens.
        loadScore();
        loadExchangeCount();
    }

    private void loadScore() {
        // Returns silently when offline; no error container is shown here.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        // When logged out no request is made, and the score text keeps its layout default.
        if (PrefsUtils.isLoggedIn(this)) {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("user_id", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            paramsMap.put("user_name", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
            paramsMap.put("product_type", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", ""));
            paramsMap.put("access_token", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
            String url = SignUtils.buildSignedUrl(ApiUrls.SCORE_URL, paramsMap, true);
            RequestHelper.addToQueue(new t(0, url,
                    new p.b_2<String>() {
                        @Override
                        public void a(String response) {
                            try {
                                Log.e("score2Response:", response);
                                JSONObject jsonObject = new JSONObject(response);
                                // Only code "0" is handled. Other codes are ignored silently,
                                // unlike loadExchangeCount, which toasts msg.
                                if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                                    findViewById(AppResources.id.errorContainer).setVisibility(View.GONE);
                                    findViewById(AppResources.id.mainRL).setVisibility(View.VISIBLE);
                                    JSONObject data = jsonObject.getJSONObject("info");
                                    scoreText.setText(data.getString("score"));

                                    // Stored as an int. A non-integer score such as "12.5" makes
                                    // Integer.parseInt throw after the text is already set; the
                                    // catch below swallows it, and the pref is left unchanged.
                                    PrefsUtils.putInt(IntegralParadActivity.this, "USER_PRIVATE_DATA", "MY_SCORE", Integer.parseInt(data.getString("score")));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new p.a_2() {
                        @Override
                        public void a(u error) {
                        }
                    }), this);

        }
    }

    private void loadExchangeCount() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        if (PrefsUtils.isLoggedIn(this)) {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("user_id", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            paramsMap.put("user_name", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
            paramsMap.put("product_type", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", ""));
            paramsMap.put("access_token", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
            String url = SignUtils.buildSignedUrl(ApiUrls.EXCHANGE_COUNT_URL, paramsMap, true);
            RequestHelper.addToQueue(new t(0, url,
                    new p.b_2<String>() {
                        @Override
                        public void a(String response) {


                            try {
                                Log.e("exchangeCntResponse:", response);
                                JSONObject jsonObject = new JSONObject(response);
                                if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                                    findViewById(AppResources.id.errorContainer).setVisibility(View.GONE);
                                    findViewById(AppResources.id.mainRL).setVisibility(View.VISIBLE);
                                    JSONObject data = jsonObject.getJSONObject("info");
                                    // The count is shown in parentheses, so a cnt of "3" displays
                                    // as "(3)".
                                    exchangeCountText.setText("(" + data.getString("cnt") + ")");
                                } else {
                                    Toast.makeText(IntegralParadActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new p.a_2() {
                        @Override
                        public void a(u error) {
                        }
                    }), this);
        }
    }


    /**
     * Public entry that repeats the onResume loads; the same offline and login checks apply.
     */
    public void refresh() {
        loadScore();
        loadExchangeCount();
    }
}
