/*
 * Shows a product's news split into tabs: an all-news tab, a price tab and one tab per column the
 * server returns, each backed by a fragment that the pager adapter builds on demand. onCreate
 * reads the product from the intent, then initViews wires the pager, the tab strip and the back
 * button. loadColumnList then sends a signed request; its response fills the adapter's tab list
 * and attaches the strip. Tabs whose column has sub-columns carry an arrow icon and open a grid of
 * region labels; picking a label stores it per tab id in selectedRegions and hands on a
 * StringPair. The onEvent handlers either close the screen or warn about an unpaid order and
 * refresh the product's price state.
 */
package com.meltalia.news.huagong.activity.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ak;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import b.a.a.c;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.astuetz.PagerSlidingTabStripWithArrow;
import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.event.EventMarkerN;
import com.meltalia.news.huagong.event.NewsLoginEventData;
import com.meltalia.news.huagong.event.StringPair;
import com.meltalia.news.huagong.util.MessageShower;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.ScreenUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.ToastUtil;
import com.meltalia.news.huagong.model.CategoryInfo;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.fragments.list.ChemPriceWebFragment;
import com.meltalia.news.huagong.fragments.list.OrderNewsListFragment;
import com.meltalia.news.huagong.view.CollectViewPager;
import com.meltalia.news.payproject.agri.event.OrderPaidEvent;
import com.meltalia.news.payproject.agri.event.UnpaidOrderEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the tab strip's scroll callback so that the left and right arrow images follow the
 * strip's horizontal scroll position.
 */
public class OrderNewsActivity extends BaseNewsActivity implements PagerSlidingTabStripWithArrow.b_2{

