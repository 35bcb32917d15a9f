/*
 * Shows a paged list of history entries for one item, fetched from the server for a category taken
 * from the list passed in the "list" extra. With one category the list loads straight away; with
 * more, a tab per category appears, and selecting one switches classId and reloads.
 * Pull-to-refresh loads a first page with an empty pubtime and replaces newsList, while load-more
 * sends the last entry's pubTime and appends, 20 entries per page. The activity registers itself
 * with c.a() on creation and leaves it in onDestroy, and onEvent with an EventMarkerD repeats the
 * initial category setup.
 */
package com.meltalia.news.huagong.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.a.a.c;

import com.a.a.p;
import com.a.a.t;
import com.a.a.u;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.adapter.InfoItemAdapter;
import com.meltalia.news.huagong.event.EventMarkerD;
import com.meltalia.news.huagong.model.CategoryItem;
import com.meltalia.news.huagong.model.NewsItem2;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryListActivity extends BaseNewsActivity {
    private static final String TAG = "HistoryListAcitvity";

    private ListView listView;
    private PtrFrameLayout pullRefreshContainer;
    private LoadMoreListViewContainer loadMoreContainer; // 加载更多
    private RelativeLayout errorContainer; // 数据异常
    private TabLayout historyTabLayout; // 历史消息类别如果大于1就显示出来
    /**
     * itemId comes from the first category and is sent with every request. classId is the category
     * currently shown and is compared against each reply to drop stale ones.
     */
    private String itemId;
    private String classId;

    private List<CategoryItem> categories = new ArrayList<>(); // 分类列表
    private InfoItemAdapter adapter = null;

    /**
     * Backs both the adapter and item clicks; only a first-page reply clears it.
     */
    private List<NewsItem2> newsList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historylist);

        // This registration is paired with c.a().d(this) in onDestroy.
        c.a().a(this);

        listView = (ListView) findViewById(R.id.list);
        pullRefreshContainer = (PtrFrameLayout) findViewById(R.id.pullRefreshContainer);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
        errorContainer = (RelativeLayout) findViewById(R.id.errorContainer);
        historyTabLayout = (TabLayout) findViewById(R.id.tab_history);

        categories.clear();
        // The extra replaces the list field outright, so it must hold at least one category or
        // get(0) below fails.
        categories = (List<CategoryItem>) getIntent().getSerializableExtra("list");

        itemId = categories.get(0).getItemId() + "";

        setupListView();

        // The first load is posted 150 ms later and goes through autoRefresh, so it runs the same
        // onRefreshBegin path as a manual pull.
        if (categories.size() == 1) {
            classId = categories.get(0).getClassId() + "";
            pullRefreshContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshContainer.autoRefresh(false);
                }
            }, 150);
        } else {
            setupTabs();
        }

        Logger.error(TAG, "类别数：" + categories.size());

        ((TextView) findViewById(R.id.titleTextView)).setText("历史列表");

        findViewById(R.id.leftImageView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "历史列表";
    }

    /**
     * Repeats the onCreate category setup without reading the intent again. With several
     * categories, setupTabs rebuilds the tabs and reloads the first one.
     */
    public void onEvent(EventMarkerD event) {

        Logger.error("zzzzz", "22222");

        if (categories.size() == 1) {
            classId = categories.get(0).getClassId() + "";

            pullRefreshContainer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pullRefreshContainer.autoRefresh(false);
                }
            }, 150);
        } else {
            setupTabs();
        }
    }

    private void setupTabs() {
        historyTabLayout.setVisibility(View.VISIBLE);
        // Tabs are cleared first so that a repeat call from onEvent does not duplicate them. Tabs
        // are added in list order, so tab positions match indices in categories.
        historyTabLayout.removeAllTabs();

        for (int i = 0; i < categories.size(); i++) {
            historyTabLayout.addTab(historyTabLayout.newTab().setText(categories.get(i).getName())); // 根据类别数量动态添加Tab
        }

        // Starts on the first category, matching the first tab.
        classId = categories.get(0).getClassId() + "";

        pullRefreshContainer.postDelayed(new Runnable() {

            @Override
            public void run() {
                pullRefreshContainer.autoRefresh(false);
            }
        }, 150);

        historyTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The tab position indexes categories directly. classId is updated before the
                // delayed refresh, so both the request and the stale-reply check see the new
                // category.
                classId = categories.get(tab.getPosition()).getClassId() + "";
                pullRefreshContainer.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pullRefreshContainer.autoRefresh(false);
                    }
                }, 150);
            }
        });
    }

    private void setupListView() {

        adapter = new InfoItemAdapter(this, newsList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HistoryListActivity.this, DetailActivity.class);
                intent.putExtra("title", newsList.get(position).getTitle());
                intent.putExtra("pubTime", newsList.get(position).getPubTime());
                intent.putExtra("newsKey", newsList.get(position).getNewsKey());
                intent.putExtra("flag", 20);
                intent.putExtra("type", "7");
                intent.putExtra("clickSource", "2");
                startActivity(intent);
            }
        });

        pullRefreshContainer.setLoadingMinTime(1000);//区域最小显示时间
        pullRefreshContainer.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets the load-more state before reloading, then passes an empty pubTime, which
                // marks a first-page request whose reply replaces the list.
                loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
                String strTime = "";
                loadHistory(strTime);

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull can start only when the list itself is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        integralUseDefaultHeader(pullRefreshContainer, loadMoreContainer);

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // 如果为空的情况不进行分页
                if (newsList.size() != 0) {
                    // The last entry's pubTime, sent as a string, is the paging cursor for the
                    // next request.
                    long pubTime = newsList.get(newsList.size() - 1).getPubTime();
                    loadHistory(pubTime + "");
                }

            }
        });

        loadMoreContainer.setAutoLoadMore(true);

        listView.setAdapter(adapter);
    }


    private void loadHistory(final String pubTime) {

        // When offline, error layout 3 is shown with a click handler that retries, and no
        // request is made.
        if (!NetworkUtils.isNetworkAvailable(this)) { // 网络异常
            errorContainer.setVisibility(View.VISIBLE);
            pullRefreshContainer.refreshComplete();
            loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);

            showErrorLayout(errorContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadHistory(pubTime);
                }
            }, 3);
        } else {
            // Going online hides any error layout left from an earlier attempt before the request
            // is built.
            errorContainer.setVisibility(View.GONE);
            HashMap<String, String> params = new HashMap<>();
            params.put("product_type", "7");
            params.put("device_type", "0");
            params.put("version", InitApp.appVersion);
            params.put("user_id", SharedPrefsUtils.getString2(HistoryListActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
            params.put("info_item_id", itemId);
            params.put("class_id", classId);
            // 20 is the page size that the reply handler compares against to decide whether more
            // pages exist. pubtime is empty or null for a first page and the last entry's pubTime
            // otherwise.
            params.put("page_count", 20 + "");
            params.put("pubtime", pubTime);
            params.put("access_token", SharedPrefsUtils.getString2(HistoryListActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));

            String url = InitApp.buildProductUrl("https://mapi.chemnews.example/chem/4.3/getinfowithitem?", params, true);
            // the access token stays out of the log
            Logger.error(TAG, "历史消息请求：" + String.valueOf(url).replaceAll("access_token=[^&]*", "access_token=***"));
            // Captures the category this request is for, so the reply can be matched against the
            // category shown when it arrives.
            final String requestClassId = classId;

            PriorityRequest priorityRequest = new PriorityRequest(0, url, new p.b_2<String>() {

                @Override
                public void a(String result) {
                    // A reply for a category no longer shown is dropped, and if it was a
                    // first-page request, the current category's first page is requested instead.
                    // Example: a refresh for tab A is in flight and the user picks tab B. When A's
                    // reply arrives, classId is already B, so the reply is ignored and
                    // loadHistory("") runs for B.
                    if (!TextUtils.equals(requestClassId, classId)) {
                        if (TextUtils.isEmpty(pubTime)) {
                            loadHistory("");
                        }
                        return;
                    }
                    pullRefreshContainer.refreshComplete();
                    Logger.error(TAG, "历史消息返回：" + result);
                    JSONObject jo;
                    try {
                        jo = new JSONObject(result);
                        JSONArray ja;
                        if (jo.getString("code").equalsIgnoreCase("0")) {
                            // 当时间为空的时候是第一次进
                            if (TextUtils.isEmpty(pubTime)) {
                                // A first-page reply replaces the list. This includes the null
                                // pubTime passed by the 1003 retry, since TextUtils.isEmpty treats
                                // null and "" alike.
                                newsList.clear();
                                ja = jo.getJSONArray("info");
                                if (ja != null && ja.length() != 0) {
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject jo1 = ja.getJSONObject(i);
                                        NewsItem2 newsItem = new NewsItem2();
                                        newsItem.setTitle(jo1.getString("title"));
                                        newsItem.setClassId(jo1.getString("class_id"));
                                        newsItem.setSccid(jo1.getString("sccid"));
                                        newsItem.setSiteId(jo1.getString("site_id"));
                                        newsItem.setNewsKey(jo1.getString("newskey"));
                                        newsItem.setPubTime(jo1.getLong("pubtime"));
                                        newsList.add(newsItem);
                                    }
                                } else { // 返回没有数据的情况
                                    // An empty first page shows error layout 4 with no retry
                                    // handler, and the list stays empty.
                                    pullRefreshContainer.refreshComplete();
                                    errorContainer.setVisibility(View.VISIBLE);
                                    showErrorLayout(errorContainer, null, 4);
                                }

                                // Fewer than 20 entries means the last page. Example: 13 entries
                                // gives loadMoreFinish(false, false), while exactly 20 gives
                                // loadMoreFinish(false, true) and load-more may ask for the next
                                // page.
                                if (newsList.size() < 20) {
                                    pullRefreshContainer.refreshComplete();
                                    loadMoreContainer.loadMoreFinish(false, false);
                                } else {
                                    pullRefreshContainer.refreshComplete();
                                    loadMoreContainer.loadMoreFinish(false, true);
                                }

                            } else {
                                List<NewsItem2> content1 = new ArrayList<>();
                                ja = jo.getJSONArray("info");
                                if (ja != null && ja.length() != 0) {
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject jo1 = ja.getJSONObject(i);
                                        NewsItem2 newsItem = new NewsItem2();
                                        newsItem.setTitle(jo1.getString("title"));
                                        newsItem.setClassId(jo1.getString("class_id"));
                                        newsItem.setSccid(jo1.getString("sccid"));
                                        newsItem.setSiteId(jo1.getString("site_id"));
                                        newsItem.setNewsKey(jo1.getString("newskey"));
                                        newsItem.setPubTime(jo1.getLong("pubtime"));
                                        content1.add(newsItem);
                                    }
                                }

                                // Same page-size rule for appended pages. The new entries are
                                // appended in both branches, and only the second loadMoreFinish
                                // argument differs.
                                if (content1.size() < 20) {
                                    newsList.addAll(content1);
                                    pullRefreshContainer.refreshComplete();
                                    loadMoreContainer.loadMoreFinish(false, false);
                                } else {
                                    newsList.addAll(content1);
                                    pullRefreshContainer.refreshComplete();
                                    loadMoreContainer.loadMoreFinish(false, true);
                                }
                            }
                        } else if ("1006".equalsIgnoreCase(jo.getString("code"))) {
                            // Code 1006 shows layout 4 without a retry. Any other non-zero code
                            // except 1003 changes only the adapter, through finally.
                            showErrorLayout(errorContainer, null, 4);
                        } else if ("1003".equalsIgnoreCase(jo.getString("code"))) {
                            // Code 1003 shows layout 0, whose click retries as a first page by
                            // passing null rather than the original cursor.
                            showErrorLayout(errorContainer, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadHistory(null);
                                }
                            }, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after every handled reply, even one whose JSON failed partway
                        // through the loop, so entries parsed before the failure are shown.
                        adapter.setItems(newsList);
                    }

                }
            }, new p.a_2() {
                @Override
                public void a(u error) {
                    // On a transport error both containers are released and layout 3 offers a
                    // retry with the same cursor, so a failed load-more retries that page rather
                    // than the first.
                    pullRefreshContainer.refreshComplete();
                    loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
                    errorContainer.setVisibility(View.VISIBLE);
                    showErrorLayout(errorContainer, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadHistory(pubTime);
                        }
                    }, 3);
                    if (error instanceof t || !(error instanceof com.a.a.i)) {
                    }
                }
            });
            ((InitApp) getApplication()).addRequest(priorityRequest);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the c.a().a(this) registration made in onCreate.
        c.a().d(this);
    }

}
