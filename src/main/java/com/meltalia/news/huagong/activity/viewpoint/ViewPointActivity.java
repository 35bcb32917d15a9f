/*
 * Shows a pull-to-refresh, load-more list of news items for one of two info types: 9 when no
 * "title" extra is passed and 10 when one is. onCreate reads the title, wires the views and
 * listeners, then calls requestNewsList(null) for the first page. Each response is parsed, saved
 * through NewsDbHelper, and then the shared newsList is refilled from a database query of that
 * type, so the adapter shows what the database returns. Load-more passes the last item's newsKey
 * as the paging anchor. Tapping a row marks it read and opens DetailActivity.
 */
package com.meltalia.news.huagong.activity.viewpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.t;
import com.a.a.i;
import com.a.a.p;
import com.a.a.u;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.adapter.NewsListAdapter2;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.util.StringUtils;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.NewsDbHelper;
import com.meltalia.news.huagong.model.NewsItem3;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.c_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewPointActivity extends BaseNewsActivity {

    /**
     * onActivityResult reloads the first page only when this code comes back together with
     * RESULT_OK.
     */
    public static final int detailRequestCode = 2000;

    /**
     * The adapter holds this same list instance. A first-page load clears it, and every successful
     * response appends the rows returned by the database query.
     */
    private List<NewsItem3> newsList;

    /**
     * 下拉刷新容器 使用ultra-ptr
     */
    private PtrClassicFrameLayout refreshLayout;
    /**
     * 资讯列表
     */
    private ListView newsListView;
    /**
     * 列表适配器
     */
    private NewsListAdapter2 adapter;
    /**
     * 加载更多view
     */
    private LoadMoreListViewContainer loadMoreContainer;

    private TextView titleView;
    /**
     * Stays empty when there is no title extra. Empty selects info type 9 in the request and the
     * detail intent, and non-empty selects 10.
     */
    private String pageTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpoint);
        // getString can return null when the extras lack "title". TextUtils.isEmpty treats null as
        // empty, so null still maps to type 9.
        if(getIntent().getExtras() != null){
            pageTitle = getIntent().getExtras().getString("title");
        }
        // The views must exist before initListeners attaches the item click handler to
        // newsListView. loadData runs last so the first request finds the adapter and containers
        // ready.
        initViews();
        initListeners();
        loadData();
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "首页-星河视点";
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.menuNameT);
        if (!TextUtils.isEmpty(pageTitle)) {
            titleView.setText(pageTitle);
        }

        // The list must be created before the adapter on the next lines, because the adapter is
        // given this reference and never gets a new one.
        newsList = new ArrayList<>();
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            }
        });
        adapter = new NewsListAdapter2(this, newsList);
        newsListView = (ListView) findViewById(R.id.newsListView);


        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.pullRefreshContainer);
        // Keeps the refresh header visible for at least 1000 ms, even when the response arrives
        // sooner.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View v, View h) {
                // The decision is made with newsListView as the content view, not the view
                // argument passed in.
                return c_2.b(frame, newsListView, h);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A null key requests the first page. loadMoreFinish(false, true) resets the
                // footer so paging can start again after a list that had reached its end.
                requestNewsList(null);
                loadMoreContainer.loadMoreFinish(false, true);
            }
        });
        // Assigned after the refresh handler is registered. That handler reads this field only
        // when a refresh actually starts, which is after onCreate.
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.loadMoreListViewContainer);
        integralUseDefaultHeader(refreshLayout, loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            // The last item's numeric newsKey is turned into a string, e.g. 1234 becomes "1234".
            // That string is the newskey parameter, and it also selects the load-more path in
            // requestNewsList.
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // 以当前最后一条资讯的newskey加载下一页
                requestNewsList(((NewsItem3) adapter.getItem(adapter.getCount()-1)).getNewsKey()+"");
            }
        });
        newsListView.setAdapter(adapter);

    }

    private void initListeners(){
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "type" extra mirrors the info_type choice in requestNewsList, 9 or 10, so
                // the detail screen matches the list it came from.
                Intent intent = new Intent(ViewPointActivity.this, DetailActivity.class);
                intent.putExtra("title", ((NewsItem3) adapter.getItem(position)).getTitle());
                intent.putExtra("pubTime", ((NewsItem3) adapter.getItem(position)).getPubTime());
                intent.putExtra("newsKey", ((NewsItem3) adapter.getItem(position)).getNewsKey()+"");
                intent.putExtra("clickSource", "1");
                intent.putExtra("sccid", "0");
                if (TextUtils.isEmpty(pageTitle)) {
                    intent.putExtra("type", "9");
                } else {
                    intent.putExtra("type", "10");
                }
                intent.putExtra("baiduFlag", "首页-星河视点详情");
                ((NewsItem3) adapter.getItem(position)).setReadState(1);
                // The read state set on the item just above is visible only after the adapter
                // redraws. This happens before the detail screen starts.
                adapter.notifyDataSetChanged();
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
            }
        });
    }

    /**
     * A null or empty newsKey means a first-page load, which clears the list. Any other value
     * means load-more, which appends and updates the footer. Callers of the first-page path reset
     * the footer themselves.
     */
    private void requestNewsList(final String newsKey) {
        // Offline path: stop the refresh header, show the error container instead of the list, and
        // attach a retry that reloads the first page.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "当前无网络连接，请稍后重试", Toast.LENGTH_SHORT).show();
            refreshLayout.refreshComplete();
            // The footer is finished only for load-more calls. First-page callers already reset
            // it.
            if (!StringUtils.isEmpty(newsKey)) {
                loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
            }
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.markLayout).setVisibility(View.GONE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestNewsList(null);
                    loadMoreContainer.loadMoreFinish(false, true);
                }
            }, 3);
        } else {
            // The list is cleared before the request, so the adapter shows an empty list until the
            // database rows are appended.
            if (StringUtils.isEmpty(newsKey)){
                newsList.clear();
                adapter.notifyDataSetChanged();
            }

            // These parameters go into the URL query string. A second map with different key names
            // is built in q further down.
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("product_type", "7");
            if(!StringUtils.isEmpty(newsKey)){
                paramMap.put("newskey", newsKey);
            }
            if (TextUtils.isEmpty(pageTitle)){
                paramMap.put("info_type", "9");
            }else{
                paramMap.put("info_type", "10");
            }
            // The page size of 15 is repeated in the database query and in the has-more test, so
            // all three must change together.
            paramMap.put("page_count", "15");

            InitApp initApp = (InitApp) this.getApplication();
            String requestUrl = InitApp.buildProductUrl("https://mapi.chemnews.example/chem/4.3/newslist?", paramMap, true);
            t httpStringRequest = new t(0, requestUrl, new p.b_2<String>() {
                @Override
                public void a(String s) {
                    // The refresh header is stopped before the code is checked, so it also stops
                    // for unknown codes and for parse failures.
                    refreshLayout.refreshComplete();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Code "0" fills the list and "1003" shows the error layout. Any other
                        // code leaves the screen as it is, and exceptions from missing fields are
                        // only printed.
                        if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
                            JSONArray data = jsonObject.getJSONArray("info");
                            List<NewsItem3> newList = new ArrayList<>();
                            // The pattern formats in the device's default time zone.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            for (int index = 0; index < data.length(); index++) {
                                JSONObject dataObj = data.getJSONObject(index);
                                NewsItem3 newsItem = new NewsItem3();
                                newsItem.setTitle(dataObj.getString("title"));
                                newsItem.setNewsKey(dataObj.getInt("newskey"));
                                newsItem.setSccid(dataObj.getInt("sccid"));
                                newsItem.setClassId(dataObj.getInt("class_id"));
                                newsItem.setPubTimestamp(dataObj.getLong("pubtime"));
                                // pubtime is in seconds and Date expects milliseconds, so
                                // 1500000000 becomes 1500000000000.
                                newsItem.setPubTime(simpleDateFormat.format(new Date(dataObj.getLong("pubtime") * 1000)));
                                newsItem.setSiteId(dataObj.getInt("site_id"));
                                newList.add(newsItem);
                            }

                            // Parsed items are not shown directly. They are saved under the type,
                            // then read back with the same type, newsKey and page size, and those
                            // rows are appended.
                            NewsDbHelper newsDbHelper = new NewsDbHelper(ViewPointActivity.this);
                            if (TextUtils.isEmpty(pageTitle)) {
                                newsDbHelper.saveNewsList(newList, 9);
                                List<NewsItem3> dbNews = newsDbHelper.queryNewsList(9, newsKey, "15");
                                newsList.addAll(dbNews);
                            } else {
                                newsDbHelper.saveNewsList(newList, 10);
                                List<NewsItem3> dbNews = newsDbHelper.queryNewsList(10, newsKey, "15");
                                newsList.addAll(dbNews);
                            }

                            // Footer state for load-more: it is marked empty when nothing is
                            // listed, and more is allowed only when the list is non-empty and this
                            // page returned exactly 15 items. A page of 9 items ends paging.
                            if (!StringUtils.isEmpty(newsKey)){
                                loadMoreContainer.loadMoreFinish(newsList.isEmpty(), !newsList.isEmpty() && newList.size() == 15);
                            }
                            // With no rows at all, the error layout replaces the list and offers a
                            // first-page retry.
                            if (newsList.size()>0){
                                adapter.notifyDataSetChanged();
                                findViewById(R.id.errorContainer).setVisibility(View.GONE);
                                findViewById(R.id.markLayout).setVisibility(View.VISIBLE);
                            }else{
                                findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                                findViewById(R.id.markLayout).setVisibility(View.GONE);
                                showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestNewsList(null);
                                        loadMoreContainer.loadMoreFinish(false, true);
                                    }
                                }, 1);
                            }
                        }else if ("1003".equalsIgnoreCase(jsonObject.getString("code"))) {
                            // Code 1003 shows the error layout with 0. It does not clear the list
                            // or finish the footer.
                            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                            findViewById(R.id.markLayout).setVisibility(View.GONE);
                            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestNewsList(null);
                                    loadMoreContainer.loadMoreFinish(false, true);
                                }
                            }, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new p.a_2() {
                @Override
                public void a(u requestError) {
                    // Mirrors the offline path. The footer is finished only for load-more calls,
                    // and the error container replaces the list.
                    refreshLayout.refreshComplete();
                    if (!StringUtils.isEmpty(newsKey)) {
                        loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
                    }
                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    findViewById(R.id.markLayout).setVisibility(View.GONE);
                    showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestNewsList(null);
                            loadMoreContainer.loadMoreFinish(false, true);
                        }
                    }, 0);
                    // The layout is first shown with 0. When requestError matches one of these two
                    // types, showErrorLayout is called again with 2 or 3.
                    if (requestError instanceof com.a.a.t) {
                        showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestNewsList(null);
                                loadMoreContainer.loadMoreFinish(false, true);
                            }
                        }, 2);
                    }
                    if (requestError instanceof i) {
                        showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestNewsList(null);
                                loadMoreContainer.loadMoreFinish(false, true);
                            }
                        }, 3);
                    }
                }
            }) {
                // 请求参数及签名
                @Override
                protected Map<String, String> q() {
                    // The key names differ from the URL map: producttype, infotype and pn instead
                    // of product_type, info_type and page_count. The values are the same.
                    HashMap<String, String> param = new HashMap<>();
                    param.put("producttype", "7");
                    if(!StringUtils.isEmpty(newsKey)){
                        param.put("newskey", newsKey);
                    }
                    if (TextUtils.isEmpty(pageTitle)){
                        param.put("infotype", "9");
                    }else{
                        param.put("infotype", "10");
                    }
                    param.put("pn", "15");
                    // The signature is computed before "sign" is added, so it covers only the four
                    // parameters above.
                    String sign = ((InitApp) getApplication()).signProductParams(param);
                    param.put("sign", sign);
                    return param;
                }
            };
            initApp.addRequest(httpStringRequest);
        }
    }

    private void loadData(){
        // The initial load is a first-page request, the same as a pull-to-refresh.
        requestNewsList(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A first-page reload here also resets the load-more footer, in the same way as the
        // refresh handler.
        if (requestCode == detailRequestCode && resultCode == RESULT_OK){
            requestNewsList(null);
            loadMoreContainer.loadMoreFinish(false, true);
        }
    }
}
