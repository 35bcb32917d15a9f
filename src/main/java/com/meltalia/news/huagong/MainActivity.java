/*
 * Runs the app's main screen: a three-page pager (home, news, account) driven by bottom tabs, plus
 * the startup work that follows login state. onCreate builds the pager, starts statistics and push
 * registration, registers for EventBus events and a local force-login broadcast, opens any article
 * link, and fires one-off requests for update, first-launch and permission data. onResume decides
 * from a JSON sign record in preferences whether signDaily must post today's sign; a successful
 * sign can show dialogs and chains checkToken into checkConfirmOrder. Broadcasts reach the UI only
 * through the handler, whose message codes pick the login, privilege or re-login path. Most state
 * is shared through the "USER_PRIVATE_DATA" preferences, where a non-empty USER_ID_KEY means
 * logged in.
 */
package com.meltalia.news.huagong;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.aj;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.huawei.android.hms.agent.a.a.e;
import com.igexin.sdk.PushManager;
import com.meltalia.integral.mymodule.app2.event.CloseEvent;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.activity.web.MyPrivilegeActivity;
import com.meltalia.news.huagong.event.RefreshPermissionEvent;
import com.meltalia.news.huagong.event.TopEventTag;
import com.meltalia.news.huagong.fragments.account.AccountFragment;
import com.meltalia.news.huagong.fragments.callback.HomeFragment;
import com.meltalia.news.huagong.fragments.list.ProductNewsFragment;
import com.meltalia.news.huagong.fragments.price.PriceFragment;
import com.meltalia.news.huagong.getui.PushIntentService;
import com.meltalia.news.huagong.getui.PushService;
import com.meltalia.news.huagong.huawei.HMSAgent;
import com.meltalia.news.huagong.util.DeviceUtils;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.ToastUtil;
import com.meltalia.news.huagong.view.CustomViewPager;
import com.meltalia.news.huagong.view.PrivacyDialog;
import com.meltalia.news.huagong.view.PushSettingDialog;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered in onCreate as the pager's touch listener, so every touch on the pager passes through
 * onTouch to at most one TouchListener.
 */
