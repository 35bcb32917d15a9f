/*
 * Lists announcement messages in a pull-to-refresh ListView that loads further pages when scrolled
 * to the end. loadMessages is the single data path: a null cursor clears the list for a refresh,
 * and the request is built from the host activity's parameters plus cached last-viewed markers. A
 * successful response is saved through NewsDbHelper with the value 8, then read back from the
 * database into newsList, which the adapter displays. refresh starts over with null cursors, while
 * the load-more handler passes the last item's id and pubTime. A NewsLoginEventData prompts
 * re-login and clears stored user data.
 */
package com.meltalia.news.huagong.fragments.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.a.a.i;
import com.a.a.p;
import com.a.a.t;
import com.a.a.u;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.message.MessageActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.adapter.NewsListAdapter;
import com.meltalia.news.huagong.event.LogoutEvent;
import com.meltalia.news.huagong.event.NewsLoginEventData;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.NewsDbHelper;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.StringUtils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.c_2;
import in.srain.cube.views.ptr.d;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小秘书信息页
 *
 */
public class MessageListFragment extends Fragment {

    private ListView listView = null;
    private NewsListAdapter adapter = null;
    /**
     * Single backing list for the adapter. It is changed in place and passed again with
     * adapter.setItems after each change, so the visible rows follow every add or clear.
     */
    private List<NewsItem3> newsList = new ArrayList<NewsItem3>();

