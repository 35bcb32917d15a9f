/*
 * Shows a paged list of push-notification info items and a do-not-disturb toggle, both backed by
 * server requests. initViews wires a pull-to-refresh container, which calls loadInfoItems(0)
 * shortly after creation, and a load-more container, which calls loadInfoItems with the last
 * item's id as a cursor. loadInfoItems either replaces or appends to the shared infoItems list,
 * which the adapter was built on, and hands it back to the adapter in a finally block once a
 * response is handled. dndStatus holds the last server-confirmed do-not-disturb value. The
 * toggle's click requests the opposite value through setDisturbStatus, and failures reset the
 * toggle from dndStatus.
 */
package com.meltalia.news.huagong.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.meltalia.integral.mymodule.app2.event.CloseEvent;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.adapter.PushSettingNewsAdapter;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.model.PushInfoData;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen whose list pages in steps of 20 items, using the id of the last shown item as the cursor
 * for the next page.
 */
public class PushSettingNewActivity extends BaseNewsActivity {

    private final static String LOG_TAG = "PushSettingNewsActivity";
    private ListView listView = null;
    /**
     * One list instance, shared with the adapter from initViews onward, and changed in place by
     * clear and addAll rather than replaced.
     */
    private List<PushInfoData.InfoItem> infoItems = new ArrayList<PushInfoData.InfoItem>();
    private PushSettingNewsAdapter adapter = null;
    private ToggleButton disturbToggle = null;
    /**
     * 1 means do-not-disturb is on, which is shown as a checked toggle. It is refreshed from the
     * "dnd" field of every successful list response and from each successful set request.
     */
    private int dndStatus = 1;

