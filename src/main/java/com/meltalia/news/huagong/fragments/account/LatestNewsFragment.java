/*
 * Shows a paged list of news items of type 7 with pull-to-refresh and automatic load-more, and
 * opens a detail screen for an item only when the user is logged in. Views are found in
 * onCreateView and wired in initViews once the host activity exists; refreshes and page loads all
 * go through loadNews, whose pushTime argument is "0" for a fresh first page or the last item's
 * publish time for the next one. Responses are parsed into NewsItem3 objects, saved through
 * NewsDbHelper, given their read status from it and handed to the adapter, while other server
 * codes open dialogs or an error layout. newsList is the one list shared by the adapter, the click
 * handler and both loading paths. The host activity is cast to BaseNewsActivity, and the response
 * handlers also cast it to AllConcernsActivity.
 */
package com.meltalia.news.huagong.fragments.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.a.a.p;
import com.a.a.t;
import com.a.a.u;
import com.meltalia.integral.mymodule.app2.event.CloseEvent;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.account.AllConcernsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.DetailActivity;
import com.meltalia.news.huagong.adapter.NewsListAdapter;
import com.meltalia.news.huagong.event.LogoutEvent;
import com.meltalia.news.huagong.model.NewsItem3;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NewsDbHelper;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LatestNewsFragment extends Fragment {
    private final static String TAG = "LatestNewFragment";
    private ListView listView;
    private LoadMoreListViewContainer loadMoreContainer;
    private PtrFrameLayout pullRefreshContainer;
    private View rootView = null;
    private NewsListAdapter newsAdapter = null;
    /**
     * Shown for offline, empty and failed states, and hidden again at the start of each online
     * load.
     */
    private RelativeLayout errorContainer;

    /**
     * Returns the field itself rather than a copy, so callers see later refreshes and appends made
     * by loadNews.
     */
    public List<NewsItem3> getNewsList() {
        return newsList;
    }

    /**
     * Changed only by the response handler in loadNews, which clears and refills it when pushTime
     * is "0" and appends otherwise, and by item clicks, which set read status in place.
     */
    private List<NewsItem3> newsList = new ArrayList();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The four views are kept in fields because initViews and the asynchronous callbacks in
        // loadNews use them after this method returns; attachToRoot is false because the fragment
        // manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_latest_new, container, false);
        listView = (ListView) rootView.findViewById(R.id.list);
        pullRefreshContainer = (PtrFrameLayout) rootView.findViewById(R.id.pullRefreshContainer);
        loadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.loadMoreListViewContainer);
        errorContainer = (RelativeLayout) rootView.findViewById(R.id.errorContainer);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs once the host activity has been created; it uses getActivity() for the
        // adapter, the header setup and the casts.
        initViews();
    }

    private void initViews() {
        newsAdapter = new NewsListAdapter(getActivity(), newsList);
        // A logged-out user is only sent to LoginActivity and nothing is marked read; otherwise
        // the item is marked read, the adapter is refreshed and DetailActivity gets the title,
        // publish time, news key and fixed type and source codes.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InitApp app = (InitApp) getActivity().getApplication();
                if (!app.isLoggedIn()) {
                    Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent1);
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                    return;
                }
                newsList.get(position).setReadStatus(1);
                // The read flag is set only on the in-memory item; this handler writes nothing to
                // NewsDbHelper, so the flag seen after the next refresh comes from getReadStatus.
                newsAdapter.setItems(newsList);
                android.content.Intent intent = new android.content.Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", newsList.get(position).getTitle());
                intent.putExtra("pubTime", newsList.get(position).getPubTime());
                // The empty-string prefix turns the key into a String extra, so the receiver must
                // read it as a string.
                intent.putExtra("newsKey", "" + newsList.get(position).getNewsKey());
                // Type "7" matches the product_type and info_type sent by loadNews.
                intent.putExtra("type", "7");
                intent.putExtra("clickSource", "2");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
            }
        });
        // Keeps the refresh header showing for at least 1000 ms even when the response arrives
        // sooner.
        pullRefreshContainer.setLoadingMinTime(1000);
        pullRefreshContainer.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The footer is reset with hasMore true before refreshing, so paging can resume
                // after an earlier page turned it off.
                loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
                // "0" as push_time asks for the first page and makes the response handler replace
                // newsList instead of appending.
                loadNews("0");
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list cannot scroll further up, as decided
                // by PtrDefaultHandler's check against listView.
                return checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // The first refresh is posted to run on the UI thread 150 ms later, after this setup pass
        // has finished.
        pullRefreshContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshContainer.autoRefresh(false);
            }
        }, 150);
        ((BaseNewsActivity) getActivity()).integralUseDefaultHeader(pullRefreshContainer, loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer1) {
                // An empty list has no last item to take a cursor from, so the call does nothing
                // and the footer is left as it is.
                if (newsList.size() != 0) {
                    // the last item's publish time is the cursor for the next page
                    loadNews("" + newsList.get(newsList.size() - 1).getPubTime());
                }
            }
        });
        // With auto load-more on, reaching the end of the list calls onLoadMore without a tap.
        loadMoreContainer.setAutoLoadMore(true);

        listView.setAdapter(newsAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the fragment becomes visible, for example in a pager, a new refresh starts;
        // the null check skips calls made before onCreateView has set the container, and the
        // delayed autoRefresh in initViews covers the first load then.
        if (isVisibleToUser) {
            if (pullRefreshContainer != null) {
                pullRefreshContainer.autoRefresh();
            }
        }
    }

    /**
     * Either shows the offline error layout or builds the list request and queues it with the
     * application; the response arrives later, and pushTime, captured as final, tells the handler
     * whether to replace or append. Example: loadNews("0") after a pull, or loadNews("1700") to
     * fetch the page after a last item whose pubTime is 1700.
     */
    private void loadNews(final String pushTime) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {

            getActivity().findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            Log.e("111", "1234134143");
            // Offline: the refresh header and load-more footer are closed so neither keeps
            // spinning, and the error layout's retry calls loadNews("0"), which checks the network
            // again.
            pullRefreshContainer.refreshComplete();
            loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
            ((BaseNewsActivity) getActivity()).showErrorLayout(getActivity().findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadNews("0");
                }
            }, 3);
        } else {
            // Online: any error layout left from an earlier failed load is hidden before
            // requesting.
            errorContainer.setVisibility(View.GONE);
            HashMap<String, String> params = new HashMap<>();
            // Both id and token are read from the USER_PRIVATE_DATA preferences with an
            // empty-string default.
            String userId = SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA",
                    "USER_ID_KEY", "");
            // Only a null id becomes "0"; any other value, an empty string included, is sent
            // unchanged.
            if (userId == null) {
                userId = "0";
            }
            params.put("user_id", userId);
            params.put("product_type", "7");
            // 20 is also the threshold the response handler compares the page size against to
            // decide whether more pages may exist.
            params.put("page_count", "20");
            params.put("push_time", pushTime);
            params.put("access_token", SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA",
                    "ACCESS_TOKEN_KEY", ""));
            params.put("info_type", "7");
            String version = InitApp.appVersion;
            params.put("version", version);
            InitApp app = (InitApp) getActivity().getApplication();
            String url = InitApp.buildProductUrl("https://mapi.news.example/chem/4.3/pushnewslist?", params, true);
            Logger.error(TAG, "最新消息请求：" + url);

            // PriorityRequest receives a method code of 0, the URL and two callbacks: the first
            // gets the response body as a String, the second gets a u. Neither runs until
            // addRequest at the end queues the request.
            PriorityRequest mStringRequest = new PriorityRequest(
                    0, url,
                    new p.b_2<String>() {
                        @Override
                        public void a(String s) {
                            // The header is closed first so it stops even if parsing below throws.
                            pullRefreshContainer.refreshComplete();
                            try {
                                Logger.error(TAG, "最新消息返回：" + s);
                                JSONObject jsonObj = new JSONObject(s);
                                // Only code "0" fills the list; 1011, 1012, 1013 and 1003 each
                                // have a branch, and any other code goes straight to the finally
                                // block, which hands the unchanged newsList to the adapter.
                                if (jsonObj.getString("code").equalsIgnoreCase("0")) { //成功返回
                                    if (pushTime.equalsIgnoreCase("0")) {
                                        // A refresh replaces everything, so the list is cleared
                                        // before the new page is read.
                                        newsList.clear();
                                        JSONArray newsArray = jsonObj.getJSONArray("info");
                                        // An empty info array shows the empty-state layout, whose
                                        // button hands a new CloseEvent to b.a.a.c.a().e instead
                                        // of retrying; the code then still reaches the size check
                                        // below and turns load-more off.
                                        if (newsArray == null || newsArray.length() == 0) {
                                            //没有数据显示
                                            errorContainer.setVisibility(View.VISIBLE);
                                            pullRefreshContainer.refreshComplete();
                                            ((BaseNewsActivity) getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    b.a.a.c.a().e(new
                                                            CloseEvent());
                                                }
                                            }, 11);
                                        } else {
                                            ((AllConcernsActivity) getActivity()).showRightButton();
                                            // Each entry needs title, newskey and pubtime; a
                                            // missing or mistyped field throws, the catch only
                                            // prints it, and the items parsed so far stay in
                                            // newsList without being saved.
                                            for (int i = 0; i < newsArray.length(); i++) {
                                                JSONObject obj = newsArray.getJSONObject(i);
                                                NewsItem3 item = new NewsItem3();
                                                item.setTitle(obj.getString("title"));
                                                item.setNewsKey(obj.getInt("newskey"));
                                                item.setPubTime(obj.getLong("pubtime"));
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                                // The formatter takes epoch milliseconds, so pubtime
                                                // is multiplied by 1000, e.g. 86400 becomes
                                                // 86400000; the unscaled value is kept as pubTime
                                                // and later serves as the paging cursor.
                                                item.setPubDateText(sdf.format(Long.valueOf(obj.getLong("pubtime") * (long)
                                                        1000)));
                                                newsList.add(item);
                                            }
                                            NewsDbHelper dbHelper = new NewsDbHelper(getActivity());
                                            // The refreshed page is stored under type 7, the same
                                            // type used for the read-status lookup below.
                                            dbHelper.saveNews(newsList, 7);
                                        }
                                        // Fewer than 20 items means no full page came back, so
                                        // load-more is turned off; e.g. 13 items gives
                                        // loadMoreFinish(false, false), while 20 gives (false,
                                        // true).
                                        if (newsList.size() < 20) {
                                            pullRefreshContainer.refreshComplete();
                                            loadMoreContainer.loadMoreFinish(false, false);
                                        } else {
                                            pullRefreshContainer.refreshComplete();
                                            loadMoreContainer.loadMoreFinish(false, true);
                                        }

                                        // Read status is restored from the local database by news
                                        // key, replacing the flags on the items just built from
                                        // the server data.
                                        NewsDbHelper newsDbHelper = new NewsDbHelper(getActivity());
                                        for (int i = 0; i < newsList.size(); i++) {
                                            int readStatus = newsDbHelper.getReadStatus(7, "" + newsList.get(i).getNewsKey());
                                            Log.e("read", ":已读" + readStatus);
                                            newsList.get(i).setReadStatus(readStatus);
                                        }
                                    } else {
                                        // A next page is parsed into a separate list, so a parse
                                        // error leaves newsList untouched and adds nothing from
                                        // this page.
                                        List<NewsItem3> more = new ArrayList<>();
                                        JSONArray newsArray = jsonObj.getJSONArray("info");
                                        for (int i = 0; i < newsArray.length(); i++) {
                                            JSONObject obj = newsArray.getJSONObject(i);
                                            NewsItem3 item = new NewsItem3();
                                            item.setTitle(obj.getString("title"));
                                            item.setNewsKey(obj.getInt("newskey"));
                                            item.setPubTime(obj.getLong("pubtime"));
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                            item.setPubDateText(sdf.format(Long.valueOf(obj.getLong("pubtime") * (long)
                                                    1000)));
                                            more.add(item);
                                        }
                                        // The page is saved and its read status looked up through
                                        // the same helper before being appended.
                                        NewsDbHelper dbHelper = new NewsDbHelper(getActivity());
                                        dbHelper.saveNews(more, 7);
                                        for (int i = 0; i < more.size(); i++) {
                                            int readStatus = dbHelper.getReadStatus(7, "" + more.get(i).getNewsKey());
                                            more.get(i).setReadStatus(readStatus);
                                            Log.e("read2", ":已读" + readStatus);
                                        }
                                        // Both branches append the page and close the spinners;
                                        // only the hasMore flag differs, by the same 20-item rule
                                        // as a refresh. Example: 20 items keep paging on, 0 items
                                        // append nothing and turn it off.
                                        if (more.size() < 20) {

                                            newsList.addAll(more);
                                            pullRefreshContainer.refreshComplete();
                                            loadMoreContainer.loadMoreFinish(false, false);
                                        } else {

                                            newsList.addAll(more);
                                            pullRefreshContainer.refreshComplete();
                                            loadMoreContainer.loadMoreFinish(false, true);
                                        }
                                    }
                                } else if ("1011".equalsIgnoreCase(jsonObj.getString("code")) ||
                                        "1012".equalsIgnoreCase(jsonObj.getString("code"))) {
                                    // Codes 1011 and 1012 clear stored user info before the dialog
                                    // shows, so the user is logged out whichever button is chosen;
                                    // one button opens LoginActivity, the other hands a
                                    // LogoutEvent to b.a.a.c.a().e and finishes the host activity.
                                    PrefsUtils.clearUserInfo(getActivity());
                                    //被踢下线提醒
                                    InitApp.showConfirmDialog(getContext(), jsonObj.getString("msg"), "重新登录", "取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    Intent intent = new Intent(getContext(), LoginActivity.class);
                                                    startActivity(intent);
                                                    ((AllConcernsActivity) getActivity()).overridePendingTransition(R
                                                            .anim.in_from_right, R.anim.stay_screen);
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //activity finish
                                                    b.a.a.c.a().e(new LogoutEvent());
                                                    ((AllConcernsActivity) getActivity()).finish();
                                                }
                                            }, null);
                                } else if ("1013".equalsIgnoreCase(jsonObj.getString
                                        ("code"))) {
                                    // Code 1013 shows a dialog that back or an outside tap cannot
                                    // dismiss, with the server message followed by the stored
                                    // contact number; the stored contact name is added in
                                    // full-width brackets only when that number differs from the
                                    // default "4000000000". Both buttons finish the host activity.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setMessage(jsonObj.getString("msg") +
                                            SharedPrefsUtils.getString2(getContext(), "USER_PRIVATE_DATA",
                                                    "PREF_CONTACT_TEL_KEY", "4000000000") +
                                            ((SharedPrefsUtils.getString2(getContext(), "USER_PRIVATE_DATA",
                                                    "PREF_CONTACT_TEL_KEY", "4000000000").equals
                                                    ("4000000000")) ? "" :
                                                    ("（" + SharedPrefsUtils.getString2(getContext(), "USER_PRIVATE_DATA",
                                                            "PREF_CONTACT_NAME_KEY", "") + "）"))
                                    );
                                    builder.setPositiveButton("拨打电话", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ACTION_DIAL opens the dialer with the number filled
                                            // in; it places no call and needs no call permission.
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +
                                                    SharedPrefsUtils.getString2(getActivity(), "USER_PRIVATE_DATA",
                                                            "PREF_CONTACT_TEL_KEY", "4000000000")));
                                            startActivity(intent);
                                            dialog.dismiss();
                                            ((AllConcernsActivity) getActivity()).finish();
                                            ((AllConcernsActivity) getActivity()).overridePendingTransition(R.anim
                                                    .stay_screen, R.anim.out_to_right);
                                        }
                                    }).setNegativeButton("不，谢谢", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ((AllConcernsActivity) getActivity()).finish();
                                            ((AllConcernsActivity) getActivity()).overridePendingTransition(R.anim
                                                    .stay_screen, R.anim.out_to_right);
                                        }
                                    }).setCancelable(false);
                                    builder.create().show();

                                } else if ("1003".equalsIgnoreCase(jsonObj.getString("code"))) {
                                    ((AllConcernsActivity) getActivity()).showErrorLayout(errorContainer, new View
                                            .OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadNews("0");
                                        }
                                    }, 0);
                                }
                            } catch (Exception e) {
                                // Any JSON or type error in the handling above is printed and
                                // swallowed; nothing about it is shown to the user.
                                e.printStackTrace();
                            } finally {
                                // Runs on every outcome, exceptions and unmatched codes included,
                                // so the adapter always receives the current newsList.
                                newsAdapter.setItems(newsList);
                            }
                        }
                    },
                    new p.a_2() {
                        @Override
                        public void a(u volleyError) {
                            // Spinners are closed and the error container shown before the
                            // getActivity() check, so they are reset even when the fragment has
                            // been detached by the time this runs; the layouts below need the
                            // activity and are skipped then.
                            pullRefreshContainer.refreshComplete();
                            errorContainer.setVisibility(View.VISIBLE);
                            pullRefreshContainer.refreshComplete();
                            loadMoreContainer.loadMoreFinish(newsList.isEmpty(), true);
                            if (getActivity() == null) {
                                return;
                            }
                            // An error of type t gets error layout style 2 and one of type
                            // com.a.a.i gets style 0, both retrying with loadNews("0"); other
                            // types leave only the bare error container visible.
                            if (volleyError instanceof t) {
                                ((AllConcernsActivity) getActivity()).showErrorLayout(errorContainer, new View
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadNews("0");
                                    }
                                }, 2);
                            } else if (volleyError instanceof com.a.a.i) {
                                ((AllConcernsActivity) getActivity()).showErrorLayout(errorContainer, new View
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadNews("0");
                                    }
                                }, 0);
                            }
                        }
                    }

            );

            ((InitApp) getActivity().getApplication()).addRequest(mStringRequest);
        }
    }


}
