/*
 * Shows a news area for one chosen product: a title with the product name, a scrolling strip of
 * column tabs over a pager of column fragments, a drop-down product menu with search, a calendar
 * popup for picking a date, and a region grid for columns that have sub-columns. The product menu
 * is built from a permission JSON cached in preferences, which requestUserPower refreshes and
 * loadSiteList parses into siteList and productMap, with full copies in allSites and allProductMap
 * for search to filter from. A chosen product goes to loadNewsColumns, whose response rebuilds
 * columnAdapter.columnItems and rebinds tabStrip. Login changes arrive through setUserVisibleHint
 * and the onEvent handlers, and selectedDate and selectedRegions are handed to b.a.a.c.a().e
 * wrapped in TextEvent and StringPair objects.
 */
package com.meltalia.news.huagong.fragments.list;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ak;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.i;
import com.a.a.p;
import com.a.a.u;
import com.astuetz.PagerSlidingTabStripWithArrow;
import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.MainActivity;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.adapter.FoundOrderExpandableAdapter;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.account.AllConcernsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.ChannelOrderActivity;
import com.meltalia.news.huagong.activity.subscribe.ProductSubscribeActivity;
import com.meltalia.news.huagong.event.TextEvent;
import com.meltalia.news.huagong.event.StringPair;
import com.meltalia.news.huagong.event.ItemEvent;
import com.meltalia.news.huagong.event.LoginStateEvent;
import com.meltalia.news.huagong.event.ClearDataEventTagAlt;
import com.meltalia.news.huagong.event.DismissPushGuideEvent;
import com.meltalia.news.huagong.event.NewsLoginEventData;
import com.meltalia.news.huagong.util.PinyinHelper;
import com.meltalia.news.huagong.util.NewsDbHelper;
import com.meltalia.news.huagong.util.KeyComparator;
import com.meltalia.news.huagong.util.ScreenUtils;
import com.meltalia.news.huagong.util.LoginHintHelper;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.model.CategoryInfo;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.model.ProductCategory2;
import com.meltalia.news.huagong.fragments.BaseFragment;
import com.meltalia.news.huagong.fragments.callback.HomeFragment;
import com.meltalia.news.huagong.view.ClearEditText;
import com.meltalia.news.huagong.view.CollectViewPager;
import com.meltalia.news.huagong.view.KCalendar;
import com.meltalia.news.huagong.view.NewLoginActivityDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab-strip scroll positions arrive through the PagerSlidingTabStripWithArrow.b_2 method
 * a(int,int,int,int) below. The onClick and onInteraction implementations have empty bodies, so
 * every real tap is handled by the anonymous listeners set up in initViews, bindClickListeners and
 * initProductMenu.
 */
public class ProductNewsFragment extends BaseFragment implements View.OnClickListener, PagerSlidingTabStripWithArrow.b_2 , HomeFragment.OnFragmentInteractionListener{

    //标题文字，显示当前产品名称
    private TextView titleView;
    //第二层级次级频道列表
    private PagerSlidingTabStripWithArrow tabStrip;
    //日历图标
    public ImageView calendarButton;
    //频道排序入口
    private ImageView channelOrderView;
    //请求失败布局
    private RelativeLayout errorLayout;
    //标题布局
    private RelativeLayout titleLayout;
    //内容区域的viewPager
    private CollectViewPager newsPager;
    //第二层级左侧箭头
    private ImageView leftArrowView;
    //频道适配器
    ColumnPagerAdapter columnAdapter;
    //产品列表入口
    private ImageView productWindowView;
    //产品下拉列表窗口主布局
    private View productMenuView;
    //产品下拉列表
    private ExpandableListView productListView;
    //产品列表适配器
    private FoundOrderExpandableAdapter productListAdapter;
    //区域选择表格
    private GridLayout regionGrid;
    //第二层级频道框
    private FrameLayout tabContainer;
    //当前选中的频道项索引
    private int currentTabIndex;
    //是否切换到价格库频道
    private boolean restoreTab;
    //当前选中产品
    private Product2 selectedProduct;
    //产品下拉列表分类
    private List<ProductCategory2> siteList = new ArrayList<ProductCategory2>();
    //产品列表
    private final Map<String,List<Product2>> productMap = new HashMap<String, List<Product2>>();
    //全部产品分类
    private List<ProductCategory2> allSites = new ArrayList<ProductCategory2>();
    //全部产品
    private final Map<String,List<Product2>> allProductMap = new HashMap<String, List<Product2>>();
    //日历对话框
    private PopupWindow calendarPopup;
    //产品搜索框
    private ClearEditText searchEdit;
    //产品搜索框文字监听
    private TextWatcher searchWatcher;
    //产品搜索按钮
    private TextView searchButton;
    //客户服务热线
    private String hotlineNumber = "4000000000";
    //选中的日历日期
    public String selectedDate = null;
    //热线服务号码
    private String hotlineHtml = "全国统一服务热线:<font color='#0058d3'><u>400-000-0000</u></font>";

    public boolean autoRefresh = true;

