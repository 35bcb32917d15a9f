/*
 * Runs a keyword search page with two states: a keyword page (scrollContainer) that lists hot
 * words from the server and recent searches kept in shared preferences, and a results page
 * (resultLayout) with a filter radio group, a paged news list and a grid of recommended products.
 * Submitting from the keyboard, the search button or a keyword tile saves the keyword to history,
 * switches to the results page and calls loadSearchResults for page 1. That method clears or
 * appends to newsList and redraws the error, empty and recommendation views from each response.
 * Pull-to-refresh, load-more, filter changes and a successful login all go through the same method
 * and share pageNumber and filterType, while searchActive and the visibility of scrollContainer
 * decide whether back returns to the keyword page or closes the activity.
 */
package com.meltalia.news.huagong.activity.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.c;

import com.a.a.a.t;
import com.a.a.i;
import com.a.a.p;
import com.a.a.u;
import com.baidu.mobstat.StatService;
import com.f.a.l;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.adapter.SearchNewsAdapter;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.activity.news.OrderNewsActivity;
import com.meltalia.news.huagong.event.EventMarkerN;
import com.meltalia.news.huagong.event.NewsLoginEventData;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.model.RecommendProduct;
import com.meltalia.news.huagong.util.DensityUtils;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.ScreenUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.ClearEditText;
import com.meltalia.news.huagong.view.MyGridLayout;
import com.meltalia.news.payproject.agri.event.OrderPaidEvent;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.c_2;
import in.srain.cube.views.ptr.d;
import in.srain.cube.views.ptr.e;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAndOrderActivity extends BaseNewsActivity implements View.OnClickListener {

    private LinearLayout hotLayout;
    /**
     * Recommended products parsed when the response status is "1". The list is cleared and
     * refilled on each such page, then drawn into hotLayoutGrid.
     */
    private ArrayList<RecommendProduct> recommendProducts = new ArrayList<>();
    /**
     * Products parsed when the response status is "3". They are drawn into the same hotLayoutGrid
     * as the status "1" list, so the grid shows whichever list arrived last.
     */
    private ArrayList<RecommendProduct> otherRecommendProducts = new ArrayList<>();
    private MyGridLayout aboutProductGrid;
    private MyGridLayout hotLayoutGrid;
    private RelativeLayout recentLayout2;
    private RadioGroup seekRadioGroup;

    private RelativeLayout contentLayout;


    private RelativeLayout orderLayout;

    /**
     * SharedPrefsUtils file name and key under which recent keywords are stored as one
     * comma-joined string, oldest first, for example "b,c,d,e,f". loadRecentSearches reverses this
     * order for display.
     */
    private static final String RECENT_PRODUCT_DATA = "RECENT_PRODUCT_DATA";
    private static final String RECENT_PRODUCT_LIST = "RECENT_PRODUCT_LIST";
    private ClearEditText filterEdit;
    private TextView searchButton;

    private MyGridLayout hotGrid;
    private MyGridLayout recentGrid;



    private RelativeLayout recentLayout;

    private RelativeLayout resultLayout;

    private RelativeLayout emptyLayout;

    private View orderRelativeLayout;

    private ScrollView scrollContainer;

    /**
     * True while the results page is showing. The search button and the keyboard search action do
     * nothing while it is set. Tapping the input field, the back image or the back key clears it
     * and returns to the keyword page.
     */
    private boolean searchActive = false;

    private List<NewsItem3> newsList;
    private SearchNewsAdapter newsAdapter;
    private ListView newsListView;
    private PtrClassicFrameLayout pullRefreshContainer;
    private LoadMoreListViewContainer loadMoreContainer;

    /**
     * Two copies of the same error layout, one in the hot-word area and one over the results. Each
     * has an image, a detail text and a clickable retry text, looked up in initErrorViews.
     */
    private RelativeLayout hotGridError;
    private RelativeLayout pullRefreshError;
    private ImageView hotErrorImage;
    private ImageView pullErrorImage;
    private TextView hotDetailText;
    private TextView pullDetailText;
    private TextView hotErrorText;
    private TextView pullErrorText;

    private LinearLayout ttLayout;

    /**
     * Page of the last request. It is reset to 1 for a new search, a refresh, a filter change or a
     * return from login, and load-more increments it. Each successful response overwrites it with
     * its "page" value, so the next load-more counts from the page the server reported.
     */
    private int pageNumber = 1;
    /**
     * Holds the status sent with the last request, then the "status" of the last successful
     * response. That value decides whether the recommendation row is hidden ("2") or filled ("1"
     * or "3").
     */
    private String resultStatus = "";
    /**
     * Filter sent as the status parameter: "1", "2" or "3" by radio button. It defaults to "1",
     * which matches the button that the back handlers re-check.
     */
    private String filterType = "1";

    private ArrayList<String> keywords = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach_order);
        try{
            // Any exception from this call is swallowed so the view setup below still runs.
            // onDestroy makes the matching c.a().d(this) call.
            c.a().a(this);
        }catch (Exception e){

        }
        // Order matters: initViews assigns the list, input and container fields that the retry
        // handlers, the item listener and the hot-word callbacks read. loadData goes last so every
        // field its callbacks touch is already set.
        initViews();
        initErrorViews();
        setItemClickListener();
        loadData();
    }

    private void initViews() {
        // Behaves like the back key in onKeyDown. On the results page it returns to the keyword
        // page and empties the input; on the keyword page it closes the activity with the
        // slide-out animation.
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollContainer.getVisibility() == View.GONE) {
                    // The radio is re-checked first because, when a different filter was selected,
                    // the change listener runs searchWithFilter, which hides scrollContainer and
                    // shows resultLayout. The visibility lines that follow undo that switch.
                    seekRadioGroup.check(R.id.seek_radio_have);
                    scrollContainer.setVisibility(View.VISIBLE);
                    orderRelativeLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    searchActive = false;
                    filterEdit.setText("");
                } else {
                    finish();
                    overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                }
            }
        });

        seekRadioGroup = (RadioGroup) findViewById(R.id.seek_radio);
        // Each choice stores its filter code and at once re-runs page 1 of the current input
        // through searchWithFilter. The listener fires only when the checked button actually
        // changes.
        seekRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                switch (checkedId) {
                    case R.id.seek_radio_have: {
                        filterType = "1";
                        searchWithFilter(filterType);
                        break;
                    }
                    case R.id.seek_radio_free: {
                        filterType = "2";
                        searchWithFilter(filterType);
                        break;
                    }
                    case R.id.seek_radio_none: {
                        filterType = "3";
                        searchWithFilter(filterType);
                        break;
                    }
                    default:
                        break;
                }
            }
        });


        orderLayout = (RelativeLayout) findViewById(R.id.orderLayout);
        orderLayout.setOnClickListener(this);
        orderRelativeLayout = findViewById(R.id.orderRL);
        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        hotLayout = (LinearLayout) findViewById(R.id.hotll2);
        // newsList is shared with SearchNewsAdapter: loadSearchResults clears it for page 1,
        // appends each page to it, then notifies the adapter.
        newsList = new ArrayList<>();
        newsAdapter = new SearchNewsAdapter(this, newsList);
        newsListView = (ListView) findViewById(R.id.newsListView);
        View headView = LayoutInflater.from(this).inflate(R.layout.headview, null);

        aboutProductGrid = (MyGridLayout) headView.findViewById(R.id.aboutProductGrid);
        hotLayoutGrid = (MyGridLayout) findViewById(R.id.hotll2Grid);
        recentLayout2 = (RelativeLayout) headView.findViewById(R.id.recentLayout2);
        ttLayout = (LinearLayout) headView.findViewById(R.id.ttll2);


        pullRefreshContainer = (PtrClassicFrameLayout) findViewById(R.id.pullRefreshContainer);
        pullRefreshContainer.setLoadingMinTime(1000);
        // On a pull, the second callback restarts from page 1 with the current input and filter.
        // Because page "1" makes loadSearchResults clear newsList, a refresh replaces the list
        // instead of appending to it.
        pullRefreshContainer.setPtrHandler(new e() {
            @Override
            public boolean a(d frame, View content, View header) {
                return c_2.b(frame, newsListView, header);
            }

            @Override
            public void a(d frame) {
                pageNumber = 1;
                loadMoreContainer.loadMoreFinish(false, true);
                loadSearchResults(filterEdit.getText().toString().trim(), "" + pageNumber, "1", filterType);
            }
        });


        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);

        integralUseDefaultHeader(pullRefreshContainer, loadMoreContainer);

        // Load-more increments the field and requests the next page with the same input and
        // filter. The response then sets pageNumber to the server's "page". For example, field 1
        // sends request "2", and a reply with page 2 leaves the field at 2.
        loadMoreContainer.setLoadMoreHandler(new in.srain.cube.views.loadmore.e() {
            @Override
            public void a(in.srain.cube.views.loadmore.a_2 container) {
                pageNumber++;
                loadSearchResults(filterEdit.getText().toString().trim(), "" + pageNumber, "1", filterType);
            }
        });

        loadMoreContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                View v = newsListView.getChildAt(0);
                if (v != null) {
                    int fv = newsListView.getFirstVisiblePosition();
                    int fixNum = fv * v.getHeight() - v.getTop();//向上滑动的像素值 注：第0项也算
                    if (fixNum >= ttLayout.getHeight() && fixNum <= v.getHeight()) {
                        if (recentLayout2.getVisibility() == View.VISIBLE) {
                        }
                    } else if (fixNum >= v.getHeight()) {

                    }
                }
            }
        });

        newsListView.setAdapter(newsAdapter);

        hotGrid = (MyGridLayout) findViewById(R.id.hotGrid);
        recentGrid = (MyGridLayout) findViewById(R.id.recentGrid);

        recentLayout = (RelativeLayout) findViewById(R.id.recentReLayout);

        // This runs before filterEdit and searchButton are assigned. It still works because the
        // tile click listeners only read those fields when a tile is tapped.
        loadRecentSearches();


        filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
        filterEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        filterEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field while results are showing goes back to the keyword page but
                // keeps the typed text, unlike the back handlers, which clear it. The radio is
                // reset first for the same reason as in the back-image handler.
                if (searchActive) {
                    seekRadioGroup.check(R.id.seek_radio_have);
                    scrollContainer.setVisibility(View.VISIBLE);
                    orderRelativeLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    searchActive = false;
                    filterEdit.clearFocus();
                }
            }
        });
        // Only the keyboard's search action is handled and consumed. Returning false for any other
        // action lets the widget's default handling run.
        filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    ((InputMethodManager) filterEdit.getContext().getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // These submit steps are the same as in the searchTV branch of onClick, so a
                    // change to one needs the same change in the other.
                    if (!searchActive) {
                        if (TextUtils.isEmpty(filterEdit.getText().toString().trim())) {
                            Toast.makeText(SearchAndOrderActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            loadMoreContainer.loadMoreFinish(false, true);
                            hideKeyboard();

                            // With no stored history, the keyword is written alone, so a single
                            // entry is stored without a comma.
                            if (TextUtils.isEmpty(SharedPrefsUtils.getString2(SearchAndOrderActivity.this, RECENT_PRODUCT_DATA, RECENT_PRODUCT_LIST, ""))) {
                                String searchKeyword = filterEdit.getText().toString().trim();
                                SharedPrefsUtils.putString2(SearchAndOrderActivity.this, RECENT_PRODUCT_DATA, RECENT_PRODUCT_LIST, searchKeyword);
                            } else {
                                // Rebuilds the history: split the stored string, drop every entry
                                // equal to the new keyword, trim from the oldest end, then append
                                // the new keyword last. Example: stored "a,b,c,d,e" with keyword
                                // "c" gives "a,b,d,e,c"; keyword "f" drops "a" and gives
                                // "b,c,d,e,f".
                                String[] keywords = SharedPrefsUtils.getString2(SearchAndOrderActivity.this, RECENT_PRODUCT_DATA, RECENT_PRODUCT_LIST, "").split(",");
                                ArrayList<String> tempKeyword = new ArrayList<>();
                                for (int i = 0; i < keywords.length; i++) {
                                    if (!keywords[i].equals(filterEdit.getText().toString().trim())) {
                                        tempKeyword.add(keywords[i]);
                                    }
                                }
                                // tempKeyword can hold more than five here when a stored keyword
                                // contained a comma, so the oldest entries are dropped until four
                                // remain.
                                while (tempKeyword.size() >= 5) {
                                    tempKeyword.remove(0);
                                }
                                // Each kept entry is followed by a comma and the new keyword
                                // closes the string, so there is no trailing comma that could
                                // split into an empty entry.
                                StringBuffer s = new StringBuffer();
                                for (int i = 0; i < tempKeyword.size(); i++) {
                                    s.append(tempKeyword.get(i));
                                    s.append(",");
                                }
                                s.append(filterEdit.getText().toString().trim());
                                Logger.error("StringBuffer", s.toString());
                                SharedPrefsUtils.putString2(SearchAndOrderActivity.this, RECENT_PRODUCT_DATA, RECENT_PRODUCT_LIST, s.toString());
                            }
                            // The recent grid is rebuilt from storage so the new keyword shows
                            // first. searchActive is set last, so a second submit is ignored until
                            // the user returns to the keyword page.
                            loadRecentSearches();
                            pageNumber = 1;
                            loadSearchResults(filterEdit.getText().toString().trim(), "" + pageNumber, "0", filterType);
                            scrollContainer.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            searchActive = true;
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // These containers are looked up only here, after the listeners above that use them are
        // attached. That is fine because those listeners run later, once the fields are set.
        scrollContainer = (ScrollView) findViewById(R.id.relativeLayout1);
        resultLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
        searchButton = (TextView) findViewById(R.id.searchTV);
        searchButton.setOnClickListener(this);
    }

    private void initErrorViews() {
        hotGridError = (RelativeLayout) findViewById(R.id.hotGridError);
        hotErrorImage = (ImageView) hotGridError.findViewById(R.id.errorImageView);
        hotDetailText = (TextView) hotGridError.findViewById(R.id.detailTextView);
        hotErrorText = (TextView) hotGridError.findViewById(R.id.errorTextView);
        hotErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry on the hot-word error panel reloads the hot words. When the input is not
                // empty, it also re-runs page 1 of the current search.
                loadHotWords();
                if (TextUtils.isEmpty(filterEdit.getText().toString().trim())) {
                    Toast.makeText(SearchAndOrderActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    pageNumber = 1;
                    loadMoreContainer.loadMoreFinish(false, true);
                    loadSearchResults(filterEdit.getText().toString().trim(), "1", "0", filterType);
                }
            }
        });

        pullRefreshError = (RelativeLayout) findViewById(R.id.pullRefreshError);
        pullErrorImage = (ImageView) pullRefreshError.findViewById(R.id.errorImageView);
        pullDetailText = (TextView) pullRefreshError.findViewById(R.id.detailTextView);
        pullErrorText = (TextView) pullRefreshError.findViewById(R.id.errorTextView);
        pullErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry on the results error panel works the same way. With an empty input it
                // shows the empty-input toast and hides the panel instead of searching.
                loadHotWords();
                if (TextUtils.isEmpty(filterEdit.getText().toString().trim())) {
                    Toast.makeText(SearchAndOrderActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                    pullRefreshError.setVisibility(View.GONE);
                } else {
                    pageNumber = 1;
                    loadMoreContainer.loadMoreFinish(false, true);
                    loadSearchResults(filterEdit.getText().toString().trim(), "1", "0", filterType);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchTV:
                // Only searchTV is handled here, and the search runs only from the keyword page.
                // While searchActive is set the tap is ignored, and this also applies to keyword
                // tiles because they click this button.
                if (!searchActive) {
                    if (TextUtils.isEmpty(filterEdit.getText().toString().trim())) {
                        Toast.makeText(SearchAndOrderActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        loadMoreContainer.loadMoreFinish(false, true);
                        hideKeyboard();

                        if (TextUtils.isEmpty(SharedPrefsUtils.getString2(SearchAndOrderActivity.this, RECENT_PRODUCT_DATA, RECENT_PRODUCT_LIST, ""))) {
                            String searchKeyword = filterEdit.getText().toString().trim();
                            SharedPrefsUtils.putString2(SearchAndOrderActivity.this, RECENT_PRODUCT_DATA, RECENT_PRODUCT_LIST, searchKeyword);
                        } else {
                            String[] keywords = SharedPrefsUtils.getString2(SearchAndOrderActivity.this, RECENT_PRODUCT_DATA, RECENT_PRODUCT_LIST, "").split(",");
                            ArrayList<String> tempKeyword = new ArrayList<>();
                            for (int i = 0; i < keywords.length; i++) {
                                if (!keywords[i].equals(filterEdit.getText().toString().trim())) {
                                    tempKeyword.add(keywords[i]);
                                }
                            }
                            while (tempKeyword.size() >= 5) {
                                tempKeyword.remove(0);
                            }
                            StringBuffer s = new StringBuffer();
                            for (int i = 0; i < tempKeyword.size(); i++) {
                                s.append(tempKeyword.get(i));
                                s.append(",");
                            }
                            s.append(filterEdit.getText().toString().trim());
                            Logger.error("StringBuffer", s.toString());
                            SharedPrefsUtils.putString2(SearchAndOrderActivity.this, RECENT_PRODUCT_DATA, RECENT_PRODUCT_LIST, s.toString());
                        }
                        loadRecentSearches();
                        pageNumber = 1;
                        loadSearchResults(filterEdit.getText().toString().trim(), "" + pageNumber, "0", filterType);
                        scrollContainer.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                        searchActive = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void loadData() {
        loadHotWords();
    }

    private void loadHotWords() {
        // Without a network, the whole right-hand container is replaced by the error layout, whose
        // click calls this method again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            findViewById(R.id.rightContainer).setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadHotWords();
                }
            }, 3);
        } else {
            findViewById(R.id.rightContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            // Built with method code 1, the hot-word URL, and success and error callbacks. The
            // overridden q() supplies the shared parameter map, and the request is queued through
            // InitApp.addRequest.
            t httpStringRequest = new t(
                    1,
                    "http://api.newsapp.example/chem/4.3/hotword?",

                    new p.b_2<String>() {
                        @Override
                        public void a(String response) {
                            try {
                                Logger.error("response:", response);
                                JSONObject data = new JSONObject(response);
                                final String errCode = data.getString("code");
                                // Code "0" shows the "info" array as keyword tiles. Each element
                                // is cast to String, so a non-string element throws and the catch
                                // below leaves the grid as it was. An empty array shows the
                                // no-data panel with its retry text hidden.
                                if ("0".equalsIgnoreCase(errCode)) {

                                    JSONArray temp = data.getJSONArray("info");
                                    ArrayList<String> keywordList = new ArrayList<>();
                                    for(int i = 0; i < temp.length(); i++){
                                        keywordList.add((String) temp.get(i));
                                    }
                                    if(keywordList.size() > 0){
                                        fillKeywordGrid(keywordList, hotGrid, "0", "2");
                                        hotGridError.setVisibility(View.GONE);
                                        hotGrid.setVisibility(View.VISIBLE);
                                    }else{
                                        hotGridError.setVisibility(View.VISIBLE);
                                        hotErrorImage.setImageResource(R.drawable.no_data_error);
                                        hotDetailText.setText("抱歉,没有相关搜索结果");
                                        hotErrorText.setVisibility(View.INVISIBLE);
                                        hotGrid.setVisibility(View.GONE);
                                    }
                                }else if("1003".equalsIgnoreCase(data.getString("code"))){
                                    // Code "1003" shows the server-error panel with its retry
                                    // text. Any other code changes nothing.
                                    hotGridError.setVisibility(View.VISIBLE);
                                    hotErrorImage.setImageResource(R.drawable.no_server_error);
                                    hotDetailText.setText("服务器开小差,请稍后重试");
                                    hotErrorText.setText("点击屏幕刷新");
                                    hotGrid.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new p.a_2() {
                        // Any request failure shows the server-error panel in the grid area. For
                        // the two error classes tested below, the whole right container is also
                        // replaced by the retry layout.
                        @Override
                        public void a(u error) {
                            hotGridError.setVisibility(View.VISIBLE);
                            hotErrorImage.setImageResource(R.drawable.no_server_error);
                            hotDetailText.setText("服务器开小差,请稍后重试");
                            hotErrorText.setText("点击屏幕刷新");
                            hotGrid.setVisibility(View.GONE);
                            if (error instanceof com.a.a.t) {
                                findViewById(R.id.rightContainer).setVisibility(View.GONE);
                                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadHotWords();
                                    }
                                }, 3);
                            }
                            if (error instanceof i) {
                                findViewById(R.id.rightContainer).setVisibility(View.GONE);
                                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadHotWords();
                                    }
                                }, 3);
                            }
                        }
                    }
            ) {

                @Override
                protected Map<String, String> q() {

                    return getNetworkRequestHashMap();
                }
            };

            ((InitApp) getApplication()).addRequest(httpStringRequest);
        }
    }

    /**
     * Rebuilds the grid from scratch with one single-line tile per keyword. viewType "1" (recent
     * searches) uses dark text on ic_bg_order_check_view; any other value, such as "2" for hot
     * words, uses light text on ic_bg_order_check_view1. Tile widths snap to one, two or three
     * columns.
     */
    private void fillKeywordGrid(ArrayList<String> keywords, MyGridLayout keywordGridLayout, String isAdd, String viewType) {
        keywordGridLayout.removeAllViews();
        int screenWidth = ScreenUtils.getScreenSize(this)[1];
        // Column unit: element 1 of ScreenUtils.getScreenSize, minus 60dp, divided by three.
        // Example: if that element is 1080 and dip2px gives 180 for 60 and 45 for 15, a unit is
        // 300 pixels.
        int width = (screenWidth - DensityUtils.dip2px(SearchAndOrderActivity.this, 60)) / 3;
        for (int i = 0; i < keywords.size(); i++) {
            final TextView keywordTV = new TextView(this);
            keywordTV.setTextSize(16);
            keywordTV.setSingleLine(true);
            keywordTV.setClickable(false);
            keywordTV.setEllipsize(TextUtils.TruncateAt.END);
            keywordTV.setLayoutParams(new MyGridLayout.GridLayoutParams(DensityUtils.dip2px(SearchAndOrderActivity.this, 15), DensityUtils.dip2px(SearchAndOrderActivity.this, 15)));
            keywordTV.setGravity(Gravity.CENTER);
            if ("1".equals(viewType)) {
                keywordTV.setTextColor(Color.parseColor("#666666"));
                // setBackground needs API 16, so older releases fall back to the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT > 15) {
                    keywordTV.setBackground(getResources().getDrawable(R.drawable.ic_bg_order_check_view));
                } else {
                    keywordTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_bg_order_check_view));
                }
            } else {
                keywordTV.setTextColor(Color.parseColor("#a8a8a8"));
                if (Build.VERSION.SDK_INT > 15) {
                    keywordTV.setBackground(getResources().getDrawable(R.drawable.ic_bg_order_check_view1));
                } else {
                    keywordTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_bg_order_check_view1));
                }
            }
            keywordTV.setText(keywords.get(i));
            keywordTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tile tap copies its text into the input and clicks the search button. This
                    // reuses the whole submit path, including the history update and the
                    // searchActive guard.
                    TextView tv = (TextView) v;
                    filterEdit.setText(tv.getText().toString().trim());
                    searchButton.performClick();
                }
            });

            // Measured with unspecified specs to get the text's natural width before it is snapped
            // to a column width.
            keywordTV.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int viewWidth = keywordTV.getMeasuredWidth();
            // Snapping: a tile narrower than one unit gets one unit; one up to two units gets two
            // units plus one 15dp gap; anything wider gets three units plus two gaps. With the
            // numbers above, a natural width of 420 becomes 645 and 700 becomes 990.
            if (viewWidth < width) {
                keywordTV.setWidth(width);
            } else if (width <= viewWidth && viewWidth <= width * 2) {
                keywordTV.setWidth(width * 2 + DensityUtils.dip2px(SearchAndOrderActivity.this, 15));
            } else {
                keywordTV.setWidth(width * 3 + DensityUtils.dip2px(SearchAndOrderActivity.this, 15) * 2);
            }
            keywordGridLayout.addView(keywordTV);
        }
    }

    private void animateToSearchBox(final TextView hotKeywordTV) {
        int[] endLocation = {0, 0};
        searchButton.getLocationInWindow(endLocation);
        int[] startLocation = {0, 0};
        hotKeywordTV.getLocationInWindow(startLocation);

        RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        reLayoutParams.leftMargin = startLocation[0];
        reLayoutParams.topMargin = startLocation[1] - hotKeywordTV.getHeight();
        final TextView tv = new TextView(this);
        tv.setTextSize(18);
        tv.setSingleLine();
        if (Build.VERSION.SDK_INT > 15) {
            tv.setBackground(getResources().getDrawable(R.drawable.search_hot_word_bg));
        } else {
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_hot_word_bg));
        }
        tv.setClickable(false);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setLayoutParams(reLayoutParams);
        tv.setText(hotKeywordTV.getText());

        tv.setVisibility(View.VISIBLE);

        contentLayout.addView(tv);

        l translateXAnimator = l.a(tv, "translationX", new float[]{endLocation[0] - startLocation[0]});
        l translateYAnimator = l.a(tv, "translationY", new float[]{endLocation[1] - startLocation[1]});
        l translateScaleXAnimator = l.a(tv, "scaleX", new float[]{0.4f});
        l translateScaleYAnimator = l.a(tv, "scaleY", new float[]{0.4f});
        l translateAlphaAnimator = l.a(tv, "alpha", new float[]{0.6f});

        final com.f.a.d animatorSet = new com.f.a.d();
        animatorSet.a(translateXAnimator, translateYAnimator, translateScaleXAnimator, translateScaleYAnimator, translateAlphaAnimator);
        animatorSet.a(new com.f.a.a_2.a_3() {
            @Override
            public void a(com.f.a.a_2 animation) {

            }

            @Override
            public void b(com.f.a.a_2 animation) {
                contentLayout.removeView(tv);
            }

            @Override
            public void c(com.f.a.a_2 animation) {
                contentLayout.removeView(tv);
            }

            @Override
            public void d(com.f.a.a_2 animation) {

            }
        });
        animatorSet.c(500L).a();
    }

    /**
     * Fetches one page of results and updates every view that depends on it. The pageNumber string
     * is sent as the page parameter, and "1" clears newsList first so that page replaces the list.
     * searchVariable is sent as status and stored in resultStatus.
     */
    private void loadSearchResults(final String keyword, String pageNumber, String isPull, String searchVariable) {
        pullRefreshError.setVisibility(View.GONE);

        // Views are first reset to the normal result state so a panel left by an earlier error
        // does not stay visible.
        hotLayout.setVisibility(View.VISIBLE);
        hotLayoutGrid.setVisibility(View.VISIBLE);

        findViewById(R.id.search_linear).setVisibility(View.VISIBLE);
        seekRadioGroup.setVisibility(View.VISIBLE);
        pullRefreshContainer.setVisibility(View.VISIBLE);

        // Without a network, the filter bar, recommendations and list are hidden behind the
        // no-network panel. Its retry reads the pageNumber and filterType fields at click time,
        // not the arguments of this call.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            pullRefreshError.setVisibility(View.VISIBLE);
            hotLayout.setVisibility(View.GONE);
            hotLayoutGrid.setVisibility(View.GONE);

            findViewById(R.id.search_linear).setVisibility(View.GONE);

            seekRadioGroup.setVisibility(View.GONE);
            pullRefreshContainer.setVisibility(View.GONE);
            pullErrorImage.setImageResource(R.drawable.no_network_error);
            pullDetailText.setText("没有连接网络");
            pullErrorText.setText("请连接之后,点击屏幕刷新");
            pullErrorText.setVisibility(View.VISIBLE);

            showErrorLayout(pullRefreshError, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSearchResults(filterEdit.getText().toString().trim(), "" + SearchAndOrderActivity.this.pageNumber, "0", filterType);
                }
            }, 3);
        } else {
            // This is a string comparison; callers pass either "" + pageNumber or the literal "1".
            if (pageNumber.equals("1")) {
                newsList.clear();
                newsAdapter.notifyDataSetChanged();
            }

            final HashMap<String, String> requestParams = getNetworkRequestHashMap();
            // A missing stored user id is sent as "0".
            final String user_id = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");

            resultStatus = searchVariable;
            requestParams.put("status", resultStatus);
            requestParams.put("keyword", keyword);
            requestParams.put("page", pageNumber);
            if (TextUtils.isEmpty(user_id)) {
                requestParams.put("user_id", "0");
            } else {
                requestParams.put("user_id", user_id);
            }
            // Signing uses the raw values, and only afterwards are sign and keyword replaced by
            // their UTF-8 URL-encoded forms. Encoding first would sign different text. If encoding
            // throws, the raw values stay in the map.
            final String sign = ((InitApp) getApplication()).signProductParams(requestParams);
            try {
                requestParams.put("sign", URLEncoder.encode(sign, "utf-8"));
                requestParams.put("keyword", URLEncoder.encode(keyword, "utf-8"));
            } catch (Exception e) {
            }

            // InitApp.buildProductUrl combines the final map with the search endpoint, and the
            // request below is built with method code 0 and that URL.
            final String newsUrl = InitApp.buildProductUrl("https://api.newsapp.example/chem/4.3/search/searchnewinfo?", requestParams, false);

            t httpStringRequest = null;
            Logger.error("newsUrl:", newsUrl);
            httpStringRequest = new t(
                    0,
                    newsUrl,
                    new p.b_2<String>() {
                        @Override
                        public void a(String response) {
                            // The refresh indicator is stopped before parsing so it ends even when
                            // the response has an error code or fails to parse.
                            pullRefreshContainer.refreshComplete();
                            try {
                                Logger.error("response11:", response);
                                JSONObject data = new JSONObject(response);
                                final String errCode = data.getString("code");
                                Logger.error("", "" + errCode);
                                if ("0".equalsIgnoreCase(data.getString("code"))) {

                                    // Both values come from the response: resultStatus chooses how
                                    // recommendations are shown, and pageNumber becomes the base
                                    // for the next load-more.
                                    resultStatus = data.getString("status");
                                    SearchAndOrderActivity.this.pageNumber = data.getInt("page");

                                    JSONArray temp = data.getJSONArray("info");
                                    List<NewsItem3> tempLists = new ArrayList<>();
                                    for (int i = 0; i < temp.length(); i++) {
                                        JSONObject ob = temp.getJSONObject(i);
                                        NewsItem3 newsItem = new NewsItem3();
                                        newsItem.setTitle(ob.getString("title"));
                                        newsItem.setNewsKey(ob.getInt("newskey"));
                                        newsItem.setPubTime(ob.getLong("pubtime"));
                                        newsItem.setInfoType(ob.getInt("info_type"));
                                        // Every item on the page takes the top-level "status", not
                                        // one of its own. The item click handler branches on this
                                        // value.
                                        newsItem.setStatus(data.getInt("status"));
                                        tempLists.add(newsItem);
                                    }
                                    // Items are appended only after the whole page has parsed, so
                                    // a parse error part-way through leaves newsList unchanged.
                                    for (int i = 0; i < tempLists.size(); i++) {
                                        newsList.add(tempLists.get(i));
                                    }

                                    // Status "2" hides the recommendation row. Statuses "1" and
                                    // "3" each rebuild their own list from "recommend" and draw it
                                    // into the same hotLayoutGrid.
                                    if (resultStatus.equals("2")) {
                                        hotLayout.setVisibility(View.GONE);
                                        hotLayoutGrid.setVisibility(View.GONE);
                                    } else if (resultStatus.equals("1")) {
                                        recommendProducts.clear();
                                        JSONArray recommendProductsArray = data.getJSONArray("recommend");
                                        for (int i = 0; i < recommendProductsArray.length(); i++) {
                                            JSONObject recommendProductObject = recommendProductsArray.getJSONObject(i);
                                            RecommendProduct recommendProduct = new RecommendProduct();
                                            recommendProduct.setPid(recommendProductObject.getInt("pid"));
                                            recommendProduct.setClassStatus(recommendProductObject.getInt("class_status"));
                                            recommendProduct.setClassId(recommendProductObject.getInt("class_id"));
                                            recommendProduct.setProductName(recommendProductObject.getString("pname"));
                                            recommendProduct.setSiteId(recommendProductObject.getInt("site_id"));
                                            recommendProducts.add(recommendProduct);
                                        }
                                        fillProductGrid(recommendProducts, hotLayoutGrid);
                                    } else if (resultStatus.equals("3")) {
                                        otherRecommendProducts.clear();
                                        JSONArray otherRecommendProductsArray = data.getJSONArray("recommend");
                                        for (int i = 0; i < otherRecommendProductsArray.length(); i++) {
                                            JSONObject recommendProductObject = otherRecommendProductsArray.getJSONObject(i);
                                            RecommendProduct recommendProduct = new RecommendProduct();
                                            recommendProduct.setPid(recommendProductObject.getInt("pid"));
                                            recommendProduct.setClassStatus(recommendProductObject.getInt("class_status"));
                                            recommendProduct.setClassId(recommendProductObject.getInt("class_id"));
                                            recommendProduct.setProductName(recommendProductObject.getString("pname"));
                                            recommendProduct.setSiteId(recommendProductObject.getInt("site_id"));
                                            otherRecommendProducts.add(recommendProduct);
                                        }
                                        fillProductGrid(otherRecommendProducts, hotLayoutGrid);
                                    }

                                    Logger.error("newsList", "" + newsList.size());
                                    Logger.error("aaaa", "" + temp.length());
                                    // The first argument is whether the whole list is empty. The
                                    // second is true only when this page brought 10 or more items.
                                    // Example: a page of 10 gives (false, true); a last page of 4
                                    // gives (false, false).
                                    loadMoreContainer.loadMoreFinish(newsList.isEmpty(), tempLists.isEmpty() || tempLists.size() < 10 ? false : true);
                                    // A page with items refreshes the adapter and shows the list.
                                    // An empty page when the list is also empty (no results at
                                    // all) shows the no-results panel. An empty later page leaves
                                    // the list as it is.
                                    if (tempLists.size() > 0) {
                                        newsAdapter.notifyDataSetChanged();
                                        if (!resultStatus.equals("2")) {
                                            hotLayout.setVisibility(View.VISIBLE);
                                        }
                                        pullRefreshError.setVisibility(View.GONE);
                                        pullRefreshContainer.setVisibility(View.VISIBLE);
                                    } else if (newsList.isEmpty()) {
                                        loadMoreContainer.loadMoreFinish(false, true);
                                        pullRefreshError.setVisibility(View.VISIBLE);
                                        pullRefreshContainer.setVisibility(View.GONE);
                                        hotLayout.setVisibility(View.GONE);
                                        pullErrorImage.setImageResource(R.drawable.ic_03);
                                        pullDetailText.setText("没有相关搜索结果");
                                        pullErrorText.setText("");
                                    }
                                } else if ("1011".equalsIgnoreCase(data.getString("code"))
                                        || "1012".equalsIgnoreCase(data.getString("code"))) {
                                    // Codes 1011 and 1012 open the login-expired dialog with the
                                    // server's "msg" text.
                                    showLoginExpiredDialog(data.getString("msg"));
                                } else if ("1003".equalsIgnoreCase(data.getString("code"))) {
                                    // Code "1003" hides the whole result area, including the
                                    // filter bar, behind the server-error panel.
                                    hotLayout.setVisibility(View.GONE);
                                    hotLayoutGrid.setVisibility(View.GONE);
                                    findViewById(R.id.search_linear).setVisibility(View.GONE);
                                    seekRadioGroup.setVisibility(View.GONE);
                                    pullRefreshError.setVisibility(View.VISIBLE);
                                    pullErrorImage.setImageResource(R.drawable.no_server_error);
                                    pullDetailText.setText("服务器开小差,请稍后重试");
                                    pullErrorText.setText("点击屏幕刷新");
                                    pullRefreshContainer.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    },

                    new p.a_2() {
                        // Every failure first shows the server-error panel. The two error classes
                        // tested below replace it with the unstable-network or no-network wording.
                        @Override
                        public void a(u error) {
                            pullRefreshError.setVisibility(View.VISIBLE);
                            pullErrorImage.setImageResource(R.drawable.no_server_error);
                            pullDetailText.setText("服务器开小差,请稍后重试");
                            pullErrorText.setText("点击屏幕刷新");
                            pullRefreshContainer.setVisibility(View.GONE);
                            if (error instanceof com.a.a.t) {
                                pullRefreshError.setVisibility(View.VISIBLE);
                                pullRefreshContainer.setVisibility(View.GONE);
                                pullErrorImage.setImageResource(R.drawable.no_network_instability_error);
                                pullDetailText.setText("网络不给力,请稍后重试");
                                pullErrorText.setText("点击屏幕刷新");
                                pullErrorText.setVisibility(View.VISIBLE);
                            }
                            if (error instanceof i) {
                                pullRefreshError.setVisibility(View.VISIBLE);
                                pullRefreshContainer.setVisibility(View.GONE);
                                pullErrorImage.setImageResource(R.drawable.no_network_error);
                                pullDetailText.setText("没有连接网络");
                                pullErrorText.setText("请连接之后,点击屏幕刷新");
                                pullErrorText.setVisibility(View.VISIBLE);
                            }
                        }
                    });

            ((InitApp) getApplication()).addRequest(httpStringRequest);
        }
    }

    /**
     * Reads the stored history and shows it newest first; an empty string hides the whole recent
     * section. Example: "b,c,d,e,f" becomes tiles f, e, d, c, b.
     */
    private void loadRecentSearches() {
        String recentProductList = SharedPrefsUtils.getString2(this, RECENT_PRODUCT_DATA, RECENT_PRODUCT_LIST, "");
        if ("".equals(recentProductList)) {
            recentLayout.setVisibility(View.GONE);
        } else {
            recentLayout.setVisibility(View.VISIBLE);
            String[] recentProducts = recentProductList.split(",");
            ArrayList<String> tempList = new ArrayList<>();
            for (int i = 0; i < recentProducts.length; i++) {
                tempList.add(recentProducts[recentProducts.length - 1 - i]);
                Logger.error(i + "======", recentProducts[recentProducts.length - 1 - i]);
            }

            // viewType "1" gives recent-search tiles the darker style.
            fillKeywordGrid(tempList, recentGrid, "0", "1");
        }
    }

    private void setItemClickListener() {
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Taps are ignored while the results error panel is visible. The item is marked
                // read. If its status is 2 or the user is logged in, the detail page opens, except
                // that status 3 shows the no-permission dialog. Otherwise the login page opens
                // with request code 1. Example: a logged-out user tapping a status 3 item goes to
                // login; a logged-in user gets the dialog.
                if (pullRefreshError.getVisibility() != View.VISIBLE) {
                    ((NewsItem3) newsAdapter.getItem(position)).setReadState(1);
                    if (((NewsItem3) newsAdapter.getItem(position)).getStatus() == 2 || ((InitApp) getApplication()).isLoggedIn()) {
                        if (((NewsItem3) newsAdapter.getItem(position)).getStatus() == 3) {
                            Logger.error("position", "" + position);
                            showNoPermissionDialog();
                        } else {
                            // The detail page receives the title, publish time, key and info type,
                            // the last two as strings, plus the fixed values sccid "0" and
                            // clickSource "1".
                            Intent intent = new Intent(SearchAndOrderActivity.this, DetailActivity.class);
                            intent.putExtra("title", ((NewsItem3) newsAdapter.getItem(position)).getTitle());
                            intent.putExtra("pubTime", ((NewsItem3) newsAdapter.getItem(position)).getPubTime());
                            intent.putExtra("newsKey", "" + ((NewsItem3) newsAdapter.getItem(position)).getNewsKey());
                            intent.putExtra("type", "" + ((NewsItem3) newsAdapter.getItem(position)).getInfoType());
                            intent.putExtra("sccid", "0");
                            intent.putExtra("clickSource", "1");

                            ((NewsItem3) newsAdapter.getItem(position)).setReadState(1);
                            newsAdapter.notifyDataSetChanged();
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                        }
                    } else {
                        Intent intent3 = new Intent(SearchAndOrderActivity.this, LoginActivity.class);
                        startActivityForResult(intent3, 1);
                        overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                    }
                }
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is used by the login page started from item taps and from the
        // login-expired dialog. A successful login reloads page 1 of the current search with the
        // stored user id.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            pageNumber = 1;
            loadMoreContainer.loadMoreFinish(false, true);
            loadSearchResults(filterEdit.getText().toString().trim(), "" + pageNumber, "1", filterType);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet;
        switch (keyCode) {
            // Same handling as the back image: on the results page it returns to the keyword page,
            // otherwise it finishes with the slide-out animation. The back key is always consumed;
            // other keys go to the default handling.
            case KeyEvent.KEYCODE_BACK:
                if (scrollContainer.getVisibility() == View.GONE) {
                    seekRadioGroup.check(R.id.seek_radio_have);
                    scrollContainer.setVisibility(View.VISIBLE);
                    orderRelativeLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                    searchActive = false;
                    filterEdit.setText("");
                } else {
                    finish();
                    overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                }
                bRet = true;
                break;
            default:
                bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "首页-搜索";
    }


    /**
     * A paid order closes this page.
     */
    public void onEvent(OrderPaidEvent markerEvent) {
        finish();
    }

    /**
     * Both buttons dismiss the dialog and clear the cached user. Only the first then opens the
     * login page, and it starts it without a request code, so onActivityResult does not reload the
     * results.
     */
    public void onEvent(NewsLoginEventData data) {
        InitApp.showConfirmDialog(this, data.getName(), "重新登录", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InitApp.dismissCurrentDialog();
                        clearUserCache(SearchAndOrderActivity.this);
                        startActivity(new Intent(SearchAndOrderActivity.this, LoginActivity.class));
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InitApp.dismissCurrentDialog();
                        clearUserCache(SearchAndOrderActivity.this);
                    }
                });
    }

    /**
     * Re-runs page 1 of the current input under a new filter. Unlike the submit path, it does not
     * check for empty input, save to history or set searchActive. It does switch to the result
     * layout and redraw the recent grid.
     */
    public void searchWithFilter(String filterType) {
        loadMoreContainer.loadMoreFinish(false, true);
        hideKeyboard();
        loadRecentSearches();
        pageNumber = 1;
        loadSearchResults(filterEdit.getText().toString().trim(), "" + pageNumber, "0", filterType);
        scrollContainer.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    //分栏显示product
    private void fillProductGrid(ArrayList<RecommendProduct> products, MyGridLayout productGridLayout) {
        // Uses the same tile layout and column snapping as fillKeywordGrid, with the dark style
        // only. Each tile copies its product's fields into finals, so it still opens its own
        // product after the list is cleared and refilled.
        productGridLayout.removeAllViews();
        int screenWidth = ScreenUtils.getScreenSize(this)[1];
        int width = (screenWidth - DensityUtils.dip2px(SearchAndOrderActivity.this, 60)) / 3;
        for (int i = 0; i < products.size(); i++) {
            final TextView productTV = new TextView(this);
            productTV.setTextSize(16);
            productTV.setSingleLine(true);
            productTV.setClickable(false);
            productTV.setEllipsize(TextUtils.TruncateAt.END);
            productTV.setLayoutParams(new MyGridLayout.GridLayoutParams(DensityUtils.dip2px(SearchAndOrderActivity.this, 15), DensityUtils.dip2px(SearchAndOrderActivity.this, 15)));
            productTV.setGravity(Gravity.CENTER);
            productTV.setTextColor(Color.parseColor("#666666"));
            productTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_bg_order_check_view));
            productTV.setText(products.get(i).getProductName());

            final String pid = String.valueOf(products.get(i).getPid());
            final String classStatus = String.valueOf(products.get(i).getClassStatus());
            final String productName = products.get(i).getProductName();
            final String siteId = String.valueOf(products.get(i).getSiteId());
            final int classId = Integer.parseInt(String.valueOf(products.get(i).getClassId()));
            productTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Product2 product = new Product2();
                    product.setPid(pid);
                    product.setClassStatus(classStatus);
                    product.setProductName(productName);
                    product.setClassId(classId);
                    product.setSiteId(siteId);
                    // Each tap logs the Search_results event through StatService before opening
                    // OrderNewsActivity with the product.
                    StatService.onEvent(SearchAndOrderActivity.this, "Search_results", "搜索相关结果详情");
                    Intent intent = new Intent(SearchAndOrderActivity.this, OrderNewsActivity.class);
                    intent.putExtra("product", product);
                    startActivity(intent);
                }
            });

            productTV.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int viewWidth = productTV.getMeasuredWidth();
            if (viewWidth < width) {
                productTV.setWidth(width);
            } else if (width <= viewWidth && viewWidth <= width * 2) {
                productTV.setWidth(width * 2 + DensityUtils.dip2px(SearchAndOrderActivity.this, 15));
            } else {
                productTV.setWidth(width * 3 + DensityUtils.dip2px(SearchAndOrderActivity.this, 15) * 2);
            }
            productGridLayout.addView(productTV);
        }
    }

    /**
     * The user cache is cleared and an EventMarkerN is passed to c.a().e before the dialog shows,
     * so choosing cancel also leaves the user signed out. Confirming opens login with request code
     * 1, which reloads the results on success.
     */
    private void showLoginExpiredDialog(String msg) {
        clearUserCache(this);
        c.a().e(new EventMarkerN());
        InitApp.showViewConfirmDialog(this, msg, "重新登录", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InitApp.dismissCurrentDialog();
                        startActivityForResult(
                                new Intent(SearchAndOrderActivity.this, LoginActivity.class),
                                1);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InitApp.dismissCurrentDialog();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the c.a().a(this) call made in onCreate.
        c.a().d(this);
    }
}
