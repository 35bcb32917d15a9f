/*
 * Shows one channel's paged news list with pull-to-refresh, load-more and keyword search, and
 * opens a detail screen when an item is tapped. Arguments set by newInstance pick the column, site
 * and class. loadNewsPage builds a request from them, parses the JSON reply, saves the page
 * through NewsDbHelper and then fills newsList from a local query. searchNews instead pages a
 * separate search endpoint by pageNumber and appends its results directly. The searching flag
 * decides which path each refresh, load-more, retry and item tap takes, and every date or
 * sub-column change ends in a fresh first load.
 */
package com.meltalia.news.huagong.fragments.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.MainActivity;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.adapter.NewsListAdapter2;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.event.NewsItemClickEvent;
import com.meltalia.news.huagong.event.StringPair;
import com.meltalia.news.huagong.event.TextEvent;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.NewsDbHelper;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.StringUtils;
import com.meltalia.news.huagong.util.ToastUtil;
import com.meltalia.news.huagong.model.CategoryInfo;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.view.ClearEditText;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.c_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements MainActivity.TouchListener so that touches anywhere in the host activity can dismiss
 * the keyboard. onCreate and onDestroy cast getActivity() to MainActivity, so this fragment must
 * be hosted by that activity.
 */
public class NewsListFragment extends Fragment implements MainActivity.TouchListener {
    private static final String TAG = "NewsListFragment";

    /**
     * Argument keys. COLUMN_ID is sent as class_id or as sccid depending on IS_ALL_CHANNEL, and it
     * is also matched against incoming StringPair events.
     */
    private static final String KEY_COLUMN_ID = "COLUMN_ID";
    private static final String KEY_SITE_ID = "SITE_ID";
    private static final String KEY_CLASS_ID = "CLASS_ID";
    private static final String KEY_IS_ALL_CHANNEL = "IS_ALL_CHANNEL";
    /**
     * newInstance never sets this key; only the StringPair handler writes it into the arguments.
     * The value 全部 ("all") is treated everywhere as no sub-column filter.
     */
    public static final String KEY_SUB_COL_NAME = "SUB_COL_NAME";
    private ListView newsListView;
    private NewsListAdapter2 adapter;

    PtrClassicFrameLayout pullRefreshContainer;
    LoadMoreListViewContainer loadMoreContainer;

    private View rootView;
    /**
     * Kept as a string because it goes straight into the query maps. The list path parses it back
     * to 20 to decide whether another page may follow.
     */
    public static final String PAGE_SIZE = "20";
    /**
     * The adapter is handed this same list, so it is always changed in place and then followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<NewsItem3> newsList;
    /**
     * Only the search path reads this. It is set to 1 whenever a search starts, restarts or is
     * cancelled, and incremented on each search load-more.
     */
    private int pageNumber = 0;

    private ClearEditText searchEditText;
    private TextView searchLabel;
    private TextView searchButton;

    private RelativeLayout errorContainer;
    private TextView errorDetailView;
    private ImageView errorImageView;
    /**
     * Optional date filter, null until setSelectedDate or a TextEvent sets it. When non-empty it
     * is sent with both list and search requests and passed to the local query.
     */
    private String selectedDate;
    /**
     * True while the list shows search results. It switches refresh, load-more, retry and item
     * taps from the channel path to the search path.
     */
    private boolean searching = false;