    private PtrClassicFrameLayout refreshLayout = null;
    private LoadMoreListViewContainer loadMoreContainer = null;

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_list, container, false);

        listView = (ListView) rootView.findViewById(android.R.id.list);

        adapter = new NewsListAdapter(getActivity(), newsList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The read flag is changed only in memory and redrawn through setItems. The detail
                // screen gets title, pubTime and the id as a string.
                newsList.get(position).setReadFlag(1);
                adapter.setItems(newsList);

                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", newsList.get(position).getTitle());
                intent.putExtra("pubTime", newsList.get(position).getPubTime());
                intent.putExtra("newsKey", newsList.get(position).getNewsId() + "");
                // Type 8 is the same value this fragment passes to NewsDbHelper when saving and
                // querying.
                intent.putExtra("type", "8");
                intent.putExtra("baiduFlag","账户-消息盒子-示例小秘书详情");
                intent.putExtra("clickSource", "1");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
            }
        });

        // 设置刷新view
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pullRefreshContainer);
        refreshLayout.setLoadingMinTime(1000);
        // Pulling down calls refresh, the same full reload the error retries use.
        refreshLayout.setPtrHandler(new c_2() {
            @Override
            public void a(d frame) {
                refresh();
            }

            @Override
            public boolean a(d frame, View content, View header) {
                return c_2.b(frame, listView, header);
            }
        });

        // The cast requires the host to be MessageActivity; any other activity throws
        // ClassCastException when the view is created.
        loadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.loadMoreListViewContainer);

        ((com.meltalia.news.huagong.activity.message.MessageActivity)getActivity()).integralUseDefaultHeader(refreshLayout,loadMoreContainer);

        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The last row supplies the paging cursor: its id becomes last_news_id and its
                // pubTime the database cursor. A last item with id 901 and pubTime 1500000000
                // yields "901" and "1500000000". With an empty list nothing is requested, so the
                // first page must come from refresh.
                if (newsList.size() != 0) {
                    String lastNewsId = String.valueOf(newsList.get(newsList.size() - 1).getNewsId());
                    String lastPubTime = String.valueOf(newsList.get(newsList.size() - 1).getPubTime());
                    loadMessages(lastNewsId,lastPubTime);
                }
            }
        });
        loadMoreContainer.setAutoLoadMore(true);

        listView.setAdapter(adapter);

        // Matched by the d(this) call in onDestroyView, so each created view pairs one a call with
        // one d call.
        b.a.a.c.a().a(this);

        return rootView;
    }

    /**
     * 加载小秘书消息
     * @param lastNewsId 为null时重新加载
     */
    private void loadMessages(final String lastNewsId,final String lastPubTime) {

        // A null id marks a refresh. The list and adapter are emptied before the network check, so
        // a failed refresh shows no stale rows.
        if (lastNewsId == null) {
            newsList.clear();
            adapter.setItems(newsList);
        }

        // 先检查是否有网络
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            // When offline, the error container is shown and the pull indicator stopped, with a
            // retry that calls refresh again.
            rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            refreshLayout.refreshComplete();//取消下拉刷新,显示其他页面
            ((com.meltalia.news.huagong.activity.message.MessageActivity) getActivity())
                    .showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            refresh();
                        }
                    }, 3);
        } else {

            rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
            BaseNewsActivity activity = (BaseNewsActivity) getActivity();
            // The parameter map comes from the host activity, which must be a BaseNewsActivity.
            // last_news_id is added only when paging, so a refresh asks for the newest page.
            HashMap<String, String> requestParams = activity.getNetworkRequestHashMap();
            if (lastNewsId != null) {
                requestParams.put("last_news_id", lastNewsId);
            }

            // Each last-viewed marker is sent only when its cached value in MESSAGE_CAHCE_DATA is
            // non-empty. This method writes only the announcement marker, and only after a
            // successful load.
            if(!"".equals(SharedPrefsUtils.getString2(getActivity(),"MESSAGE_CAHCE_DATA","LAST_VIEWED_PAYMENT_ID",""))){
                requestParams.put("last_viewed_payment_id",SharedPrefsUtils.getString2(getActivity(),"MESSAGE_CAHCE_DATA","LAST_VIEWED_PAYMENT_ID",""));
            }
            if(!"".equals(SharedPrefsUtils.getString2(getActivity(),"MESSAGE_CAHCE_DATA","LAST_VIEWED_DEADLINE_DT",""))){
                requestParams.put("last_viewed_deadline_dt",SharedPrefsUtils.getString2(getActivity(),"MESSAGE_CAHCE_DATA","LAST_VIEWED_DEADLINE_DT",""));
            }
            if(!"".equals(SharedPrefsUtils.getString2(getActivity(),"MESSAGE_CAHCE_DATA","LAST_VIEWED_ANNOUNCEMENT_DT",""))){
                requestParams.put("last_viewed_announcement_dt",SharedPrefsUtils.getString2(getActivity(),"MESSAGE_CAHCE_DATA","LAST_VIEWED_ANNOUNCEMENT_DT",""));
            }
            InitApp application = ((InitApp) getActivity().getApplication());
            String url = InitApp.buildUserUrl("http://news.example/chem/4.3/msgbox/announcements?", requestParams, true);
            // The first callback parses the response string and the second handles the error
            // object. The request is queued through the application at the end of this branch.
            PriorityRequest request = new PriorityRequest(0, url,
                    new p.b_2<String>() {

                        @Override
                        public void a(String response) {

                            // 加载完成
                            refreshLayout.refreshComplete();

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                List<NewsItem3> newsTempList = new ArrayList<NewsItem3>();
                                // Code "0" means the payload is usable. Any other code shows the
                                // server's msg as a toast and adds nothing.
                                if (jsonObject.getString("code").equals("0")) {
                                    // After the news array is handled, the announcement badge is
                                    // cleared. The payment and deadline counts come from
                                    // num_new_payments and num_new_deadlines, but only while a
                                    // user id is stored; without one, both are set to null.
                                    JSONObject jsonObjectInfo = jsonObject.getJSONObject("info");
                                    if (jsonObjectInfo != null) {
                                        JSONArray jsonArray = jsonObjectInfo.getJSONArray("news");
                                        if (jsonArray != null && jsonArray.length() != 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jobject = jsonArray.getJSONObject(i);

                                                if (jobject != null) {
                                                    NewsItem3 newsItem = new NewsItem3();
                                                    newsItem.setTitle(jobject.getString("title"));

                                                    newsItem.setPubTime(jobject.getLong("pubtime"));

                                                    long pubTime = newsItem.getPubTime();
                                                    // pubtime is in seconds and SimpleDateFormat takes
                                                    // milliseconds, so 1500000000 becomes 1500000000000
                                                    // before it is formatted as yyyy-MM-dd HH:mm in the
                                                    // device's default time zone.
                                                    String formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(pubTime * 1000);
                                                    newsItem.setFormatTime(formatTime);
                                                    newsItem.setNewsId(jobject.getInt("news_id"));


                                                    newsTempList.add(newsItem);

                                                }
                                            }
                                            // 缓存到本地数据库
                                            new NewsDbHelper(getActivity()).saveNews(newsTempList, 8);

                                            // The rows shown come from the database read-back for
                                            // the lastPubTime cursor, not directly from
                                            // newsTempList. They are appended to newsList; on a
                                            // refresh the cursor is null and the list was cleared,
                                            // so these rows form the whole list.
                                            List<NewsItem3> cachedItems = new NewsDbHelper(getActivity()).queryLatestNews(8, lastPubTime);
                                            for (int i = 0; i < cachedItems.size(); i++) {
                                            newsList.add(cachedItems.get(i));
                                            }
                                        } else {
                                            // An empty page shows the no-messages view only when
                                            // the list is also empty, as after a refresh. An empty
                                            // page during paging changes nothing visible.
                                            if (newsList.size() == 0) { // 仅在刷新时显示
                                                rootView.findViewById(R.id.errorContainerNew).setVisibility(View.VISIBLE);
                                                refreshLayout.refreshComplete();//取消下拉刷新,显示其他页面
                                                ((com.meltalia.news.huagong.activity.message.MessageActivity) getActivity())
                                                        .showErrorLayoutNew(rootView.findViewById(R.id.errorContainerNew), null, R.drawable.ic_error_message_null, "没有示例小秘书信息", null);
                                            }
                                        }

                                        ((com.meltalia.news.huagong.activity.message.MessageActivity)getActivity()).setAnnouncementsCount(null);
                                        ((com.meltalia.news.huagong.activity.message.MessageActivity)getActivity()).setPaymentsCount("".equals(SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""))? null : jsonObjectInfo.getInt("num_new_payments") + "");
                                        ((com.meltalia.news.huagong.activity.message.MessageActivity)getActivity()).setDeadlinesCount("".equals(SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""))? null : jsonObjectInfo.getInt("num_new_deadlines") + "");

                                    }
                                    // Stores the first row's pubTime as
                                    // LAST_VIEWED_ANNOUNCEMENT_DT, which the next request sends as
                                    // last_viewed_announcement_dt. With an empty list the stored
                                    // marker is left unchanged.
                                    if(newsList.size()>0) {
                                        SharedPrefsUtils.putString2(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_ANNOUNCEMENT_DT", newsList.size() > 0? newsList.get(0).getPubTime()+"" : "");
                                    }
                                } else {
                                    Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }

                                // Paging state is reported only on load-more requests, where
                                // lastPubTime is set. An empty list reports empty with no more
                                // pages. Otherwise more pages are assumed when this response
                                // parsed at least 20 items: 20 keeps auto-loading, while 7 stops
                                // it. refresh() resets this state itself.
                                if (!StringUtils.isEmpty(lastPubTime)) {
                                    loadMoreContainer.loadMoreFinish(newsList.isEmpty(),newsList.isEmpty()?false:newsTempList.size() >= 20); //下一页是否有内容,防止多次调用底部加载
                                }


                            } catch (Exception e) {
                                // A missing key or malformed JSON ends parsing here with only a
                                // stack trace. The finally block still passes newsList to the
                                // adapter, so rows appended before the failure are shown.
                                e.printStackTrace();
                            } finally {
                                adapter.setItems(newsList);
                            }

                        }
                    }, new p.a_2() {

                @Override
                public void a(u error) {
                    // On failure the pull indicator is stopped and the error container shown
                    // before the activity check, which returns early when the fragment is
                    // detached. Errors of type t and i install a retry layout with codes 2 and 0.
                    // Any other error type leaves the container visible without calling
                    // showErrorLayout.
                    refreshLayout.refreshComplete();//取消下拉刷新,显示其他页面
                    rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);

                    // 加载完成
                    refreshLayout.refreshComplete();
                    // 获取网络数据失败
                    if (getActivity() == null) {
                        return;
                    }
                    if (error instanceof t) {
                        ((com.meltalia.news.huagong.activity.message.MessageActivity) getActivity())
                                .showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        refresh();
                                    }
                                }, 2);
                    } else if (error instanceof i) {
                        ((com.meltalia.news.huagong.activity.message.MessageActivity) getActivity())
                                .showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        refresh();
                                    }
                                }, 0);
                    }
                }
            });
            // add the request object to the queue to be executed
            application.addRequest(request);
        }
    }

    /**
     * Marks load-more as possibly having more pages, so an earlier no-more state does not block
     * scrolling. Then it reloads from scratch with null cursors.
     */
    public void refresh() { // 下拉刷新
        loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
        loadMessages(null,null);
    }

    /**
     * Only while attached, shows a confirm dialog with eventData's name as its text. Both buttons
     * close it and clear the stored user data, and only 重新登录 also opens LoginActivity.
     */
    public void onEvent(NewsLoginEventData eventData)
    {
        if (getActivity() != null)
        {
            InitApp.showConfirmDialog(getActivity(), eventData.getName(), "重新登录", "取消", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    InitApp.dismissCurrentDialog();

                    clearUserData(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    InitApp.dismissCurrentDialog();

                    clearUserData(getActivity());
                }
            });
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        b.a.a.c.a().d(this);
    }

    /**
     * Blanks the contact, id, name and token keys in USER_PRIVATE_DATA, then hands a new
     * LogoutEvent to the same object used in onCreateView. With USER_ID_KEY empty, later
     * successful loads set the payment and deadline counts to null.
     */
    public void clearUserData(Context context)
    {
        SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
        SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
        SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
        SharedPrefsUtils.putString2(context, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");

        b.a.a.c.a().e(new LogoutEvent());
    }
}
