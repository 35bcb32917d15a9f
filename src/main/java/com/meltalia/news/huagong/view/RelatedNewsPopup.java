/*
 * Popup listing news related to a class id and an info item id, loaded 20 at a time from
 * getinfowithitem. The view passed in is the popup's content, and initViews wires its list, close
 * button, pull-to-refresh and load-more containers, then calls loadNews(null) for the first page.
 * A null backTime clears the list and starts over, while load-more passes the last item's pubtime
 * to fetch older items. Tapping an item hands its details to the OnContentSelectListener and
 * dismisses the popup. The activity must be a BaseNewsActivity whose application is InitApp.
 */
package com.meltalia.news.huagong.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.a.a.u;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.adapter.NewsListAdapter;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.c_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相关新闻悬浮窗口
 */
public class RelatedNewsPopup extends PopupWindow {

    private ListView listView = null;
    private NewsListAdapter adapter = null;
    /**
     * Backing list shared with the adapter; loadNews clears or appends to it and sets it on the
     * adapter again after each response.
     */
    private List<NewsItem3> newsList = new ArrayList<>();
    private Activity activity;
    private in.srain.cube.views.ptr.d refreshContainer = null;
    private LoadMoreListViewContainer loadMoreContainer = null;

    private final static int REQUEST_CODE_LOGIN = 10000;

    public interface OnContentSelectListener{
        public void getContent(String newskey,String down_url,String pubtime,int knowledge_fav);
    }

    private OnContentSelectListener contentListener;
    /**
     * The content view given to PopupWindow; all child views are looked up in it.
     */
    View anchorView;
    private String classId;
    private String infoItemId;


    public RelatedNewsPopup(View base,int width,int height,String classId,String infoItemId,OnContentSelectListener l,Activity activity){
        super(base,width,height);
        anchorView=base;
        this.classId=classId;
        this.infoItemId=infoItemId;
        contentListener =l;
        this.activity=activity;
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        initViews();
    }


    private void initViews() {
        anchorView.findViewById(R.id.closeIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView = (ListView) anchorView.findViewById(android.R.id.list);

        adapter = new NewsListAdapter(activity, newsList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the key and pubtime as strings, the title as the second argument and 3 as
                // the last, then closes the popup.
                contentListener.getContent(""+newsList.get(position).getNewsKey()
                        , newsList.get(position).getTitle(),
                        ""+newsList.get(position).getPubTime(),3);
                dismiss();
            }
        });

        refreshContainer = (in.srain.cube.views.ptr.d) anchorView.findViewById(R.id.pullRefreshContainer);
        refreshContainer.setLoadingMinTime(1000);
        // 设置下拉刷新
        refreshContainer.setPtrHandler(new c_2() {

            @Override
            public void a(in.srain.cube.views.ptr.d frame) {
                // Reports that more may load before reloading, so an earlier end-of-list state
                // from load-more does not persist after a pull.
                loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
                loadNews(null);
            }

            @Override
            public boolean a(in.srain.cube.views.ptr.d frame, View content, View header) {
                return c_2.b(frame, listView, header);
            }

        });

        loadMoreContainer = (LoadMoreListViewContainer) anchorView.findViewById(R.id.loadMoreListViewContainer);
        ((BaseNewsActivity)activity).integralUseDefaultHeader(refreshContainer, loadMoreContainer);

        loadMoreContainer.setLoadMoreHandler(new in.srain.cube.views.loadmore.e() {
            @Override
            public void a(in.srain.cube.views.loadmore.a_2 loadMoreContainer) {
                // Load-more uses the oldest loaded pubtime as the cursor; with an empty list
                // nothing is requested.
                if (newsList.size() != 0)
                    loadNews("" + newsList.get(newsList.size() - 1).getPubTime());
            }
        });

        loadMoreContainer.setAutoLoadMore(true);

        listView.setAdapter(adapter);

