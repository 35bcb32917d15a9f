/*
 * Drives the account tab. It shows the stored user name and contact line, rotates a strip of short
 * notices fetched from the server, and handles daily sign-in and logout. It checks the access
 * token before opening the points and order screens, and it hosts two full-screen share popups.
 * Lifecycle sets the order: onCreateView inflates the layout, wires the click targets and builds
 * both popups; onActivityCreated loads the activity banner; each onResume refreshes the user block
 * and the notice strip; onPause stops the rotation. An empty USER_NAME_KEY in the
 * USER_PRIVATE_DATA preferences marks a guest, and several paths cast the host to MainActivity or
 * BaseNewsActivity, so it must be of those types.
 */
package com.meltalia.news.huagong.fragments.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.l;
import com.g.a.b.d_2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.meltalia.integral.mymodule.app2.activity.IntegralMainActivity;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.MainActivity;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.adapter.ViewListPagerAdapter;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.account.AccountCollectActivity;
import com.meltalia.news.huagong.activity.account.AllConcernsActivity;
import com.meltalia.news.huagong.activity.account.IdeaBackActivity;
import com.meltalia.news.huagong.activity.account.SettingActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.message.MessageActivity;
import com.meltalia.news.huagong.activity.personal.PersonalActivity;
import com.meltalia.news.huagong.activity.web.WebviewActivity;
import com.meltalia.news.huagong.activity.web.WebviewBaseActivity;
import com.meltalia.news.huagong.event.EventMarkerE;
import com.meltalia.news.huagong.event.EventMarkerN;
import com.meltalia.news.huagong.util.MessageShower;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.PosterDownloader;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.view.MsgVerticalViewPager;
import com.meltalia.news.huagong.view.LoadingDialogUtil;
import com.meltalia.news.payproject.agri.NewOrdersActivity;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so a single onClick switch serves every tappable view
 * registered in onCreateView, while popup buttons, notice items and the banner get their own
 * anonymous listeners.
 */
public class AccountFragment extends Fragment implements OnClickListener {

    /**
     * Static, so every instance of the fragment shares these two popups; each onCreateView
     * replaces them with popups built on that instance's inflated views, and closeSharePop
     * null-checks them because they are unset until the first view is created.
     */
    public  static  PopupWindow popupWindow1;
    public  static  PopupWindow popupWindow2;

    public AccountFragment() {
    }

    /**
     * The arguments bundle is left empty, so the fragment's state comes from preferences and
     * server replies rather than from these parameters.
     */
    public static AccountFragment newInstance(String param1, String param2) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private MsgVerticalViewPager msgViewPager = null;
    private ViewListPagerAdapter msgAdapter = null;
    /**
     * Backing list for the notice pager; the same list object is handed to the adapter, refilled
     * by msgboxRequest and sized by the rotation timer when it computes the next index.
     */
    private LinkedList<View> msgDataPageViews = null;
    private TextView usernameTextView = null;
    private TextView phoneTextView = null;
    private TextView contactTextView = null;
    private TextView signDateTV;
    private ImageView signIV;
    private View currentView = null;
    private d_2 imageLoader = null;
    private LocalBroadcastManager mLocalBroadcastManager;
    private long leftAnimationTime = 0;
    private View shareContentView1 ,shareContentView2;
    /**
     * Read together with haibaoName both when the poster preview popup is filled and when a share
     * button in the second popup sends the file.
     */
    private String base_url = Environment.getExternalStorageDirectory()+"/Pictures/chemnews/";//海报保存文件夹
    private String haibaoName = "";
    /**
     * Created while the fragment is constructed, so it runs on that thread's looper; the rotation
     * timer sends what 0 to it, and getPoster hands it to PosterDownloader.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // Jumps to the index the timer just computed without a scroll animation; the
                    // timer only prepares the index because it runs on its own executor thread,
                    // not the one owning the views.
                    msgViewPager.setCurrentItem(messageTag, false);
                    break;
                case 1:
                    // Closes whichever share popup is open, loads the saved poster file from
                    // base_url into the preview image, then shows the second popup anchored to the
                    // root layout.
                    closeSharePop();
                    l.a(getActivity())
                            .load(new File(base_url,haibaoName))
                            .into((ImageView)shareContentView2.findViewById(R.id.haibaoIV));
                    popupWindow2.showAtLocation((View) currentView.findViewById(R.id.mainLL) , 80, 0, 0);
                    break;
            }
        }
    };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The banner request writes into currentView, which onCreateView has already set by the
        // time this callback runs.
        activeremindRequest();
    }

    @Override
    public void onStart() {
        super.onStart();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user block is refreshed first; msgboxRequest then reads the same USER_NAME_KEY to
        // choose guest or member notices, so both reflect a login or logout done on another
        // screen.
        setUserName();
        msgboxRequest();

    }

    /**
     * Index of the notice page last scheduled for display, advanced by the timer and read by the
     * handler; onPause resets it to 0 so the next rotation restarts its count.
     */
    private int messageTag = 0;