    /**
     * Copies the ids into the arguments bundle so they survive fragment re-creation. The column id
     * comes from the category, and the site and class ids come from the product. A null
     * categoryInfo or productInfo throws here.
     */
    public static NewsListFragment newInstance(boolean isAllChannel,
                                               CategoryInfo categoryInfo,
                                               Product2 productInfo ) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_COLUMN_ID, categoryInfo.getId());
        args.putString(KEY_SITE_ID, productInfo.getSiteId());
        args.putString(KEY_CLASS_ID, productInfo.getClassId());
        args.putBoolean(KEY_IS_ALL_CHANNEL, isAllChannel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment with b.a.a.c.a(). onDestroy pairs this call with d(this).
        b.a.a.c.a().a(this);
        ((MainActivity) getActivity()).registerTouchListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, null);
        // initViews must run before initListeners, because the listeners use views and the adapter
        // that initViews creates.
        initViews(rootView);
        initListeners();
        return this.rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, while adapter is still null. Once the page is
        // visible, this re-binds every row.
        if (isVisibleToUser && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load is posted 150 ms later instead of running now. autoRefresh(false) then
        // starts the refresh, and the refresh callback set in initViews performs the actual load.
        pullRefreshContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshContainer.autoRefresh(false);
            }
        }, 150);
    }

    private void initViews(View activityView) {
        // newsList must exist before the adapter is built, because the adapter receives this same
        // list.
        newsList = new ArrayList<>();
        adapter = new NewsListAdapter2(getActivity(), newsList);

        newsListView = (ListView) activityView.findViewById(R.id.newsListView);
        pullRefreshContainer = (PtrClassicFrameLayout) activityView.findViewById(R.id.pullRefreshContainer);
        pullRefreshContainer.setLoadingMinTime(-1);
        pullRefreshContainer.setPtrHandler(new in.srain.cube.views.ptr.e() {
            @Override
            public boolean a(in.srain.cube.views.ptr.d frame, View content, View header) {
                return c_2.b(frame, newsListView, header);
            }

            @Override
            public void a(in.srain.cube.views.ptr.d ptrFrame) {
                // Resets the load-more footer before every reload, passing whether the list is
                // currently empty.
                loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
                // While searching, a pull restarts the search at page 1 with the trimmed field
                // text. Otherwise it reloads the first channel page, which uses no news key.
                if (searching) {
                    pageNumber = 1;
                    searchNews(searchEditText.getText().toString().trim());
                } else {
                    loadFirstPage();
                }
            }
        });
        pullRefreshContainer.setEnabledNextPtrAtOnce(true);

        // Looked up through rootView rather than activityView. When called from onCreateView these
        // are the same inflated view, because rootView is assigned first.
        loadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.loadMoreListViewContainer);
        ((BaseNewsActivity)getActivity()).integralUseDefaultHeader(pullRefreshContainer, loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new in.srain.cube.views.loadmore.e() {
            @Override
            public void a(in.srain.cube.views.loadmore.a_2 loadMoreContainer) {
                // Search pages by number, so the counter advances before the call. The list pages
                // by cursor, passing the newsKey of the last item shown. newsList must be
                // non-empty here, or get(size - 1) throws.
                if (searching) {
                    pageNumber++;
                    searchNews(searchEditText.getText().toString().trim());
                } else {
                    loadNewsPage(newsList.get(newsList.size() - 1).getNewsKey() + "");
                }
            }
        });
        loadMoreContainer.setAutoLoadMore(true);

        newsListView.setAdapter(adapter);

        errorContainer = (RelativeLayout) activityView.findViewById(R.id.errorContainer);
        errorDetailView = (TextView) errorContainer.findViewById(R.id.detailTextView);
        errorImageView = (ImageView) errorContainer.findViewById(R.id.errorImageView);

        searchLabel = (TextView) activityView.findViewById(R.id.searchNewsLabelTv);
        searchEditText = (ClearEditText) activityView.findViewById(R.id.searchNewsEt);
        searchButton = (TextView) activityView.findViewById(R.id.searchNewsTv);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // In search mode the button acts as cancel: it leaves search mode, hides the
                // label, restores the caption, clears the field and reloads the channel list.
                // setText("") also fires afterTextChanged below, which runs the same reset.
                if (searching) {
                    pageNumber = 1;
                    searching = false;
                    searchLabel.setVisibility(View.GONE);
                    searchButton.setText("搜索");
                    searchEditText.setText("");
                    loadFirstPage();
                } else {
                    // Empty or whitespace-only input only shows a toast asking for a keyword, and
                    // search mode is not entered.
                    if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                        Toast.makeText(getActivity(), "请输入关键字再进行查找", Toast.LENGTH_SHORT).show();
                    } else {
                        // Starting a search here does not call searchNews directly. It triggers
                        // the refresh animation, whose handler sees searching set to true and
                        // calls searchNews for page 1.
                        searching = true;
                        searchButton.setText("取消");
                        pageNumber = 1;
                        pullRefreshContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pullRefreshContainer.autoRefresh(false);
                            }
                        }, 150);

                        // Records an analytics event through StatService for each search started
                        // from the button.
                        StatService.onEvent(getActivity(),"channel_search", "资讯栏目内-搜索");
                    }
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied field acts. It drops search mode and reloads the channel list.
                // Non-empty edits do nothing until the user submits.
                if (s.length() < 1) {
                    pageNumber = 1;
                    searching = false;
                    searchLabel.setVisibility(View.GONE);
                    searchButton.setText("搜索");
                    loadFirstPage();
                }
            }

        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                try {
                    // Only the key-up of Enter submits, so the down and up events of one press do
                    // not start two searches.
                    if (keyCode == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        String searchingKey = searchEditText.getText().toString().trim();
                        // Returning true for empty input consumes the key, so Enter does nothing
                        // beyond showing the toast.
                        if (TextUtils.isEmpty(searchingKey)) {
                            Toast.makeText(getActivity(), "请输入关键字再进行查找", Toast.LENGTH_SHORT).show();
                            return true;
                        } else {
                            //关闭软键盘
                            InputMethodManager imm = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);

                            // Unlike the button, Enter calls searchNews directly for page 1,
                            // without the refresh animation.
                            searching = true;
                            searchButton.setText("取消");
                            pageNumber = 1;
                            searchNews(searchingKey);
                            return true;
                        }
                    }
                } catch (Exception ignored) {

                }

                // Keys other than Enter key-up return false, so the field still handles normal
                // typing.
                return false;
            }
        });
    }

    private void initListeners() {
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Opening an item requires a logged-in user. Otherwise the login screen opens, and
                // the item is neither marked read nor opened.
                if (!((InitApp)getActivity().getApplication()).isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right,
                            R.anim.stay_screen);
                } else {
                    ((NewsItem3) adapter.getItem(position)).setReadStatus(1);
                    adapter.notifyDataSetChanged();

                    Intent intent = null;
                    // Search results carry their own info_type from the response, so it is
                    // forwarded as the type. Channel items do not, so the type comes from the
                    // channel flag: 2 for the all-channel list and 3 otherwise, matching the
                    // info_type sent in loadNewsPage.
                    if (searching) {
                        intent = new Intent(getActivity(),
                                DetailActivity.class);
                        intent.putExtra("title", ((NewsItem3) adapter
                                .getItem(position)).getTitle());
                        intent.putExtra("pubTime", ((NewsItem3) adapter
                                .getItem(position)).getPubTime());
                        intent.putExtra("newsKey", ((NewsItem3) adapter
                                .getItem(position)).getNewsKey() + "");

                        intent.putExtra("baiduFlag",
                                "资讯价格详情");
                        intent.putExtra("clickSource", "1");
                        intent.putExtra("type", ((NewsItem3) adapter
                                .getItem(position)).getInfoType() + "");
                    } else {
                        intent = new Intent(
                                getActivity(),
                                DetailActivity.class);
                        intent.putExtra("title",
                                ((NewsItem3) adapter.getItem(position))
                                        .getTitle());
                        intent.putExtra("pubTime",
                                ((NewsItem3) adapter.getItem(position))
                                        .getPubTime());
                        intent.putExtra(
                                "newsKey",
                                ((NewsItem3) adapter.getItem(position))
                                        .getNewsKey() + "");
                        intent.putExtra("baiduFlag", "资讯价格详情");
                        intent.putExtra("clickSource", "1");
                        if (getArguments().getBoolean(KEY_IS_ALL_CHANNEL, true)) {
                            intent.putExtra("type", "2");
                        } else {
                            intent.putExtra("type", "3");
                        }
                    }

                    // Posts a NewsItemClickEvent through b.a.a.c.a() before the detail screen
                    // starts.
                    b.a.a.c.a().e(new NewsItemClickEvent());

                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.in_from_right,
                            R.anim.stay_screen);
                }
            }
        });

        errorDetailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * A null key means the first page. loadNewsPage then omits newskey, and a successful reply
     * replaces the list instead of appending to it.
     */
    private void loadFirstPage() {
        loadNewsPage(null);
    }

    /**
     * Fetches one page of the channel list. With a null or empty newsKey it loads the first page
     * and replaces newsList. With the key of the last shown item it loads the next page and
     * appends. Rows are shown from the local database: the page is saved with info type 2 or 3,
     * then queried back with the same cursor, column, date and sub-column filters.
     */
    private void loadNewsPage(final String newsKey) {
        // Returns early when the fragment is detached, since network callbacks and posted
        // runnables can call back after that.
        if (getActivity() == null) return;

        // When offline, the error layout replaces the list content, and its retry restarts from
        // the first page.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorContainer.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.markLayout).setVisibility(View.GONE);
            ((BaseNewsActivity)getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadNewsPage(null);
                    loadMoreContainer.loadMoreFinish(false, true);
                }
            }, 3);
        } else {
            rootView.findViewById(R.id.markLayout).setVisibility(View.VISIBLE);

            HashMap<String, String> params = new HashMap<>();
            final Bundle args = getArguments();
            params.put("product_type", "7");
            params.put("user_id", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            params.put("site_id", args.getString(KEY_SITE_ID));

            // The all-channel list sends the column id as class_id with info_type 2. A single
            // column sends it as sccid with info_type 3.
            if (args.getBoolean(KEY_IS_ALL_CHANNEL, true)) {
                params.put("class_id", args.getString(KEY_COLUMN_ID));
                params.put("info_type", "2");
            } else {
                params.put("sccid", args.getString(KEY_COLUMN_ID));
                params.put("info_type", "3");
            }

            // sccid is then set to the column id in both branches.
            params.put("sccid", args.getString(KEY_COLUMN_ID));

            if (!StringUtils.isEmpty(newsKey)) {
                params.put("newskey", newsKey);

            }

            params.put("page_count", PAGE_SIZE);
            if (!TextUtils.isEmpty(selectedDate)) {
                params.put("news_date", selectedDate);
            }
            // 全部 means all sub-columns, so no filter is sent. Any other name is URL-encoded as
            // UTF-8 before going into the map.
            if (getArguments().getString(KEY_SUB_COL_NAME) != null &&
                    !"全部".equals(getArguments().getString(KEY_SUB_COL_NAME))) {
                try {
                    params.put("sub_column_name", URLEncoder.encode(getArguments().getString(KEY_SUB_COL_NAME), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            InitApp app = (InitApp) getActivity().getApplication();
            String url = InitApp.buildProductUrl("https://api.news.example/chem/4.3/newslist?", params, true);

            t request = new t(0, url,
                    new p.b_2<String>() {
                        @Override
                        public void a(String response) {
                            if (getActivity() == null) return;

                            // Ends the pull animation on every reply, whatever its code.
                            pullRefreshContainer.refreshComplete();
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // Code "0" is the success path. The other codes handled below are
                                // 1011, 1012 and 1035, and any remaining code only resets the
                                // footer on next-page loads.
                                if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {

                                    // Only a first-page load clears the list, and it does so after
                                    // the reply arrives, so the old rows stay visible while the
                                    // request is in flight.
                                    if (StringUtils.isEmpty(newsKey)) {
                                        newsList.clear();
                                        adapter.notifyDataSetChanged();
                                    }

                                    List<NewsItem3> eachPageList = new ArrayList<>();
                                    // A missing info array, or a missing required field in any
                                    // item, throws JSONException and ends in the catch below.
                                    JSONArray newsArray = jsonObject.getJSONArray("info");
                                    if (newsArray != null && newsArray.length() > 0) {
                                        NewsItem3 item;
                                        // pubtime is in seconds, and multiplying by 1000 gives the
                                        // milliseconds Date expects. For example, 1500000000
                                        // becomes 1500000000000, which is then formatted in the
                                        // device's default time zone.
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        for (int i = 0; i < newsArray.length(); i++) {
                                            JSONObject item_obj = newsArray.getJSONObject(i);
                                            item = new NewsItem3();
                                            item.setTitle(item_obj.getString("title"));
                                            item.setNewsKey(item_obj.getInt("newskey"));
                                            item.setSccId(item_obj.getInt("sccid"));
                                            item.setClassId(item_obj.getInt("class_id"));
                                            item.setPubTime(item_obj.getLong("pubtime"));
                                            item.setPubTimeText(dateFormat.format(new Date(item_obj.getLong("pubtime") * 1000l)));
                                            item.setSiteId(item_obj.getInt("site_id"));
                                            // sub_column_name is optional per item. Every other
                                            // field read here is required.
                                            if (item_obj.has("sub_column_name")) {
                                                item.setSubColumnName(item_obj.getString("sub_column_name"));
                                            }

                                            eachPageList.add(item);
                                        }

                                        // cache the page, then show it from the local store
                                        new NewsDbHelper(getActivity()).saveNews(eachPageList, args.getBoolean(KEY_IS_ALL_CHANNEL, true) ? 2 : 3);

                                        // The rows shown come from queryNews, not from
                                        // eachPageList, so the list shows whatever the database
                                        // returns for the same type, cursor key, column, page
                                        // size, date and sub-column. The sub-column is passed as
                                        // null when it is 全部.
                                        List<NewsItem3> showList = new NewsDbHelper(getActivity()).queryNews(args.getBoolean(KEY_IS_ALL_CHANNEL, true) ? 2 : 3, newsKey, args.getString(KEY_COLUMN_ID), args.getBoolean(KEY_IS_ALL_CHANNEL, true), PAGE_SIZE,
                                                selectedDate, "全部".equals(getArguments().getString(KEY_SUB_COL_NAME)) ? null : getArguments().getString(KEY_SUB_COL_NAME));
                                        // Rows are appended. On a next-page load they follow the
                                        // existing items, and on a first page they fill the list
                                        // cleared above.
                                        for (int i = 0; i < showList.size(); i++) {
                                            newsList.add(showList.get(i));
                                        }

                                    }
                                    // Only next-page loads settle the footer here. The second
                                    // argument is true only when the list is non-empty and the
                                    // server returned a full page: 20 items passes true, while 7
                                    // items passes false.
                                    if (!StringUtils.isEmpty(newsKey)) {
                                        loadMoreContainer.loadMoreFinish(newsList.isEmpty(),
                                                !newsList.isEmpty() && eachPageList.size() >= Integer.parseInt(PAGE_SIZE));

                                    }
                                    // An empty list after parsing shows the error layout, whose
                                    // retry reloads the first page and resets the footer.
                                    if (newsList.size() > 0) {
                                        adapter.notifyDataSetChanged();

                                        errorContainer.setVisibility(View.GONE);
                                        rootView.findViewById(R.id.markLayout).setVisibility(View.VISIBLE);
                                    } else {
                                        errorContainer.setVisibility(View.VISIBLE);
                                        rootView.findViewById(R.id.markLayout).setVisibility(View.GONE);
                                        ((BaseNewsActivity)getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                loadNewsPage(null);
                                                loadMoreContainer.loadMoreFinish(false, true);
                                            }
                                        }, 1);
                                    }

                                } else  if ("1011".equalsIgnoreCase(jsonObject.getString("code")) ||
                                        "1012".equalsIgnoreCase(jsonObject.getString("code"))){
                                    ((BaseNewsActivity)getActivity()).clearUserCache(getActivity());

                                    // Codes 1011 and 1012 clear the stored user data and show a
                                    // dialog with the server's msg. The first button opens login
                                    // and finishes the host activity, and the second button only
                                    // finishes it.
                                    InitApp.showConfirmDialog(getActivity(), jsonObject.getString("msg"),
                                            "重新登录", "取消",
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                                                    getActivity().overridePendingTransition(R.anim.in_from_right,
                                                            R.anim.stay_screen);
                                                    getActivity().finish();
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    getActivity().finish();
                                                }
                                            });
                                } else if ("1035".equals(jsonObject.getString("code"))) {
                                    // Code 1035 empties the list and shows the error layout along
                                    // with a toast saying the chosen time is out of range.
                                    newsList.clear();
                                    adapter.notifyDataSetChanged();

                                    errorContainer.setVisibility(View.VISIBLE);
                                    rootView.findViewById(R.id.markLayout).setVisibility(View.GONE);
                                    ((BaseNewsActivity)getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadNewsPage(null);
                                            loadMoreContainer.loadMoreFinish(false, true);
                                        }
                                    }, 1);
                                    ToastUtil.showCachedToast("您选择的时间超出范围了", getActivity());
                                } else if (!StringUtils.isEmpty(newsKey)) {
                                    // Any other code leaves the rows as they are and only resets
                                    // the footer when this was a next-page load.
                                    loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
                                }
                            } catch (Exception e) {
                                // A parse failure keeps whatever rows are already present and
                                // resets the footer only for next-page loads.
                                e.printStackTrace();
                                if (!StringUtils.isEmpty(newsKey)) {
                                    loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
                                }
                            }

                            // After any reply, an empty list makes the error detail text visible.
                            if (newsList.size() == 0) {
                                errorDetailView.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new p.a_2() {
                @Override
                public void a(u error) {
                    // The failure callback also returns early once the fragment has detached.
                    if (getActivity() == null) return;

                    pullRefreshContainer.refreshComplete();
                    // A failed next-page load resets the footer, passing whether the list is
                    // empty.
                    if (!StringUtils.isEmpty(newsKey)) {
                        loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
                    }
                    // Errors of type com.a.a.t or com.a.a.i only show the network toast and keep
                    // the current rows. Any other error replaces the content with the error
                    // layout, whose retry reloads the first page.
                    if (error instanceof com.a.a.t || error instanceof com.a.a.i) {
                        ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text),
                                getActivity());
                    } else {
                        errorContainer.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.markLayout).setVisibility(View.GONE);
                        ((BaseNewsActivity)getActivity()).showErrorLayout(errorContainer,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadNewsPage(null);
                                        loadMoreContainer.loadMoreFinish(false, true);
                                    }
                                }, 0);
                    }
                }
            }) {
                @Override
                protected Map<String, String> q() {
                    // Repeats the list filters under shorter key names and adds the stored access
                    // token. The sign is computed over the map as it stands, so it must stay the
                    // last entry added.
                    Map<String, String> params = new HashMap<>();
                    final Bundle args = getArguments();

                    params.put("producttype", "7");
                    params.put("userid", SharedPrefsUtils.getString2(getActivity(),
                            "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    params.put("Access_Token", SharedPrefsUtils.getString2(getActivity(),
                                    "USER_PRIVATE_DATA",
                                    "ACCESS_TOKEN_KEY", ""));
                    params.put("siteid", args.getString(KEY_SITE_ID));

                    if (args.getBoolean(KEY_IS_ALL_CHANNEL, true)) {
                        params.put("classid", args.getString(KEY_COLUMN_ID));
                        params.put("infotype", "2");
                    } else {
                        params.put("sccid", args.getString(KEY_COLUMN_ID));
                        params.put("infotype", "3");
                    }
                    // As in the URL parameters, sccid ends up set to the column id in both
                    // branches.
                    params.put("sccid", args.getString(KEY_COLUMN_ID));

                    if (!StringUtils.isEmpty(newsKey)) {
                        params.put("newskey", newsKey);
                    }

                    params.put("pn", PAGE_SIZE);
                    if (!TextUtils.isEmpty(selectedDate)) {
                        params.put("newsdate",selectedDate);
                    }
                    params.put("sign", ((InitApp)getActivity().getApplication()).signProductParams(params));
                    return params;
                }
            };

            ((InitApp) getActivity().getApplication()).addRequest(request);
        }
    }

    /**
     * Fetches search page pageNumber for the keyword within this channel. Callers set pageNumber
     * first: 1 for a new search, refresh or retry, and incremented for load-more. Page 1 clears
     * the list before the request is sent. Later pages append the parsed items directly to
     * newsList, without going through the local database.
     */
    private void searchNews(final String keyword) {
        if (getActivity() == null) return;

        // When offline, the error layout's retry repeats the search with the field's current text
        // at the unchanged pageNumber.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            errorContainer.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.markLayout).setVisibility(View.GONE);
            ((BaseNewsActivity)getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchNews(searchEditText.getText().toString().trim());
                    loadMoreContainer.loadMoreFinish(false, true);
                }
            }, 3);
        } else {
            // Shows the search label and disables the button until the reply or the error callback
            // re-enables it, so search mode cannot be toggled while a request is in flight.
            searchLabel.setVisibility(View.VISIBLE);
            searchButton.setClickable(false);

            Map<String, String> params = new HashMap<>();
            Bundle args = getArguments();

            params.put("user_id", SharedPrefsUtils.getString2(getActivity(),
                    "USER_PRIVATE_DATA", "USER_ID_KEY", ""));

            // An all-channel search sends the site id with sccid 0. A single-column search sends
            // its column id as sccid and no site id.
            if (args.getBoolean(KEY_IS_ALL_CHANNEL, true)) {
                params.put("site_id", args.getString(KEY_SITE_ID));
                params.put("sccid", "0");
            } else {
                params.put("sccid", args.getString(KEY_COLUMN_ID));
            }
            params.put("class_id", args.getString(KEY_CLASS_ID));
            params.put("status", "4");
            params.put("product_type", "7");
            params.put("device_type", "0");
            params.put("version", InitApp.appVersion);
            params.put("keyword", keyword);
            params.put("page", pageNumber + "");
            if (!TextUtils.isEmpty(selectedDate)) {
                params.put("rq", selectedDate);
            }
            // Unlike the list request, the sub-column name is put in unencoded and is covered by
            // the signature.
            if (getArguments().getString(KEY_SUB_COL_NAME) != null &&
                    !"全部".equals(getArguments().getString(KEY_SUB_COL_NAME))) {
                params.put("sub_column_name", getArguments().getString(KEY_SUB_COL_NAME));
            }
            //添加签名
            String sign = ((InitApp) getActivity().getApplication()).signProductParams(params);
            // The signature is computed over the raw values first, and only afterwards are the
            // sign and keyword URL-encoded. The signature therefore covers the unencoded keyword,
            // and swapping these steps would change what is signed.
            try {
                params.put("sign", URLEncoder.encode(sign, "utf-8"));
                params.put("keyword", URLEncoder.encode(keyword, "utf-8"));
            } catch (Exception e1) {
            }

            // Page 1 clears the list immediately, before any reply, whereas the list path clears
            // only when its reply arrives.
            if (pageNumber == 1) {
                newsList.clear();
                adapter.notifyDataSetChanged();
            }
            String url = InitApp.buildProductUrl("https://api.news.example/chem/4.3/search/searchnewinfo?", params, false);

            t request = new t(0, url, new p.b_2<String>() {
                @Override
                public void a(String response) {
                    // Re-enabled before the detach check, so the button comes back even if the
                    // fragment has gone.
                    searchButton.setClickable(true);
                    if (getActivity() == null) return;

                    pullRefreshContainer.refreshComplete();
                    try {
                        // Logs the raw search response through Logger.error before it is parsed.
                        Logger.error("responsenews", response);
                        JSONObject jsonObject = new JSONObject(response);
                        if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                            JSONArray newsArray = jsonObject.getJSONArray("info");
                            List<NewsItem3> eachPageList = new ArrayList<>();
                            if (newsArray != null && newsArray.length() > 0) {
                                NewsItem3 item;
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                for (int i = 0; i < newsArray.length(); i++) {
                                    JSONObject item_obj = newsArray.getJSONObject(i);
                                    item = new NewsItem3();
                                    item.setTitle(item_obj.getString("title"));
                                    item.setNewsKey(item_obj.getInt("newskey"));
                                    // Search items take their info_type from the response. The
                                    // item tap later forwards it as the detail screen's type.
                                    item.setInfoType(item_obj.getInt("info_type"));
                                    item.setPubTime(item_obj.getLong("pubtime"));
                                    item.setPubTimeText(dateFormat.format(new Date(item_obj.getLong("pubtime") * 1000l)));

                                    eachPageList.add(item);
                                }
                                // Parsed items are appended straight to newsList. For page 1 that
                                // list was already cleared before the request was sent.
                                newsList.addAll(eachPageList);
                            }

                            // Every successful search reply settles the footer, whether it was the
                            // first or a later page. The second argument is true only when this
                            // page held at least 10 items: 10 results passes true, while 9 passes
                            // false.
                            loadMoreContainer.loadMoreFinish(newsList.isEmpty(),
                                    !eachPageList.isEmpty() && eachPageList.size() >= 10);

                            // An empty result list shows the error layout, whose retry repeats the
                            // search at the current pageNumber.
                            if (newsList.size() > 0) {
                                adapter.notifyDataSetChanged();

                                errorContainer.setVisibility(View.GONE);
                                rootView.findViewById(R.id.markLayout).setVisibility(View.VISIBLE);
                            } else {
                                errorContainer.setVisibility(View.VISIBLE);
                                rootView.findViewById(R.id.markLayout).setVisibility(View.GONE);
                                ((BaseNewsActivity)getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        searchNews(searchEditText.getText().toString().trim());
                                        loadMoreContainer.loadMoreFinish(false, true);
                                    }
                                }, 10);
                            }
                        } else if ("1011".equalsIgnoreCase(jsonObject.getString("code")) ||
                                "1012".equalsIgnoreCase(jsonObject.getString("code"))){
                            ((BaseNewsActivity)getActivity()).clearUserCache(getActivity());

                            // Same handling of codes 1011 and 1012 as in loadNewsPage: the user
                            // data is cleared and the re-login dialog is shown.
                            InitApp.showConfirmDialog(getActivity(), jsonObject.getString("msg"),
                                    "重新登录", "取消",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                                            getActivity().overridePendingTransition(R.anim.in_from_right,
                                                    R.anim.stay_screen);
                                            getActivity().finish();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getActivity().finish();
                                        }
                                    });
                        } else if ("1035".equals(jsonObject.getString("code"))) {
                            // Code 1035 empties the search results and shows the error layout plus
                            // the out-of-range toast.
                            newsList.clear();
                            adapter.notifyDataSetChanged();

                            errorContainer.setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.markLayout).setVisibility(View.GONE);
                            ((BaseNewsActivity)getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    searchNews(searchEditText.getText().toString().trim());
                                    loadMoreContainer.loadMoreFinish(false, true);
                                }
                            }, 1);
                            ToastUtil.showCachedToast("您选择的时间超出范围了", getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // After any reply, an empty list makes the error detail text visible.
                    if (newsList.size() == 0) {
                        errorDetailView.setVisibility(View.VISIBLE);
                    }
                }
            }, new p.a_2() {
                @Override
                public void a(u error) {
                    // A failed search steps paging back, so the next load-more asks for the failed
                    // page again rather than one already shown.
                    pageNumber--;
                    // As in the success callback, the button is re-enabled before the detach
                    // check.
                    searchButton.setClickable(true);
                    if (getActivity() == null) return;

                    pullRefreshContainer.refreshComplete();
                    // Every failed search resets the footer, whichever page it was for.
                    loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
                    // Errors of type com.a.a.t or com.a.a.i only toast. Any other error shows the
                    // error layout.
                    if (error instanceof com.a.a.t || error instanceof com.a.a.i) {
                        ToastUtil.showCachedToast(getResources().getString(R.string.net_nogood_text),
                                getActivity());
                    } else {
                        errorContainer.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.markLayout).setVisibility(View.GONE);
                        ((BaseNewsActivity)getActivity()).showErrorLayout(errorContainer,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // This retry restarts the search at page 1.
                                        pageNumber = 1;
                                        searchNews(searchEditText.getText().toString().trim());
                                        loadMoreContainer.loadMoreFinish(false, true);
                                    }
                                }, 0);
                    }
                }
            });

            ((InitApp) getActivity().getApplication()).addRequest(request);
        }
    }

    /**
     * Stores the date filter and reloads the channel's first page at once. The field is cleared
     * later through a Handler bound to the calling thread's looper, so this must be called on a
     * thread with a looper. Emptying the field fires afterTextChanged, which also leaves search
     * mode and loads the first page.
     */
    public void setSelectedDate(String timestamp) {
        selectedDate = timestamp;
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (searchEditText != null) {
                    searchEditText.setText("");
                }
            }
        });

        loadFirstPage();
    }

    public void onEvent(final TextEvent event) {
        // The date is assigned inside the runnable, 50 ms later, right before the animated
        // refresh. The refresh handler then loads either the first channel page or page 1 of the
        // search with that date.
        pullRefreshContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectedDate = event.getText();
                pullRefreshContainer.autoRefresh(true, 100);
            }
        }, 50);
    }

    public void onEvent(final StringPair event) {
        // Only events whose first value equals this fragment's column id apply, and a null first
        // value never matches. The second value becomes the sub-column filter read by both
        // loadNewsPage and searchNews, and the refresh reloads with it.
        if (getArguments().getString(KEY_COLUMN_ID).equals(event.getFirst())) {
            pullRefreshContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getArguments() != null) {
                        getArguments().putString(KEY_SUB_COL_NAME, event.getSecond());
                    }
                    pullRefreshContainer.autoRefresh(true, 100);
                }
            }, 100);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate and cancels any toast. getActivity() must
        // still be a MainActivity here for the cast.
        b.a.a.c.a().d(this);
        ((MainActivity) getActivity()).unregisterTouchListener(this);
        ToastUtil.cancelToast();

        super.onDestroy();
    }

    private void hideKeyboard() {
        // Returns early when detached. Otherwise it hides the soft keyboard shown for the search
        // field's window.
        if (getActivity() == null) return;

        final InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    @Override
    public void onActivityTouch(MotionEvent ev) {
        // getGlobalVisibleRect and getRawX/getRawY both use screen coordinates, so they can be
        // compared directly. For example, a field spanning x 0 to 1080 and y 200 to 320 keeps the
        // keyboard for a touch at (500, 250) and hides it for (500, 900).
        Rect outRect = new Rect();
        searchEditText.getGlobalVisibleRect(outRect);

        // Any touch outside the field's visible rect hides the soft keyboard.
        if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
            hideKeyboard();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels any toast that is still showing when the fragment pauses.
        ToastUtil.cancelToast();
    }
}