    TabPagerAdapter pagerAdapter;
    private CollectViewPager viewPager;
    PagerSlidingTabStripWithArrow tabStrip;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView productNameView;
    private boolean hasPriceTab;
    /**
     * Set from the "isPrice" extra. When it is true and the price tab exists, the pager opens on
     * index 1 instead of 0 once the columns load.
     */
    private boolean isPriceMode = false;
    /**
     * Index of the tab that was selected before the latest page change. onPageSelected reads it to
     * reset the old tab's arrow before overwriting it.
     */
    private int currentTabIndex;
    private GridLayout regionsGrid;
    /**
     * True while the region grid holds labels. The tab click uses it to toggle the grid, and label
     * clicks use it to collapse the grid.
     */
    public boolean gridExpanded;
    /**
     * The chosen region label for each tab category id. A missing key means the "全部" entry counts
     * as selected.
     */
    private Map<String, String> selectedRegions = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_news);
        // The starting intent must carry extras, because getExtras() is dereferenced directly. The
        // "product" entry is cast to Product2.
        currentProduct = (Product2) getIntent().getExtras().getSerializable("product");
        isPriceMode = getIntent().getExtras().getBoolean("isPrice");
        // Without a product nothing is wired or requested, so only the inflated layout shows.
        // initViews relies on currentProduct being non-null.
        if (currentProduct != null) {
            initViews();
            c.a().a(this);
        }
    }

    @Override
    protected Context getCurrentContext() {
        return OrderNewsActivity.this;
    }

    @Override
    protected String getChildTitle() {
        return "简易资讯列表";
    }

    private void initViews() {
        productNameView = (TextView) findViewById(R.id.productNameTextView);
        leftArrow = (ImageView) findViewById(R.id.leftArrowImage);
        rightArrow = (ImageView) findViewById(R.id.rightArrowImage);
        viewPager = (CollectViewPager) findViewById(R.id.childNewsPager);
        viewPager.setScrollble(false);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only fragments currently held by the adapter's cache can be found here. A list
                // fragment that becomes visible has finishRefresh called on it; other fragment
                // types and uncached positions are skipped.
                Fragment cachedFragment = OrderNewsActivity.this.pagerAdapter.getCachedFragment(position);
                if (cachedFragment instanceof OrderNewsListFragment) {
                    ((OrderNewsListFragment) cachedFragment).finishRefresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setOffscreenPageLimit(0);
        tabStrip = (PagerSlidingTabStripWithArrow) findViewById(R.id.tabs);
        regionsGrid = (GridLayout) findViewById(R.id.regionsGridLayout);
        tabStrip.setTabTextColorStateList(getResources().getColorStateList(R.color.news_tab_text_selector));
        tabStrip.setTextSize((int) ScreenUtils.spToPx(18, OrderNewsActivity.this));
        tabStrip.setScrollListener(this);
        tabStrip.setTabBackground(R.drawable.bg_news_tab_selector);
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderNewsActivity.this.finish();
            }
        });

        // This listener is given to the tab strip rather than the pager. On each selection it
        // updates the arrow icons and the region grid.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentTabIndex still holds the previous tab here, so that tab's arrow is turned
                // back down before the new tab's icon is set. Updating the index first would leave
                // the old tab's arrow pointing up.
                if (pagerAdapter.tabs.get(currentTabIndex).getSubColumns() != null && pagerAdapter.tabs.get(currentTabIndex).getSubColumns().size() > 0) {
                    Drawable downArrow = OrderNewsActivity.this.getResources().getDrawable(R.drawable.ic_nav_under);
                    downArrow.setBounds(3, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
                    tabStrip.a(currentTabIndex, downArrow);
                }
                // Moving to a tab with sub-columns opens its grid at once. Any other tab clears
                // the grid.
                if (pagerAdapter.tabs.get(position).getSubColumns() != null && pagerAdapter.tabs.get(position).getSubColumns().size() > 0) {
                    Drawable upArrow = OrderNewsActivity.this.getResources().getDrawable(R.drawable.ic_nav_on);
                    upArrow.setBounds(3, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
                    tabStrip.a(position, upArrow);
                    showRegionGrid();
                } else {
                    hideRegionGrid();
                }
                currentTabIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Fires on a tab tap. It acts only when the tapped tab is already current and has
        // sub-columns: it toggles the grid open or shut and flips the arrow to match. Taps on
        // other tabs are left to the page-change listener above.
        tabStrip.setDelegateClickListener(new PagerSlidingTabStripWithArrow.c() {
            @Override
            public void a(View view, int i) {
                if (pagerAdapter.tabs.get(i).getSubColumns() != null && pagerAdapter.tabs.get(i).getSubColumns().size() > 0 && i == currentTabIndex) {
                    if (gridExpanded) {
                        Drawable downArrow = OrderNewsActivity.this.getResources().getDrawable(R.drawable.ic_nav_under);
                        downArrow.setBounds(3, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
                        tabStrip.a(i, downArrow);
                        hideRegionGrid();
                    } else {
                        Drawable upArrow = OrderNewsActivity.this.getResources().getDrawable(R.drawable.ic_nav_on);
                        upArrow.setBounds(3, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
                        tabStrip.a(i, upArrow);
                        showRegionGrid();
                    }
                }
            }
        });

        // Columns are requested for the product's class and site. The tab list stays empty until
        // the response arrives.
        setProductName(currentProduct.getName());
        loadColumnList( currentProduct.getClassId(), currentProduct.getSiteId(), OrderNewsActivity.this);

    }

    /**
     * Hides the left arrow at scroll 0, and hides the right arrow when scrollX equals the strip's
     * first child width minus the strip width, which is the furthest scroll. For example, content
     * 1200 px wide in a 720 px strip hides the right arrow at scrollX 480; any offset between the
     * two ends shows both arrows.
     */
    @Override
    public void a(int scrollX, int oldScrollX, int left, int right) {
        if (scrollX == 0) {
            leftArrow.setVisibility(View.GONE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }
        if (scrollX == tabStrip.getChildAt(0).getWidth() - tabStrip.getWidth()) {
            rightArrow.setVisibility(View.GONE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    public void setProductName(String productName) {
        this.productNameView.setText(productName);
    }

    /**
     * Builds a request of type t for the column-list address. The first callback parses the reply
     * into tabs and the second reports failures through showRequestError. The activity argument
     * supplies the stored credentials and the application object that signs and queues the
     * request.
     */
    public void loadColumnList(  final String clsId, final String siteId, final Activity activity) {
        t listReq = new t(1,
                "https://api.chem-news.example/chem/4.3/getcolumnlist",
                new p.b_2<String>() {
                    @Override
                    public void a(String response) {
                        try {
                            if (OrderNewsActivity.this != null) {
                                JSONObject json = new JSONObject(response);
                                // Replies carrying code 1011 or 1012 are dropped without touching
                                // the tabs or the strip.
                                if (json.has("code") && ("1011".equalsIgnoreCase(json.getString("code")) || "1012".equalsIgnoreCase(json.getString("code"))) ) {
                                    return;
                                }
                                // The listener runs once, after the strip next lays out with the
                                // new tabs: it removes itself and then compares the strip's width
                                // with its first child's width. When every tab fits, both arrows
                                // are hidden; otherwise only the right one is shown, since the
                                // strip starts at scroll 0.
                                tabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @SuppressLint("LongLogTag")
                                    @Override
                                    public void onGlobalLayout() {
                                        tabStrip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        int widget = tabStrip.getMeasuredWidth();
                                        int parent = tabStrip.getChildAt(0).getWidth();
                                        if (parent <= widget) {
                                            rightArrow.setVisibility(View.GONE);
                                            leftArrow.setVisibility(View.GONE);
                                        } else {
                                            rightArrow.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                                JSONArray jsonCategories = json.optJSONArray("info");
                                // Old tabs and all stored region selections are discarded before
                                // the list is rebuilt.
                                pagerAdapter.clearTabs();
                                pagerAdapter.c();
                                // The resulting order is "全部" at index 0 and "价格库" at index 1,
                                // both with clsId, then the server columns from index 2 onward.
                                // The adapter's a(int) relies on this order to put the price
                                // fragment at index 1; for example, three server columns give five
                                // tabs.
                                CategoryInfo category = new CategoryInfo();
                                category.setName("全部");
                                category.setId(clsId);
                                pagerAdapter.tabs.add(category);

                                // The flag is set just before the check, so the price tab is added
                                // whenever currentProduct is non-null.
                                hasPriceTab = true;
                                if (currentProduct != null && hasPriceTab) {
                                    category = new CategoryInfo();
                                    category.setName("价格库");
                                    category.setId(clsId);
                                    pagerAdapter.tabs.add(category);
                                }
                                if (jsonCategories != null) {
                                    for (int i = 0; i < jsonCategories.length(); i++) {
                                        JSONObject jsonObject = jsonCategories.getJSONObject(i);
                                        category = new CategoryInfo();
                                        category.setName(jsonObject.getString("column_name"));
                                        category.setId(jsonObject.getString("sccid"));
                                        // A column with "sub_column_name" gets a sub-column list
                                        // that starts with "全部", followed by the server names, so
                                        // two names yield three entries. Columns without it keep a
                                        // null list, which every sub-column check here treats like
                                        // an empty one.
                                        if (jsonObject.has("sub_column_name")) {
                                            JSONArray subNames = jsonObject.getJSONArray("sub_column_name");
                                            category.setSubColumns(new ArrayList<String>());
                                            category.getSubColumns().add("全部");
                                            for (int j = 0; j < subNames.length(); j++) {
                                                String subName = subNames.getString(j);
                                                category.getSubColumns().add(subName);
                                            }
                                        }
                                        pagerAdapter.tabs.add(category);
                                    }
                                }
                                // Because the adapter's a(Object) returns -2, this notify rebuilds
                                // the existing pages rather than reusing them. The strip is
                                // attached and the page is chosen only after that.
                                viewPager.getAdapter().notifyDataSetChanged();
                                tabStrip.setViewPager(viewPager);
                                if (isPriceMode && hasPriceTab) {
                                    viewPager.setCurrentItem(1);
                                } else {
                                    viewPager.setCurrentItem(0);
                                }
                                // Every tab with sub-columns starts with the down arrow, marking
                                // its grid as closed.
                                for (int i = 0; i < pagerAdapter.tabs.size(); i++) {
                                    if (pagerAdapter.tabs.get(i).getSubColumns() != null && pagerAdapter.tabs.get(i).getSubColumns().size() > 0) {
                                        Drawable downArrow = OrderNewsActivity.this.getResources().getDrawable(R.drawable.ic_nav_under);
                                        downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
                                        tabStrip.a(i, downArrow);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed, and no retry is made.
                            e.printStackTrace();
                        }
                    }

                }, new p.a_2() {
            @Override
            public void a(u error) {
                if (OrderNewsActivity.this == null) {
                }
                showRequestError(error);
            }
        }) {

            // Supplies the request parameters: product type 7, the stored user id or "0" when none
            // is stored, the class id, the stored access token (empty when absent) and the site
            // id. The sign entry is computed from the map after every other entry is in it, so any
            // new parameter must be put before that line to be covered.
            @Override
            protected Map<String, String> q() {
                HashMap<String, String> map = new HashMap<String, String>();
                if (OrderNewsActivity.this == null) {
                    cancel();
                } else {
                    String product = "7";
                    map.put("product_type", product);

                    if (TextUtils.isEmpty(SharedPrefsUtils.getString2(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
                        map.put("user_id", "0");
                    } else {
                        map.put("user_id", SharedPrefsUtils.getString2(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    }

                    map.put("class_id", clsId);
                    map.put("access_token", SharedPrefsUtils.getString2(activity, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                    map.put("site_id", siteId);
                    map.put("sign", ((InitApp) activity.getApplication()).signProductParams(map));
                }
                return map;
            }


        };
        ((InitApp) activity.getApplication()).addRequest(listReq);

    }

    //重新登录消息事件
    public void onEvent(NewsLoginEventData eventMade) {
        // Clears the cached user data and hands an EventMarkerN to c.a().e. It then shows a dialog
        // titled with the event's name, whose re-login button opens LoginActivity with a slide-in
        // animation and whose cancel button only dismisses it.
        clearUserCache(this);
        c.a().e(new EventMarkerN());
        InitApp.showConfirmDialog(this,
                eventMade.getName(), "重新登录", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InitApp.dismissCurrentDialog();
                        startActivity(new Intent(OrderNewsActivity.this, LoginActivity.class));
                        overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InitApp.dismissCurrentDialog();
                    }
                });
    }

    /**
     * Keeps the fragment each position currently has. An entry is recorded when the superclass
     * returns a fragment from a(ViewGroup, int) and removed in the three-argument a before the
     * superclass handles it. getCachedFragment returns null for positions that are not held, and
     * callers check for that.
     */
    public abstract class CachingPagerAdapter extends ak {
        private SparseArray<Fragment> fragmentCache;
        public CachingPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentCache = new SparseArray<Fragment>();
        }

        @Override
        public Object a(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.a(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            fragmentCache.remove(position);
            super.a(container, position, object);
        }

        public Fragment getCachedFragment(int position) {
            return fragmentCache.get(position);
        }
    }

    /**
     * Pages come from the tabs list, which the column-list response rebuilds. The page count is
     * the list's size, and page titles are the tab names.
     */
    public class TabPagerAdapter extends CachingPagerAdapter {
        public final ArrayList<CategoryInfo> tabs = new ArrayList<CategoryInfo>();
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Clears the region choices together with the tabs, so no selection outlives the list it
         * was made for.
         */
        public void clearTabs() {
            selectedRegions.clear();
            tabs.clear();
        }
        @Override
        public CharSequence c(int position) {
            return tabs.get(position).getName();
        }

        @Override
        public int a(Object object) {
            // POSITION_NONE: always recreate pages
            return -2;
        }

        @Override
        public int b() {
            return tabs.size();
        }

        /**
         * When the price tab is present, index 1 gets a ChemPriceWebFragment and records a
         * "news_price" statistics event each time it is built. Every other index gets an
         * OrderNewsListFragment for its tab, with the first argument true only at index 0. Without
         * the price tab, every index gets a list fragment.
         */
        @Override
        public Fragment a(int position) {
            if (currentProduct != null && hasPriceTab) {
                switch (position) {
                    case 0:
                        return OrderNewsListFragment.newInstance(position == 0, tabs.get(position), currentProduct,
                                null, null, false);
                    case 1:
                        StatService.onEvent(OrderNewsActivity.this, "news_price", "资讯-价格标签");
                        return ChemPriceWebFragment.newInstance(tabs.get(position), currentProduct);
                    default:
                        return OrderNewsListFragment.newInstance(position == 0, tabs.get(position), currentProduct,
                                null, null, false);
                }
            } else {
                switch (position) {
                    case 0:
                        return OrderNewsListFragment.newInstance(position == 0, tabs.get(position), currentProduct,
                                null, null, false);
                    default:
                        return OrderNewsListFragment.newInstance(position == 0, tabs.get(position), currentProduct,
                                null, null, false);
                }
            }
        }

        /**
         * When a page is destroyed, its tab's region choice is forgotten, so a recreated page
         * starts from "全部". The size check covers a tabs list that has shrunk before the page is
         * destroyed.
         */
        @Override
        public void a(ViewGroup container, int position, Object object) {
            super.a(container, position, object);
            if (tabs.size() > position) {
                selectedRegions.remove(tabs.get(position).getId());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        c.a().d(this);
    }

    /**
     * Closes this screen whenever an EventMarkerN arrives, including one following a login event.
     */
    public void onEvent(EventMarkerN eventMarker) {
        finish();
    }

    /**
     * Closes this screen once an order is reported as paid.
     */
    public void onEvent(OrderPaidEvent orderPaidEvent) {
        finish();
    }

    /**
     * Tells the user about the pending unpaid order, then reloads the product's trial and class
     * status.
     */
    public void onEvent(UnpaidOrderEvent unpaidOrderEvent) {
        MessageShower.showAccountMessage(OrderNewsActivity.this, "您有一笔尚未支付的订单，前往我的订单支付");
        loadPrice();
    }

    /**
     * When offline it only shows a toast; the toast is wrapped so a failure there cannot skip the
     * return. Otherwise it builds a query with the product type, the stored user id (empty if
     * absent), the product pid, the device token and the class id. It turns this into a URL
     * through InitApp.buildProductUrl and queues a request of type t with method value 0.
     */
    private void loadPrice() {

        if (!NetworkUtils.isNetworkAvailable(OrderNewsActivity.this)) {
            try {
                ToastUtil.showCachedToast("没有连接网络", OrderNewsActivity.this);
            } catch (Exception e) {

            }
            return;
        }
        HashMap<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("product_type", "7");
        queryMap.put("user_id", SharedPrefsUtils.getString2(OrderNewsActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        queryMap.put("pid", currentProduct.getPid());
        queryMap.put("device_token", InitApp.deviceTokenValue);
        queryMap.put("class_id", currentProduct.getClassId());

        String sotUrl = InitApp.buildProductUrl("https://api.chem-news.example/chem/4.3/get_product_price?", queryMap, true);

        t priceReq = new t(
                0,
                sotUrl,
                new p.b_2<String>() {
                    @Override
                    public void a(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Code "0" copies has_tried into the product, and copies class_status
                            // only when the reply has it, keeping the old status otherwise. Any
                            // other code shows msg when it is non-empty. A reply without info or
                            // msg throws inside the try and is only printed.
                            if ("0".equalsIgnoreCase(json.getString("code"))) {
                                JSONObject infoObj = json.optJSONObject("info");
                                int hasTried = infoObj.optInt("has_tried");
                                currentProduct.setHasTried(hasTried);
                                if (infoObj.has("class_status")) {
                                    currentProduct.setClassStatus(infoObj.optInt("class_status"));
                                }
                            } else {
                                if (!TextUtils.isEmpty(json.getString("msg")))
                                    ToastUtil.showCachedToast(json.getString("msg"), OrderNewsActivity.this);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new p.a_2() {
            @Override
            public void a(u error) {
                showRequestError(error);
            }
        });
        ((InitApp) getApplication()).addRequest(priceReq);

    }

    /**
     * Errors of type com.a.a.t show the net_nogood_text string resource. Every other error shows a
     * fixed server-busy message, and toast failures in that branch are ignored.
     */
    private void showRequestError(u error) {
        if (error instanceof com.a.a.t) {
            ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text), OrderNewsActivity.this);
        } else {
            try {
                ToastUtil.showCachedToast("服务器开小差了，请稍后再试", OrderNewsActivity.this);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Back on the price page is handed to the fragment's clickBackground and consumed, so the
     * activity stays open. On other pages, or when the current page is not cached, the key goes to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int index = viewPager.getCurrentItem();
            Fragment fragment = pagerAdapter.getCachedFragment(index);
            if (fragment != null && fragment instanceof ChemPriceWebFragment) {
                ((ChemPriceWebFragment) fragment).clickBackground();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collapsing only empties the grid and restores the down arrow. The bounds check lets this run
     * before the tabs load, when the current item index is not yet in the empty list.
     */
    private void hideRegionGrid() {
        gridExpanded = false;
        if (pagerAdapter.tabs.size() > viewPager.getCurrentItem() && pagerAdapter.tabs.get(viewPager.getCurrentItem()).getSubColumns() != null
                && pagerAdapter.tabs.get(viewPager.getCurrentItem()).getSubColumns().size() > 0) {
            Drawable downArrow = OrderNewsActivity.this.getResources().getDrawable(R.drawable.ic_nav_under);
            downArrow.setBounds(3, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
            tabStrip.a(viewPager.getCurrentItem(), downArrow);
        }
        regionsGrid.removeAllViews();
    }

    /**
     * Rebuilds the grid from scratch for the current tab, with one label per sub-column. The
     * stored choice, or "全部" when none is stored, is shown in white and the rest in grey.
     */
    private void showRegionGrid() {
        gridExpanded = true;
        regionsGrid.removeAllViews();
        if (pagerAdapter.tabs.size() > viewPager.getCurrentItem() && pagerAdapter.tabs.get(viewPager.getCurrentItem()).getSubColumns() != null
                && pagerAdapter.tabs.get(viewPager.getCurrentItem()).getSubColumns().size() > 0) {
            List<String> regions = pagerAdapter.tabs.get(viewPager.getCurrentItem()).getSubColumns();
            for (int i = 0; i < regions.size() ; i++) {
                final TextView textView = new TextView(OrderNewsActivity.this);
                textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                textView.setSingleLine(true);
                textView.setText(regions.get(i));
                String selectedRegion = selectedRegions.get(pagerAdapter.tabs.get(viewPager.getCurrentItem()).getId());
                if (selectedRegion == null) {
                    selectedRegion = "全部";
                }
                if (regions.get(i).equals(selectedRegion)) {
                    textView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    textView.setTextColor(Color.parseColor("#B2AFAF"));
                }
                textView.setTextSize(17);
                textView.setPadding((int) ScreenUtils.dpToPx(5, OrderNewsActivity.this), (int) ScreenUtils.dpToPx(12, OrderNewsActivity.this),
                        (int) ScreenUtils.dpToPx(5, OrderNewsActivity.this), (int) ScreenUtils.dpToPx(12, OrderNewsActivity.this));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                // four cells per row, each a quarter of the screen size at index 1
                GridLayout.LayoutParams p = new GridLayout.LayoutParams(new ViewGroup.LayoutParams
                        (ScreenUtils.getScreenSize(this)[1] / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
                // A start of Integer.MIN_VALUE leaves cell placement to the grid, and weight 1
                // shares the row width among the columns. For example, a value of 1080 at index 1
                // gives cells 270 px wide.
                p.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1f);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap closes the open grid first and points the current tab's arrow
                        // down.
                        if (gridExpanded) {
                            Drawable upArrow = OrderNewsActivity.this.getResources().getDrawable(R.drawable.ic_nav_under);
                            upArrow.setBounds(3, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
                            tabStrip.a(viewPager.getCurrentItem(), upArrow);
                            hideRegionGrid();
                        }
                        // An event is sent only when the choice changes, and the initial "全部"
                        // counts as already chosen. For example, with nothing stored, tapping "全部"
                        // does nothing. With "华东" stored, tapping "华东" does nothing, while tapping
                        // "全部" stores it and hands on a StringPair of the tab id and "全部".
                        if ((selectedRegions.get(pagerAdapter.tabs.get(viewPager.getCurrentItem()).getId()) != null
                                || !textView.getText().toString().equals("全部")) && !textView.getText().toString().equals(selectedRegions.get(pagerAdapter.tabs.get(viewPager.getCurrentItem()).getId()))) {
                            selectedRegions.put(pagerAdapter.tabs.get(viewPager.getCurrentItem()).getId(), textView.getText().toString());
                            c.a().e(new StringPair(pagerAdapter.tabs.get(viewPager.getCurrentItem()).getId(), textView.getText().toString()));
                        }
                    }
                });
                regionsGrid.addView(textView, p);
            }
        }
    }
}