    /**
     * Null while no rotation runs; messageSwitching creates it and onPause shuts it down and
     * clears it.
     */
    private ScheduledExecutorService messageService = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        currentView = inflater.inflate(R.layout.fragment_account, container,
                false);
        msgViewPager = (MsgVerticalViewPager) currentView
                .findViewById(R.id.msgViewPager);
        usernameTextView = (TextView) currentView
                .findViewById(R.id.usernameTextView);
        signIV = (ImageView) currentView.findViewById(R.id.signIV);
        phoneTextView = (TextView) currentView
                .findViewById(R.id.phoneTextView);
        contactTextView = (TextView) currentView.findViewById(R.id.contactTextView);
        signDateTV = (TextView) currentView.findViewById(R.id.signDateTV);
        // The notice list starts empty here; msgboxRequest fills it on resume and passes it to the
        // adapter through setViews.
        msgViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        msgDataPageViews = new LinkedList<View>();
        msgAdapter = new ViewListPagerAdapter(msgDataPageViews);
        msgViewPager.setAdapter(msgAdapter);

        // Every target registered below shares this fragment's onClick, which dispatches on the
        // view id.
        currentView.findViewById(R.id.mySubContainer).setOnClickListener(this);
        currentView.findViewById(R.id.settingRL).setOnClickListener(this);
        currentView.findViewById(R.id.pushSettingContainer).setOnClickListener(this);
        currentView.findViewById(R.id.collectContainer).setOnClickListener(this);
        currentView.findViewById(R.id.integralContainer).setOnClickListener(this);
        currentView.findViewById(R.id.myOrderContainer).setOnClickListener(this);
        currentView.findViewById(R.id.messageContainer).setOnClickListener(this);
        currentView.findViewById(R.id.signIV).setOnClickListener(this);
        currentView.findViewById(R.id.logoutTextView)
                .setOnClickListener(this);
        currentView.findViewById(R.id.usernameTextView)
                .setOnClickListener(this);
        currentView.findViewById(R.id.phoneContainer)
                .setOnClickListener(this);
        currentView.findViewById(R.id.ideaBackContainer)
                .setOnClickListener(this);

        // Both popups are built here because they inflate their own layouts and set the static
        // popup fields that onClick and the handler show later.
        initSharePop1();
        initSharePop2();