        // Runs last because loadNews and its callbacks use the adapter and both containers
        // assigned above.
        loadNews(null);

    }

    /** The error layout, of the given type, whose tap loads the news again. */
    private void showRetryLayout(int type) {
        ((BaseNewsActivity) activity).showErrorLayout(anchorView.findViewById(R.id.errorContainer), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNews(null);
            }
        }, type);
    }

    private void loadNews(String backTime) {
        // null means a fresh load: the list is emptied and the adapter is shown the empty list
        // before the request.
        if (backTime == null) {
            newsList.clear();
            adapter.setItems(newsList);
        }

        // With no network the error container shows retry type 3 and no request is made.
        if (!NetworkUtils.isNetworkAvailable((Context) activity)) {
            // 当前无网络
            anchorView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            refreshContainer.d();
            showRetryLayout(3);
            return;
        } else {
            anchorView.findViewById(R.id.errorContainer).setVisibility(View.GONE);

            HashMap<String, String> params = new HashMap<>();
            // Only a stored user id leads to a request; otherwise the else branch shows error type
            // 4 without a retry listener.
            if (!TextUtils.isEmpty(SharedPrefsUtils.getString2(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
                params.put("user_id", SharedPrefsUtils.getString2(activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                params.put("access_token", SharedPrefsUtils.getString2(activity, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                params.put("product_type", "7");
                params.put("page_count", "20");
                params.put("device_type","0");
                params.put("version", InitApp.appVersion);
                params.put("class_id", classId);
                params.put("info_item_id",infoItemId);
                // pubtime is sent only for load-more pages.
                if (!TextUtils.isEmpty(backTime))
                    params.put("pubtime", backTime);

                InitApp application = (InitApp) activity.getApplication();

                String url = InitApp.buildProductUrl("https://api.chemnews.example/chem/4.3/getinfowithitem?", params, true);

                PriorityRequest request = new PriorityRequest(0, url, new com.a.a.p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        refreshContainer.d();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            List<NewsItem3> tempList = new ArrayList<NewsItem3>();
                            if (jsonObject.getString("code").equalsIgnoreCase("0")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("info");
                                if (jsonArray != null && jsonArray.length() != 0) {
                                    // Each entry needs title, newskey and pubtime; a missing field
                                    // throws into the catch before addAll, so a page with one bad
                                    // entry adds nothing.
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        JSONObject jo = jsonArray.getJSONObject(i);
                                        if (jo != null) {
                                            NewsItem3 newsItem = new NewsItem3();
                                            newsItem.setTitle(jo.getString("title"));
                                            newsItem.setNewsKey(jo.getInt("newskey"));
                                            newsItem.setPubTime(jo.getLong("pubtime"));
                                            tempList.add(newsItem);
                                        }
                                    }

                                    newsList.addAll(tempList);
                                } else {
                                    // An empty page shows the error layout (type 4, no retry) only
                                    // when nothing is loaded yet; otherwise the current items
                                    // stay.
                                    if(newsList.size()==0) {
                                        anchorView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                        refreshContainer.d();
                                        ((BaseNewsActivity) activity).showErrorLayout(anchorView.findViewById(R.id.errorContainer), null, 4);
                                    }
                                }
                            } else {
                                // Codes 1011 and 1012 clear the cached user and offer a re-login;
                                // both choices finish the activity.
                                if("1011".equalsIgnoreCase(jsonObject.getString("code")) || "1012".equalsIgnoreCase(jsonObject.getString("code"))){
                                    ((BaseNewsActivity)activity).clearUserCache(activity);
                                    InitApp.showConfirmDialog(activity, jsonObject.getString("msg"), "重新登录", "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(activity, LoginActivity.class);
                                            activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
                                            ((BaseNewsActivity) activity).overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                            activity.finish();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.finish();
                                        }
                                    }, null);
                                }else {
                                    // Any other non-zero code shows msg and a tappable retry
                                    // layout.
                                    Toast.makeText(activity, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    anchorView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                    showRetryLayout(4);
                                }
                            }

                            // More can load only when items exist and this page was full: 20
                            // entries keep load-more on, while 7 mark the end. After the 1011/1012
                            // branch tempList is empty, so that case also ends it.
                            loadMoreContainer.loadMoreFinish(newsList.isEmpty(), !newsList.isEmpty() && tempList.size() >= 20);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse failures, including a missing code, stop load-more and show
                            // the retry layout only when the list is empty.
                            loadMoreContainer.loadMoreFinish(newsList.isEmpty(), false);
                            if (newsList.isEmpty()) {
                                anchorView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                showRetryLayout(4);
                            }
                        } finally {
                            // Runs on every outcome, so the adapter always reflects newsList.
                            adapter.setItems(newsList);
                        }
                    }
                }, new com.a.a.p.a_2() {

                    @Override
                    public void a(u error) {
                        refreshContainer.d();
                        anchorView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        refreshContainer.d();

                        // com.a.a.t errors get retry type 2 and com.a.a.i errors type 0; any other
                        // type leaves the container visible without a layout call.
                        if (error instanceof com.a.a.t) {
                            showRetryLayout(2);
                        } else if (error instanceof com.a.a.i) {
                            showRetryLayout(0);
                        }
                    }
                });

                ((InitApp) activity.getApplication()).addRequest(request);
            } else {
                // 未登录
                anchorView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                refreshContainer.d();
                ((BaseNewsActivity) activity).showErrorLayout(anchorView.findViewById(R.id.errorContainer),  null, 4);
            }
        }
    }


}
