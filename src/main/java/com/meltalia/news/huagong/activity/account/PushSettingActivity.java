/*
 * Shows and changes the user's news-push settings: a do-not-disturb toggle, a push-everything
 * toggle, a local mute toggle and a list of per-channel push items. onCreate wires the views first
 * and then calls loadPushSettings, whose parsed response sets disturbStatus, pushStatus and the
 * pushItems list that the adapter shares. The two network toggles call setDisturbStatus or
 * setPushAllStatus with the opposite of the current status. Those methods update the stored status
 * only when the server replies with code "0", and a successful push-all change reloads the whole
 * list. The mute toggle never touches the network and only flips a boolean in shared preferences.
 */
package com.meltalia.news.huagong.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.a.a.i;
import com.a.a.p;
import com.a.a.t;
import com.a.a.u;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.adapter.PushNewSettingAdapter;
import com.meltalia.news.huagong.model.PushItem;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯推送设置Activity
 */
public class PushSettingActivity extends BaseNewsActivity {

    /**
     * Bound in initViews, before loadPushSettings fills it.
     */
    private ListView listView = null;
    /**
     * This same list object is handed to the adapter, so loadPushSettings clears and refills it in
     * place instead of replacing it.
     */
    private List<PushItem> pushItems = new ArrayList<PushItem>();
    private PushNewSettingAdapter adapter = null;
    private ToggleButton disturbToggle = null;
    /**
     * 1 means do-not-disturb is on. It stays 1 until a settings response sets it from "dnd".
     */
    private int disturbStatus = 1;
    /**
     * 1 means push-all is on. It starts at 1 and is later derived from the raw response text or
     * from a successful set request.
     */
    private int pushStatus = 1;
    private ToggleButton pushAllToggle = null;
    /**
     * Checked means sound is off, the opposite of the stored PREF_SOUND_ENABLED flag.
     */
    private ToggleButton muteToggle = null; //静音

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        // initViews must run first, because the response handler in loadPushSettings writes to the
        // toggles and the adapter that it creates.
        initViews();
        loadPushSettings();
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "账户-系统设置-推送设置";
    }

    private void initViews() {

        disturbToggle = (ToggleButton) findViewById(R.id.disturbBtn);
        muteToggle = (ToggleButton) findViewById(R.id.pushMuteTB);
        // The checked state is inverted from the preference. With sound enabled (or nothing
        // stored, default true) the toggle shows unchecked.
        if(SharedPrefsUtils.getBoolean2(this,"USER_PRIVATE_DATA","PREF_SOUND_ENABLED",true)){
            muteToggle.setChecked(false);
        }else{
            muteToggle.setChecked(true);
        }
        muteToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference, not the toggle's own state, decides the new value. The click has
                // already flipped the button, so it is set again explicitly to the inverse of the
                // new stored value, and the two stay in step even if they had drifted apart.
                if(SharedPrefsUtils.getBoolean2(PushSettingActivity.this,"USER_PRIVATE_DATA","PREF_SOUND_ENABLED",true)){
                    muteToggle.setChecked(true);
                   SharedPrefsUtils.putBoolean2(PushSettingActivity.this,"USER_PRIVATE_DATA","PREF_SOUND_ENABLED",false);
                }else{
                    muteToggle.setChecked(false);
                    SharedPrefsUtils.putBoolean2(PushSettingActivity.this,"USER_PRIVATE_DATA","PREF_SOUND_ENABLED",true);
                }
            }
        });

        pushAllToggle = (ToggleButton) findViewById(R.id.pushAllSettingBtn);
        listView = (ListView) findViewById(android.R.id.list);
        // The adapter receives the pushItems list that loadPushSettings later refills.
        adapter = new PushNewSettingAdapter(this, pushItems);
        listView.setAdapter(adapter);
        disturbToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request is sent with the opposite of the last confirmed status. For example,
                // disturbStatus 1 sends "0". The button has already flipped visually before any
                // reply arrives.
                setDisturbStatus(disturbStatus == 1 ? "0" : "1");

            }
        });
        pushAllToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same scheme as the disturb toggle: pushStatus 0 sends "1".
                setPushAllStatus(pushStatus == 1 ? "0" : "1");

            }
        });

        // INVISIBLE hides the right icon but keeps its layout space, so the title does not shift.
        findViewById(R.id.rightImageView).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.titleTextView)).setText("资讯推送设置");

        // The left icon acts as a back button and simply finishes the activity.
        findViewById(R.id.leftImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** 加载推送设置 */
    private void loadPushSettings() {
        // When offline, no request is made. The error container replaces the settings area, and
        // tapping its retry listener re-enters this method.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            this.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            this.findViewById(R.id.bottomContainer).setVisibility(View.GONE);
            showErrorLayout(this.findViewById(R.id.errorContainer), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadPushSettings();
                }
            }, 3);
        } else {
            // When online, any earlier offline error view is hidden before the request is sent.
            this.findViewById(R.id.errorContainer).setVisibility(View.GONE);
            this.findViewById(R.id.bottomContainer).setVisibility(View.VISIBLE);
            // Base request parameters from the parent activity. buildProductUrl turns them into
            // the query string of the list URL.
            HashMap<String, String> pushParams = getNetworkRequestHashMap();

            InitApp app = (InitApp) getApplication();

            // construct url
            String pushUrl = InitApp.buildProductUrl("https://api.newsapp.example/chem/4.3/get_infoitem_list?", pushParams, true);

            // add request
            PriorityRequest request = new PriorityRequest(0, pushUrl, new p.b_2<String>() {
                @Override
                public void a(String response) {
                    // Whatever happens while parsing, the finally block re-binds the adapter to
                    // pushItems. A partial parse therefore still shows the items added before the
                    // exception, and branches that never clear the list keep showing the previous
                    // items.
                    try {
                        Logger.error("pushsetting", response);
                        JSONObject object = new JSONObject(response);
                        // Code "0" is the only success case; "1011" and "1012" lead to re-login,
                        // and any other code shows the server's msg.
                        if (object.getString("code").equals("0")) {
                            JSONObject object1 = object.getJSONObject("info");
                            // optInt yields 0 when "dnd" is missing, so a missing field turns
                            // do-not-disturb off.
                            disturbStatus = object1.optInt("dnd");
                            disturbToggle.setChecked(disturbStatus == 1 ? true : false);
                            JSONArray array = object1.getJSONArray("push_info");
                            // An empty push_info array leaves pushItems and pushStatus untouched
                            // and shows the error layout instead.
                            if (array != null && array.length() != 0) {
                                // 推送设置信息
                                if (response.contains("\"is_push\": \"1\"")) {
                                    // This branch is reached by a plain substring search of the
                                    // raw response for "is_push": "1" with exactly that spacing.
                                    // pushStatus becomes 1 when that literal appears for any
                                    // channel, and 0 otherwise.
                                    pushStatus = 1;
                                    pushAllToggle.setChecked(pushStatus == 1);
                                } else {
                                    pushStatus = 0;
                                    pushAllToggle.setChecked(pushStatus == 1);
                                }

                                pushItems.clear();
                                // 加载所有推送频道
                                for (int i = 0; i < array.length(); i++) {
                                    // Each channel object becomes one PushItem. Its class_id,
                                    // class_name and is_push are read as strings, and a missing
                                    // key throws into the catch.
                                    JSONObject  object2= array.getJSONObject(i);
                                    if (object2 != null) {
                                        PushItem item = new PushItem();
                                        item.setClassId(object2.getString("class_id"));
                                        item.setClassName(object2.getString("class_name"));
                                        item.setIsPush(object2.getString("is_push"));
                                        pushItems.add(item);
                                    }
                                }
                            } else {
                                // 显示错误信息
                                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                // No retry listener is passed here, unlike the offline case.
                                showErrorLayout(findViewById(R.id.errorContainer),null,4);
                            }
                        } else if ("1011".equalsIgnoreCase(object.getString("code"))
                                || "1012".equalsIgnoreCase(object.getString("code"))) {
                          // The cached user data is cleared before the dialog appears, so the user
                          // is logged out locally whichever button is pressed.
                          clearUserCache(PushSettingActivity.this);
                            // The confirm button opens LoginActivity and closes this screen, while
                            // cancel only closes it.
                            InitApp.showConfirmDialog(PushSettingActivity.this, object.getString("msg"), "重新登录", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    InitApp.dismissCurrentDialog();
                                    startActivity(new Intent(PushSettingActivity.this, LoginActivity.class));
                                    overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                    finish();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            });

                        } else {
                            Toast.makeText(PushSettingActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally {
                        // 刷新推送设置列表
                        adapter.setItems(pushItems);
                    }
                }
            }, new p.a_2() {
                // The second callback receives an error object. Both instanceof branches are
                // empty, so every error type ends in the same toast.
                @Override
                public void a(u error) {
                    if (error instanceof t) {

                    } else if (error instanceof i) {

                    }
                    Toast.makeText(PushSettingActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
            // Sending is left to the application object's addRequest.
            app.addRequest(request);
        }
    }

    /** 设置是否过滤推送服务 */
    private void setDisturbStatus(final String status) {
        // Offline handling matches loadPushSettings. Its retry listener recomputes the opposite of
        // disturbStatus when tapped, rather than reusing the status argument.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            this.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            this.findViewById(R.id.bottomContainer).setVisibility(View.GONE);
            showErrorLayout(this.findViewById(R.id.errorContainer), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setDisturbStatus(disturbStatus == 1 ? "0" : "1");
                }
            }, 3);
        } else {
            this.findViewById(R.id.errorContainer).setVisibility(View.GONE);
            this.findViewById(R.id.bottomContainer).setVisibility(View.VISIBLE);
            // 设置服务
            PriorityRequest request = new PriorityRequest(1, "http://api.newsapp.example/chem/4.3/pushdisturbset", new p.b_2<String>() {
                // On code "0", disturbStatus takes the requested value and the toggle is set from
                // it. On any other code only the msg toast appears, and the toggle keeps the state
                // the click gave it.
                @Override
                public void a(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("code").equals("0")) {
                            disturbStatus = Integer.parseInt(status);
                            disturbToggle.setChecked(disturbStatus == 1 ? true : false);
                        } else {
                            Toast.makeText(PushSettingActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, new p.a_2() {
                @Override
                public void a(u error) {

                    // The toggle is reset from the unchanged disturbStatus, which undoes the flip
                    // the click already made.
                    disturbToggle.setChecked(disturbStatus == 1);
                    Toast.makeText(PushSettingActivity.this, "设置失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The signature is computed last, over a map that already holds status, so it
                    // covers every other parameter. Adding a field after this line would leave it
                    // unsigned.
                    HashMap<String, String> params = getNetworkRequestHashMap();
                    params.put("status", status);
                    params.put("sign", ((InitApp) getApplication()).signProductParams(params));
                    return params;
                }
            };
            ((InitApp) getApplication()).addRequest(request);
        }
    }

    /** 设置是否全部推送 */
    private void setPushAllStatus(final String status) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            this.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            this.findViewById(R.id.bottomContainer).setVisibility(View.GONE);
            showErrorLayout(this.findViewById(R.id.errorContainer), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The retry listener recomputes the target from pushStatus when tapped.
                    setPushAllStatus(pushStatus == 1 ? "0" : "1");
                }
            }, 3);
        } else {
            this.findViewById(R.id.errorContainer).setVisibility(View.GONE);
            this.findViewById(R.id.bottomContainer).setVisibility(View.VISIBLE);
            // 设置推送所有信息
            // add request
            PriorityRequest request = new PriorityRequest(1, "https://api.newsapp.example/chem/4.3/set_infoitem_subscribe?", new p.b_2<String>() {
                @Override
                public void a(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // After the new pushStatus is stored, the whole settings list is reloaded
                        // so that the per-channel is_push values shown match the server.
                        if (jsonObject.getString("code").equals("0")) {
                            pushStatus = Integer.parseInt(status);
                            pushAllToggle.setChecked(pushStatus == 1 ? true : false);
                            // 重新加载数据
                            loadPushSettings();
                        } else {
                            Toast.makeText(PushSettingActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, new p.a_2() {
                @Override
                public void a(u error) {

                    // The toggle is restored to the last confirmed pushStatus, cancelling the
                    // click's visual flip.
                    pushAllToggle.setChecked(pushStatus == 1);
                    Toast.makeText(PushSettingActivity.this, "设置失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = getNetworkRequestHashMap();
                    // class_ids "all" applies status to every channel in a single request.
                    // info_type and status are added before the sign, which must come last.
                    params.put("class_ids", "all");
                    params.put("info_type", "6");
                    params.put("status", status);
                    params.put("sign", ((InitApp) getApplication()).signProductParams(params));
                    return params;
                }
            };
            ((InitApp) getApplication()).addRequest(request);
        }
    }

    /**
     * Sets pushStatus and the toggle locally without any request. For example, false gives
     * pushStatus 0 and an unchecked toggle.
     */
    public void setPushEnabled(boolean isChecked){
        pushStatus = isChecked ? 1 : 0;
        pushAllToggle.setChecked(pushStatus == 1 ? true : false);
    }
}