    private PtrFrameLayout pullRefreshContainer = null;
    private LoadMoreListViewContainer loadMoreContainer = null;

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "推送设置";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_push_new_setting);

        initViews();
    }

    /**
     * maxId 0 means a full refresh, and any other value is the id of the last loaded item. For
     * example, if the first page of 20 ends with id 57, the next call sends id=57 and appends
     * whatever the server returns after it.
     */
    private void loadInfoItems(final int maxId) {
        // Offline, the spinner is stopped and the error layout is shown, and its retry always
        // reloads from the first page.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            pullRefreshContainer.refreshComplete();
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PushSettingNewActivity.this.loadInfoItems(0);
                }
            }, 3);
        } else {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            findViewById(R.id.bottomContainer).setVisibility(View.VISIBLE);
            HashMap<String, String> params = getNetworkRequestHashMap();
            params.put("device_token", InitApp.deviceTokenValue);
            params.put("pcount", "20");
            params.put("id", maxId + "");
            String url = InitApp.buildProductUrl("https://mapi.newsapp.example/chem/4.3/get_infoitem_list?", params, true);
            Logger.error(LOG_TAG, "设置信息请求：" + url);
            PriorityRequest request = new PriorityRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Logger.error(LOG_TAG, "设置信息列表：" + response);
                        // The refresh spinner is stopped before parsing, so it ends even if the
                        // JSON below throws.
                        pullRefreshContainer.refreshComplete();
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing or non-numeric field throws JSONException, which the catch
                        // below swallows. The adapter is still reset in finally with whatever
                        // infoItems holds at that point.
                        if (jsonObject.getString("code").equals("0")) {
                            // 请求成功
                            dndStatus = jsonObject.getInt("dnd");
                            // The toggle is synced on both refresh and load-more responses.
                            disturbToggle.setChecked(dndStatus == 1);

                            if (maxId == 0) { // 刷新
                                // A refresh discards all earlier pages before parsing the new
                                // first page.
                                infoItems.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("infoitems");
                                // An empty first page swaps the list area for an error layout
                                // whose click posts CloseEvent and closes this screen.
                                if (jsonArray == null || jsonArray.length() == 0) {
                                    pullRefreshContainer.refreshComplete();
                                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                    findViewById(R.id.bottomContainer).setVisibility(View.GONE);
                                    showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            EventBus.getDefault().post(new CloseEvent());
                                            PushSettingNewActivity.this.finish();
                                        }
                                    }, 11);

                                } else {
                                    findViewById(R.id.bottomContainer).setVisibility(View.VISIBLE);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject infoJson = jsonArray.getJSONObject(i);
                                        if (infoJson != null) {
                                            PushInfoData.InfoItem item = new PushInfoData.InfoItem();
                                            item.setId(infoJson.getInt("id"));
                                            item.setClassId(infoJson.getInt("class_id"));
                                            item.setIsUsing(infoJson.getInt("is_using"));
                                            item.setInfoItemId(infoJson.getInt("info_item_id"));
                                            item.setInfoItemName(infoJson.getString("info_item_name"));
                                            infoItems.add(item);
                                        }
                                    }
                                }
                                // After a refresh, infoItems holds only this page, so its size is
                                // the page size. For example, 20 items leaves load-more enabled
                                // (second argument true), while 13 items marks the end of the
                                // data.
                                if (infoItems.size() < 20) {
                                    pullRefreshContainer.refreshComplete();
                                    loadMoreContainer.loadMoreFinish(false, false);
                                } else {
                                    pullRefreshContainer.refreshComplete();
                                    loadMoreContainer.loadMoreFinish(false, true);
                                }

                            } else { // 加载更多
                                // Parsed into a separate list so that the under-20 check below
                                // measures only this page and not the accumulated total. For
                                // example, 7 new items are appended and further loading stops.
                                List<PushInfoData.InfoItem> moreData = new ArrayList<PushInfoData.InfoItem>();
                                JSONArray jsonArray = jsonObject.getJSONArray("infoitems");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject infoJson = jsonArray.getJSONObject(i);
                                    if (infoJson != null) {
                                        PushInfoData.InfoItem item = new PushInfoData.InfoItem();
                                        item.setId(infoJson.getInt("id"));
                                        item.setClassId(infoJson.getInt("class_id"));
                                        item.setIsUsing(infoJson.getInt("is_using"));
                                        item.setInfoItemId(infoJson.getInt("info_item_id"));
                                        item.setInfoItemName(infoJson.getString("info_item_name"));
                                        moreData.add(item);
                                    }
                                }
                                if (moreData.size() < 20) {
                                    infoItems.addAll(moreData);
                                    pullRefreshContainer.refreshComplete();
                                    loadMoreContainer.loadMoreFinish(false, false);
                                } else {
                                    infoItems.addAll(moreData);
                                    pullRefreshContainer.refreshComplete();
                                    loadMoreContainer.loadMoreFinish(false, true);
                                }
                            }

                        } else if ("1011".equalsIgnoreCase(jsonObject.getString("code"))
                                || "1012".equalsIgnoreCase(jsonObject.getString("code"))) {

                            // The cached user data is cleared before the dialog appears, so both
                            // the re-login and cancel paths leave this screen with the user signed
                            // out locally.
                            clearUserCache(PushSettingNewActivity.this);

                            // 需要重新登录
                            InitApp.showConfirmDialog(PushSettingNewActivity.this, jsonObject.getString("msg"), "重新登录", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    InitApp.dismissCurrentDialog();
                                    startActivity(new Intent(PushSettingNewActivity.this, LoginActivity.class));
                                    overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                    finish();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                        } else {
                            // Any other code only shows the server's message, and the list keeps
                            // its previous contents.
                            Toast.makeText(PushSettingNewActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success, after an error code and after a parse exception, so
                        // the adapter always sees the current infoItems.
                        adapter.setItems(infoItems);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a failed request, the bottom bar is hidden and the error layout is shown.
                    // Load-more is closed with emptyResult set when nothing is loaded and hasMore
                    // left true, and the retry reloads from the first page.
                    pullRefreshContainer.refreshComplete();
                    findViewById(R.id.bottomContainer).setVisibility(View.GONE);
                    if (error instanceof TimeoutError || !(error instanceof NetworkError)) {
                    }
                    loadMoreContainer.loadMoreFinish(infoItems.isEmpty(), true);
                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PushSettingNewActivity.this.loadInfoItems(0);
                        }
                    }, 3);
                }
            });
            InitApp application = (InitApp) getApplication();
            // The request is queued on the application's shared queue rather than sent directly.
            application.addRequest(request);
        }
    }

    /**
     * Same error layout as the empty-first-page case: the bottom bar is hidden, and a click posts
     * CloseEvent and closes the screen.
     */
    public void showErrorState() {
        findViewById(R.id.bottomContainer).setVisibility(View.GONE);
        findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
        showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CloseEvent());
                finish();
            }
        }, 11);
    }

    private void initViews() {
        disturbToggle = (ToggleButton) findViewById(R.id.disturbBtn);
        listView = (ListView) findViewById(android.R.id.list);
        // The adapter receives the same infoItems list instance that the load methods mutate.
        adapter = new PushSettingNewsAdapter(this, infoItems);

        //下拉刷新容器
        pullRefreshContainer = (PtrFrameLayout) findViewById(R.id.pullRefreshContainer);
        // The refresh header stays visible at least 1000 ms, even when the response arrives
        // sooner.
        pullRefreshContainer.setLoadingMinTime(1000);
        pullRefreshContainer.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // Resets the load-more footer before a refresh so that paging can start again from
                // the first page.
                loadMoreContainer.loadMoreFinish(infoItems.isEmpty(), true);
                loadInfoItems(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is only allowed when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

        });
        // The first load is posted 150 ms later on the UI thread. It therefore runs after
        // initViews has returned and assigned loadMoreContainer, which onRefreshBegin uses.
        pullRefreshContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshContainer.autoRefresh(false);
            }
        }, 150);

        //底部加载更多容器
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
        integralUseDefaultHeader(pullRefreshContainer, loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // With no items there is no cursor, so load-more does nothing until a refresh has
                // filled the list.
                if (infoItems.size() != 0) {
                    loadInfoItems(infoItems.get(infoItems.size() - 1).getId());
                }
            }
        });
        // Load-more fires automatically when the list is scrolled to its end.
        loadMoreContainer.setAutoLoadMore(true);


        listView.setAdapter(adapter);

        ((TextView) findViewById(R.id.titleTextView)).setText("设置");
        findViewById(R.id.leftImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        disturbToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is derived from dndStatus and not from the toggle's checked state.
                // The request therefore always asks for the inverse of the last server-confirmed
                // value.
                setDisturbStatus(dndStatus == 1 ? "0" : "1");
            }
        });
    }

    /**
     * status is "0" or "1". Offline, only the error container is shown, and no request is sent.
     */
    private void setDisturbStatus(final String status) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.bottomContainer).setVisibility(View.GONE);
        } else {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            findViewById(R.id.bottomContainer).setVisibility(View.VISIBLE);
            HashMap<String, String> params = getNetworkRequestHashMap();
            params.put("status", status);
            // The signature is computed over the shared request params plus status, and this map
            // is only used to build the logged URL.
            params.put("sign", ((InitApp) getApplication()).signProductParams(params));
            InitApp application = (InitApp) getApplication();
            String url = "http://mapi.newsapp.example/chem/4.3/pushdisturbset";
            Logger.error(LOG_TAG, "夜间免打扰请求：" + InitApp.buildProductUrl(url, params, false));
            PriorityRequest request = new PriorityRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.error(LOG_TAG, "夜间免打扰：" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("code").equals("0")) {
                            // 请求成功
                            dndStatus = Integer.parseInt(status);
                        } else {
                            // On a rejected change, the toggle is reset to the last confirmed
                            // value and the server's message is shown.
                            disturbToggle.setChecked(dndStatus == 1);
                            Toast.makeText(PushSettingNewActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof ServerError) {
                    }
                    disturbToggle.setChecked(dndStatus == 1);
                    Toast.makeText(PushSettingNewActivity.this, "设置失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley takes the POST body from this method, so the same params and
                    // signature are rebuilt here in the same order as above.
                    HashMap<String, String> params = getNetworkRequestHashMap();
                    params.put("status", status);
                    params.put("sign", ((InitApp) getApplication()).signProductParams(params));
                    return params;
                }
            };
            application.addRequest(request);
        }
    }
}