        return currentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signIV:
                // Sign-in is sent only when a user name is stored; for guests setUserName makes
                // the icon invisible as well.
                if(!"".equals(SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", ""))){
                    addscoreRequest();
                }
                break;
            case R.id.usernameTextView:
                // Tapping the name only does something for guests, who are sent to login; a
                // logged-in user gets no action.
                if (SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", "").equals("")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.mySubContainer:
                // Same gate as the cases below: an empty stored user name sends the user to the
                // login screen instead of the target screen.
                if (SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", "").equals("")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else
                    startActivity(new Intent(getActivity(), PersonalActivity.class));
                break;
            case R.id.pushSettingContainer:
                if (SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", "").equals(""))
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else {
                    // The push-settings screen also records an account_info_push statistics event
                    // before opening.
                    StatService.onEvent(getActivity(), "account_info_push", "");
                    startActivity(new Intent(getActivity(), AllConcernsActivity.class));
                }
                break;
            case R.id.collectContainer:
                if (SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", "").equals(""))
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else
                    startActivity(new Intent(getActivity(), AccountCollectActivity.class));
                break;
            case R.id.integralContainer:
                // This case asks InitApp.isLoggedIn rather than the stored user name, then lets
                // checkToken confirm the access token before the points screen opens.
                if (!InitApp.instance.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                  //  check Token
                    checkToken(new Intent(getActivity(), IntegralMainActivity.class));
                }
                break;
            case R.id.myOrderContainer:
                if (SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", "").equals(""))
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                else {
                    // The order screen is likewise opened only after checkToken accepts the token;
                    // the intent carries a flag extra of chem.
                    Intent intent = new Intent(getActivity(), NewOrdersActivity.class);
                    intent.putExtra("flag","chem");
                    checkToken(intent);
                }
                break;
            case R.id.messageContainer:
                // Opens the first share popup, anchored to the root layout view.
                popupWindow1.showAtLocation((View) currentView.findViewById(R.id.mainLL) , 80, 0, 0);
                break;
            case R.id.settingRL:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.ideaBackContainer:
                // 意见反馈
                startActivity(new Intent(getActivity(), IdeaBackActivity.class));
                break;
            case R.id.phoneContainer:
                ((MainActivity) getActivity()).call("tel:" + phoneTextView.getText().toString().trim());
                break;
            case R.id.logoutTextView:
                // Logout runs only when a user name is stored; for guests setUserName hides this
                // button as well.
                if(!"".equals(SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", ""))){
                    logout();
                }
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the rotation so the executor thread stops posting page changes while the fragment
        // is not resumed; shutdownNow also interrupts a tick in progress.
        if (messageService != null && !messageService.isShutdown()) {
            messageService.shutdownNow();
            messageService = null;
            // With the index back at 0, the next rotation's first tick lands on page 1 again,
            // exactly as on the first resume.
            messageTag = 0;
        }
    }

    private void messageSwitching() {
        // Each call creates a fresh single-thread executor; onPause is the place that shuts it
        // down.
        messageService = Executors.newSingleThreadScheduledExecutor();
        // Ticks start with no delay and repeat every 3 seconds, and callers start this only when
        // more than one page exists.
        messageService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                synchronized (msgViewPager) {
                    // Advances the index modulo the page count; with 3 pages and messageTag 0 the
                    // sequence is 1, 2, 0, 1 and so on.
                    messageTag = (messageTag + 1) % msgDataPageViews.size();
                    // The page change itself is left to the handler, which runs on the thread that
                    // created it rather than on this executor thread.
                    handler.obtainMessage(0).sendToTarget();
                }
            }
        }, 0, 3, TimeUnit.SECONDS);
    }

    private void msgboxRequest() {
        // Clears the pages built on the previous resume before fetching again, and tells the
        // adapter at once so it drops the views it still holds.
        if (msgDataPageViews.size() != 0) {
            msgDataPageViews.clear();
            msgAdapter.setViews(msgDataPageViews);
        }
        // An empty stored user name selects the guest request; otherwise the member request,
        // carrying the last-viewed markers, is sent.
        if (SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", "").equals("")) {
       //游客模式
            HashMap<String, String> map = new HashMap<String, String>();
            // The sign is computed over the map before the sign entry is added, so the signature
            // covers only the parameters present at that moment.
            String s = InitApp.instance.signProductParams(map);
            map.put("sign", s);
            InitApp app = (InitApp) getActivity().getApplication();
            // The third argument is false for guests here and true for the member request below;
            // how it changes the URL lies inside InitApp.buildProductUrl.
            String url = app.buildProductUrl("", map,false);
            PriorityRequest request = new PriorityRequest(0, url, new p.b_2<String>() {

                @Override
                public void a(String str) {
                    Logger.error("", str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // Code 0 means info.news holds the notices, code 1011 opens the session
                        // dialog, and any other code shows the server message as a toast.
                        if (jsonObject.getString("code").equals(
                                "0")) {
                            JSONArray jsonArray = jsonObject
                                    .getJSONObject("info").getJSONArray(
                                            "news");
                            if (jsonArray == null || jsonArray.length() == 0) {
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray
                                            .getJSONObject(i);
                                    // Each notice gets its own item_message view, inflated without
                                    // a parent so the pager adapter can attach it.
                                    View view = getActivity()
                                            .getLayoutInflater()
                                            .inflate(R.layout.item_message, null);
                                    // Guests keep only entries whose type is announcements; for
                                    // any other type the inflated view is simply dropped.
                                    if (obj.getString("type").equals("announcements")) {
                                        ((TextView) view
                                                .findViewById(R.id.typeTextView))
                                                .setText("");
                                        ((TextView) view
                                                .findViewById(R.id.titleTextView))
                                                .setText(obj.getString("title"));
                                        view.setOnClickListener(new OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                // Guest notices always open the message screen with
                                                // type 0.
                                                startActivity(new Intent(getActivity(), MessageActivity.class).putExtra("type", 0));
                                            }
                                        });
                                        msgDataPageViews.add(view);
                                    }
                                }
                                // The adapter is refreshed once after the loop, and the rotation
                                // starts only when at least two pages exist; a single page stays
                                // still.
                                msgAdapter.setViews(msgDataPageViews);
                                if (msgDataPageViews.size() > 1) {
                                    messageSwitching();
                                }
                            }
                        }else if(jsonObject.getString("code").equals("1011")) {
                            // Shows the server message in a dialog; both buttons clear the cached
                            // user, and only the second one also opens the login screen.
                            InitApp.showCustomDialog(getActivity(), jsonObject.getString("msg"), "", "", "", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    InitApp.dismissCurrentDialog();
                                    ((MainActivity) getActivity()).clearUserCache(getActivity());
                                }
                            }, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    InitApp.dismissCurrentDialog();
                                    ((MainActivity) getActivity()).clearUserCache(getActivity());
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                }
                            }, null, false);
                        }else{
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                        // Parsing errors, including a missing field, are printed and otherwise
                        // ignored.
                        e.printStackTrace();
                    }
                }
            }, new p.a_2() {

                // A network error leaves the strip empty, since the list was cleared before the
                // request, and shows no message.
                @Override
                public void a(u error) {

                }
            });
            ((InitApp) getActivity().getApplication()).addRequest(request);
       }else{
        // 登录用户
             HashMap<String, String> map = ((BaseNewsActivity) getActivity()).getNetworkRequestHashMap();
             // Each last-viewed marker from MESSAGE_CAHCE_DATA is sent only when one is stored, so
             // a member with nothing cached sends none of the three.
             if (!"".equals(SharedPrefsUtils.getString2(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_PAYMENT_ID", ""))) {
                 map.put("last_viewed_payment_id", SharedPrefsUtils.getString2(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_PAYMENT_ID", ""));
             }
             if (!"".equals(SharedPrefsUtils.getString2(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_DEADLINE_DT", ""))) {
                 map.put("last_viewed_deadline_dt", SharedPrefsUtils.getString2(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_DEADLINE_DT", ""));
             }
             if (!"".equals(SharedPrefsUtils.getString2(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_ANNOUNCEMENT_DT", ""))) {
                 map.put("last_viewed_announcement_dt", SharedPrefsUtils.getString2(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_ANNOUNCEMENT_DT", ""));
            }
             InitApp app = (InitApp) getActivity().getApplication();
             String url = app.buildProductUrl("", map,true);
             // Member replies use the same codes as the guest branch, but every notice type is
             // kept rather than only announcements.
             PriorityRequest request = new PriorityRequest(0, url, new p.b_2<String>() {

                @Override
                public void a(String str) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(str);
                        if (jsonObject.getString("code").equals(
                                "0")) {
                            JSONArray jsonArray = jsonObject
                                    .getJSONObject("info").getJSONArray(
                                            "news");
                            if(jsonArray == null||jsonArray.length()==0){
                            }else{
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                View view = getActivity()
                                        .getLayoutInflater()
                                        .inflate(R.layout.item_message, null);
                                // Kept final so the click listener built below still has this
                                // entry's type after the loop moves on.
                                final String type = obj.getString("type");
                                // The three branches fill the views the same way; the type only
                                // decides which tab the click opens.
                                if (type.equals("announcements")) {
                                    ((TextView) view
                                            .findViewById(R.id.typeTextView))
                                            .setText("");
                                    ((TextView) view
                                            .findViewById(R.id.titleTextView))
                                            .setText(obj.getString("title"));
                                }
                                else if(type.equals("deadlines")){
                                    ((TextView) view
                                            .findViewById(R.id.typeTextView))
                                            .setText("");
                                    ((TextView) view
                                            .findViewById(R.id.titleTextView))
                                            .setText(obj.getString("title"));
                                }
                                else{
                                    ((TextView) view
                                            .findViewById(R.id.typeTextView))
                                            .setText("");
                                    ((TextView) view
                                            .findViewById(R.id.titleTextView))
                                            .setText(obj.getString("title"));
                                }

                                view.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Maps the notice type to the message screen's type extra:
                                        // deadlines give 1, announcements give 0, and any other
                                        // string gives 2.
                                        startActivity(new Intent(getActivity(), MessageActivity.class).putExtra("type",type.equals("deadlines")?1:type.equals("announcements")?0:2));
                                    }
                                });
                                msgDataPageViews.add(view);
                            }
                            // As for guests, the adapter is refreshed once and the rotation starts
                            // only with two or more pages.
                            msgAdapter.setViews(msgDataPageViews);
                            if (msgDataPageViews.size() > 1) {
                                messageSwitching();
                            }
                            }
                        }else if(jsonObject.getString("code").equals("1011")) {
                            // Same session dialog as the guest branch: both buttons clear the
                            // cached user, and the second also opens login.
                            InitApp.showCustomDialog(getActivity(), jsonObject.getString("msg"), "", "", "", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    InitApp.dismissCurrentDialog();
                                    ((MainActivity) getActivity()).clearUserCache(getActivity());
                                }
                            }, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    InitApp.dismissCurrentDialog();
                                    ((MainActivity) getActivity()).clearUserCache(getActivity());
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                }
                            }, null, false);
                        }else{
                            Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new p.a_2() {

                @Override
                public void a(u error) {

                }
            });
            ((InitApp) getActivity().getApplication()).addRequest(request);
        }
    }

    /**
     * 签到
     */
    private void addscoreRequest() {
        // Without a network the user sees a toast and no request is queued.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "您的网络不给力哦~", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // The URL carries no query string; the user fields are assembled in the overridden method
        // at the end of this constructor call.
        t request = new t(1,
                "https://mapi.chemnews.example/integral/addscore?", new p.b_2<String>() {
            @Override
            public void a(String s) {
               Logger.error("addscoreRequest" ,s) ;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    // Code 0 is a fresh sign-in with new counts, 1001 reuses the counts saved
                    // earlier, and any other code shows the server message through MessageShower.
                    int code = jsonObject.getInt("code");
                    if (0 == code) {

                        // All five values are read before anything is saved, so a missing field
                        // throws before the preferences change.
                        int add_score = jsonObject.getJSONObject("info").getInt("add_score");
                        int score = jsonObject.getJSONObject("info").getInt("score");
                        int score_tomorrow = jsonObject.getJSONObject("info").getInt("score_tomorrow");
                        int logindays = jsonObject.getJSONObject("info").getInt("login_days");
                        int signdays = jsonObject.getJSONObject("info").getInt("signdays");
                       // 记录签到成功的信息
                        SharedPrefsUtils.putString2(getActivity(), "USER_PRIVATE_DATA", "SIGN_TOMORROW_SCORE_KEY", score_tomorrow + "");
                        changeSignStyle(true);

                        //保存签到数据
                        SharedPrefsUtils.putString2(getActivity(), "USER_PRIVATE_DATA", "SIGN_TOMORROW_SCORE_KEY", score_tomorrow + "");
                        // Sign days and login days are saved so the 1001 path can rebuild the
                        // result page without new numbers from the server.
                        SharedPrefsUtils.putString2(getActivity(), "USER_PRIVATE_DATA", "SIGN_DAYS_KEY", signdays+"");
                        SharedPrefsUtils.putString2(getActivity(), "USER_PRIVATE_DATA", "LGOIN_DAYS_KEY", logindays+"");

                        Intent  intent1 = new Intent(getActivity(), WebviewBaseActivity.class);
                        // The result page gets sign days as total_days and login days as
                        // continuity_days; for example 12 and 5 give
                        // total_days=12&continuity_days=5.
                        intent1.putExtra("url",String.format ("http://mapi.chemnews.example/MTD_Common_Static/chem_service/chem_sign.html?total_days=%s&continuity_days=%s" , signdays , logindays)) ;
                        // The message is built from login days, the points just added and
                        // tomorrow's points.
                        intent1.putExtra("message", "" + logindays + "" + add_score + "积分，明日可获得" + score_tomorrow + "");
                        startActivity(intent1);
                    }else if(1001==code){
                        // Shows the signed look, then opens the same result page with the counts
                        // saved by the last sign-in or isSign reply and the server's message.
                        changeSignStyle(true);
                        String signdays = SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "SIGN_DAYS_KEY", "");
                        String logindays = SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "LGOIN_DAYS_KEY", "");
                        Intent  intent1 = new Intent(getActivity(), WebviewBaseActivity.class);
                        intent1.putExtra("url",String.format ("http://mapi.chemnews.example/MTD_Common_Static/chem_service/chem_sign.html?total_days=%s&continuity_days=%s" , signdays , logindays));
                        intent1.putExtra("message", "" + jsonObject.getString("msg"));
                        startActivity(intent1);
                    }
                    else {
                        MessageShower.showAccountMessage(getActivity(),
                                jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new p.a_2() {
            @Override
            public void a(u error) {

            }
        }) {
            @Override
            protected Map<String, String> q() {
                // User id, user name and access token come from USER_PRIVATE_DATA, product type
                // and action are constants, and signOrderParams signs those five entries before
                // the sign is added last.
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("user_id", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                hashMap.put("user_name", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
                hashMap.put("product_type", "7");
                hashMap.put("access_token", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                hashMap.put("action", "1");//代表签到
                String s = ((InitApp) getActivity().getApplication()).signOrderParams(hashMap);
                hashMap.put("sign", s);
                return hashMap;
            }
        };
        ((InitApp) getActivity().getApplication()).addRequest(request);

    }
    /**
       * 获取签到状态
       */
      private void isSign() {

          // Offline, the check stops with a toast, leaving the sign icon in whatever state it
          // already had.
          if (!NetworkUtils.isNetworkAvailable(getActivity())) {
              Toast.makeText(getActivity(), "您的网络不给力哦~",Toast.LENGTH_SHORT).show();
              return;
          }
          // Needs the host to be MainActivity; its common request map becomes the query through
          // InitApp.buildUserUrl.
          HashMap<String, String> networkRequestHashMap = ((MainActivity) getActivity()).getNetworkRequestHashMap();

          InitApp instance = InitApp.instance;
          String url = InitApp.buildUserUrl("http://mapi.chemnews.example/integral/issign?", networkRequestHashMap, true);
          Logger.error("isSignurl" , url);
          t request = new t(0,
                  url, new p.b_2<String>() {
              @Override
              public void a(String s) {
                  Logger.error("isSignRequest" ,s) ;
                  JSONObject jsonObject;
                  try {
                      jsonObject = new JSONObject(s);
                      int code = jsonObject.getInt("code");
                      // Only code 0 is handled; any other reply leaves the icon and stored counts
                      // unchanged.
                      if (0 == code) {

                          JSONObject info = jsonObject.getJSONObject("info");
                          String is_sign = info.getString("is_sign");

                          // The three counts are saved on every check, so changeSignStyle and the
                          // 1001 path of addscoreRequest read current values.
                          SharedPrefsUtils.putString2(getActivity(), "USER_PRIVATE_DATA", "SIGN_TOMORROW_SCORE_KEY", info.getString("score_tomorrow") + "");
                          SharedPrefsUtils.putString2(getActivity(), "USER_PRIVATE_DATA", "SIGN_DAYS_KEY", info.getString("signdays")+"");
                          SharedPrefsUtils.putString2(getActivity(), "USER_PRIVATE_DATA", "LGOIN_DAYS_KEY", info.getString("logindays")+"");

                          // An is_sign of 0 shows the animated unsigned icon; any other value
                          // shows the signed state.
                          if ("0".equals(is_sign)) {
                              changeSignStyle(false);
                          }else{
                              changeSignStyle(true);
                          }
                      }
                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }

          }, new p.a_2() {
              @Override
              public void a(u error) {

              }
          });
          ((InitApp) getActivity().getApplication()).addRequest(request);

    }
    /**
     * 活动提醒请求
     */
    private void activeremindRequest(){
        // Display options for the banner image; RGB_565 stores two bytes per pixel instead of
        // four.
        com.g.a.b.c_2 options = new com.g.a.b.c_2.a_2()
                .b(true).d(true)
                .a(Bitmap.Config.RGB_565)
                .d();
        Map<String, String> map = new HashMap<>();
        map.put("product_type", "7");
        map.put("device_type", "0");
        // The query is formatted directly with product_type 7 and device_type 0.
        String url = String.format("http://mapi.chemnews.example/chem/4.3/activeremind?product_type=%s&device_type=%s" , "7" , "0") ;
        PriorityRequest request = new PriorityRequest(0, url , new p.b_2<String>() {

            @Override
            public void a(String s) {
                Logger.error("activeremindRequest", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                   if("0".equalsIgnoreCase(jsonObject.getString("code"))){
                       // An empty info object hides the banner with INVISIBLE, which keeps its
                       // space in the layout.
                       if(jsonObject.getJSONObject("info")==null || "".equals(jsonObject.getJSONObject("info").toString()) || jsonObject.getJSONObject("info").length()==0){
                           currentView.findViewById(R.id.activereMindImageView).setVisibility(View.INVISIBLE);
                       }else{
                           currentView.findViewById(R.id.activereMindImageView).setVisibility(View.VISIBLE);
                           // The picture URL from info is loaded into the rounded image view with
                           // the options built above.
                           d_2.a().a(jsonObject.getJSONObject("info").getString("picurl"), (RoundedImageView) currentView.findViewById(R.id.activereMindImageView), options);
                           // Title, link and state are copied into finals so the click listener
                           // can pass them to the web screen together with flag 1.
                           final String title = jsonObject.getJSONObject("info").getString("title");
                           final String link = jsonObject.getJSONObject("info").getString("link");
                           final String state = jsonObject.getJSONObject("info").getString("state");
                           currentView.findViewById(R.id.activereMindImageView).setOnClickListener(new OnClickListener() {
                               @Override
                               public void onClick(View v) {
                                   startActivity(new Intent(getActivity(), WebviewActivity.class).putExtra("title", title).putExtra("url", link).putExtra("flag", "1").putExtra("state", state));
                               }
                           });
                       }
                   }else{
                       // Any code other than 0 shows the server message as a toast.
                       Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                   }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new p.a_2() {

            @Override
            public void a(u error) {
            }
        });
        ((InitApp) getActivity().getApplication()).addRequest(request);
    }

    /**
     * 登出
     */
    private void logout() {
        // Returns early when the fragment is detached, since every later step needs the activity.
        if(getActivity() == null) {
            return ;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            // Offline, an auto-dismissing notice with the no-network image is shown and no request
            // is sent.
            LoadingDialogUtil.showAutoDismiss(getActivity(), "当前无网络连接，请稍后重试", R.drawable.no_network_error);
            return;
        }
        // The dialog cannot be cancelled by touch or back, so it blocks further taps until the
        // reply or error listener dismisses it.
        final ProgressDialog loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("正在退出,请稍候...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(false);
        loadingDialog.show();
        PriorityRequest request = new PriorityRequest(1,
                "https://mapi.chemnews.example/chem/4.3/logout", new p.b_2<String>() {
            @Override
            public void a(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Codes 0, 1011 and 1012 all end the local session, so a token the server
                    // already rejects still logs the user out on this device.
                    if (jsonObject.getString("code").equals("0")||jsonObject.getString("code").equals("1011")||jsonObject.getString("code").equals("1012")) {
                        ((MainActivity) getActivity()).clearUserCache(getActivity());
                        b.a.a.c.a().e(new EventMarkerN());
                        b.a.a.c.a().e(new EventMarkerE());
                        ((ScrollView) currentView.findViewById(R.id.scollView)).scrollTo(0, 0);
                        setUserName();
                        SharedPrefsUtils.putString2(getActivity(),"PRODUCT_HISTORY_DATA","PRODUCT_HISTORY_LIST","");
                        msgboxRequest();
                    }
                    // Dismissed for any parsed reply, including codes that keep the user logged
                    // in.
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parsing failure still closes the dialog so the screen does not stay
                    // blocked.
                    loadingDialog.dismiss();
                }
            }
        }, new p.a_2() {

            @Override
            public void a(u error) {
                // A network error only closes the dialog; the user stays logged in locally.
                loadingDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The body is the activity's common request map plus a sign computed over it by
                // signProductParams.
                HashMap<String, String> map = ((BaseNewsActivity) getActivity()).getNetworkRequestHashMap();
                String sign = ((InitApp) getActivity().getApplication()).signProductParams(map);
                map.put("sign", sign);
                return map;
            }
        };
        ((InitApp) getActivity().getApplication()).addRequest(request);
    }

    private void setUserName() {
        // Reads the stored name, contact phone and contact name; an empty name drives every
        // guest-mode visibility choice below.
        String username = SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
        final String US_PhoneNum = SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
        final String US_Contact = SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
        usernameTextView.setText(username.equals("") ? "" : ""+username);
        phoneTextView.setText("".equals(US_PhoneNum) ? "" : US_PhoneNum);
        // The label names the account manager only when a contact name is stored and the phone
        // text has no 400 anywhere in it; any number containing 400 gets the service hotline label
        // even with a contact name.
        contactTextView.setText((!"".equals(US_Contact)&&US_PhoneNum.indexOf("400")==-1 ) ? "致电客户经理(" + US_Contact + "):" : "全国统一服务热线:");
        // Logout and the bottom view are removed for guests with GONE, so they take no space.
        currentView.findViewById(R.id.logoutTextView).setVisibility(username.equals("")?View.GONE:View.VISIBLE);
        currentView.findViewById(R.id.bottomView).setVisibility(username.equals("")?View.GONE:View.VISIBLE);

        signDateTV.findViewById(R.id.signDateTV).setVisibility(!username.equals("")?View.VISIBLE:View.GONE);
        // INVISIBLE keeps the sign icon's space for guests, while the sign text above is removed.
        signIV.setVisibility(username.equals("") ? View.INVISIBLE : View.VISIBLE);

        // Only a logged-in user triggers the isSign request, which then sets the icon state.
        if(!TextUtils.isEmpty(username)){
           isSign();
        }

    }

    /**
     * 修改签到样式
     * @param isSign
     */
    private void changeSignStyle(boolean isSign){
        // Signed state shows the stored tomorrow score in signDateTV and switches the icon to the
        // static signed image.
        if(isSign){
            signDateTV.setVisibility(View.VISIBLE);
           String  s_sub_total_days = SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "SIGN_TOMORROW_SCORE_KEY","");
            signDateTV.setText(""+s_sub_total_days);

            signIV.setImageResource(R.drawable.icon_yiqiandao_5);
        }else{
            // Unsigned state loads the animated sign-in image from the app assets into signIV and
            // hides the score text.
            l.a(getActivity())
                    .load("file:///android_asset/icon_signin_5.gif")
                    .asGif().into(signIV);
            signDateTV.setVisibility(View.GONE);
        }
    }
    /**
     * Gate used before the points and order screens: the given intent starts only after the server
     * accepts the stored access token.
     */
    private void checkToken(final Intent intent) {
        // Returns early when detached, since the dialog, preferences and request all need the
        // activity.
        if(getActivity() == null) {
            return ;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            LoadingDialogUtil.showAutoDismiss(getActivity(), "当前无网络连接，请稍后重试", R.drawable.no_network_error);
            return;
        }
        // A non-cancelable progress dialog blocks taps until a reply or error arrives.
        final ProgressDialog loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(false);
        loadingDialog.show();
        // Parameters are product type 7, user id and access token, and buildProductUrl is called
        // with false, as in the guest notice request.
        HashMap<String, String> map = new HashMap<>();
        map.put("product_type", "7");
        map.put("user_id", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        map.put("access_token", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        InitApp instance = InitApp.instance;
        String url = InitApp.buildProductUrl("https://mapi.chemnews.example/integral/checktoken?", map, false);
        t request = new t(0,
                url, new p.b_2<String>() {
            @Override
            public void a(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Code 0 opens the target screen; 1011 and 1012 show a confirm dialog whose
                    // first button clears the user and opens login and whose second only clears
                    // the user; any other code just closes the progress dialog.
                    if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                        startActivity(intent);
                    } else if ("1011".equalsIgnoreCase(jsonObject.getString("code"))||"1012".equalsIgnoreCase(jsonObject.getString("code"))) {
                        InitApp.showConfirmDialog(getActivity(), jsonObject.getString("msg"), "", "", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InitApp.dismissCurrentDialog();
                                ((MainActivity) getActivity()).clearUserCache(getActivity());
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InitApp.dismissCurrentDialog();
                                ((MainActivity) getActivity()).clearUserCache(getActivity());
                            }
                        });
                    }
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new p.a_2() {

            @Override
            public void a(u error) {
                // A network error only closes the progress dialog; the target screen is not
                // opened.
                loadingDialog.dismiss();
            }
        });
        ((InitApp) getActivity().getApplication()).addRequest(request);
    }

    @Override
    public void setUserVisibleHint(boolean paramBoolean) {
        super.setUserVisibleHint(paramBoolean);
    }


    /**
     * Builds the first share popup: cancel and the area above the panel close it, the poster item
     * fetches a poster, and two buttons share the app text.
     */
    public void initSharePop1(){
        shareContentView1 = LayoutInflater.from(getActivity()).inflate(R.layout.layout_share_haibao1_pop_window, null);
        shareContentView1.findViewById(R.id.cancelTV).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSharePop();
            }
        });

        shareContentView1.findViewById(R.id.haibaoLL ).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a haibao statistics event, then getPoster fetches the poster; the
                // handler's case 1 is the branch that shows the preview popup.
                StatService.onEvent(getActivity(), "haibao", "");
                getPoster();
            }
        });


        // The area above the panel acts as an extra close target.
        shareContentView1.findViewById(R.id.haibao_topV).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                closeSharePop();
            }
        });

        shareContentView1.findViewById(R.id.weixinFriendLL).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                com.umeng.a.a_2.a(getActivity(),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "");

                // The friend and circle buttons differ only in the leading argument, 0 here and 1
                // below, and both pass the share_content string and the launcher icon.
                com.umeng.a.a_2.a(0, "",
                        getResources().getString(R.string.share_content), "",
                        R.mipmap.ic_launcher, null);
            }
        });

        shareContentView1.findViewById(R.id.weixinCircleLL).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                com.umeng.a.a_2.a(getActivity(),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "");
                com.umeng.a.a_2.a(1, "",
                        getResources().getString(R.string.share_content), "",
                        R.mipmap.ic_launcher, null);

            }
        });
        // Full-screen and focusable, so the popup takes key and touch input while it is shown.
        popupWindow1 = new PopupWindow(shareContentView1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow1.setFocusable(true);
        popupWindow1.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Builds the second popup, whose friend and circle buttons send the saved poster file and then
     * close the popups.
     */
    public void initSharePop2(){
        shareContentView2 = LayoutInflater.from(getActivity()).inflate(R.layout.layout_share_haibao2_pop_window, null);
        shareContentView2.findViewById(R.id.cancelTV).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSharePop();
            }
        });

        shareContentView2.findViewById(R.id.weixinFriendLL).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    StatService.onEvent(getActivity(), "", "");
                    com.umeng.a.a_2.a(getActivity(),
                            "",
                            "",
                            "",
                            "",
                            "",
                            "");
                    // The file is the same base_url and haibaoName pair the handler loaded into
                    // the preview image.
                    com.umeng.a.a_2.a(0, "", new File(base_url, haibaoName), null);
                }catch (Exception e){
                    // Any failure while sharing shows a toast, and closeSharePop still runs after
                    // it.
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                }
                closeSharePop();
            }
        });

        shareContentView2.findViewById(R.id.weixinCircleLL).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Records a haibao_pengyouquan statistics event before sharing to the circle.
                    StatService.onEvent(getActivity(), "haibao_pengyouquan", "");
                    com.umeng.a.a_2.a(getActivity(),
                            "",
                            "",
                            "",
                            "",
                            "",
                            "");
                    com.umeng.a.a_2.a(1, "", new File(base_url, haibaoName), null);
                }catch (Exception e){
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                }
                closeSharePop();
            }
        });
        // Same full-screen focusable setup as the first popup.
        popupWindow2 = new PopupWindow(shareContentView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow2.setFocusable(true);
        popupWindow2.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Dismisses either popup if it is showing; the null checks cover calls made before
     * initSharePop1 and initSharePop2 have run.
     */
    public void closeSharePop(){
        if(popupWindow1!=null && popupWindow1.isShowing()){
            popupWindow1.dismiss();
        }

        if(popupWindow2!=null && popupWindow2.isShowing()){
            popupWindow2.dismiss();
        }
    }

    private void getPoster() {
        // When offline, a tap on the poster item does nothing and gives no message.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            HashMap<String, String> networkRequestHashMap = ((BaseNewsActivity) getActivity()).getNetworkRequestHashMap();
            InitApp instance = InitApp.instance;
            // The poster request uses the activity's common request map, with false passed to
            // buildProductUrl.
            String url = InitApp.buildProductUrl("http://mapi.chemnews.example/chem/4.3/get_share_poster?", networkRequestHashMap, false);
            t request = new t(0,
                    url, new p.b_2<String>() {
                @Override
                public void a(String s) {
                    try {
                        Logger.error("getPoster" , s);
                        JSONObject jsonObject = new JSONObject(s);
                        if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                            // The handler is passed to PosterDownloader along with the URL read
                            // from info; that handler's case 1 loads the saved file and shows the
                            // poster popup.
                            new PosterDownloader(getActivity() , handler).downloadPoster(jsonObject.getJSONObject("info").getString(""));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new p.a_2() {
                @Override
                public void a(u error) {

                }
            });
            ((InitApp) getActivity().getApplication()).addRequest(request);
        }

    }

}
