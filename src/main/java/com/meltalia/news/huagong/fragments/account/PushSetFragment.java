/*
 * Shows the signed-in user's push-notification subscription items in a pull-to-refresh, load-more
 * list, and lets the user toggle do-not-disturb and open an item's history categories. After the
 * views are bound in onCreateView, onActivityCreated wires the list, refresh and load-more
 * handlers in initViews and reads the contact line used when access has lapsed. loadInfoItems
 * pages through the server list with the last row's id as a cursor, 20 rows per page, and keeps
 * the shared infoItems list that the adapter, the click handler and the pager all read. setDisturb
 * and loadHistoryClasses send their own requests, and all three requests treat codes 1011 and 1012
 * as a lapsed login when they handle them.
 */
package com.meltalia.news.huagong.fragments.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.aa;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.a.a.p;
import com.a.a.u;
import com.meltalia.integral.mymodule.app2.event.ErrorLayoutClickEvent;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.account.AllConcernsActivity;
import com.meltalia.news.huagong.activity.account.HistoryListActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.adapter.PushSetAdapter;
import com.meltalia.news.huagong.event.LoginCancelEvent;
import com.meltalia.news.huagong.event.PushSetRefreshEvent;
import com.meltalia.news.huagong.model.CategoryItem;
import com.meltalia.news.huagong.model.InfoItem;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.LoadingDialogUtil;

import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.loadmore.a_2;
import in.srain.cube.views.ptr.c_2;
import in.srain.cube.views.ptr.d;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by an activity that can be cast both to BaseNewsActivity (initViews) and to
 * AllConcernsActivity (error layouts, login dialogs), or those casts throw ClassCastException.
 */
public class PushSetFragment extends Fragment {
    private static final String TAG = "PushSetFragment";

    private RelativeLayout errorContainer;
    private ToggleButton disturbToggle;

    private LoadMoreListViewContainer loadMoreContainer;

    private ListView listView;
    private PushSetAdapter adapter;
    /**
     * Stays null until onCreateView runs, which is why setUserVisibleHint checks it before use.
     */
    private d refreshContainer;
    private LinearLayout bottomContainer;

    private String contactTel;
    private String contactNotice;
    /**
     * The one list instance that is handed to the adapter, cleared on a first-page load and
     * appended to on later pages, so list positions and adapter rows match.
     */
    private List<InfoItem> infoItems = new ArrayList<InfoItem>();
    /**
     * Mirrors the server's "dnd" field: 1 means do-not-disturb is on and the toggle is checked,
     * any other value leaves it unchecked. Defaults to 1 until the first list response arrives.
     */
    private int disturbStatus = 1;
    private View rootView = null;