    /**
     * Takes no arguments and puts nothing in a bundle; all of the fragment's state is built in
     * onCreateView and in the later network and event callbacks.
     */
    public static ProductNewsFragment newInstance(){
        ProductNewsFragment newsFragment = new ProductNewsFragment();
        return newsFragment;
    }
    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // The matching b.a.a.c.a().d(this) runs in onDestroy, so the onEvent handlers of this
        // class stay attached from creation to destruction, across any number of view rebuilds in
        // between.
        b.a.a.c.a().a(this);//注册事件监听
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstances)  {
        // The order below matters: initViews must fill titleView, productWindowView and the pager
        // first, because initProductMenu and bindClickListeners read those fields, and
        // initProductMenu must create productListAdapter before the requestUserPower response can
        // call notifyDataSetChanged on it.
        View view = inflater.inflate(R.layout.fragment_news2, container, false);
        // rootView is stored before the helpers run because initProductMenu, bindClickListeners
        // and updateNewsPermission look their views up through this field rather than through the
        // view argument.
        rootView = view;
        initViews(view);
        initProductMenu();
        bindClickListeners();
        // Asynchronous; until the response arrives, the menu built just above shows whatever
        // permission JSON was cached from an earlier run, and an empty cache leaves the menu
        // empty.
        requestUserPower();
        // Passing false shows or hides the no-permission overlay without moving the pager back to
        // its first column.
        updateNewsPermission(false);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Kept so that later callbacks, such as login changes, the permission check and the calendar,
     * can look up views like calendarImageView and noNewsPermissionLayout after onCreateView has
     * returned.
     */
    private View rootView;
    /**
     * Shown only while a user id is stored; it is also the anchor below which the push-setting
     * guide popup is dropped.
     */
    public ImageView pushSettingView;
    /**
     * Keys are column ids from CategoryInfo.getId(); a missing key is read as the region "全部".
     * Entries are removed by clearColumns and, one column at a time, when the pager destroys that
     * column's page.
     */
    private Map<String,String> selectedRegions = new HashMap<String,String>();//第二层级频道项和区域名称的对应关系
    /**
     * Set only by showRegionGrid and hideRegionGrid; a second tap on the selected tab and a tap on
     * a region both read it to decide whether to close the grid.
     */
    public boolean isRegionGridShown;
    /**
     * 当Fragment可见状态更改时回调
     * @param isVisibleToUser 是否可见
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser){
        // 根据isVisibleToUser的值来判断当前fragment是否可见
        if(getActivity()!=null){
            // The whole block is skipped while the fragment has no activity, since every branch
            // needs it for preferences and intents.
            if(isVisibleToUser){
                // An empty stored user id is what the code treats as logged out; it is read once
                // here, so the helper callback below sees the value from this moment.
                final String userId = SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY","");
                (new LoginHintHelper(getActivity(),tabContainer) {
                    @Override
                    public void updateLoginHint(boolean loggedIn) {
                        super.updateLoginHint(loggedIn);
                        // The permission overlay is refreshed on each visibility change, with
                        // false so the current column is kept.
                        updateNewsPermission(false);
                        if(!loggedIn){
                            // While logged out the title is replaced with the login text and the
                            // calendar and push icons become INVISIBLE, which keeps their layout
                            // space so the header does not shift.
                            titleView.setText("登录");
                            rootView.findViewById(R.id.calendarImageView).setVisibility(View.INVISIBLE);
                            pushSettingView.setVisibility(View.INVISIBLE);
                        }else{
                            // The open menu is closed because the calls below rebuild it from new
                            // permission data.
                            if(productMenuView.getVisibility() == View.VISIBLE){//更新权限时，隐藏产品列表菜单
                                productMenuView.setVisibility(View.GONE);
                            }
                            rootView.findViewById(R.id.calendarImageView).setVisibility(View.VISIBLE);
                            pushSettingView.setVisibility(View.VISIBLE);
                            if(!TextUtils.isEmpty(userId)) {
                                // On each time the page becomes visible to a logged-in user,
                                // permission is fetched again and the menu and header listeners
                                // are rebuilt; the menu uses the cached JSON until the response
                                // arrives.
                                requestUserPower();
                                initProductMenu();
                                bindClickListeners();
                            }
                        }
                    }
                    @Override
                    public void onLoginClick() {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }).updateLoginHint(!"".equalsIgnoreCase(userId));
                // The guide flag stays false until dismissPushGuide runs while the popup is
                // showing; until then an already created popup is shown again here, while creating
                // it is left to showPushGuide.
                if(!SharedPrefsUtils.getBoolean2(getActivity(),"USER_FIRST_LAUNCHER","GUIDE_NEWS_PUSH_KEY",false)){
                    if(pushGuidePopup != null && !pushGuidePopup.isShowing()){
                        pushGuidePopup.showAsDropDown(pushSettingView);
                    }
                }
            }else{
                // When the page is hidden the guide popup is dismissed without setting the flag,
                // so it returns the next time the page is shown.
                if(!SharedPrefsUtils.getBoolean2(getActivity(),"USER_FIRST_LAUNCHER","GUIDE_NEWS_PUSH_KEY",false)){
                    if(pushGuidePopup != null && pushGuidePopup.isShowing()){
                        pushGuidePopup.dismiss();
                    }
                }
            }
        }
        // super is called last, so getUserVisibleHint still reports the previous value inside the
        // block above.
        super.setUserVisibleHint(isVisibleToUser);
    }
    /**
     * 侦听登陆消息
     * @param event
     */
    public void onEvent(final LoginStateEvent event){
        // selectedProduct is cleared first so that initProductMenu, whose default-selection branch
        // runs only when no product is set, picks a product again for the new account.
        if(getActivity()!=null){
            selectedProduct = null;
            final String userId = SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY","");
            (new LoginHintHelper(getActivity(),tabContainer){
                @Override
                public  void updateLoginHint(boolean loggedIn) {
                    super.updateLoginHint(loggedIn);
                    if(!loggedIn){
                        titleView.setText("登录");
                        rootView.findViewById(R.id.calendarImageView).setVisibility(View.INVISIBLE);
                        pushSettingView.setVisibility(View.INVISIBLE);
                    }else{
                        rootView.findViewById(R.id.calendarImageView).setVisibility(View.VISIBLE);
                        pushSettingView.setVisibility(View.VISIBLE);
                        // Unlike the visibility path, this passes true to updateNewsPermission,
                        // which jumps the pager to column 0 for a permitted user, and it leaves an
                        // open product menu as it is.
                        requestUserPower();
                        updateNewsPermission(true);
                        initProductMenu();
                        bindClickListeners();
                    }
                }
                @Override
                public void onLoginClick() {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }).updateLoginHint(!"".equalsIgnoreCase(userId));
        }
    }
    /**
     * Shows noNewsPermissionLayout only for a logged-in user whose cached permission JSON has no
     * non-empty info.mobile array; for example a user id with a cached value of
     * {"info":{"mobile":[]}} gets the overlay, while an empty user id always hides it.
     */
    public void updateNewsPermission(boolean restore){
        if(getActivity()!=null){
            try {
                final String userId = SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY","");
                String json = SharedPrefsUtils.getString2(getActivity(),"USER_PRIVATE_DATA", "USER_PERMISSION_KEY3","");
                JSONArray mobileArray = null;
                JSONObject infoObject = null;
                // Each parse step catches its own failure, so unreadable JSON or a missing info
                // object leaves mobileArray null, and null is then treated the same as an empty
                // array.
                try{
                    infoObject = new JSONObject(json).optJSONObject("info");
                }catch(Exception e){}
                try{
                    mobileArray = infoObject.getJSONArray("mobile");
                }catch(Exception e){}
                if(!"".equalsIgnoreCase(userId) && (json == null || json.equalsIgnoreCase("") || mobileArray == null || mobileArray.length() == 0)){
                    // The overlay is made clickable so taps on it are consumed by it rather than
                    // reaching the pager beneath.
                    rootView.findViewById(R.id.noNewsPermissionLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.noNewsPermissionLayout).setClickable(true);
                    TextView textView = (TextView) rootView.findViewById(R.id.telephoneTV2);
                    // When the stored contact name is "服务热线" the fixed hotline text is shown;
                    // otherwise the account manager's stored phone and name are shown, and tapping
                    // dials the stored PREF_CONTACT_TEL_KEY number in both cases.
                    if("服务热线".equals(SharedPrefsUtils.getString2(getActivity(),"USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY",""))){
                        textView.setText(Html.fromHtml(hotlineHtml));
                    }else{
                        textView.setText(Html.fromHtml("客户经理:<font color='#0058d3'><u>" + SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "") + "</u></font>" +
                                "<font color='#0058d3'>(" + SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY","") + ")</font>"));
                    }
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")));
                            startActivity(intent);
                        }
                    });
                    // Opens the subscription screen with a statistics label in the "baiduFlag"
                    // extra, then applies the stay_screen and out_to_right transition.
                    rootView.findViewById(R.id.openPermissonTv).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),ProductSubscribeActivity.class);
                            intent.putExtra("baiduFlag","简易资讯-产品服务");
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.stay_screen,R.anim.out_to_right);
                        }
                    });
                }else if("".equalsIgnoreCase(userId)) {
                    rootView.findViewById(R.id.noNewsPermissionLayout).setVisibility(View.GONE);
                }else{
                    rootView.findViewById(R.id.noNewsPermissionLayout).setVisibility(View.GONE);
                    // Only the login event passes restore as true; columnAdapter.b() returns the
                    // column count, so the jump happens only when columns have loaded.
                    if(restore && columnAdapter.b() > 0){
                        newsPager.setCurrentItem(0);
                    }
                }
            } catch (Exception e) {
                // Any failure, for example rootView still null because the view does not exist
                // yet, is printed and otherwise ignored.
                e.printStackTrace();
            }

        }
    }

    private void initViews(final View parentView) {
        calendarButton = (ImageView)parentView.findViewById(R.id.calendarImageView);
        pushSettingView = (ImageView)parentView.findViewById(R.id.pushSettingImageView);
        tabContainer = (FrameLayout)parentView.findViewById(R.id.colomnTabLayout);
        leftArrowView = (ImageView) parentView.findViewById(R.id.leftArrowImage);
        channelOrderView = (ImageView) parentView.findViewById(R.id.channelOrderImage);
        titleLayout = (RelativeLayout)parentView.findViewById(R.id.titleTextLayout);
        productWindowView = (ImageView)parentView.findViewById(R.id.productWindowIv);
        titleView = (TextView)parentView.findViewById(R.id.titleTextView);
        errorLayout = (RelativeLayout)parentView.findViewById(R.id.errorContainer);
        newsPager = (CollectViewPager)parentView.findViewById(R.id.childNewsPager);
        // Swiping is turned off through the CollectViewPager setter, so columns change through the
        // tab strip or setCurrentItem calls.
        newsPager.setScrollble(false);
        newsPager.setOffscreenPageLimit(0);
        // The pager listener keeps the calendar icon in step with the column and, for list
        // columns, hands the current selectedDate to b.a.a.c.a().e.
        newsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // The calendar icon is hidden only on the "价格库" column, and only for products
                // whose hasPriceTab() is true; every other column shows it.
                if(selectedProduct != null && selectedProduct.hasPriceTab()){
                    if("价格库".equals(columnAdapter.columnItems.get(i).getName())){
                       parentView.findViewById(R.id.calendarImageView).setVisibility(View.INVISIBLE);
                    }else{
                       parentView.findViewById(R.id.calendarImageView).setVisibility(View.VISIBLE);
                    }
                }else{
                    parentView.findViewById(R.id.calendarImageView).setVisibility(View.VISIBLE);
                }
                //当前显示出来的页时通知当前页
                if(columnAdapter.getCachedFragment(i) instanceof NewsListFragment){
                    b.a.a.c.a().e(new TextEvent(selectedDate));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // One adapter lives for the life of the view; loadNewsColumns refills its columnItems
        // rather than creating a new adapter.
        columnAdapter = new ColumnPagerAdapter(getFragmentManager());
        newsPager.setAdapter(columnAdapter);
        tabStrip = (PagerSlidingTabStripWithArrow)parentView.findViewById(R.id.tabs);
        tabStrip.setTabTextColorStateList(getResources().getColorStateList(R.color.news_tab_text_selector));
        tabStrip.setTabBackground(R.drawable.bg_news_tab_selector);
        tabStrip.setTextSize((int)ScreenUtils.spToPx(18,getActivity()));
        // Scroll positions from the strip arrive in a(int,int,int,int), which shows or hides the
        // left arrow.
        tabStrip.setScrollListener(this);
        regionGrid = (GridLayout)parentView.findViewById(R.id.regionsGridLayout);
        // Moves the region icon from the old tab to the new one; currentTabIndex still holds the
        // old index in the first check and is updated only at the end. Selecting tab 3 without
        // regions from tab 2 with regions gives tab 2 ic_nav_under, hides the grid, and sets the
        // index to 3.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}

            @Override
            public void onPageSelected(int i) {
                //隐藏上一选中项下面的区域图标
                if(!(columnAdapter.columnItems.get(currentTabIndex).getSubColumns() == null || columnAdapter.columnItems.get(currentTabIndex).getSubColumns().size() <= 0)){
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_nav_under);
                    drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tabStrip.a(currentTabIndex, drawable);
                }
                //如果当前选中项有区域，则显示出来
                if(!(columnAdapter.columnItems.get(i).getSubColumns() == null || columnAdapter.columnItems.get(i).getSubColumns().size() <= 0)){
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_nav_on);
                    drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tabStrip.a(i, drawable);
                    // showRegionGrid reads newsPager.getCurrentItem(), so it depends on the pager
                    // already being on position i when the strip reports the selection.
                    showRegionGrid();
                }else{
                    hideRegionGrid();
                }
                //设定当前选中索引
                currentTabIndex = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        //频道项重复点击时，显示区域对话框的监听
        tabStrip.setDelegateClickListener(new PagerSlidingTabStripWithArrow.c() {
            @Override
            public void a(View view, int position) {
                if(!(columnAdapter.columnItems.get(position).getSubColumns() == null || columnAdapter.columnItems.get(position).getSubColumns().size() <= 0)){
                    if(position == currentTabIndex){
                        if(isRegionGridShown){
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_nav_under);
                            drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tabStrip.a(position, drawable);
                            hideRegionGrid();
                        }else{
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_nav_on);
                            drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tabStrip.a(position, drawable);
                            showRegionGrid();
                        }
                    }
                }
            }
        });
    }

    /**
     * 添加日历、产品列表、频道排序和推送设置图标的点击事件监听
     */
    private void bindClickListeners(){
        // Called from onCreateView, the visibility callback and the login event;
        // setOnClickListener replaces any earlier listener, so repeated calls do not stack
        // handlers.
        if(getActivity()!=null){
            rootView.findViewById(R.id.calendarImageView).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //加入百度统计事件
                    StatService.onEvent(getActivity(), "news_calendar", "资讯-日历");
                    dismissPushGuide();
                    // The product menu is closed before the calendar opens so the two never show
                    // together.
                    if(productMenuView.getVisibility() == View.VISIBLE){
                        productMenuView.setVisibility(View.GONE);
                    }
                    ProductNewsFragment.this.showCalendarPopup();
                }
            });

            productWindowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The product button first closes an open calendar, then opens the menu only
                    // when it is hidden and a user id exists, starting a permission refresh each
                    // time it opens; any other tap hides the menu.
                    if(calendarPopup != null && calendarPopup.isShowing()){
                        calendarPopup.dismiss();
                    }
                    dismissPushGuide();
                    String userId = SharedPrefsUtils.getString2(getActivity(),"USER_PRIVATE_DATA", "USER_ID_KEY","");
                    if(productMenuView.getVisibility() == View.GONE && !TextUtils.isEmpty(userId)){
                        requestUserPower();
                        productMenuView.setVisibility(View.VISIBLE);
                    }else{
                        productMenuView.setVisibility(View.GONE);
                    }
                }
            });

            channelOrderView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Does nothing until a product is chosen; the chosen Product2 is passed whole
                    // in the "product" extra for the ordering screen to read.
                    if(selectedProduct != null){
                        //加入百度统计事件
                        StatService.onEvent(getActivity(), "channel_order", "资讯-排序");
                        dismissPushGuide();
                        Intent intent = new Intent(getActivity(), ChannelOrderActivity.class);
                        intent.putExtra("product",selectedProduct);
                        startActivity(intent);
                    }

                }
            });

            // Opening push settings also dismisses the guide, which sets its flag so the guide is
            // not shown again.
            pushSettingView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //加入百度统计事件
                    StatService.onEvent(getActivity(), "news_push_setting", "资讯价格-推送通知");
                    dismissPushGuide();
                    startActivity(new Intent(getActivity(), AllConcernsActivity.class));
                }
            });
        }

    }

    /**
     * 初始化产品菜单
     */
    @TargetApi(17)
    private void initProductMenu(){
        // Rebuilds the product menu from cached permission JSON and can run many times;
        // loadSiteList refills siteList and productMap in place, so the adapter built below shares
        // those same list and map objects.
        if(getActivity() != null){
            //获取产品列表所需的权限数据
            String json = SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3", "");
            loadSiteList(json);
            productMenuView = rootView.findViewById(R.id.productMenuLayout);
            productListView = (ExpandableListView) productMenuView.findViewById(R.id.expandableListView);
            searchButton = (TextView) productMenuView.findViewById(R.id.searchB);
            searchEdit = (ClearEditText) productMenuView.findViewById(R.id.searchE);
            final TextView textView = (TextView) productMenuView.findViewById(R.id.telephoneTV);
            if("服务热线".equals(SharedPrefsUtils.getString2(getActivity(),"USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY",""))){
                textView.setText(Html.fromHtml(hotlineHtml));
            }else{
                textView.setText(Html.fromHtml("客户经理:<font color='#0058d3'><u>" + SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "") + "</u></font>" +
                        "<font color='#0058d3'>(" + SharedPrefsUtils.getString2(getActivity(),"USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY","") + ")</font>"));
            }
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "")));
                    startActivity(intent);
                }
            });
            // A new adapter is created each call; it also receives titleView and productMenuView
            // to work with.
            productListAdapter = new FoundOrderExpandableAdapter(this,siteList, productMap, titleView, productMenuView);
            //首次加载初始化产品默认选中项
            if(selectedProduct == null && siteList.size() > 0){
                Product2 product = null;
                String name = SharedPrefsUtils.getString2(getActivity(),"USER_SELECTED_PRODUCT","USER_PRODUCT_NAME","");
                if(TextUtils.isEmpty(name) || !json.contains(name)){
                    product = productListAdapter.getChildItem(0,0);
                }else{
                    // Rebuilt from the three USER_SELECTED_PRODUCT keys that selectProduct writes,
                    // so it has only name, class id and site id set.
                    product = new Product2();
                    product.setClassName(SharedPrefsUtils.getString2(getActivity(),"USER_SELECTED_PRODUCT","USER_PRODUCT_NAME",""));
                    product.setClassId(SharedPrefsUtils.getString2(getActivity(),"USER_SELECTED_PRODUCT","USER_PRODUCT_CLASSID",""));
                    product.setSiteId(SharedPrefsUtils.getString2(getActivity(),"USER_SELECTED_PRODUCT","USER_PRODUCT_SITEID",""));
                }
                if(product != null){
                    titleView.setText(product.getClassName());
                    try {
                        selectedProduct = product;
                        // The default path calls loadNewsColumns directly, so unlike selectProduct
                        // it leaves restoreTab and the saved preferences unchanged.
                        loadNewsColumns(this.selectedProduct.getClassId(),this.selectedProduct.getSiteId(),getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A null group indicator removes the expand arrow, and all groups are then expanded so
            // every product is visible at once.
            productListView.setGroupIndicator(null);
            productListView.setAdapter(productListAdapter);
            final int size = siteList.size();
            for(int i=0; i<size; i++){//默认展开全部分组
                productListView.expandGroup(i);
            }
            //产品搜索框文字改变事件监听
            if(searchWatcher != null){
                searchEdit.removeTextChangedListener(searchWatcher);
            }
            searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The search button takes the active red style whenever the box has text and
                    // the grey style when it is empty.
                    if(s.length() > 0){
                        searchButton.setTextColor(Color.parseColor("#E04B49"));
                        searchButton.setBackgroundResource(R.drawable.ic_bg_search_button_view);
                    }else{
                        searchButton.setTextColor(Color.parseColor("#BEBEBE"));
                        searchButton.setBackgroundResource(R.drawable.ic_bg_search_edittext_view);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.length() > 0){
                        searchButton.setTextColor(Color.parseColor("#E04B49"));
                        searchButton.setBackgroundResource(R.drawable.ic_bg_search_button_view);
                    }else{
                        // Emptying the box undoes a search: the shown lists are refilled from
                        // allSites and allProductMap, the current adapter is notified and all
                        // groups are expanded again.
                        productListView.setVisibility(View.VISIBLE);
                        productMenuView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                        siteList.clear();
                        siteList.addAll(allSites);
                        productMap.clear();
                        productMap.putAll(allProductMap);
                        productListAdapter.notifyDataSetChanged();
                        for(int i=0;i<siteList.size();i++){
                            productListView.expandGroup(i);
                        }
                        searchButton.setTextColor(Color.parseColor("#BEBEBE"));
                        searchButton.setBackgroundResource(R.drawable.ic_bg_search_edittext_view);
                    }
                }
            };
            searchEdit.addTextChangedListener(searchWatcher);
            //点击搜索按钮的事件监听
            searchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = searchEdit.getText().toString().trim();
                    if(TextUtils.isEmpty(text)){
                        return;
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
                    productMap.clear();
                    siteList.clear();
                    for(int i=0;i<allSites.size();i++){
                        ProductCategory2 siteGroup = allSites.get(i);
                        List<Product2> products = allProductMap.get(siteGroup.getSiteId());
                        for(int j=0;j<products.size();j++){
                            if(products.get(j).getClassName().indexOf(text) != -1){//产品包含搜索词,就添加到搜索结果中
                                //同步取出筛选好的产品所在的分组
                                ProductCategory2 fgroup = new ProductCategory2();
                                fgroup.setSiteId(siteGroup.getSiteId());
                                fgroup.setSiteName(siteGroup.getSiteName());
                                if(!siteList.contains(fgroup)){
                                    siteList.add(fgroup);
                                }
                                if(productMap.containsKey(siteGroup.getSiteId())){
                                    productMap.get(siteGroup.getSiteId()).add(products.get(j));
                                }else{
                                    List<Product2> plist = new ArrayList<Product2>();
                                    plist.add(products.get(j));
                                    productMap.put(siteGroup.getSiteId(), plist);
                                }
                            }
                        }
                    }
                    // With no matches the list is hidden and the menu's own error container shows
                    // error style 9; otherwise a new adapter is set over the filtered siteList and
                    // productMap.
                    if(productMap.size() == 0){
                        productListView.setVisibility(View.GONE);
                        productMenuView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        ProductNewsFragment.this.showErrorView(productMenuView.findViewById(R.id.errorContainer),null,9);
                    }else{
                        productListView.setVisibility(View.VISIBLE);
                        productMenuView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                        productListAdapter = new FoundOrderExpandableAdapter(ProductNewsFragment.this,siteList, productMap, titleView, productMenuView);
                        productListView.setAdapter(productListAdapter);
                        //默认展开全部分组
                        final int size = siteList.size();
                        for(int i=0; i<size; i++){
                            productListView.expandGroup(i);
                        }
                    }
                }
            });

            //产品搜索框键盘的ok按钮点击事件监听
            searchEdit.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent event) {
                    try {
                        if (i == KeyEvent.KEYCODE_ENTER && event.getAction() == 1){
                            String text = searchEdit.getText().toString().trim();
                            if(TextUtils.isEmpty(text)){
                                return true;
                            }
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
                            productMap.clear();
                            siteList.clear();
                            for(int x=0;x<allSites.size();x++){
                                ProductCategory2 siteGroup = allSites.get(x);
                                List<Product2> products = allProductMap.get(siteGroup.getSiteId());
                                for(int j=0;j<products.size();j++){
                                    if(products.get(j).getClassName().indexOf(text) != -1){//产品包含搜索词,就添加到搜索结果中
                                        //同步取出筛选好的产品所在的分组
                                        ProductCategory2 fgroup = new ProductCategory2();
                                        fgroup.setSiteId(siteGroup.getSiteId());
                                        fgroup.setSiteName(siteGroup.getSiteName());
                                        if(!siteList.contains(fgroup)){
                                            siteList.add(fgroup);
                                        }
                                        if(productMap.containsKey(siteGroup.getSiteId())){
                                            productMap.get(siteGroup.getSiteId()).add(products.get(j));
                                        }else{
                                            List<Product2> plist = new ArrayList<Product2>();
                                            plist.add(products.get(j));
                                            productMap.put(siteGroup.getSiteId(), plist);
                                        }
                                    }
                                }
                            }
                            if(productMap.size() == 0){
                                productListView.setVisibility(View.GONE);
                                productMenuView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                ProductNewsFragment.this.showErrorView(productMenuView.findViewById(R.id.errorContainer),null,9);
                            }else{
                                productListView.setVisibility(View.VISIBLE);
                                productMenuView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                productListAdapter = new FoundOrderExpandableAdapter(ProductNewsFragment.this,siteList, productMap, titleView, productMenuView);
                                productListView.setAdapter(productListAdapter);
                                //默认展开全部分组
                                for(int x=0; x<siteList.size(); x++){
                                    productListView.expandGroup(x);
                                }
                            }
                            return true;
                        }
                    }catch (Exception e){}
                    return false;
                }
            });
        }
    }

    /**
     * 读取用户权限分组信息
     */
    private void loadSiteList(String json){
        // Both lists are cleared first, so unreadable JSON leaves the menu empty. Each entry of
        // info.mobile becomes one Product2 grouped under its site_id, and each distinct site
        // becomes one ProductCategory2; entries with site_id 3 and class ids 10 and 11 give one
        // group "3" holding two products.
        if(getActivity()!=null){
            try {
                siteList.clear();
                productMap.clear();
                final String userId = SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY","");
                JSONObject jsonObject = new JSONObject(json);
                JSONObject infoObject = jsonObject.optJSONObject("info");
                JSONArray mobileArray = infoObject.getJSONArray("mobile");
                // Lists are filled for a logged-out user or for a non-empty array; a logged-in
                // user with an empty array keeps the empty lists.
                if("".equalsIgnoreCase(userId) || (json != null && !json.equalsIgnoreCase("") && mobileArray.length() != 0)){
                    JSONObject siteJson;
                    PinyinHelper pinyinHelper = PinyinHelper.getInstance();
                    for(int i=0;i<mobileArray.length();i++){
                        siteJson = mobileArray.getJSONObject(i);
                        Product2 product = new Product2();
                        product.setSiteId(""+siteJson.getInt("site_id"));
                        product.setClassId(""+siteJson.getInt("class_id"));
                        product.setClassName(siteJson.getString("class_name"));
                        product.setSiteName(siteJson.getString("site_name"));
                        List<Product2> plist = productMap.get(""+siteJson.getInt("site_id"));
                        if(plist == null){
                            plist = new ArrayList<Product2>();
                            productMap.put(""+siteJson.getInt("site_id"),plist);
                        }
                        plist.add(product);
                        ProductCategory2 siteGroup = new ProductCategory2();
                        siteGroup.setSiteId(""+siteJson.getInt("site_id"));
                        siteGroup.setSiteName(siteJson.getString("site_name"));
                        if(!siteList.contains(siteGroup)){
                            // The sort letter is the first pinyin letter of the site name, set
                            // only when it is A–Z; other names keep no letter and KeyComparator
                            // decides their place.
                            String letter = pinyinHelper.getPinyin(siteGroup.getSiteName()).substring(0, 1).toUpperCase();
                            if (letter.matches("[A-Z]")) { // 是否大写字母
                                siteGroup.setSortLetter(letter.toUpperCase());
                            }
                            siteList.add(siteGroup);
                        }
                    }
                    final KeyComparator keyComparator = new KeyComparator();
                    Collections.sort(siteList,keyComparator);
                    // putAll copies the map entries, so a later search that clears productMap
                    // leaves allProductMap and allSites intact as the source for filtering and
                    // resetting.
                    allProductMap.clear();
                    allProductMap.putAll(productMap);
                    allSites.clear();
                    allSites.addAll(siteList);

                    // The guide is offered only while MainActivity's pager is on page 1; the cast
                    // means this fragment expects to be hosted by MainActivity.
                    if(((MainActivity)getActivity()).viewPager.getCurrentItem() == 1){
                        showPushGuide();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onInteraction(Uri uri) {

    }
    //频道水平滚动时回调，滚动到最左侧时隐藏左侧箭头
    @Override
    public void a(int currentX, int oldX, int oldY, int y){
        // currentX is 0 only when the strip is scrolled fully left, so the left arrow shows only
        // when tabs lie beyond the left edge.
        if(currentX == 0){
            leftArrowView.setVisibility(View.GONE);
        }else{
            leftArrowView.setVisibility(View.VISIBLE);
        }
    }

    //刷新选中频道
    public void selectProduct(Product2 product,boolean restoreTab){
        if(product != null){
            this.restoreTab = restoreTab;
            this.selectedProduct = product;
            titleView.setText(this.selectedProduct.getClassName());
            this.loadNewsColumns(this.selectedProduct.getClassId(),this.selectedProduct.getSiteId(),getActivity());
            SharedPrefsUtils.putString2(getActivity(),"USER_SELECTED_PRODUCT","USER_PRODUCT_NAME",this.selectedProduct.getClassName());
            SharedPrefsUtils.putString2(getActivity(),"USER_SELECTED_PRODUCT","USER_PRODUCT_CLASSID",this.selectedProduct.getClassId());
            SharedPrefsUtils.putString2(getActivity(),"USER_SELECTED_PRODUCT","USER_PRODUCT_SITEID",this.selectedProduct.getSiteId());
        }
    }

    /**
     * 加载列表栏目
     * @param classId
     */
    private void loadNewsColumns(final String classId,final String siteId,Activity activity){
        // Without a network the error layout shows style 3 and stops; its retry button reloads
        // from selectedProduct rather than from these arguments.
        if(getActivity()==null){
            return;
        }
        if(!NetworkUtils.isNetworkAvailable(activity)){
            errorLayout.setVisibility(View.VISIBLE);
            showErrorView(errorLayout, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadNewsColumns(selectedProduct.getClassId(),selectedProduct.getSiteId(),getActivity());
                }
            }, 3);
            return;
        }else{
            errorLayout.setVisibility(View.GONE);
        }
        final String userId = SharedPrefsUtils.getString2(activity, "USER_PRIVATE_DATA", "USER_ID_KEY","");
        // With no user id no request is made, so the columns from the previous product stay in
        // place.
        if("".equalsIgnoreCase(userId)){
            return;
        }
        // Clearing selectedDate starts the new product unfiltered by date.
        selectedDate = null;
        final String url = "https://news-api.example/chem/4.3/getcolumnlist";
        final com.a.a.a.t request = new com.a.a.a.t(1,url,new p.b_2<String>() {
            @Override
            public void a(String s) {
                try {
                    Logger.error("channelparams",s.toString());
                    JSONObject jsonObject = new JSONObject(s);
                    // Codes 1011 or 1012 clear the stored user data and post LoginStateEvent,
                    // which this class handles by resetting selectedProduct and redoing the login
                    // flow.
                    if(jsonObject.has("code") && ("1011".equalsIgnoreCase(jsonObject.getString("code")) || "1012".equalsIgnoreCase(jsonObject.getString("code")))){
                        ((BaseNewsActivity)getActivity()).clearUserCache(getActivity());
                        b.a.a.c.a().e(new LoginStateEvent());
                    }else{

                        JSONArray dataArray = jsonObject.getJSONArray("info");
                        // clearColumns also drops region choices, since they are keyed by the old
                        // column ids, and the tab index is reset to match.
                        columnAdapter.clearColumns();
                        currentTabIndex = 0;
                        columnAdapter.c();
                        // Runs once after the rebuilt tabs are laid out, removing itself first;
                        // when the tab row is no wider than the strip the left arrow is hidden.
                        tabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressLint("LongLogTag")
                            @Override
                            public void onGlobalLayout() {
                                tabStrip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                final int contentWidth = tabStrip.getMeasuredWidth();
                                if(tabStrip.getChildAt(0).getWidth() <= contentWidth){
                                    leftArrowView.setVisibility(View.GONE);
                                }
                            }
                        });
                        // Column 0 is always "全部", using the product's class id as its column id.
                        CategoryInfo ci0 = new CategoryInfo();
                        ci0.setName("全部");
                        ci0.setId(classId);
                        columnAdapter.columnItems.add(ci0);
                        if(selectedProduct != null){
                            selectedProduct.setColumnsLoaded(true);
                            final NewsDbHelper newsDb = new NewsDbHelper(getActivity());
                            final List<CategoryInfo> cis = newsDb.loadChannelOrder(selectedProduct.getClassId(),selectedProduct.getSiteId());
                            // Saved ordering is used only when its size equals the server column
                            // count plus one for "价格库": with 5 columns from the server, 6 saved
                            // entries are used and the strip shows 7 tabs with "全部". Any other
                            // non-empty size deletes the saved order.
                            if(cis!=null && cis.size()>0 && cis.size()==(1+dataArray.length())){//如果数据库中有缓存，并且栏目的数量未发生变化就直接从缓存中读取
                                columnAdapter.columnItems.addAll(cis);
                            }else{//如果栏目总数发生了变化就删除已存取的栏目排序信息，重新获取
                                if(cis.size()>0){
                                    newsDb.deleteChannelOrder(selectedProduct.getClassId(),selectedProduct.getSiteId());//如果发生了变化就删除已存取的栏目排序信息，重新获取
                                }
                                if(selectedProduct != null){
                                    // When columns are built from the response, "价格库" is always
                                    // added second, with the product's class id.
                                    CategoryInfo ci = new CategoryInfo();
                                    ci.setName("价格库");
                                    ci.setId(classId);
                                    columnAdapter.columnItems.add(ci);
                                }
                                for(int i=0;i< dataArray.length();i++){
                                    jsonObject = dataArray.getJSONObject(i);
                                    CategoryInfo ci = new CategoryInfo();
                                    ci.setName(jsonObject.getString("column_name"));
                                    ci.setId(jsonObject.getString("sccid"));
                                    // A column with sub_column_name gets "全部" prepended, so
                                    // ["A","B"] becomes ["全部","A","B"]; columns without it keep
                                    // null sub-columns and get no region grid.
                                    if(jsonObject.has("sub_column_name")){
                                        JSONArray subColumns = jsonObject.getJSONArray("sub_column_name");
                                        ci.setSubColumns(new ArrayList<String>());
                                        ci.getSubColumns().add("全部");
                                        for(int j=0;j<subColumns.length();j++){
                                            String name = subColumns.getString(j);
                                            ci.getSubColumns().add(name);
                                        }
                                    }
                                    columnAdapter.columnItems.add(ci);
                                }
                            }
                        }else{
                            if(selectedProduct != null){
                                CategoryInfo ci = new CategoryInfo();
                                ci.setName("价格库");
                                ci.setId(classId);
                                columnAdapter.columnItems.add(ci);
                            }
                            for(int i=0;i< dataArray.length();i++){
                                jsonObject = dataArray.getJSONObject(i);
                                CategoryInfo ci = new CategoryInfo();
                                ci.setName(jsonObject.getString("column_name"));
                                ci.setId(jsonObject.getString("sccid"));
                                if(jsonObject.has("sub_column_name")){
                                    JSONArray subColumns = jsonObject.getJSONArray("sub_column_name");
                                    ci.setSubColumns(new ArrayList<String>());
                                    ci.getSubColumns().add("全部");
                                    for(int j=0;j<subColumns.length();j++){
                                        String name = subColumns.getString(j);
                                        ci.getSubColumns().add(name);
                                    }
                                }
                                columnAdapter.columnItems.add(ci);
                            }
                        }
                        // The adapter is notified before setViewPager so the strip rebuilds its
                        // tabs from the new count and titles.
                        newsPager.getAdapter().notifyDataSetChanged();
                        tabStrip.setViewPager(newsPager);

                        // With restoreTab set, the "价格库" tab is chosen by clicking child i of the
                        // strip's first child, which is cast to RadioGroup with one child per
                        // column.
                        if(restoreTab){
                            for(int i=0;i<columnAdapter.columnItems.size();i++){
                                if("价格库".equals(columnAdapter.columnItems.get(i).getName())){
                                    ((RadioGroup) tabStrip.getChildAt(0)).getChildAt(i).performClick();//模拟点击价格库
                                    break;
                                }
                            }
                        }else{
                            //新闻公告要根据日期过滤新闻
                            newsPager.setCurrentItem(0);
                            Fragment fragment = columnAdapter.getCachedFragment(0);
                            if(fragment instanceof NewsListFragment){
                                ((NewsListFragment)fragment).setSelectedDate(selectedDate);
                            }
                        }
                        //初始化第二层级频道项区域图标
                        for(int i=0;i<columnAdapter.columnItems.size();i++){
                            if(!(columnAdapter.columnItems.get(i).getSubColumns() == null || columnAdapter.columnItems.get(i).getSubColumns().size() <= 0)){
                                Drawable drawable = getResources().getDrawable(R.drawable.ic_nav_under);
                                drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                tabStrip.a(i, drawable);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new p.a_2() {
            // All three error types show the error layout, with styles 2, 3 or 0, and a retry that
            // reloads from selectedProduct.
            @Override
            public void a(u requestError) {
                if(getActivity()==null){
                    return;
                }
                errorLayout.setVisibility(View.VISIBLE);
                if(requestError instanceof com.a.a.t){
                    ((BaseNewsActivity)getActivity()).showErrorLayout(errorLayout, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadNewsColumns(selectedProduct.getClassId(),selectedProduct.getSiteId(),getActivity());
                        }
                    }, 2);
                }else if(requestError instanceof i){
                    ((BaseNewsActivity)getActivity()).showErrorLayout(errorLayout, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadNewsColumns(selectedProduct.getClassId(),selectedProduct.getSiteId(),getActivity());
                        }
                    }, 3);
                }else{
                    ((BaseNewsActivity)getActivity()).showErrorLayout(errorLayout, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadNewsColumns(selectedProduct.getClassId(),selectedProduct.getSiteId(),getActivity());
                        }
                    }, 0);
                }
            }
        }){
            @Override
            protected Map<String, String> q() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("product_type", "7");
                params.put("user_id",  SharedPrefsUtils.getString2(activity, "USER_PRIVATE_DATA", "USER_ID_KEY",""));
                params.put("class_id",classId);
                params.put("access_token",  SharedPrefsUtils.getString2(activity, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY",""));
                params.put("site_id",siteId);
                String sign = ((InitApp)activity.getApplication()).signProductParams(params);
                params.put("sign", sign);
                return params;
            }
        };
        ((InitApp)activity.getApplication()).addRequest(request);
    }

    /**
     * Null until showPushGuide first runs, and created only once; later shows reuse it from
     * setUserVisibleHint.
     */
    private PopupWindow pushGuidePopup;

    /**
     * Pages are built from columnItems, which loadNewsColumns fills directly before notifying the
     * adapter.
     */
    public class ColumnPagerAdapter extends CachedFragmentPagerAdapter {
        public final ArrayList<CategoryInfo> columnItems = new ArrayList<CategoryInfo>();

        public ColumnPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Region choices are cleared along with the columns because they are keyed by column ids
         * from this list.
         */
        public void clearColumns(){
            selectedRegions.clear();
            columnItems.clear();
        }

        @Override
        public CharSequence c(int position) {
            return  columnItems.get(position).getName();
        }

        @Override
        public int a(Object object) {
            // 告诉ViewPager数据改变了，需要重新加载Fragment
            return -2;
        }
        /**
         * The page count is the column count, and the same count is what updateNewsPermission
         * checks before jumping to column 0.
         */
        @Override
        public int b() {
            return columnItems.size();
        }

        /**
         * Column 0 always gets NewsListFragment with true; for products with a price tab, a "价格库"
         * title gets ChemPriceWebFragment and records a statistics event each time it is created,
         * and any other column gets NewsListFragment with false. No product selected yields null.
         */
        @Override
        public Fragment a(int position) {
            Logger.error("positon",position+"");
            Fragment fragment = null;
            if(selectedProduct != null){
                if(selectedProduct.hasPriceTab()){
                    if(position == 0){
                        fragment =NewsListFragment.newInstance(true,columnItems.get(position),selectedProduct);
                    }else{
                        if("价格库".equals(columnAdapter.columnItems.get(position).getName())){//加入百度统计事件
                            StatService.onEvent(getActivity(), "news_price", "资讯-价格标签");
                            fragment =  ChemPriceWebFragment.newInstance(columnItems.get(position),selectedProduct);
                        }else{
                            fragment =NewsListFragment.newInstance(false,columnItems.get(position),selectedProduct);
                        }
                    }
                }else{
                    switch (position) {
                        case 0:
                            fragment =NewsListFragment.newInstance(true,columnItems.get(position),selectedProduct);
                            break;
                        default:
                            fragment =NewsListFragment.newInstance(false,columnItems.get(position),selectedProduct);
                            break;
                    }
                }
            }
            return fragment;
        }
        //销毁过程中销毁当前选中的频道的区域记录
        @Override
        public void a(ViewGroup container, int position, Object object) {
            super.a(container, position, object);
            if(columnItems.size() > position){
                selectedRegions.remove(columnItems.get(position).getId());
            }
        }
    }

    //缓存已实例化的Fragment，便于按位置取出
    public abstract class CachedFragmentPagerAdapter extends ak {
        private SparseArray<Fragment> cachedFragments = new SparseArray<Fragment>();

        public CachedFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object a(ViewGroup container, int position) {
            // The fragment returned by the superclass is stored under its position before being
            // handed back to the pager.
            Fragment fragment = (Fragment) super.a(container, position);
            cachedFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            cachedFragments.remove(position);
            super.a(container, position, object);
        }

        public Fragment getCachedFragment(int position) {
            return cachedFragments.get(position);
        }
    }

    @Override
    public void onDestroy() {
        // After the view state and references are dropped, b.a.a.c.a().d(this) undoes the
        // registration made in onCreate.
        super.onDestroy();
        productMap.clear();
        newsPager.removeAllViews();
        columnAdapter = null;
        newsPager = null;
        tabStrip = null;
        b.a.a.c.a().d(this);//反注册事件监听
    }


    /**
     * Clears the stored user, posts LoginStateEvent, which this class also handles, and opens the
     * dialog activity with the event's name in the "msg" extra.
     */
    public void onEvent(final NewsLoginEventData loginEvent) {
        ((BaseNewsActivity)getActivity()).clearUserCache(getActivity());
        if(getActivity() != null){
            b.a.a.c.a().e(new LoginStateEvent());
            Intent intent = new Intent(getActivity(), NewLoginActivityDialog.class);
            intent.putExtra("msg", loginEvent.getName());
            startActivity(intent);

        }
    }

    /**
     * Reloads the columns of the current product; with no product chosen it does nothing.
     */
    public void onEvent(final ClearDataEventTagAlt tag){
        if(selectedProduct != null){
            loadNewsColumns(selectedProduct.getClassId(),selectedProduct.getSiteId(),getActivity());
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Switches MainActivity to the news tab and pager page 1, then selects the event's product;
     * its selected flag becomes restoreTab, so true opens "价格库" once the columns load.
     */
    public void onEvent(final ItemEvent itemEvent){
        if(getActivity()!=null){
            RadioButton newTab = ((RadioButton) ((MainActivity)getActivity()).findViewById(R.id.newsTab));
            newTab.toggle();
            ((MainActivity) getActivity()).viewPager.setCurrentItem(1);
            final Product2 item = itemEvent.item;
            if (item != null) {
                this.selectProduct(item,itemEvent.selected);
            }
        }

    }

    /**
     * 隐藏区域图标表格
     */
    private void hideRegionGrid(){
        // The icon is reset only when the current pager index is inside columnItems and that
        // column has sub-columns; the grid is then emptied of views rather than hidden.
        isRegionGridShown = false;
        if(!(columnAdapter.columnItems.size() <= newsPager.getCurrentItem() || columnAdapter.columnItems.get(newsPager.getCurrentItem()).getSubColumns() == null || columnAdapter.columnItems.get(newsPager.getCurrentItem()).getSubColumns().size() <= 0)){
            Drawable drawable = getResources().getDrawable(R.drawable.ic_nav_under);
            drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tabStrip.a(newsPager.getCurrentItem(), drawable);
        }
        regionGrid.removeAllViews();
    }

    /**
     * 显示区域图标表格
     */
    private void showRegionGrid(){
        // Rebuilds one TextView per region of the current column, marking the stored choice, or
        // "全部" when none is stored, in white and the rest in grey.
        isRegionGridShown = true;
        regionGrid.removeAllViews();
        if(!(columnAdapter.columnItems.size() <= newsPager.getCurrentItem() || columnAdapter.columnItems.get(newsPager.getCurrentItem()).getSubColumns() == null || columnAdapter.columnItems.get(newsPager.getCurrentItem()).getSubColumns().size() <= 0)){
            final List<String> regions = columnAdapter.columnItems.get(newsPager.getCurrentItem()).getSubColumns();
            for(int i=0;i<regions.size();i++){
                final TextView item = new TextView(getActivity());
                item.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                item.setText(regions.get(i));
                String selectedName = selectedRegions.get(columnAdapter.columnItems.get(newsPager.getCurrentItem()).getId());
                if(selectedName == null){
                    selectedName = "全部";
                }
                if(regions.get(i).equals(selectedName)){
                    item.setTextColor(Color.parseColor("#ffffff"));
                }else{
                    item.setTextColor(Color.parseColor("#B2AFAF"));
                }
                item.setTextSize(17);
                item.setPadding((int)ScreenUtils.dpToPx(5,getActivity()),(int)ScreenUtils.dpToPx(12,getActivity()),(int)ScreenUtils.dpToPx(5,getActivity()),(int)ScreenUtils.dpToPx(12,getActivity()));
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                // Each cell is a quarter of ScreenUtils.getScreenSize(...)[1] wide, so 1080 gives
                // 270 px; the column spec uses an undefined start with weight 1 so cells flow into
                // columns and share spare width.
                GridLayout.LayoutParams params1= new GridLayout.LayoutParams(new ViewGroup.LayoutParams(ScreenUtils.getScreenSize(getActivity())[1]/4, ViewGroup.LayoutParams.WRAP_CONTENT));
                params1.columnSpec = GridLayout.spec(Integer.MIN_VALUE,1.0F);
                //添加点击事件，记录当前选中记录，当前选中样式改动
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap first closes the grid; choosing the region already stored, or "全部"
                        // when none is stored, then stops. Choosing "A" stores it for the column
                        // id and passes StringPair(id, "A") to b.a.a.c.a().e.
                        if(isRegionGridShown){
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_nav_under);
                            drawable.setBounds(3, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tabStrip.a(newsPager.getCurrentItem(), drawable);
                            hideRegionGrid();
                        }
                        if((selectedRegions.get(columnAdapter.columnItems.get(newsPager.getCurrentItem()).getId()) == null && item.getText().toString().equals("全部")) || item.getText().toString().equals(selectedRegions.get(columnAdapter.columnItems.get(newsPager.getCurrentItem()).getId()))){
                            return;
                        }
                        selectedRegions.put(columnAdapter.columnItems.get(newsPager.getCurrentItem()).getId(), item.getText().toString());
                        b.a.a.c.a().e(new StringPair(columnAdapter.columnItems.get(newsPager.getCurrentItem()).getId(),item.getText().toString()));
                    }
                });
                regionGrid.addView(item,params1);
            }
        }
    }

    /**
     * 显示资讯推送设置的引导提示
     */
    private void showPushGuide(){
        // Creates and shows the guide once, only while its flag is false; it is not focusable and
        // ignores outside touches, and a tap on its content goes through dismissPushGuide, which
        // sets the flag.
        if(getActivity() != null && !SharedPrefsUtils.getBoolean2(getActivity(),"USER_FIRST_LAUNCHER","GUIDE_NEWS_PUSH_KEY",false)){
            if(pushGuidePopup == null){
                pushGuidePopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.news_pushset_guide_layout, null);
                pushGuidePopup.setContentView(view);
                pushGuidePopup.setBackgroundDrawable(new ColorDrawable());
                pushGuidePopup.setFocusable(false);
                pushGuidePopup.setOutsideTouchable(false);
                pushGuidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissPushGuide();
                    }
                });
                pushGuidePopup.showAsDropDown(pushSettingView);
            }
        }
    }

    /**
     * 隐藏推送指引布局
     */
    private void dismissPushGuide(){
        // The flag is written only when the popup is actually showing, so calls while it is hidden
        // or never created do not mark the guide as seen.
        if(pushGuidePopup != null && pushGuidePopup.isShowing()){
            SharedPrefsUtils.putBoolean2(getActivity(),"USER_FIRST_LAUNCHER","GUIDE_NEWS_PUSH_KEY",true);
            pushGuidePopup.dismiss();
        }
    }

    /**
     * Lets other screens close the guide in the same way, which also records it as seen when it
     * was showing.
     */
    public void onEvent(final DismissPushGuideEvent event){
        dismissPushGuide();
    }

    /**
     * 显示日历popupwindow
     */
    private void showCalendarPopup() {
        // A new popup is created on every open, replacing the earlier calendarPopup; it is
        // focusable and outside-touchable with a background set so taps outside close it.
        if(getActivity()==null){
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_calendar, null);
        LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        calendarPopup = new PopupWindow(view, -1 , -2);
        calendarPopup.setBackgroundDrawable(new ColorDrawable());
        calendarPopup.setFocusable(true);
        calendarPopup.setOutsideTouchable(true);
        calendarPopup.showAsDropDown(rootView.findViewById(R.id.calendarImageView));
        calendarPopup.update();

        final TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
        final KCalendar calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
        final Button enter = (Button) view.findViewById(R.id.popupwindow_calendar_bt_enter);
        Button cancel = (Button) view.findViewById(R.id.popupwindow_calendar_bt_cancel);
        popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
        //回到今天按钮
        view.findViewById(R.id.backToadyB).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Year is the text before the first '-' and month the text between the first and
                // last '-', so "03" parses to 3. Going back to today highlights today but sets
                // selectedDate to null, so the TextEvent sent carries null.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String tt=df.format(new Date());// new Date()为获取当前系统时间
                int tt_year = Integer.parseInt(tt.substring(0, tt.indexOf("-")));
                int tt_month = Integer.parseInt(tt.substring(tt.indexOf("-") + 1, tt.lastIndexOf("-")));
                popupwindow_calendar_month.setText(tt_year + "年" + tt_month + "月");
                calendar.showMonth(tt_year,tt_month);
                calendar.clearDayBackgrounds();
                calendar.setDayBackground(tt, R.drawable.calendar_date_focused);
                selectedDate = null;
                //新闻公告要根据日期过滤新闻
                Fragment fragment = columnAdapter.getCachedFragment(newsPager.getCurrentItem());
                if(fragment instanceof NewsListFragment){
                    b.a.a.c.a().e(new TextEvent(selectedDate));
                }
                if(calendarPopup != null && calendarPopup.isShowing()){
                    calendarPopup.dismiss();
                }
            }
        });
        //设置日历日期
        if(TextUtils.isEmpty(selectedDate)){
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            selectedDate = df.format(new Date());// new Date()为获取当前系统时间
        }
        if(selectedDate != null){
            int year = Integer.parseInt(selectedDate.substring(0, selectedDate.indexOf("-")));
            int month = Integer.parseInt(selectedDate.substring(selectedDate.indexOf("-")+1, selectedDate.lastIndexOf("-")));
            popupwindow_calendar_month.setText(year + "年" + month + "月");
            calendar.showMonth(year,month);
            //设置当前选中日期
            calendar.setDayBackground(selectedDate, R.drawable.calendar_date_focused);
        }
        //设置高亮日期
        List<String> list = new ArrayList<String>();
        list.add("2014-04-01");
        list.add("2014-04-02");
        calendar.markDates(list,0);

        calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

            @Override
            public void onCalendarClick(int year, int month, String date) {
                // A click on a day shown from a neighbouring month turns the view to that month.
                // Viewing 1 and clicking a month-12 day gives 1−12 = −11, so previousMonth;
                // viewing 12 and clicking month 1 gives 1−12 = −11 in the second test, so
                // nextMonth.
                int monthS = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
                if (calendar.getCalendarMonth() - monthS ==1
                        || calendar.getCalendarMonth() - monthS ==-11) {
                    calendar.previousMonth();
                } else if (monthS - calendar.getCalendarMonth() ==1
                        || monthS - calendar.getCalendarMonth() ==-11) {
                    calendar.nextMonth();
                }
                calendar.clearDayBackgrounds();
                calendar.setDayBackground(date, R.drawable.calendar_date_focused);
                // The clicked date becomes the filter; the current page receives it only if it is
                // a list fragment, and the popup then closes.
                selectedDate = date;
                //新闻公告要根据日期过滤新闻
                Fragment fragment = columnAdapter.getCachedFragment(newsPager.getCurrentItem());
                if(fragment instanceof NewsListFragment){
                    b.a.a.c.a().e(new TextEvent(selectedDate));
                }
                if(calendarPopup != null && calendarPopup.isShowing()){
                    calendarPopup.dismiss();
                }

            }
        });
        // Keeps the header label in step when the calendar moves to another month.
        calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                popupwindow_calendar_month.setText(year + "年" + month + "月");
            }
        });

        RelativeLayout last_month_layout = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_last_month);
        last_month_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.previousMonth();
            }
        });

        RelativeLayout next_month_layout = (RelativeLayout) view.findViewById(R.id.popupwindow_calendar_next_month);
        next_month_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward paging stops at the current month: the label's month, such as "3", is
                // padded to "03" and joined with the label's first four characters, then compared
                // with today's yyyy-MM.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                String tt=df.format(new Date());// new Date()为获取当前系统时间
                String curYm = tt.substring(0, tt.lastIndexOf("-"));
                String dateText = popupwindow_calendar_month.getText().toString();
                //月份文字不补零，比较前补成两位
                String monthText = dateText.substring(dateText.indexOf("年") + 1, dateText.indexOf("月"));
                String showYm = dateText.substring(0, 4) + "-" + (monthText.length() == 1 ? "0" + monthText : monthText);
                if(!curYm.equals(showYm)){
                    calendar.nextMonth();
                }
            }
        });
        // Confirming sends the selectedDate already set by the last day click, and only to a list
        // fragment on the current page.
        enter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //新闻公告要根据日期过滤新闻
                Fragment fragment = columnAdapter.getCachedFragment(newsPager.getCurrentItem());
                if(fragment instanceof NewsListFragment){
                    b.a.a.c.a().e(new TextEvent(selectedDate));
                }
                if(calendarPopup != null && calendarPopup.isShowing()){
                    calendarPopup.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(calendarPopup != null && calendarPopup.isShowing()){
                    calendarPopup.dismiss();
                }
            }
        });
    }
    /**
     * On code "0" the raw response is cached as USER_PERMISSION_KEY3, the menu lists are parsed
     * again and the adapter is notified; codes 1011 or 1012 log the user out as in
     * loadNewsColumns, and a failed request is only logged.
     */
    private void requestUserPower() {
        if(getActivity()==null){
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY",""));
        params.put("access_token", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY",""));
        params.put("product_type", "7");
        params.put("cmd","4");
        final InitApp app = (InitApp)getActivity().getApplication();
        InitApp.buildProductUrl("https://news-api.example/chem/4.3/userpower?",params, true);
        final com.a.a.a.t request = new com.a.a.a.t(1, "https://news-api.example/chem/4.3/userpower?", new p.b_2<String>() {
            @Override
            public void a(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.has("code")){
                        if("0".equalsIgnoreCase(jsonObject.getString("code"))){
                            SharedPrefsUtils.putString2(getActivity(), "USER_PRIVATE_DATA", "USER_PERMISSION_KEY3",s);
                            loadSiteList(s);
                            productListAdapter.notifyDataSetChanged();
                        }else if("1011".equalsIgnoreCase(jsonObject.getString("code")) || "1012".equalsIgnoreCase(jsonObject.getString("code"))){
                            ((BaseNewsActivity)getActivity()).clearUserCache(getActivity());
                            b.a.a.c.a().e(new LoginStateEvent());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new p.a_2() {
            @Override
            public void a(u requestError) {
                Logger.error(getClass().getSimpleName(), "generate error");
            }
        }){
            @Override
            protected Map<String, String> q() {
                // The parameters sent come from the activity's getNetworkRequestHashMap plus cmd
                // "4", signed after those are in place; the map built at the start of the method
                // is passed only to buildProductUrl.
                HashMap<String, String> params1 = ((BaseNewsActivity)getActivity()).getNetworkRequestHashMap();
                params1.put("cmd","4");
                //参数签名
                String sign = ((InitApp)getActivity().getApplication()).signProductParams(params1);
                params1.put("sign",sign);
                return params1;
            }
        };
        app.addRequest(request);
    }
}
