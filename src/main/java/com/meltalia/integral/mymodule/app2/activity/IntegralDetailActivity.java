/*
 * Shows the user's score records grouped by date in an always-expanded pinned-header list, with
 * pull-to-refresh and paging. onCreate builds the views and then posts an automatic refresh. The
 * pull handler calls loadDetail(null) for the first page, and the load-more handler calls
 * loadDetail with the id of the last record shown. loadDetail puts the saved user fields into a
 * signed URL and queues the request. Its response callback rebuilds or extends the shared
 * recordsByDate map that the adapter displays, and lastDate carries the last group's date between
 * pages so a day split across two pages becomes one group.
 */
package com.meltalia.integral.mymodule.app2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.a.a.a.t;
import com.a.a.p;
import com.a.a.u;
import com.meltalia.integral.mymodule.app2.AppResources;
import com.meltalia.integral.mymodule.app2.IntegralBaseActivity;
import com.meltalia.integral.mymodule.app2.ScoreRuleActivity;
import com.meltalia.integral.mymodule.app2.adapter.IntegralDetailAdapter;
import com.meltalia.integral.mymodule.app2.bean.DataHolder;
import com.meltalia.integral.mymodule.app2.util.ActivityUtils;
import com.meltalia.integral.mymodule.app2.util.ApiUrls;
import com.meltalia.integral.mymodule.app2.util.DialogUtils;
import com.meltalia.integral.mymodule.app2.util.LoginLauncher;
import com.meltalia.integral.mymodule.app2.util.NetworkUtils;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;
import com.meltalia.integral.mymodule.app2.util.RequestHelper;
import com.meltalia.integral.mymodule.app2.util.SignUtils;
import com.meltalia.integral.mymodule.app2.view.PinnedHeaderExpandableListView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralDetailActivity extends IntegralBaseActivity implements View.OnClickListener {

    private PinnedHeaderExpandableListView expandableListView;
    private IntegralDetailAdapter adapter;
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    /**
     * Maps each date key, in insertion order, to that day's records. The same map instance is
     * handed to the adapter. A first-page response clears it, and later pages append new dates or
     * replace a repeated one.
     */
    private Map<String, List<DataHolder>> recordsByDate = null;
    /**
     * Date of the last group added. "1" is the reset value after a first-page response, so the
     * first group of a fresh load merges with nothing unless its date string is literally "1".
     */
    private String lastDate = "1";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_integral_detail);
        ActivityUtils.setStatusBarColor(this, AppResources.color.status_bar_color);

        initView();
        // Must follow initView, because the posted runnable uses refreshLayout and triggers the
        // handler that calls loadDetail.
        startAutoRefresh();
    }


    private void initView() {
        // Created before the adapter at construction below, so the adapter and this activity hold
        // the same map.
        recordsByDate = new LinkedHashMap<>();
        findViewById(AppResources.id.backIV).setOnClickListener(this);

        expandableListView = (PinnedHeaderExpandableListView) findViewById(AppResources.id.integralExpandableListView);

        refreshLayout = (PtrClassicFrameLayout) findViewById(AppResources.id.pullRefreshContainer);
        // Keeps the refresh header showing for at least 1000 ms, even when the response comes back
        // sooner.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list itself is scrolled to its top; the list is
                // checked rather than the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, expandableListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets the footer to "not empty, more available" so paging can start again once
                // the reload lands.
                loadMoreContainer.loadMoreFinish(false, true);
                loadDetail(null);
            }
        });

        loadMoreContainer = (LoadMoreListViewContainer) findViewById(AppResources.id.loadMoreListViewContainer);
        setupLoadMore(loadMoreContainer);
        // Load the next page starting after the id of the last shown record
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Reads the id of the last child of the last group, which is the last record on
                // screen. For example, with groups holding 3 and 2 records it reads child 1 of
                // group 1. That id is sent as the paging cursor.
                long id = adapter.getChildId(adapter.getGroupCount() - 1, adapter.getChildrenCount(adapter.getGroupCount() - 1) - 1);
                Log.e("ddd", id + "");
                loadDetail(id + "");
            }
        });


        adapter = new IntegralDetailAdapter(this, recordsByDate);
        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null);
        // Groups stay expanded; clicks on group headers are consumed
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Returning true consumes the click, so the list never collapses a group.
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.backIV) {
            finish();
        }
    }


    private void startAutoRefresh() {
        // Runs autoRefresh 150 ms later through the view's message queue; autoRefresh then invokes
        // onRefreshBegin, which performs the first load.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(false);
            }
        }, 150);
    }

    /**
     * A null id requests the first page and replaces the list. A non-null id requests the records
     * after that id and appends them.
     */
    private void loadDetail(final String id) {
        // When offline, stops the refresh animation and swaps the main layout for the error
        // container. Its button retries from the first page.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            refreshLayout.refreshComplete();
            findViewById(AppResources.id.errorContainer).setVisibility(View.VISIBLE);
            findViewById(AppResources.id.mainLL).setVisibility(View.GONE);
            showErrorByType(findViewById(AppResources.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDetail(null);
                }
            }, 3);
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        // Each field comes from the "USER_PRIVATE_DATA" prefs with an empty-string default. All of
        // them go, with the detail URL, to SignUtils.buildSignedUrl.
        paramsMap.put("user_id", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
        paramsMap.put("user_name", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", ""));
        paramsMap.put("product_type", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", ""));
        paramsMap.put("access_token", PrefsUtils.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
        // The id parameter is present only when paging.
        if (id != null) {
            paramsMap.put("id", id);
        }
        String url = SignUtils.buildSignedUrl(ApiUrls.DETAIL_URL, paramsMap, true);

        RequestHelper.addToQueue(new t(0, url,
                new p.b_2<String>() {
                    @Override
                    public void a(String response) {
                        // Stopped before parsing, so the animation ends even if parsing throws.
                        refreshLayout.refreshComplete();
                        try {
                            Log.e("detailResponse:", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // The map is cleared only once the response has arrived, so the old
                            // list stays visible while a reload is in flight.
                            if (id == null) {
                                recordsByDate.clear();
                                lastDate = "1";
                            }
                            // Code "0" fills the list; 1011 and 1012 open a dialog; any other code
                            // shows its msg as a toast.
                            if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                                findViewById(AppResources.id.errorContainer).setVisibility(View.GONE);
                                findViewById(AppResources.id.mainLL).setVisibility(View.VISIBLE);

                                // Expected shape: "info" is an array of day objects, each with a
                                // "date" and its own "info" array of records that carry id, score
                                // and msg.
                                JSONArray info = jsonObject.getJSONArray("info");
                                // Collects every record of this page across all days; only its
                                // size is used, to decide whether more pages exist.
                                List<DataHolder> currentPageData = new LinkedList<>();
                                for (int j = 0; j < info.length(); j++) {
                                    List<DataHolder> data = new LinkedList<>();
                                    JSONObject current = info.getJSONObject(j);
                                    JSONArray data2 = current.getJSONArray("info");
                                    for (int i = 0; i < data2.length(); i++) {
                                        JSONObject item = data2.getJSONObject(i);
                                        DataHolder dataHolder = new DataHolder();
                                        dataHolder.setId(item.getInt("id"));
                                        dataHolder.setScore(item.getString("score"));
                                        dataHolder.setMsg(item.getString("msg"));

                                        data.add(dataHolder);
                                        currentPageData.add(dataHolder);
                                    }

                                    // The first group continues the previous page's last date: merge into it
                                    if (j == 0 && lastDate.equals(current.getString("date"))) {
                                        List<DataHolder> lastList = new LinkedList<>();
                                        lastList = recordsByDate.get(lastDate);
                                        lastList.addAll(data);
                                        data.clear();
                                        data.addAll(lastList);
                                    }

                                    lastDate = current.getString("date");
                                    Log.e("date", lastDate);
                                    // A new date is appended at the end; a repeated date replaces
                                    // its value in place.
                                    recordsByDate.put(lastDate, data);
                                }

                                // The empty flag is true only when the map has no groups. More
                                // pages are signalled only when this page held at least 10
                                // records: 10 keeps paging open, while 7 ends it.
                                loadMoreContainer.loadMoreFinish(recordsByDate.isEmpty(), !recordsByDate.isEmpty() && currentPageData.size() >= 10);
                                Log.e("aaa", recordsByDate.isEmpty() + "===" + (!recordsByDate.isEmpty() && currentPageData.size() >= 10));
                                if (recordsByDate.size() >= 1) {
                                    // Passes the shared map again, then expands every group,
                                    // including groups added by this page.
                                    adapter.setData(recordsByDate);
                                    adapter.notifyDataSetChanged();
                                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                                        expandableListView.expandGroup(i);
                                    }
                                }else{
                                    // With no records at all, the error container's button closes
                                    // this screen and opens ScoreRuleActivity instead of retrying.
                                    findViewById(AppResources.id.errorContainer).setVisibility(View.VISIBLE);
                                    findViewById(AppResources.id.mainLL).setVisibility(View.GONE);
                                    showErrorByType(findViewById(AppResources.id.errorContainer), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                            startActivity(new Intent(IntegralDetailActivity.this, ScoreRuleActivity.class));
                                        }
                                    }, 8);
                                }
                            } else if ("1011".equalsIgnoreCase(jsonObject.getString("code")) || "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
                                // Shows the server msg. Both buttons clear the saved login info
                                // and finish; the second button also launches the login action
                                // first.
                                DialogUtils.showDialogWithCallbacks(IntegralDetailActivity.this, jsonObject.getString("msg"),
                                        null,
                                        "\u53d6\u6d88",
                                        "\u91cd\u65b0\u767b\u5f55",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                PrefsUtils.clearLoginInfo(IntegralDetailActivity.this);
                                                finish();
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                PrefsUtils.clearLoginInfo(IntegralDetailActivity.this);
                                                LoginLauncher.launch(IntegralDetailActivity.this, "com.meltalia.integral.login");
                                                finish();
                                            }
                                        },
                                        null,
                                        false);
                            } else {
                                Toast.makeText(IntegralDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any parse or missing-key failure is only printed, and nothing after
                            // the failing step runs.
                            e.printStackTrace();
                        }
                    }
                },
                new p.a_2() {
                    @Override
                    public void a(u error) {
                        // When the request fails, stops both the refresh and the load-more
                        // indicators and shows the error container, whose button reloads from the
                        // first page.
                        refreshLayout.refreshComplete();
                        loadMoreContainer.loadMoreFinish(false, true);
                        findViewById(AppResources.id.errorContainer).setVisibility(View.VISIBLE);
                        findViewById(AppResources.id.mainLL).setVisibility(View.GONE);
                        showErrorByType(findViewById(AppResources.id.errorContainer), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadDetail(null);
                            }
                        }, 0);
                    }
                }), this);

    }
}