    @Override
    @aa
    public View onCreateView(LayoutInflater inflater, @aa ViewGroup container, @aa Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_push_set, container, false);
        // Paired with the call taking this in onDestroyView, so the fragment's onEvent handler is
        // tied to the view's lifetime.
        b.a.a.c.a().a(this);
        this.listView = (ListView)rootView.findViewById(R.id.list);
        this.refreshContainer = (d)rootView.findViewById(R.id.pullRefreshContainer);
        this.loadMoreContainer = (LoadMoreListViewContainer)rootView.findViewById(R.id.loadMoreListViewContainer);
        this.errorContainer = (RelativeLayout) rootView.findViewById(R.id.errorContainer);
        this.disturbToggle = (ToggleButton)rootView.findViewById(R.id.disturbBtn);
        this.bottomContainer = (LinearLayout)rootView.findViewById(R.id.bottomContainer);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        b.a.a.c.a().d(this);
    }

    @Override
    public void onActivityCreated(@aa Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews needs the views found in onCreateView and the host activity, so it runs here
        // rather than in onCreateView; loadContactInfo must run before any history tap can show
        // the expired-access dialog.
        this.initViews();
        loadContactInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint can arrive before onCreateView, when refreshContainer is still null,
        // so the call is skipped in that case.
        if(isVisibleToUser && refreshContainer != null)
            refreshContainer.e();
    }
    //刷新页面
    public void onEvent(PushSetRefreshEvent refreshEvent){
        Logger.error("zzzzz","22222");
        // A refresh event always reloads from the first page, replacing the current list.
        loadInfoItems("0");
    }

    private void initViews(){
        // The adapter is given infoItems itself, and each response later calls setItems with that
        // same list.
        adapter = new PushSetAdapter(infoItems,getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes infoItems directly, which works because the adapter shows
                // exactly that list in order.
                loadHistoryClasses(infoItems.get(position).getInfoItemId());
            }
        });

        // Sets a 1000 ms minimum on the refresh container's loading state.
        refreshContainer.setLoadingMinTime(1000);
        refreshContainer.setPtrHandler(new c_2(){
            @Override
            public void a(d frame) {
                // Before the first page is requested again, the load-more footer is reset with
                // hasMore true and an empty flag taken from whether the list currently has rows.
                loadMoreContainer.loadMoreFinish(infoItems.isEmpty(),true);
                loadInfoItems("0");
            }

            @Override
            public boolean a(d frame, View content, View header) {
                // Delegates the can-refresh check to the static helper, passing the list view as
                // the content to test rather than the content view the callback received.
                return c_2.b(frame, listView, header);
            }
        });
        // The call on the container is posted 150 ms later instead of being made at once, so it
        // runs after this setup has returned.
        refreshContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshContainer.a(false);
            }
        }, 150);
        // Lets the host activity install its shared header on both containers; this cast is the
        // reason the host must be a BaseNewsActivity.
        BaseNewsActivity integralActivity = (BaseNewsActivity) getActivity();
        integralActivity.integralUseDefaultHeader(refreshContainer,loadMoreContainer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer container) {
                // Uses the id of the last loaded row as the cursor for the next page. With an
                // empty list there is no cursor, so nothing is requested and only a refresh can
                // load the first page.
                if(infoItems.size()!=0){
                    loadInfoItems(infoItems.get(infoItems.size()-1).getId());
                }
            }
        });
        loadMoreContainer.setAutoLoadMore(true);
        disturbToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the last status the server confirmed: with disturbStatus 1
                // it sends "0", otherwise "1". The toggle has already flipped on click, and the
                // callbacks in setDisturb set it back if the change fails.
                setDisturb(disturbStatus == 1 ? "0":"1");
            }
        });
    }

    /**
     * Shows error layout type 11 and hides the bottom bar. Tapping it does not reload here; it
     * passes a new ErrorLayoutClickEvent so other code can react.
     */
    public void showError(){
        bottomContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        ((AllConcernsActivity)getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.a.a.c.a().e(new ErrorLayoutClickEvent());
            }
        },11);
    }

    // Drops the query string so the access token is not written to the log
    private static String withoutQuery(String url) {
        // A null URL is passed straight through, so the log call never throws.
        if (url == null) {
            return null;
        }
        // Example: "a/b?x=1" has '?' at index 3, so substring(0, 3) gives "a/b"; a URL without '?'
        // comes back unchanged.
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /** The error layout, of the given type, whose tap loads the list again. */
    private void showLoadError(int type) {
        // Unlike showError, this leaves the bottom bar as it is and reloads the first page on tap.
        // Callers pass 3 when there is no network, 2 for the two request error types handled below
        // and 0 for a bad code or an unparsable response.
        errorContainer.setVisibility(View.VISIBLE);
        ((AllConcernsActivity)getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInfoItems("0");
            }
        }, type);
    }

    private void loadInfoItems(final String id) {
        // With no network the request is never built, so the refresh and load-more state is not
        // updated here.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showLoadError(3);
        } else {
            // Hides any earlier error layout before the request goes out; the response handlers
            // show it again if needed.
            errorContainer.setVisibility(View.GONE);
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("product_type", "7");
            // User id and access token come from private preferences with "" as the fallback, so a
            // signed-out user still sends a request with empty values.
            paramsMap.put("user_id", SharedPrefsUtils.getString2(getActivity(),"USER_PRIVATE_DATA",
                    "USER_ID_KEY", ""));
            paramsMap.put("access_token", SharedPrefsUtils.getString2(getActivity(),"USER_PRIVATE_DATA",
                    "ACCESS_TOKEN_KEY", ""));
            // "0" asks for the first page; any other value is the id of the last row already
            // shown, and the server returns the rows that follow it.
            paramsMap.put("id", id);
            paramsMap.put("version", InitApp.appVersion);
            paramsMap.put("device_type", "0");
            paramsMap.put("device_token", InitApp.deviceTokenValue);
            // Page size. The 20 checks in the response handler must match this value to decide
            // whether another page may exist.
            paramsMap.put("pcount", "20");

            InitApp app = (InitApp) getActivity().getApplication();
            String infoItemListUrl = InitApp.buildProductUrl("https://mapi.newsapp.example/chem/4.3/get_infoitem_list?", paramsMap, true);
            // The query carries the user id and access token, so only the URL without its query is
            // logged.
            Logger.error(TAG, "设置列表请求：" + withoutQuery(infoItemListUrl));
            com.a.a.a.t request = new com.a.a.a.t(0, infoItemListUrl,
                    new p.b_2<String>() {
                        @Override
                        public void a(String response) {
                            try {
                                Logger.error(TAG, "设置列表返回：" + response);
                                JSONObject obj = new JSONObject(response);
                                // Runs before the code check, so it happens for every response
                                // that parses as JSON, whatever its code.
                                refreshContainer.d();
                                if (obj.getString("code").equals("0")) {
                                    // The toggle is synced from the server's "dnd" value on every
                                    // successful page, first or later.
                                    disturbStatus =obj.getInt("dnd");;
                                    disturbToggle.setChecked(disturbStatus == 1 ? true : false);
                                    // "0" requests the first page
                                    if (id == "0") {
                                        // A first-page load replaces the list, so a pull to
                                        // refresh drops every row loaded by earlier pages.
                                        infoItems.clear();
                                        JSONArray array = obj.getJSONArray("infoitems");
                                        // An empty first page shows error layout type 11 with the
                                        // ErrorLayoutClickEvent tap and hides the bottom bar, the
                                        // same as showError does.
                                        if (array == null || array.length() == 0) {
                                            refreshContainer.d();
                                            errorContainer.setVisibility(View.VISIBLE);
                                            bottomContainer.setVisibility(View.GONE);
                                            ((AllConcernsActivity)getActivity()).showErrorLayout(errorContainer, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    b.a.a.c.a().e(new ErrorLayoutClickEvent());
                                                }
                                            },11);
                                        } else {
                                            bottomContainer.setVisibility(View.VISIBLE);
                                            // Null entries in the array are skipped, so the list
                                            // can end up shorter than the array.
                                            for (int index = 0; index < array.length(); index++) {
                                                JSONObject object = array.getJSONObject(index);
                                                if (object != null) {
                                                    InfoItem item = new InfoItem();
                                                    item.setId(object.getString("id"));
                                                    item.setIsUsing(object.getString("is_using"));
                                                    item.setInfoItemId(object.getString("info_item_id"));
                                                    item.setInfoItemName(object.getString("info_item_name"));
                                                    infoItems.add(item);
                                                }
                                            }
                                        }
                                        // infoItems was cleared above, so its size is the number
                                        // of rows parsed from this page. Example: 20 rows make the
                                        // footer allow another page, 7 rows end paging.
                                        if (infoItems.size() < 20) {
                                            refreshContainer.d();
                                            loadMoreContainer.loadMoreFinish(false, false);
                                        } else {
                                            refreshContainer.d();
                                            loadMoreContainer.loadMoreFinish(false, true);
                                        }
                                    } else {
                                        // Later pages are parsed into a separate list first, so
                                        // the page's own count decides paging rather than the
                                        // total. Example: 20 rows loaded, the next page returns 7,
                                        // the total becomes 27 and paging stops because 7 < 20.
                                        ArrayList<InfoItem> resultList = new ArrayList<InfoItem>();
                                        JSONArray array = obj.getJSONArray("infoitems");

                                        for (int index = 0; index < array.length(); index++) {
                                            JSONObject object = array.getJSONObject(index);
                                            if (object != null) {
                                                InfoItem item = new InfoItem();
                                                item.setId(object.getString("id"));
                                                item.setIsUsing(object.getString("is_using"));
                                                item.setInfoItemId(object.getString("info_item_id"));
                                                item.setInfoItemName(object.getString("info_item_name"));
                                                resultList.add(item);
                                            }
                                        }
                                        if (resultList.size() < 20) {
                                            infoItems.addAll(resultList);
                                            refreshContainer.d();
                                            loadMoreContainer.loadMoreFinish(false, false);
                                        } else {
                                            infoItems.addAll(resultList);
                                            refreshContainer.d();
                                            loadMoreContainer.loadMoreFinish(false, true);
                                        }
                                    }
                                } else if("1011".equalsIgnoreCase(obj.getString("code")) || "1012".equalsIgnoreCase(obj.getString("code"))){
                                    // Codes 1011 and 1012 clear the stored user info and offer a
                                    // new login, but only when no dialog tracked by InitApp is
                                    // already showing, so repeated responses do not stack dialogs.
                                    // Here the confirm button keeps the host activity open, while
                                    // cancel finishes it and passes a LoginCancelEvent.
                                    if(InitApp.getCurrentDialog() == null || !InitApp.getCurrentDialog().isShowing()) {
                                        PrefsUtils.clearUserInfo(getActivity());
                                        InitApp.showConfirmDialog(getActivity(),
                                                obj.getString("msg"), "重新登录", "取消",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                                        startActivity(intent);
                                                        ((AllConcernsActivity)getActivity()).overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                                    }
                                                }, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ((AllConcernsActivity)getActivity()).finish();
                                                        b.a.a.c.a().e(new LoginCancelEvent());
                                                    }
                                                }, null);
                                    }
                                }else{
                                    // Any other code shows the reload error layout with type 0,
                                    // and the list is left as it was.
                                    showLoadError(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A missing key or malformed JSON ends up here. The error layout
                                // is shown only while the fragment is still attached, because
                                // showLoadError needs the host activity.
                                refreshContainer.d();
                                if (getActivity() != null) {
                                    showLoadError(0);
                                }
                            } finally {
                                // Runs after every response, including error codes and parse
                                // failures, so the adapter is always handed the current infoItems.
                                adapter.setItems(infoItems);
                            }
                        }
                    }, new p.a_2() {
                @Override
                public void a(u error) {
                    // The response can come back after the fragment has left its activity; the
                    // handler then does nothing.
                    if (getActivity() == null) {
                        return;
                    }
                    // Only the two error types checked here show the error layout, both as type 2.
                    // Any other error leaves the screen unchanged.
                    if(error instanceof com.a.a.t) {
                        showLoadError(2);
                    }else if(error instanceof com.a.a.i){
                        showLoadError(2);
                    }
                }
            }) {
                @Override
                protected Map<String, String> q() {
                    Map<String, String> requestParams = new HashMap<String,String>();
                    return requestParams;
                }
            };
            app.addRequest(request);
        }
    }
    public List<InfoItem> getInfoItems() {
        return infoItems;
    }

    //设置免打扰
    private void setDisturb(final String status) {
        // With no network the toggle is set back right away. Example: status "0" means the user
        // tried to turn it off, so it is checked again.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            LoadingDialogUtil.showAutoDismiss(getActivity(), "当前无网络连接，请稍后重试", R.drawable.no_network_error);
            disturbToggle.setChecked(Integer.parseInt(status)==0 ? true:false);
        } else {
            InitApp app = (InitApp) getActivity().getApplication();
            PriorityRequest request = new PriorityRequest(1,
                    "http://mapi.newsapp.example/chem/4.3/pushdisturbset",
                    new p.b_2<String>() {
                        @Override
                        public void a(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // Only a success code updates disturbStatus, so the value stays
                                // equal to what the server last confirmed.
                                if (obj.getString("code").equals("0")) {
                                    disturbStatus = Integer.parseInt(status);
                                    disturbToggle.setChecked(disturbStatus == 1 ? true:false);
                                }else{
                                    // On a failure code the toggle is reset from the unchanged
                                    // disturbStatus and the server's message is shown.
                                    disturbToggle.setChecked(disturbStatus == 1 ? true:false);
                                    Toast.makeText(getActivity(),obj.getString("msg"),Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new p.a_2() {
                @Override
                public void a(u error) {
                    // A request error also puts the toggle back to the last confirmed status.
                    disturbToggle.setChecked(disturbStatus == 1 ? true:false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> requestParams = new HashMap<String,String>();
                    requestParams.put("product_type", "7");
                    requestParams.put("user_id", SharedPrefsUtils.getString2(getActivity(),"USER_PRIVATE_DATA",
                            "USER_ID_KEY", ""));
                    requestParams.put("status",status);
                    requestParams.put("access_token",SharedPrefsUtils.getString2(getActivity(),"USER_PRIVATE_DATA",
                            "ACCESS_TOKEN_KEY",""));
                    // The signature is computed over the map before "sign" is added, so the
                    // signature never covers itself. Adding parameters after this line would leave
                    // them out of the signature.
                    String sign = ((InitApp) getActivity().getApplication()).signProductParams(requestParams);
                    requestParams.put("sign",sign);
                    return requestParams;
                }
            };

            app.addRequest(request);
        }
    }

    //历史推送信息
    private void loadHistoryClasses(final String itemId) {
        // No network check is made here; a request that cannot be sent reaches the error callback,
        // which shows a toast.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("product_type", "7");
        paramsMap.put("device_type", "0");
        paramsMap.put("version", InitApp.appVersion);
        paramsMap.put("user_id", SharedPrefsUtils.getString2(getActivity(),"USER_PRIVATE_DATA","USER_ID_KEY", ""));
        paramsMap.put("info_item_id", itemId);
        paramsMap.put("access_token", SharedPrefsUtils.getString2(getActivity(),"USER_PRIVATE_DATA","ACCESS_TOKEN_KEY", ""));

        String url = InitApp.buildProductUrl("http://mapi.newsapp.example/chem/4.3/getclasswithitem?", paramsMap, true);
        Logger.error(TAG, "历史类别请求：" + withoutQuery(url));
        PriorityRequest request = new PriorityRequest(0, url,
                new p.b_2<String>() {
            @Override
            public void a(String response) {
                try {
                    Logger.error(TAG, "历史类别返回：" + response);
                    List<CategoryItem> itemList = new ArrayList<CategoryItem>();
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("code").equalsIgnoreCase("0")) {
                        JSONArray array = obj.getJSONArray("info");
                        // An empty "info" array means the item has no history the user can open.
                        // The dialog shows contactNotice and offers to dial contactTel, both set
                        // by loadContactInfo.
                        if (array == null || array.length() == 0) {
                            InitApp.showConfirmDialog(getActivity(), contactNotice, "拨打电话", "不，谢谢", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callPhone(contactTel);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }, null);
                        } else {
                            // Every entry must have all three keys; a missing one throws
                            // JSONException, which is caught below, and no screen is opened.
                            for (int index = 0; index < array.length(); index++) {
                                JSONObject object = array.getJSONObject(index);
                                CategoryItem item = new CategoryItem();
                                item.setClassName(object.getString("class_name"));
                                item.setClassId(object.getInt("class_id"));
                                item.setInfoItemId(object.getInt("info_item_id"));
                                itemList.add(item);
                            }
                            Intent infoItemIntent = new Intent(getActivity(), HistoryListActivity.class);
                            // itemList is built as an ArrayList, which is Serializable, so the
                            // cast succeeds and HistoryListActivity can read the list from the
                            // "list" extra.
                            infoItemIntent.putExtra("list", (Serializable) itemList);
                            startActivity(infoItemIntent);
                        }
                    } else if ("1011".equalsIgnoreCase(obj.getString("code")) || "1012".equalsIgnoreCase(obj.getString("code"))){
                        // Same lapsed-login handling as in loadInfoItems, except that here the
                        // confirm button also finishes the host activity after starting
                        // LoginActivity.
                        if(InitApp.getCurrentDialog() == null || !InitApp.getCurrentDialog().isShowing()) {
                            PrefsUtils.clearUserInfo(getActivity());
                            InitApp.showConfirmDialog(getActivity(),
                                    obj.getString("msg"), "重新登录", "取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                            getActivity().finish();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().finish();
                                            b.a.a.c.a().e(new LoginCancelEvent());
                                        }
                                    }, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new p.a_2() {

            @Override
            public void a(u error) {
                // The toast needs a context, so it is skipped once the fragment is detached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        InitApp mApplication = (InitApp) getActivity().getApplication();
        mApplication.addRequest(request);
    }

    public void callPhone(String phone) {
        // ACTION_DIAL only fills in the dialer with the number; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        getActivity().startActivity(intent);
    }
    //读取电话
    public void loadContactInfo() {
        // Fills contactTel and contactNotice for the expired-access dialog in loadHistoryClasses,
        // so it must run before the first history tap.
        contactTel = SharedPrefsUtils.getString2(getActivity(),"USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
        // With no stored number, a default hotline is used and the notice names it. Example: an
        // empty stored value gives contactTel "400-000-0000" and a notice that ends with that
        // number.
        if (contactTel.equals("") || contactTel.equals(null)) {
            contactTel = "400-000-0000";
            contactNotice = "权限已过期，开通请致电全国统一热线服务热线" + contactTel;
        } else {
            // With a stored number, the notice names the account manager's number and then the
            // stored contact name in parentheses; an empty stored name leaves "()".
            contactNotice = "权限已过期，开通请致电客户经理" + contactTel + "("
                    + SharedPrefsUtils.getString2(getActivity(),"USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "") + ")";
        }
    }
}
