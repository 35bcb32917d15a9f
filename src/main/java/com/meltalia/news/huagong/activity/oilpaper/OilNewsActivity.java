/*
 * Shows a paged news list grouped under day headings in a pinned-header expandable list, with
 * pull-to-refresh and load-more. A refresh calls loadNews with no cursor, which rebuilds the
 * shared groups list and itemsByDate map. Load-more passes the last shown item's newskey so the
 * next page is appended instead. Each response's info array becomes NewsItem3 objects, which
 * appendNews buckets by day before every group is expanded. Network loss, unparseable responses
 * and most request errors hide the list behind an error layout whose retry reloads the first page.
 */
package com.meltalia.news.huagong.activity.oilpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import b.a.a.c;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.adapter.NewsExpandableAdapter;
import com.meltalia.news.huagong.event.NewsLoginEventData;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.StringUtils;
import com.meltalia.news.huagong.util.ToastUtil;
import com.meltalia.news.huagong.view.CustomTitleBar;
import com.meltalia.news.huagong.view.PinnedHeaderExpandableListView;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.c_2;
import in.srain.cube.views.ptr.d;
import in.srain.cube.views.ptr.e;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OilNewsActivity extends BaseNewsActivity {

    private static final String TAG = "OilNewsActivity";

    private NewsExpandableAdapter adapter;

    /**
     * Keys are day strings from groupDateFormat, and LinkedHashMap keeps them in first-seen order
     * to match groups.
     */
    private LinkedHashMap<String, ArrayList<NewsItem3>> itemsByDate = new LinkedHashMap<>();
    /**
     * Holds the same keys as itemsByDate in the same order, and the adapter indexes groups through
     * it, so both are always cleared and added to together.
     */
    LinkedList<String> groups = new LinkedList<>();
    /**
     * Produces keys such as 03月07日, so every item published on the same local day lands under one
     * key.
     */
    private SimpleDateFormat groupDateFormat = new SimpleDateFormat("MM月dd日");

    private PinnedHeaderExpandableListView listView;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;

    /**
     * Sent as page_count and also parsed as the threshold that decides whether another page may
     * follow.
     */
    public static final String PAGE_SIZE = "5";

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "精选资讯";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oilnews);
        initViews();
        c.a().a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows when the screen returns; adapter is null only before initViews has run.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void initViews() {
        ((CustomTitleBar) findViewById(R.id.ideaBackTitleBar)).setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //初始化列表
        listView = (PinnedHeaderExpandableListView) findViewById(R.id.readTraceExpandableListView);
        refreshLayout = (PtrClassicFrameLayout) this.findViewById(R.id.pullRefreshContainer);
        // Keeps the refresh header visible for at least 1000 ms even when a response arrives
        // sooner.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new e() {
            @Override
            public boolean a(d frame, View content, View header) {
                return c_2.b(frame, listView, header);
            }
            @Override
            public void a(d frame) {
                // Resets load-more to a non-empty, more-available state before reloading page one;
                // loadNews(null) then makes appendNews drop the old groups.
                loadMoreContainer.loadMoreFinish(false, true);
                loadNews(null);
            }
        });
        // Starts the first load 150 ms after setup through the refresh layout, so by then
        // loadMoreContainer, assigned below, is set for the handler above.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(false);
            }
        }, 150);
        //加载更多
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);

        integralUseDefaultHeader(refreshLayout, loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new in.srain.cube.views.loadmore.e() {
            @Override
            public void a(final in.srain.cube.views.loadmore.a_2 container) {
                // Paging uses the newskey of the last item in the last group as its cursor, so
                // paging ends when no group is shown.
                if (adapter.getGroupCount() == 0) {
                    loadMoreContainer.loadMoreFinish(true, false);
                    return;
                }
                // Reads the last child of the last group, e.g. with group sizes 3 and 2 it takes
                // child 1 of group 1.
                NewsItem3 item = (NewsItem3) adapter.getChild(adapter.getGroupCount() - 1, adapter.getChildrenCount(adapter.getGroupCount() - 1) - 1);
                // newskey is stored as an int, so appending "" makes it the string cursor loadNews
                // expects.
                loadNews(item.getNewsKey() + "");
            }
        });


        // Removes the default expand arrow, since every group is kept expanded.
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int group, int child, long l) {
                // Returning true consumes child clicks so the list takes no further action.
                return true;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes group clicks, which stops ExpandableListView from
                // collapsing a group when its header is tapped.
                return true;
            }
        });

        // The adapter is given the live groups and itemsByDate objects, so they are changed in
        // place and shown via notifyDataSetChanged.
        adapter = new NewsExpandableAdapter(this, groups, itemsByDate);
        listView.setAdapter(adapter);
    }


    /**
     * An empty or null date means first page, replacing everything; otherwise it is the newskey
     * cursor and results are appended.
     */
    private void loadNews(final String date) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.mainLL).setVisibility(View.GONE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadNews(null);
                }
            }, 3);
            // Only a load-more call has a pending load-more to close; hasMore stays true so paging
            // is not marked finished.
            if (!TextUtils.isEmpty(date)) {
                loadMoreContainer.loadMoreFinish(groups.isEmpty(), true);
            }
            return;
        } else {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            findViewById(R.id.mainLL).setVisibility(View.VISIBLE);
        }

        HashMap<String, String> params = new HashMap<>();
        String userId = SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        // Requests without a stored user id simply omit user_id.
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id",userId);
        }
        params.put("product_type", "7");
        params.put("device_type", "0");
        params.put("version",InitApp.appVersion);

        params.put("page_count", PAGE_SIZE);
        if (!TextUtils.isEmpty(date)) {
            // Without newskey the request asks for the first page.
            params.put("newskey", date);
        }
        final InitApp app = (InitApp) getApplication();

        String url = "https://mapi.newsapp.example/chem/4.3/yyzblist?";
        url = InitApp.buildProductUrl(url, params, true);

        t request = new t(0, url, new p.b_2<String>() {
            @Override
            public void a(String responses) {
                // Ends the refresh indicator before parsing so it closes even if parsing throws.
                refreshLayout.refreshComplete();
                try {
                    JSONObject json = new JSONObject(responses);
                    // A missing code gives "" here; the getString calls in the next branch then
                    // throw and the outer catch shows the error layout.
                    if ("0".equalsIgnoreCase(json.optString("code"))) {
                        try {
                            JSONArray info = json.getJSONArray("info");
                            int len = info.length();
                            List<NewsItem3> itemList = new ArrayList<>();
                            // pubtime is in seconds, hence the multiplication by 1000 before
                            // formatting.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            for (int i = 0; i < len; i++) {
                                JSONObject news = info.getJSONObject(i);
                                NewsItem3 item = new NewsItem3();
                                item.setTitle(news.getString("title"));

                                //newskey
                                item.setNewsKey(news.getInt("newskey"));
                                item.setPubTime(news.getLong("pubtime"));
                                item.setPubTimeText(sdf.format(new Date(news.getLong("pubtime") * 1000)));

                                item.setContent(news.optString("content"));
                                itemList.add(item);
                            }
                            // Passing the cursor lets appendNews choose between replacing and
                            // appending.
                            appendNews(itemList, date);
                            if (!StringUtils.isEmpty(date)) {
                                // A page of 5 items gives 5 >= 5 and reports that more may follow;
                                // a page of 3 reports the end.
                                loadMoreContainer.loadMoreFinish(groups.isEmpty(), !groups.isEmpty() && itemList.size() >= Integer.parseInt(PAGE_SIZE));
                            }
                            adapter.notifyDataSetChanged();
                            int groupCount = groups.size();
                            // Expands every group, including ones just added by this page.
                            for (int i = 0; i < groupCount; i++) {
                                listView.expandGroup(i);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else if ("1011".equalsIgnoreCase(json.getString("code")) || "1012".equalsIgnoreCase(json.getString("code"))) {
                        InitApp.showConfirmDialog(OilNewsActivity.this, json.getString("msg"), "重新登录", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                clearUserCache(OilNewsActivity.this);
                                finish();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                clearUserCache(OilNewsActivity.this);
                                finish();
                            }
                        });
                    } else {
                        // Any other code only toasts the server's msg and leaves the list as it
                        // is.
                        ToastUtil.showCachedToast(json.getString("msg"), OilNewsActivity.this);
                    }
                } catch (Exception e) {
                    // Reached when the body is not JSON or lacks code or msg; the list is replaced
                    // by a retry layout.
                    e.printStackTrace();
                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    findViewById(R.id.mainLL).setVisibility(View.GONE);
                    showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadNews(null);
                        }
                    }, 0);
                }
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                refreshLayout.refreshComplete();
                // Closes a pending load-more with hasMore true, matching the offline path.
                if (!TextUtils.isEmpty(date)) {
                    loadMoreContainer.loadMoreFinish(groups.isEmpty(), true);
                }
                // A com.a.a.t error keeps the current list and only shows the net_nogood_text
                // toast; any other error swaps in the retry layout.
                if (error instanceof com.a.a.t) {
                    ToastUtil.showCachedToast(getString(R.string.net_nogood_text), OilNewsActivity.this);
                } else {
                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    findViewById(R.id.mainLL).setVisibility(View.GONE);
                    showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadNews(null);
                        }
                    }, 0);
                }
            }
        });

        // Hands the request to InitApp.addRequest; this method returns without waiting, and
        // results come back through the two listeners.
        app.addRequest(request);
    }


    /**
     * lastPubTime is the cursor loadNews received; when empty, old groups are dropped first. Three
     * items on 03月07日 then two on 03月06日 yield groups [03月07日, 03月06日] with 3 and 2 children, and
     * a later page continuing 03月06日 extends that group rather than adding a duplicate.
     */
    private void appendNews(List<NewsItem3> list, String lastPubTime) {
        if (TextUtils.isEmpty(lastPubTime)) {
            groups.clear();
            itemsByDate.clear();
        }
        for (NewsItem3 item3 : list) {
            String key = groupDateFormat.format(new Date(item3.getPubTime() * 1000));
            // A new key is added to both collections at once, keeping groups and itemsByDate in
            // step.
            if (itemsByDate.get(key) == null) {
                itemsByDate.put(key, new ArrayList<NewsItem3>());
                groups.add(key);
            }
            itemsByDate.get(key).add(item3);
        }
    }

    /**
     * Shows a re-login prompt using the event's name as its message. Both buttons dismiss the
     * dialog and clear cached user data; only the confirm button also opens LoginActivity with a
     * slide-in animation.
     */
    public void onEvent(NewsLoginEventData event) {
        //重新登录
        InitApp.showConfirmDialog(this, event.getName(), "重新登录", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InitApp.dismissCurrentDialog();
                        clearUserCache(OilNewsActivity.this);
                        startActivity(new Intent(OilNewsActivity.this, LoginActivity.class));
                        overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InitApp.dismissCurrentDialog();
                        clearUserCache(OilNewsActivity.this);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        c.a().d(this);
    }

}