public class MainActivity extends BaseNewsActivity implements View.OnTouchListener,HomeFragment.OnFragmentInteractionListener{
    /**
     * A local broadcast with this action becomes handler message 2, which shows the broadcast's
     * "msg" extra in a re-login dialog.
     */
    public static final String FORCE_LOGIN_ACTION = "com.meltalia.force.login";
    /**
     * Static, so it outlives this activity; addTabFragment sets it and onDestroy nulls it so the
     * fragment is not held after the screen is gone.
     */
    private static ProductNewsFragment newsFragment = null;
    /**
     * Reset to null in onDestroy, like newsFragment, so a static field keeps no fragment from a
     * destroyed screen.
     */
    public static PriceFragment sharedFragment = null;
    public CustomViewPager viewPager;
    private Dialog loginDialog,privacyDialog;
    /**
     * Epoch milliseconds of the back press that last showed the exit hint; starting at 0 makes the
     * first press always show the hint.
     */
    private long lastBackPressTime = 0;
    private FragmentManager fragmentManager;
    private TabPagerAdapter pagerAdapter;
    private TouchListener touchListener;
    private PushSettingDialog pushSettingDialog;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Only forwards work to the handler instead of acting itself, so every screen change triggered
     * by a broadcast runs from the handler's queue.
     */
    private BroadcastReceiver forceLoginReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action test picks message 2, carrying the "msg" extra as obj; any other action
            // falls through to message 0, which opens the login screen directly.
            if(FORCE_LOGIN_ACTION.equals(intent.getAction())){
                Message message = new Message();
                message.obj = intent.getStringExtra("msg");
                message.what =2;
                handler.sendMessage(message);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Maps any intent it receives to handler message 1, which opens the login screen or the
     * privilege screen depending on login state.
     */
    private BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.sendEmptyMessage(1);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        viewPager.setOnTouchListener(this);
        // An empty stored IMEI value is taken as a sign the device token was never set up, so
        // InitApp is asked to refresh it.
        if (TextUtils.isEmpty(SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "PREF_IMEI_KEY", ""))) {
            InitApp.instance.refreshDeviceToken();
        }
        // Each startup step below sits in its own try block, so an exception in one (statistics,
        // push, update check, first launch, permission) does not stop the steps after it.
        try {
            StatService.start(this);
            /**  关闭logcat输出*/
            StatService.setDebugOn(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The push route depends on the ROM: when DeviceUtils.isEmui() is true HMSAgent is
            // initialised and asked for a token, otherwise PushManager is used; signDaily later
            // reports the same choice as "vender".
            if(DeviceUtils.isEmui()){
                Logger.error("Rom","emui");
                HMSAgent.init(this);
                // The callback passed to getToken only logs the int code it is given; nothing else
                // reads it.
                HMSAgent.tokenApi.getToken(new e() {
                    @Override
                    public void a(int i) {
                        Logger.error("huaweiget token: end code=","=="+i);
                    }
                });
                HMSAgent.tokenApi.enableReceiveMsg(true,null);
            } else {
                // initialize must come before registerPushIntentService, and both use the
                // application context so the push setup does not hold on to this activity.
                PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
                PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PushIntentService.class);
            }
        } catch (Exception e){
        }
        try {
            // Registration is what delivers RefreshPermissionEvent and CloseEvent to the two
            // onEvent methods; onDestroy unregisters it.
            EventBus.getDefault().register(this);
        } catch (Exception e) {

        }
        try {
            checkUpdate(MainActivity.this, true, 0);
        } catch (Exception e) {
        }
        try {
            // FIRST_LAUNCH_KEY defaults to true and is cleared only when the server answers code
            // "0", so a launch whose request fails or is skipped offline tries again next launch.
            if(SharedPrefsUtils.getBoolean2(this, "USER_PRIVATE_DATA", "FIRST_LAUNCH_KEY",true)) {
                requestFirstLaunch();
            }
        } catch (Exception e) {

        }
        // Handles a link that started the app; onNewIntent covers links that arrive while this
        // screen already runs.
        openLink();
        try {
            // Permissions are fetched only when a user id is stored; an empty id means no user is
            // logged in.
            if (!"".equals(SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))){
                checkPermission();
            }
        } catch (Exception e) {

        }
        // Only forceLoginReceiver is registered here, and only for FORCE_LOGIN_ACTION; onDestroy
        // unregisters it through the same LocalBroadcastManager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter forceLoginIntentFilter = new IntentFilter();
        forceLoginIntentFilter.addAction(FORCE_LOGIN_ACTION);
        localBroadcastManager.registerReceiver(forceLoginReceiver, forceLoginIntentFilter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // singleTask: a link that reaches the running main screen opens its article as on a cold start
        setIntent(intent);
        openLink();
    }

    /**
     * Acts only on ACTION_VIEW intents. A link with a non-empty "newskey" opens DetailActivity,
     * passing "infotype" and "sccid" as they are, so either may be null. Any exception, such as a
     * null intent action path, is swallowed.
     */
    private void openLink() {
        try {
            Intent i = getIntent();
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                Uri uri = i.getData();
                if (uri != null) {
                    String newsKey = uri.getQueryParameter("newskey");
                    String type = uri.getQueryParameter("infotype");
                    String sccid = uri.getQueryParameter("sccid");
                    if (!TextUtils.isEmpty(newsKey)) {
                        Intent intent = new Intent(this, DetailActivity.class);
                        intent.putExtra("newsKey",newsKey);
                        intent.putExtra("type",type);
                        intent.putExtra("sccid",sccid);
                        startActivity(intent);
                    }
                }
                // Logged for every VIEW intent, even when the link has no data or no news key and
                // no article opens.
                StatService.onEvent(this, "startapp", "浏览器调起客户端");
            }
        } catch (Exception e) {

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // An empty user name means no one is logged in, so neither branch below signs.
            String userLoginName = SharedPrefsUtils.getString2(MainActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
            // sign dates are stored as {"yyyy-MM-dd": [user names already signed that day]}
            String loginTime = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "PREF_NEW_SIGN_DATE_KEY", "");
            // With no record at all, a logged-in user has never been signed on this device, so the
            // sign is sent.
            if (TextUtils.isEmpty(loginTime)) {
                if (!userLoginName.equals("")) {
                    signDaily(userLoginName);
                }
            } else {
                if (!userLoginName.equals("")) {
                    // Each key is a yyyy-MM-dd date formatted in the device's default time zone.
                    // Example: a record whose only key is today and whose array holds this user
                    // skips the sign; the same key without the user, or any key that is not today,
                    // calls signDaily once and stops the loop.
                    JSONObject obj = new JSONObject(loginTime);
                    Iterator it = obj.keys();
                    while (it.hasNext()) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String key = (String) it.next();
                        if (simpleDateFormat.format(new Date()).equals(key)) {
                            JSONArray array = (JSONArray)obj.get(key);
                            boolean sign = false;
                            for (int i = 0; i < array.length(); i++) {
                                String temp = (String) (array.get(i));
                                if (userLoginName.equals(temp)) {
                                    sign = true;
                                    break;
                                }
                            }
                            if (!sign) {
                                signDaily(userLoginName);
                                break;
                            }
                        } else {
                            signDaily(userLoginName);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A malformed record (bad JSON, or a value that is not an array of strings) only
            // prints the exception, so no sign is sent on this resume.
            e.printStackTrace();
        }
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }


    @Override
    protected String getChildTitle() {
        return "主页";
    }

    /**
     * Sends the sign only with a stored user id and an available network. On code "0" it may show
     * the order dialog and the privacy dialog, starts checkToken, then records the user under
     * today's date so onResume skips them until the date changes.
     */
    private void signDaily(final String username) {
        if (!"".equals(SharedPrefsUtils.getString2(MainActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", "")) && (NetworkUtils.isNetworkAvailable(this))){
            StringRequest myReq = new StringRequest(Request.Method.POST, "https://mapi.example/chem/4.3/usersign", new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        Logger.error("signsign", result);
                        JSONObject respinfo = new JSONObject(result);
                        // Any other code leaves the sign record unchanged, so the next onResume
                        // tries again.
                        if ("0".equals(respinfo.getString("code"))) {
                            JSONObject info = respinfo.getJSONObject("info");
                            // need_alert equal to 1 opens the confirm dialog as type 1 with the
                            // server's alert_url, separate from the type 0 dialog
                            // checkConfirmOrder may show.
                            if (1 == info.getInt("need_alert")) {
                                showConfirmOrderDialog(1,info.getString("alert_url"));
                            }
                            if (1 == info.getInt("agreement_alert")) {
                                showPrivacyDialog();
                            }
                            // Starts the checkToken chain, which can end in checkConfirmOrder
                            // showing its own dialog.
                            checkToken();
                            String loginTime = SharedPrefsUtils.getString2(MainActivity.this, "USER_PRIVATE_DATA", "PREF_NEW_SIGN_DATE_KEY", "");
                            // No record yet: writes {today: [username]}.
                            if (TextUtils.isEmpty(loginTime)) {
                                JSONObject newObj = new JSONObject();
                                JSONArray newArray = new JSONArray();
                                newArray.put(username);
                                newObj.put(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), newArray);
                                SharedPrefsUtils.putString2(MainActivity.this, "USER_PRIVATE_DATA", "PREF_NEW_SIGN_DATE_KEY", newObj.toString());
                            } else {
                                // Same date test as onResume. Today's key without the user gets
                                // the name appended; a key for another date causes the whole
                                // record to be replaced by {today: [username]}. Older dates are
                                // thus dropped, so after each write the record holds only today's
                                // key.
                                JSONObject obj = new JSONObject(loginTime);
                                Iterator it = obj.keys();
                                while (it.hasNext()) {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    String key = (String) it.next();
                                    if (simpleDateFormat.format(new Date()).equals(key)) {
                                        JSONArray array = (JSONArray) obj.get(key);
                                        boolean sign = false;
                                        for (int i = 0; i < array.length(); i++) {
                                            String temp = (String) (array.get(i));
                                            if (username.equals(temp)) {
                                                sign = true;
                                                break;
                                            }
                                        }
                                        if (!sign) {
                                            array.put((username));
                                            obj.put(key, array);
                                            SharedPrefsUtils.putString2(MainActivity.this, "USER_PRIVATE_DATA", "PREF_NEW_SIGN_DATE_KEY", obj.toString());
                                            break;
                                        }
                                    } else {
                                        JSONObject newObj = new JSONObject();
                                        JSONArray newArray = new JSONArray();
                                        newArray.put(username);
                                        newObj.put(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), newArray);
                                        SharedPrefsUtils.putString2(MainActivity.this, "USER_PRIVATE_DATA", "PREF_NEW_SIGN_DATE_KEY", newObj.toString());
                                        break;
                                    }

                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failed sign requests are only printed; the record stays as it was, so the
                    // next resume retries.
                    error.printStackTrace();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    // getParams is read by Volley when it builds the POST body, so the client id
                    // and device token are taken from preferences at send time.
                    String clientId = SharedPrefsUtils.getString2(MainActivity.this, "APP_STATIC_PREF", "PREF_CLIENT_ID", "");
                    HashMap<String, String> netParams = getNetworkRequestHashMap();
                    // "1" when DeviceUtils.isEmui() is true, "0" otherwise, the same test that
                    // chose the push route in onCreate.
                    if (DeviceUtils.isEmui()) netParams.put("vender", "1");
                    else netParams.put("vender", "0");
                    netParams.put("phone_sys_version",DeviceUtils.getSystemVersion());
                    netParams.put("client_id",clientId);
                    netParams.put("device_token", SharedPrefsUtils.getString2(MainActivity.this, "APP_STATIC_PREF", "PREF_DEVICE_TOKEN_KEY", ""));
                    netParams.put("device_info",Build.MODEL + ";" + Build.VERSION.SDK_INT + ";" + Build.VERSION.RELEASE);
                    // signProductParams receives the map with all other fields already in place;
                    // any field added after this line would not be part of what it computed.
                    netParams.put("sign", ((InitApp) getApplication()).signProductParams(netParams));
                    return netParams;
                }
            };
            ((InitApp)getApplication()).addRequest(myReq);
        }

    }

    /**
     * Delivered through EventBus after the registration in onCreate; like onCreate it skips the
     * request when no user id is stored.
     */
    public void onEvent(RefreshPermissionEvent event) {
        if (!"".equals(SharedPrefsUtils.getString2(MainActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
            checkPermission();
        }
    }

    /**
     * POSTs with cmd "4". Code "0" stores the whole raw response under USER_PERMISSION_KEY3. Codes
     * "1011" or "1012" show the server's message with two choices, and both clear the login data
     * and user cache. Other codes, a response without "code", and network errors change nothing.
     */
    private void checkPermission() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://mapi.example/chem/4.3/userpower?",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.has("code")) {
                                if ("0".equalsIgnoreCase(resp.getString("code"))) {
                                    SharedPrefsUtils.putString2(MainActivity.this, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", response);
                                } else if ("1011".equalsIgnoreCase(resp.getString("code")) || "1012".equalsIgnoreCase(resp.getString("code"))) {
                                    InitApp.showConfirmDialog(MainActivity.this,resp.getString("msg"),"重新登录","取消",
                                            new View.OnClickListener(){
                                                @Override
                                                public void onClick(View view) {
                                                    // Clearing login data and cache before opening
                                                    // LoginActivity means the login screen starts with
                                                    // no stale session.
                                                    InitApp.clearLoginInfo();
                                                    clearUserCache(MainActivity.this);
                                                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                                    overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                                }
                                            },
                                            new View.OnClickListener(){
                                                @Override
                                                public void onClick(View view) {
                                                    InitApp.clearLoginInfo();
                                                    clearUserCache(MainActivity.this);
                                                }
                                            });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = getNetworkRequestHashMap();
                params.put("cmd","4");
                String sign = ((InitApp)getApplication()).signProductParams(params);
                params.put("sign", sign);
                return params;
            }
        };
        ((InitApp) getApplication()).addRequest(request);
    }

    /**
     * Back needs two presses within 2000 ms to finish. Example: a press at 10000 shows the hint
     * and stores 10000; a press at 11500 (difference 1500) finishes the activity; a press at 12500
     * instead (difference 2500) shows the hint again and stores 12500.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "连续点击返回键将退出客户端", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                ToastUtil.cancelToast();
                finish();
            }
            // Back is always reported as handled, so the base class never gets it; other keys go
            // to super.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void initViews() {
        viewPager = (CustomViewPager) findViewById(R.id.masterViewPager);
        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new TabPagerAdapter(fragmentManager);
        // With a limit of 3 and only three pages, no tab's page is dropped when another tab is
        // selected.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        // The order of adds fixes the page positions: 0 home, 1 news, 2 account, which is what the
        // tab listeners pass to setCurrentItem.
        for (int i = 0; i < 3; i++) {
            addTabFragment(i);
        }
        findViewById(R.id.homeTab).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(MainActivity.this,"bottom_home","主页");
                viewPager.setCurrentItem(0);
                // Tapping the home tab also posts TopEventTag on EventBus for any subscriber.
                EventBus.getDefault().post(new TopEventTag());
            }
        });
        findViewById(R.id.newsTab).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(MainActivity.this, "bottom_news", "资讯");
                viewPager.setCurrentItem(1);
            }
        });
        findViewById(R.id.accountTab).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(MainActivity.this, "bottom_account", "我的");
                viewPager.setCurrentItem(2);
            }
        });
        // For a logged-in user the news tab is clicked 300 ms after setup, which runs its listener
        // (statistics event and page 1) so the screen opens on news.
        if (!TextUtils.isEmpty(SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    findViewById(R.id.newsTab).performClick();
                }

            }, 300);
        }
    }

    /**
     * Indexes other than 0, 1 and 2 add nothing, leaving the page count unchanged.
     */
    private void addTabFragment(int tabIndex) {
        if(tabIndex == 0) {
            pagerAdapter.addFragment(new HomeFragment());
        } else if (tabIndex == 1) {
            // The news fragment is the only one kept in a static field; the others are reachable
            // only through the adapter.
            newsFragment = new ProductNewsFragment();
            pagerAdapter.addFragment(newsFragment);
        } else if(tabIndex == 2) {
            pagerAdapter.addFragment(new AccountFragment());
        }

    }

    @Override
    public void onInteraction(Uri uri) {

    }

    /**
     * Pages come from the fragments list in insertion order; getItem returns the stored instance
     * itself rather than a new one. The context field is set only by the second constructor and is
     * not read in this class.
     */
    public static class TabPagerAdapter extends aj {

        public final List<Fragment> fragments = new ArrayList<Fragment>();

        private Context context;

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public TabPagerAdapter(FragmentManager fragmentman, Context context) {
            super(fragmentman);
            this.context = context;
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
            // Tells the pager that the count changed, so a page added after setAdapter becomes
            // visible.
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // A position at or beyond fragments.size() throws IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Uses the same test as the rest of this class: logged in means a non-empty stored user id.
     */
    public boolean isLoggedIn() {
        return !SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "").equals("");
    }

    /**
     * Drops the static fragment references and undoes the receiver and EventBus registrations made
     * in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (newsFragment != null) {
            newsFragment = null;
        }
        if (sharedFragment != null) {
            sharedFragment = null;
        }
        localBroadcastManager.unregisterReceiver(forceLoginReceiver);
        localBroadcastManager.unregisterReceiver(loginStateReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * super is not called, so the Bundle stays empty and the activity's views and fragments are
     * not restored from saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Created while the activity is constructed on the main thread, so every message is handled
     * there. Codes: 0 opens login; 1 opens login when logged out, otherwise MyPrivilegeActivity; 2
     * shows the re-login dialog. Other codes do nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            } else if (msg.what == 1) {
                if (!((InitApp) getApplication()).isUserLoggedIn()) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else
                    startActivity(new Intent(MainActivity.this, MyPrivilegeActivity.class));
            } else if (msg.what == 2) {
                // One listener only clears login data and user cache; the other does the same and
                // then opens LoginActivity for a result with request code 0.
                InitApp.showAlertDialog(MainActivity.this,(String)msg.obj,"","取消","重新登录",
                        new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                InitApp.clearLoginInfo();
                                clearUserCache(MainActivity.this);
                            }
                        },
                        new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                InitApp.clearLoginInfo();
                                clearUserCache(MainActivity.this);
                                startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 0);
                                overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                            }
                        }, null, false);
            }
            // Returning true marks every message, including unknown codes, as handled.
            return true;
        }
    });

    /**
     * The single hook for watching raw touches on the pager; MainActivity stores at most one
     * implementation at a time.
     */
    public interface TouchListener {
        void onActivityTouch(MotionEvent ev);
    }

    /**
     * Replaces any listener already set, so a second registration silently takes over from the
     * first.
     */
    public void setTouchListener(TouchListener listener) {
        touchListener = listener;
    }

    public void registerTouchListener(TouchListener listener) { setTouchListener(listener); }

    /**
     * Clears the slot only when the given listener is the current one, so a stale caller cannot
     * remove a newer listener.
     */
    public void unregisterTouchListener(TouchListener listener) {
        if (touchListener == listener) touchListener = null;
    }

    /**
     * Returning false lets the pager still process the touch after the listener has seen it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchListener != null)
            touchListener.onActivityTouch(event);
        return false;
    }

    /**
     * Sends a GET with product type "7", the stored user id and access token; only a code of "0"
     * goes on to checkConfirmOrder. Offline calls send nothing and request errors are ignored.
     */
    public void checkToken() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("product_type", "7");
            requestParams.put("user_id", SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            requestParams.put("access_token", SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
            String url = InitApp.buildProductUrl("https://mapi.example/integral/checktoken?", requestParams, false);
            StringRequest checkTokenRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.error("checkTokenRe", response);
                    try {
                        JSONObject respOp = new JSONObject(response);
                        if ("0".equalsIgnoreCase(respOp.getString("code"))) {
                            checkConfirmOrder();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            ((InitApp) getApplication()).addRequest(checkTokenRequest);
        }
    }

    /**
     * Asks whether the stored user has an order to confirm; when the reply has code "0" and
     * isExists is true, it builds an order-confirmation page URL from stored user data and shows
     * it as a type 0 dialog.
     */
    public void checkConfirmOrder() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("username", SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
            String url = InitApp.buildProductUrl("https://mapi.example/pay/GetConfirmOrder?", requestParams, false);
            StringRequest checkTokenRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.error("getConfirmOrder", response);
                    try {
                        JSONObject respOp = new JSONObject(response);
                        if ("0".equalsIgnoreCase(respOp.getString("code"))) {
                            // getBoolean throws if "isExists" is missing or not a boolean; the
                            // catch below turns that into no dialog.
                            Boolean exists = respOp.getBoolean("isExists");
                            if (exists) {
                                HashMap<String, String> requestParams = new HashMap<>();
                                requestParams.put("username", SharedPrefsUtils.getString2(MainActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
                                requestParams.put("token", SharedPrefsUtils.getString2(MainActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                                requestParams.put("phone", SharedPrefsUtils.getString2(MainActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", ""));
                                // The contact name is URL-encoded as UTF-8 before it is added; the
                                // other values go in as stored.
                                requestParams.put("customer", URLEncoder.encode(SharedPrefsUtils.getString2(MainActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", ""), "utf-8"));
                                requestParams.put("userid", SharedPrefsUtils.getString2(MainActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                                String url = InitApp.buildProductUrl("https://mapi.example/MTD_Common_Static/uncommon/order_confirm/index.html?", requestParams, false);
                                showConfirmOrderDialog(0,url);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            ((InitApp) getApplication()).addRequest(checkTokenRequest);
        }

    }

    /**
     * Used with type 1 by signDaily's need_alert and type 0 by checkConfirmOrder; the type and URL
     * are handed to PrivacyDialog with this layout, and a touch outside dismisses it.
     */
    public void showConfirmOrderDialog(final int type,final String url) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_order, null);
        PrivacyDialog dialog = new PrivacyDialog(this, R.style.CommonDialog, view, null, type,url);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * toggle on a RadioButton only ever checks it, so the news tab becomes selected without
     * running its click listener, and no statistics event is logged; the pager then moves to page
     * 1.
     */
    public void onEvent(CloseEvent closeEvent) {
        RadioButton button = (RadioButton) findViewById(R.id.newsTab);
        button.toggle();
        viewPager.setCurrentItem(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sends the first-launch report, offline calls being skipped; only code "0" clears
     * FIRST_LAUNCH_KEY, so onCreate stops calling this on later launches.
     */
    public void requestFirstLaunch() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            HashMap<String, String> requestParams = getNetworkRequestHashMap();
            String url = InitApp.buildProductUrl("https://mapi.example/chem/4.3/firstlaunch?", requestParams, true);
            StringRequest checkTokenRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.error("getFirstLanuch", response);
                    try {
                        JSONObject respOp = new JSONObject(response);
                        if ("0".equalsIgnoreCase(respOp.getString("code"))) {
                            SharedPrefsUtils.putBoolean2(MainActivity.this, "USER_PRIVATE_DATA", "FIRST_LAUNCH_KEY", false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            ((InitApp) getApplication()).addRequest(checkTokenRequest);
        }

    }

    /**
     * Opens the agreement page as a type 2 PrivacyDialog that neither back nor an outside touch
     * can dismiss; signDaily shows it when agreement_alert is 1.
     */
    private void showPrivacyDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);
        PrivacyDialog dialog = new PrivacyDialog(this, 0, view, null, 2, "https://mapi.example/register/1.0/static/agreement.html?register=0");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }
}
