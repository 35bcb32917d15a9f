/*
 * Main tabbed screen: a view pager with four fragments under a radio-button tab bar, plus a set of
 * click targets that open the other screens. onCreate wires the tabs, fills the pager, starts the
 * push service, queues a version check and sets up statistics. Screens that need an account route
 * through LoginActivity with request code 1002; a RESULT_OK return triggers a daily sign-in
 * request, which onResume also sends once per calendar day for a stored user. The static temp maps
 * are shared through the class, not an instance, and onDestroy empties them. The tab indicator
 * offset lastPos survives recreation through saved instance state.
 */
package com.meltalia.news.commonlib;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaStatistics;
import com.baidu.mobstat.SendStrategyEnum;
import com.common.util.ChannelUtil;
import com.common.util.NetworkUtil;
import com.igexin.sdk.PushManager;
import com.meltalia.news.common.util.ErrorLogger;
import com.meltalia.news.common.util.PrefsHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so any code can reach these maps without a MainActivity reference; onDestroy clears
     * both.
     */
    public static Map tempDataMap = new HashMap();
    public static Map tempCacheMap = new HashMap();

    CustomViewPager viewPager;
    private FragmentManager fragmentManager;

    private TabPagerAdapter pagerAdapter;

    private RadioButton homeTab;
    private RadioButton newsTab;
    private RadioButton exploreTab;
    private RadioButton myTab;

    private TabClickListener tabClickListener = null;
    RadioGroup tabGroup;
    ImageView tabIndicator;
    /**
     * Horizontal pixel offset of the tab indicator, saved and restored with instance state.
     */
    int lastPos = 0;

    String clientId = "";
    
    /**
     * Stays null if statistics setup in onCreate throws, so getStatistics can return null.
     */
    private FrontiaStatistics statistics = null;

    /**
     * Indexes 0 to 3 each add one fragment; any other index adds nothing. Fragment order in the
     * pager follows call order.
     */
    private void loadTabFragment(final int idx) {
        if (idx == 0) {
            pagerAdapter.addFragment(new HomeFragment());
        } else if (idx == 1) {
            pagerAdapter.addFragment(new NewsFragment());
        } else if (idx == 2) {
            pagerAdapter.addFragment(new ExploreFragment());
        } else if (idx == 3) {
            pagerAdapter.addFragment(new MyFragment());
        }
    }

    /**
     * Enqueues a system download of the APK into the public Downloads folder, named after the
     * install channel plus ".apk". The returned download id is stored in preferences under
     * DOWNLOAD_TASK_ID_KEY so the task can be found later. If external storage is not mounted,
     * only a toast is shown.
     */
    final void downloadApk(final String url) {

        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState())) {

            DownloadManager manager = (DownloadManager) this
                    .getSystemService(Context.DOWNLOAD_SERVICE);

            // Uri.parse()解析一下url，也就是说我们的资源地址在互联网上，我们需要提供这样的路径：

            DownloadManager.Request getLatestRequest = new DownloadManager.Request(
                    Uri.parse(url));
            
            File targetFolderFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The destination folder is created first when it does not exist yet.
            if(!targetFolderFile.exists()){
            	targetFolderFile.mkdirs();
            }

            getLatestRequest.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS, ChannelUtil.getChannel(this)+".apk");

            getLatestRequest.setTitle("正在下载新版本示例新闻客户端");
            getLatestRequest.setDescription("示例新闻客户端升级，资讯更精彩");
            getLatestRequest.setMimeType("application/vnd.android.package-archive");

            // setNotificationVisibility exists only from API 11, so older devices skip the call.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                getLatestRequest
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }

            long taskId = manager.enqueue(getLatestRequest);

            PrefsHelper.putLong(this, "DOWNLOAD_TASK_PREF", "DOWNLOAD_TASK_ID_KEY", taskId);

        } else {
            Toast.makeText(this, "存储卡暂时不可用，无法下载",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Without a network this does nothing and sends no request.
     */
    private void signIn() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            SignRequest signRequest = new SignRequest(this, 1, "http://mapi.newsapp.example/mobile/2/usersign",
                    new SignListener(this), new SignErrorListener(this));
            ((AppApplication) getApplication()).addRequest(signRequest);
        }
    }

    /**
     * Exceptions from push setup are logged and swallowed so that onCreate still finishes.
     */
    private void initPush() {
        try {
            PushManager.getInstance().initialize(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log("clientid",e);
        }
    }

    private void initViewPager() {
        viewPager = (CustomViewPager) findViewById(R.id.masterViewPager);

        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new TabPagerAdapter(fragmentManager);

        // A limit of 4 covers every page, so all four fragments stay alive when tabs are switched.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);

        for (int i = 0; i < 4; i++) {
            loadTabFragment(i);
        }
    }

    private void initTabListeners() {
        tabClickListener = new TabClickListener(this);
        homeTab.setOnClickListener(tabClickListener);
        newsTab.setOnClickListener(tabClickListener);
        exploreTab.setOnClickListener(tabClickListener);
        myTab.setOnClickListener(tabClickListener);
    }

    private void initTabs() {
        tabGroup = (RadioGroup) findViewById(R.id.tab_group);

        homeTab = (RadioButton) findViewById(R.id.home_tab);
        newsTab = (RadioButton) findViewById(R.id.news_tab);
        exploreTab = (RadioButton) findViewById(R.id.explore_tab);
        myTab = (RadioButton) findViewById(R.id.my_tab);
        // Each tab's tag matches the position of its fragment in the pager, as added by
        // initViewPager.
        homeTab.setTag(R.id.radio_first_tag, 0);
        newsTab.setTag(R.id.radio_first_tag, 1);
        exploreTab.setTag(R.id.radio_first_tag, 2);
        myTab.setTag(R.id.radio_first_tag, 3);

        tabIndicator = (ImageView) findViewById(R.id.img_tab_now);
    }

    private void checkVersion() {
        VersionRequest versionRequest = new VersionRequest(this, 1, "http://mapi.newsapp.example/mobile/2/getVersion",
                new VersionListener(this), new VersionErrorListener(this));
        ((AppApplication) getApplication()).addRequest(versionRequest);
    }
    
    public FrontiaStatistics getStatistics(){
    	return statistics;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used for every login launch in onClick; a successful login
        // sends a sign-in request at once.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            signIn();
        }
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.say_hi) {
            // Account, hot news, favourites and push settings all need a login: a guest is sent to
            // LoginActivity, and only a logged-in user reaches the target screen.
            if (!((AppApplication) getApplication()).isLoggedIn()) {
                startActivityForResult(new Intent(this, LoginActivity.class), 1002);
                overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);
            } else {
                Intent intent = new Intent(this, MyCenterActivity.class);
                intent.putExtra("title", "个人中心");
                startActivity(intent);
                overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);
            }
        } else if ((view.getId() == R.id.hot_news_container)) {
            if (!((AppApplication) getApplication()).isLoggedIn()) {
                startActivityForResult(new Intent(this, LoginActivity.class), 1002);
                overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);
            } else {
                ((ImageView) findViewById(R.id.hot_news_num)).setImageResource(R.drawable.ic_hot_msg);
                ((TextView)findViewById(R.id.textHotNews)).setTextColor(Color.parseColor("#000000"));
                Intent intent = new Intent(this, HotMessageActivity.class);
                intent.putExtra("title", "热点播报");
                startActivity(intent);
                overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);
            }

        } else if ((view.getId() == R.id.public_news_container)) {
            ((ImageView) findViewById(R.id.public_news_num)).setImageResource(R.drawable.ic_public_msg);
            ((TextView)findViewById(R.id.textPublicNews)).setTextColor(Color.parseColor("#000000"));
            Intent intent = new Intent(this, PublicMessageActivity.class);
            intent.putExtra("title", "公共信息");
            startActivity(intent);
            overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);

        } else if ((view.getId() == R.id.fav_container)) {
            if (!((AppApplication) getApplication()).isLoggedIn()) {
                startActivityForResult(new Intent(this, LoginActivity.class), 1002);
                overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);
            } else {
                Intent intent = new Intent(this, FavoriteActivity.class);
                intent.putExtra("title", "我的云收藏");
                startActivity(intent);
                overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);
            }

        } else if ((view.getId() == R.id.catalog_container)) {
            Intent intent = new Intent(this, WebviewInnerViewActivity.class);

            // The catalog URL carries the stored user id, site id, URL-encoded access token and
            // product type; missing preferences default to empty values.
            StringBuilder sb = new StringBuilder();
            try {
                sb.append("https://mapi.newsapp.example/mobile/2/gopros")
                        .append("?userid=")
                        .append(PrefsHelper
                                .getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))
                        .append("&siteid=")
                        .append(AppApplication.siteId)
                        .append("&Access_Token=")
                        .append(URLEncoder.encode(PrefsHelper
                                .getString(this, "USER_PRIVATE_DATA",
                                        "ACCESS_TOKEN_KEY", ""), "UTF-8"))
                        .append("&producttype=")
                        .append(((AppApplication) getApplication()).getProductType());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            intent.putExtra("url", sb.toString());
            intent.putExtra("title", "产品目录");
            startActivity(intent);
            overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);

        } else if ((view.getId() == R.id.push_container)) {
            if (!((AppApplication) getApplication()).isLoggedIn()) {
                startActivityForResult(new Intent(this, LoginActivity.class), 1002);
                overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);
            } else {
                Intent intent = new Intent(this, PushSettingsActivity.class);
                intent.putExtra("title", "推送设置");
                startActivity(intent);
                overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);
            }

        } else if ((view.getId() == R.id.share_container)) {
            Intent intent = new Intent(this, ShareBoundingActivity.class);
            intent.putExtra("title", "账号绑定");
            startActivity(intent);
            overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);
        } else if ((view.getId() == R.id.pay_container)) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("url", "http://mo.newsapp.example/static/account.html");
            intent.putExtra("title", "汇款方式");
            startActivity(intent);
            overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);
        } else if ((view.getId() == R.id.other_app_container)) {
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("url", "http://mapi.newsapp.example/mobile/2/mapp");
            intent.putExtra("title", "应用推荐");
            startActivity(intent);
            overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);
        } else if ((view.getId() == R.id.settings_container)) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("title", "应用设置");
            startActivity(intent);
            overridePendingTransition(AnimRes.in_from_right, AnimRes.stay_screen);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintab);

        // Order matters: initTabs sets the tab fields that initTabListeners uses, and
        // initViewPager sets up the pager before fragments are added.
        initTabs();
        initTabListeners();
        initViewPager();
        initPush();
        checkVersion();
        // Swipe-to-go-back is turned off for this root screen.
        getSwipeBackLayout().setEnableGesture(false);
        
        // Statistics setup failures are printed and ignored, which leaves statistics null.
        try{
        	Frontia.init(this.getApplicationContext(), AppApplication.frontiaApiKey);
        	statistics = Frontia.getStatistics();
        	statistics.setSessionTimeout(50);
        	statistics.enableExceptionLog();
        	statistics.setReportId(AppApplication.reportId);
        	statistics.start(SendStrategyEnum.SET_TIME_INTERVAL, 10, 10, true);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	MainActivity.tempDataMap.clear();
    	MainActivity.tempCacheMap.clear();
    }
    
    private long lastBackTime = 0;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A second back press within two seconds exits
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		// Example: with lastBackTime 0, a press at 10000 ms shows the hint and stores 10000; a
    		// press at 11500 ms gives 1500, which is not over 2000, so the activity finishes. A
    		// gap of exactly 2000 also finishes.
    		if(System.currentTimeMillis() - lastBackTime > 2000){
    			((AppApplication)getApplication()).showMessage("连续点击返回键将退出客户端", 0);
    			lastBackTime = System.currentTimeMillis();
    		}else{
    			this.finish();
    		}
    		// Returning true consumes the back key, so the default finish never runs on the first
    		// press.
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        lastPos = savedInstanceState.getInt("lastPos");
        // Animates the indicator from offset 0 to lastPos over 150 ms; fillAfter keeps it at
        // lastPos when the animation ends.
        Animation animationNow = new TranslateAnimation(
                0, lastPos, 0, 0);
        animationNow.setFillAfter(true);
        animationNow.setDuration(150);
        animationNow.setInterpolator(new AccelerateDecelerateInterpolator());
        tabIndicator.startAnimation(animationNow);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // clientId is read again from preferences on every resume.
        clientId = PrefsHelper.getString(this, "APP_STATIC_PREF", "PREF_CLIENT_ID", "");
        
        String username = PrefsHelper.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String now = simpleDateFormat.format(new Date());
        String lastSignedDate = PrefsHelper
                .getString(this, "USER_PRIVATE_DATA", "PREF_SIGN_DATE_KEY", "");

        // Sign-in is sent at most once per calendar day: only when a user name is stored and the
        // saved sign date, in yyyy-MM-dd form, differs from today's.
        if (!now.equalsIgnoreCase(lastSignedDate) && !username.equals("")) {
            signIn();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // Written before super so the key is in the bundle that is saved.
        savedInstanceState.putInt("lastPos", lastPos);
        super.onSaveInstanceState(savedInstanceState);
    }
}
