/*
 * Shows a paged list of pushed news items, loaded from the server with pull-to-refresh and
 * automatic load-more. loadNews(null) fetches the first page and replaces newsList, while
 * loadNews(cursor) fetches the page after the last shown item and appends it. Both paths end by
 * handing newsList to the adapter and telling the load-more container whether a full page came
 * back. Item clicks open the detail screen for logged-in users and the login screen otherwise.
 * Server codes 1011 and 1012 clear the user cache and offer a fresh login. The activity calls
 * c.a().a(this) in initViews and c.a().d(this) in onDestroy.
 */
package com.meltalia.news.huagong.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.c;

import com.a.a.i;
import com.a.a.p;
import com.a.a.t;
import com.a.a.u;
import com.meltalia.integral.mymodule.app2.event.CloseEvent;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.adapter.NewsListAdapter;
import com.meltalia.news.huagong.event.NewsLoginEventData;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.ToastUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushNewsListActivity extends BaseNewsActivity {
    private static final String TAG = "PushNewsListActivity";

    private ListView listView = null;
    private NewsListAdapter newsAdapter = null;
    /**
     * This is the one list the adapter shows. Both load paths and the click handler change it,
     * then pass it back through setItems.
     */
    private List<NewsItem3> newsList = new ArrayList<NewsItem3>();

    private PtrFrameLayout pullRefreshContainer = null;
    private LoadMoreListViewContainer loadMoreContainer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_news);
        initViews();
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "账户-资讯推送";
    }

    private void initViews() {
        // This call is paired with c.a().d(this) in onDestroy.
        c.a().a(this);
        listView = (ListView) findViewById(android.R.id.list);
        newsAdapter = new NewsListAdapter(this, newsList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guests get the login screen instead of the detail view. Logged-in users have the
                // item flagged as read and the adapter refreshed before the detail screen opens,
                // so the list reflects the read flag.
                if (!((InitApp) getApplication()).isLoggedIn()) {
                    startActivity(new Intent(PushNewsListActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                } else {
                    newsList.get(position).setReadFlag(1);
                    newsAdapter.setItems(newsList);
                    Intent intent = new Intent(PushNewsListActivity.this, DetailActivity.class);
                    intent.putExtra("title", newsList.get(position).getTitle());
                    intent.putExtra("pubTime", newsList.get(position).getPubTime());
                    // newsKey is sent as a String, and type "7" is the same value loadNews sends
                    // as info_type.
                    intent.putExtra("newsKey", "" + newsList.get(position).getNewsKey());
                    intent.putExtra("type", "7");
                    intent.putExtra("baiduFlag", "账户-资讯推送详情");
                    intent.putExtra("clickSource", "2");
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                }
            }
        });

        pullRefreshContainer = (PtrFrameLayout) findViewById(R.id.pullRefreshContainer);
        // The refresh spinner stays up for at least 1000 ms, even when the response comes back
        // sooner.
        pullRefreshContainer.setLoadingMinTime(1000);
        pullRefreshContainer.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets the load-more footer before page one is fetched again; passing true as
                // the second argument leaves loading more enabled.
                loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
                loadNews(null);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View canDoContainerView, View headContainerView) {
                // Delegates to the library check, so a pull starts only when the list cannot
                // scroll further up.
                return checkContentCanBePulledDown(frame, listView, headContainerView);
            }
        });

        // The first load comes from autoRefresh, which leads to onRefreshBegin, and that method
        // reads loadMoreContainer. Posting it 150 ms later lets initViews finish assigning that
        // field first.
        pullRefreshContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshContainer.autoRefresh(false);
            }
        }, 150);

        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
        integralUseDefaultHeader(pullRefreshContainer, loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer container) {
                // Load-more uses the last shown item's getPubTime() as the cursor; with an empty
                // list, nothing is requested.
                if (newsList.size() != 0) {
                    loadNews("" + newsList.get(newsList.size() - 1).getPubTime());
                }
            }
        });
        loadMoreContainer.setAutoLoadMore(true);
        listView.setAdapter(newsAdapter);

        findViewById(R.id.rightImageView).setVisibility(View.INVISIBLE);
        findViewById(R.id.rightTV).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.titleTextView)).setText("全部更新推送");

        findViewById(R.id.leftImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.rightTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored user name is treated as logged out and sends the user to login;
                // otherwise the push settings screen opens.
                String userName = SharedPrefsUtils.getString2(PushNewsListActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
                if (userName.equals("")) {
                    startActivity(new Intent(PushNewsListActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(PushNewsListActivity.this, PushSettingNewActivity.class));
                }
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            }
        });
    }


    /**
     * A null or empty pushTime means the first page; any other value is the cursor for the next
     * page. The response parsing branches on the same test.
     */
    private void loadNews(final String pushTime) {
        Logger.error("111", "1111");
        // When offline, this stops the refresh spinner and shows error layout mode 3, whose click
        // reloads page one.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            pullRefreshContainer.refreshComplete();
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadNews(null);
                }
            }, 3);
        } else {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);

            String url = "http://api.example/chem/4.3/pushnewslist?";
            // The query carries page_count 20, push_time only when a cursor is given, and
            // info_type 7; buildProductUrl puts them into the URL.
            HashMap<String, String> params = getNetworkRequestHashMap();
            params.put("page_count", "20");
            if (pushTime != null && !pushTime.equals("")) {
                params.put("push_time", pushTime);
            }
            params.put("info_type", "7");
            InitApp initApp = (InitApp) getApplication();
            url =  InitApp.buildProductUrl(url, params,true);
            Logger.error(TAG, "推送信息列表请求：" + url);
            PriorityRequest request = new PriorityRequest(0, url, new p.b_2<String>() {
                @Override
                public void a(String response) {
                    Logger.error(TAG, "推送信息列表返回数据：" + response);


                    // The spinner is stopped as soon as any response arrives, before parsing, so a
                    // parse error cannot leave it running.
                    pullRefreshContainer.refreshComplete();
                    try {
                        JSONArray jsonArray;
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("code").equalsIgnoreCase("0")) {
                            if (TextUtils.isEmpty(pushTime)) {
                                // The first page replaces the list. Clearing happens before
                                // parsing, so a failure partway leaves only the items parsed so
                                // far, and the finally block still hands those to the adapter.
                                newsList.clear();
                                jsonArray = jsonObject.getJSONArray("info");
                                if (jsonArray != null && jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++){
                                        jsonObject = jsonArray.getJSONObject(i);
                                        NewsItem3 news = new NewsItem3();
                                        news.setTitle(jsonObject.getString("title"));
                                        news.setNewsKey(jsonObject.getInt("newskey"));
                                        news.setPushTime(jsonObject.getLong("push_time"));
                                        // pubtime arrives in seconds. Multiplying by 1000 gives
                                        // the milliseconds Date expects, and the result is
                                        // formatted as "yyyy-MM-dd HH:mm" in the device's default
                                        // time zone.
                                        news.setFormattedPubTime((new SimpleDateFormat("yyyy-MM-dd HH:mm"))
                                                .format((new Date(jsonObject.getLong("pubtime") * 1000))));
                                        newsList.add(news);
                                    }
                                } else {
                                    // An empty first page shows error layout mode 11. Its click
                                    // passes a new CloseEvent to c.a().e and then finishes.
                                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                    pullRefreshContainer.refreshComplete();
                                    showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            c.a().e(new CloseEvent());
                                            finish();
                                        }
                                    }, 11);
                                }

                                // A page shorter than 20 items counts as the last one. For
                                // example, 7 items gives loadMoreFinish(false, false) and the
                                // footer stops asking for more, while exactly 20 items leaves it
                                // on.
                                if (newsList.size() < 20) {
                                    pullRefreshContainer.refreshComplete();
                                    loadMoreContainer.loadMoreFinish(false, false);
                                } else {
                                    pullRefreshContainer.refreshComplete();
                                    loadMoreContainer.loadMoreFinish(false, true);
                                }
                            } else {
                                // For later pages, null entries are skipped, and items go into
                                // tempList first. They join newsList only after the whole array
                                // has parsed, so a parse error adds nothing from this page.
                                List<NewsItem3> tempList = new ArrayList<NewsItem3>();
                                jsonArray = jsonObject.getJSONArray("info");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    if (jsonObject != null) {
                                        NewsItem3 news = new NewsItem3();
                                        news.setTitle(jsonObject.getString("title"));
                                        news.setNewsKey(jsonObject.getInt("newskey"));
                                        news.setPushTime(jsonObject.getLong("push_time"));
                                        news.setFormattedPubTime((new SimpleDateFormat("yyyy-MM-dd HH:mm"))
                                                .format((new Date(jsonObject.getLong("pubtime") * 1000))));
                                        tempList.add(news);
                                    }
                                }
                                // Uses the same 20-item test as the first page to decide whether
                                // more pages remain.
                                if (tempList.size() < 20) {
                                    newsList.addAll(tempList);
                                    pullRefreshContainer.refreshComplete();
                                    loadMoreContainer.loadMoreFinish(false, false);
                                } else {
                                    newsList.addAll(tempList);
                                    pullRefreshContainer.refreshComplete();
                                    loadMoreContainer.loadMoreFinish(false, true);
                                }
                            }
                        } else {
                            // Codes 1011 and 1012 clear the cached user data and show the server's
                            // msg in a dialog. Either choice closes this screen, and the re-login
                            // choice opens the login screen first.
                            if ("1011".equalsIgnoreCase(jsonObject.getString("code")) || "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
                                clearUserCache(PushNewsListActivity.this);
                                String msg = jsonObject.getString("msg");
                                InitApp.showConfirmDialog(PushNewsListActivity.this, msg, "重新登录", "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissCurrentDialog();
                                        startActivity(new Intent(PushNewsListActivity.this, LoginActivity.class));
                                        overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                        finish();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissCurrentDialog();
                                        finish();
                                    }
                                });
                            } else if ("1003".equalsIgnoreCase(jsonObject.getString("code"))) {
                                // Code 1003 shows error layout mode 0, whose click reloads page
                                // one. Any other code only shows msg in a toast and leaves the
                                // list unchanged.
                                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                pullRefreshContainer.refreshComplete();
                                showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadNews(null);
                                    }
                                }, 0);
                            } else {
                                Toast.makeText(PushNewsListActivity.this, (jsonObject.getString("msg")), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, such as a missing key, keeps load-more enabled so
                        // scrolling can try again, and shows the network toast.
                        loadMoreContainer.loadMoreFinish(false, true);
                        ToastUtil.showCachedToast(PushNewsListActivity.this.getResources().getString(R.string.net_nogood_text), PushNewsListActivity.this);
                    } finally {
                        // The finally block runs whether the handler above returns or throws, so
                        // the adapter receives newsList after every response.
                        newsAdapter.setItems(newsList);
                    }

                }

            }, new p.a_2() {
                @Override
                public void a(u error) {
                    // On a transport failure, the spinner stops, the error container shows and
                    // load-more stays enabled. A toast appears only for errors of type t or i.
                    pullRefreshContainer.refreshComplete();
                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    pullRefreshContainer.refreshComplete();
                    loadMoreContainer.loadMoreFinish(false, true);
                    if (error instanceof t) {
                        ToastUtil.showCachedToast(PushNewsListActivity.this.getResources().getString(R.string.net_nogood_text), PushNewsListActivity.this);
                    } else if (error instanceof i) {
                        ToastUtil.showCachedToast(PushNewsListActivity.this.getResources().getString(R.string.net_nogood_text), PushNewsListActivity.this);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Builds a separate signed map, starting from getNetworkRequestHashMap, with
                    // its own page_count of 15 and a "pushtime" key. It does not change the URL
                    // query built above, which is what the 20-item checks are based on.
                    HashMap<String, String> params = getNetworkRequestHashMap();
                    params.put("page_count", "15");
                    if (pushTime != null && !pushTime.equals("")) {
                        params.put("pushtime", pushTime);
                    }
                    InitApp initApp = (InitApp) getApplication();
                    String sign = initApp.signProductParams(params);
                    params.put("sign", sign);
                    return params;
                }
            };

            ((InitApp) getApplication()).addRequest(request);
        }
    }
    /**
     * Shows the event's name as the dialog message, and both buttons clear the user cache. Only
     * the confirm button opens login, and unlike the 1011/1012 dialog, neither button finishes
     * this screen.
     */
    public void onEvent(NewsLoginEventData eventData) {
        InitApp.showConfirmDialog(PushNewsListActivity.this, eventData.getName(), "重新登录", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitApp.dismissCurrentDialog();
                clearUserCache(PushNewsListActivity.this);

                startActivity(new Intent(PushNewsListActivity.this, LoginActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitApp.dismissCurrentDialog();
                clearUserCache(PushNewsListActivity.this);
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reverses the c.a().a(this) call made in initViews.
        c.a().d(this);
    }
    /**
     * Closes this screen; the empty-list error layout in loadNews passes this same event type to
     * c.a().e.
     */
    public void onEvent(CloseEvent closeEvent) {
        finish();
    }
}
