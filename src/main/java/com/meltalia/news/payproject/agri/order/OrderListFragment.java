/*
 * Shows the signed-in user's order history in a pull-to-refresh list. It switches among three
 * panels: the list, an error panel with a retry action, and a message panel that holds an
 * empty-history notice and a tappable contact line. onCreateView must run first because it finds
 * the views and wires the refresh handler. onActivityCreated then binds the adapter and posts an
 * automatic refresh, which reaches loadOrders just like a manual pull or refresh(). loadOrders
 * reads the user name from preferences and calls PayApi.getPayList. Its success callback rebuilds
 * the shared orders list that OrderAdapter reads directly.
 */
package com.meltalia.news.payproject.agri.order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.NetworkHelper;
import com.meltalia.news.payproject.agri.AppResources;
import com.meltalia.news.payproject.agri.common.JsonResponseHandler;
import com.meltalia.news.payproject.agri.common.PayApi;
import com.meltalia.news.payproject.agri.model.PreOrderInfo;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends BaseFragment {
	
    /**
     * These views are found in onCreateView and used by every later callback, so none of the
     * methods below may run before it.
     */
    private ListView listView;
    private RelativeLayout errorLayout;
    private LinearLayout messageLayout;
	private PtrClassicFrameLayout refreshLayout;
	private LoadMoreListViewContainer loadMoreContainer;

	/**
	 * The adapter holds no copy of the data; it reads orders on every call, so each change to
	 * orders must be followed by notifyDataSetChanged.
	 */
	OrderAdapter adapter;
    List<PreOrderInfo> orders = new ArrayList<PreOrderInfo>();
	/**
	 * Set from the host activity in onActivityCreated and handed to each JsonResponseHandler; the
	 * host must implement ActivityCallback or the cast throws.
	 */
	private JsonResponseHandler.ActivityCallback listener;
    private static final String ARG_PARAM = "param";
    private String param = "";
    /**
     * The number the contact line dials; setupContactInfo replaces it only when a stored contact
     * is used instead of the hotline.
     */
    private String serviceTel = "400-000-0000";

    /**
     * Keeping param in the arguments Bundle lets it survive fragment recreation; onActivityCreated
     * reads it back.
     */
    public static OrderListFragment newInstance(String param) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(AppResources.layout.layout_order_list, container, false);
		listView = (ListView) content.findViewById(AppResources.id.orderListView);
        errorLayout = (RelativeLayout) content.findViewById(AppResources.id.errorContainer);
        messageLayout = (LinearLayout) content.findViewById(AppResources.id.currentLayout);
        // Needs messageLayout to be assigned already, because it writes into a TextView inside
        // that panel.
        setupContactInfo();

		refreshLayout = (PtrClassicFrameLayout) content.findViewById(AppResources.id.pullRefreshContainer);
		// Keeps the refresh header on screen for at least 1000 ms, even when the response arrives
		// sooner.
		refreshLayout.setLoadingMinTime(1000);
		refreshLayout.setLastUpdateTimeKey(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resets the load-more footer to "not empty, more available" before each reload,
				// so state left by an earlier load is cleared.
				loadMoreContainer.loadMoreFinish(false, true);
				loadOrders();
			}

            @Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows the pull only when the list itself is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
		});
		loadMoreContainer = (LoadMoreListViewContainer) content.findViewById(AppResources.id.loadMoreListViewContainer);
		// loading more pages is not supported, the handler does nothing
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer container) {
			}
		});
        return content;
    }

	/**
	 * Starts a reload for the host without a pull gesture, so the refresh header is not animated
	 * in.
	 */
	public void refresh(){
		loadOrders();
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getActivity() != null) {
            if(getArguments() != null) {
                param = getArguments().getString(ARG_PARAM);
            }
            // The host activity must implement ActivityCallback, or this cast throws
            // ClassCastException.
            listener = (JsonResponseHandler.ActivityCallback) getActivity();
            adapter = new OrderAdapter();
            listView.setAdapter(adapter);

            //auto refresh on first open.
			refreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.autoRefresh(false);
				}
			}, 150);
        }
    }

    /**
     * Can end in three ways: the offline error panel, a toast for an empty user name, or an
     * asynchronous request whose callbacks update the panels later.
     */
    private void loadOrders(){
        if(getActivity() != null) {
            if(!NetworkHelper.isNetworkAvailable((Context) getActivity())) {
                refreshLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                messageLayout.setVisibility(View.GONE);
                if(isAdded()) {
                    // The retry listener hides the error panel and calls loadOrders again. The
                    // isAdded guard skips showError once the fragment is detached.
                    showError(errorLayout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorLayout.setVisibility(View.GONE);
                            loadOrders();
                        }
                    }, 3);
                }
                return;
            }

            // A missing key returns the "" default, so a missing user name is handled the same as
            // an empty one.
            SharedPreferences prefs = getActivity().getSharedPreferences("USER_PRIVATE_DATA", Context.MODE_PRIVATE);
            final String userName = prefs.getString("USER_NAME_KEY", "");
            if (userName.equals("")){
				// No request is sent on this path, so the header has to be retracted here or it
				// would keep spinning.
				refreshLayout.refreshComplete();
                Toast.makeText(getActivity(), "用户名为空",Toast.LENGTH_LONG).show();
                return;
            }
            PayApi.getPayList(userName, new JsonResponseHandler(listener) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The list panel is shown before parsing starts; if the array turns out empty,
                    // showNoOrders swaps it for the message panel.
                    refreshLayout.refreshComplete();
                    refreshLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);

                    try {
                        // The list is rebuilt from scratch on every successful response. If any
                        // field is missing, getString or getLong throws and the loop stops. The
                        // list then holds only the items parsed before that point, and the adapter
                        // is notified of that.
                        orders.clear();
                        Log.e("response", response.toString());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // getJSONArray throws when "info" is missing or is not an array, so that
                        // case goes to the catch block with orders already cleared.
                        JSONArray infos = response.getJSONArray("info");
                        if (infos == null || infos.length() == 0){
                            showNoOrders(userName);
                        } else {
                            for (int i = 0; i < infos.length(); i++){
                                PreOrderInfo item = new PreOrderInfo();
                                JSONObject info = infos.getJSONObject(i);
                                item.setOrderItem(info.getString("OrderItem"));
                                item.setAddTime(info.getString("AddTime"));
                                item.setCountMoney(info.getString("CountMoney"));
                                item.setDays(info.getString("Days"));
                                item.setEndDate(info.getString("EndDate"));
                                item.setOrderType(info.getString("OrderType"));
                                item.setStartDate(info.getString("StartDate"));
                                item.setPayId(info.getString("PayID"));
                                item.setEPayId(info.getString("EPayID"));
                                // completedate is given in seconds
                                item.setCompleteDate(sdf.format(new Date(info.getLong("completedate") * 1000)));
                                item.setPayType(info.getString("paytype"));
                                orders.add(item);
                            }
                            // Marks the footer as having a non-empty result and no further pages,
                            // since only one page is ever requested.
                            loadMoreContainer.loadMoreFinish(false, false);
                        }
						// Runs on both the empty and the filled branch, so a list cleared above
						// never stays on screen with stale rows.
						adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Also notifies on a parse error, so the adapter shows whatever orders
                        // holds after the clear and the partial loop.
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
					refreshLayout.refreshComplete();
                    refreshLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.GONE);
                    if(isAdded()) {
                        showError(errorLayout, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                errorLayout.setVisibility(View.GONE);
                                loadOrders();
                            }
                        }, 3);
                    }
                }
            });
        }
    }

	/**
	 * Hides the list and the error panel and sets the notice text; the contact line set up earlier
	 * stays visible in the same panel.
	 */
	private void showNoOrders(String userName){
		refreshLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		messageLayout.setVisibility(View.VISIBLE);
		((TextView)messageLayout.findViewById(AppResources.id.contentTV)).setText("没有历史订单");
	}

    /**
     * Caches the row's TextViews in the view's tag, so recycled rows skip findViewById.
     */
    public class ViewHolder{
        public TextView orderNum, orderName, createTime, payMethod, useMoney;
    }

    public class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position, so it changes whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a fresh row that needs inflating and tagging; otherwise the
            // row is reused and its holder comes from the tag.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(AppResources.layout.order_already_list_item, null);
                holder.orderName = (TextView) convertView.findViewById(AppResources.id.orderName);
                holder.orderNum = (TextView)convertView.findViewById(AppResources.id.orderNum);
                holder.createTime = (TextView)convertView.findViewById(AppResources.id.createTime);
                holder.payMethod = (TextView)convertView.findViewById(AppResources.id.PayMethod);
                holder.useMoney = (TextView)convertView.findViewById(AppResources.id.useMoney);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Puts each item separated by the enumeration comma on its own line; for example "A、B"
            // becomes "A\nB".
            holder.orderName.setText(orders.get(position).getOrderItem().replace("、","\n"));
            holder.orderNum.setText(orders.get(position).getEPayId());
            holder.createTime.setText(orders.get(position).getCompleteDate());
            // The payment method is shown only for the two listed labels. Any other value hides it
            // explicitly, because a recycled row may still have it visible.
            if ("微信".equals(orders.get(position).getPayType()) || "支付宝".equals(orders.get(position).getPayType())){
                holder.payMethod.setText(orders.get(position).getPayType());
                holder.payMethod.setVisibility(View.VISIBLE);
            } else {
                holder.payMethod.setVisibility(View.GONE);
            }
            // Prefixes the amount text with the currency sign, so "12.50" is shown as "¥12.50".
            holder.useMoney.setText(String.format("¥%s",orders.get(position).getCountMoney()));
            return convertView;
        }

        String secondText;
        String firstText;
    }
    
	/**
	 * When the stored contact name equals the hotline label, the fixed hotline is shown and
	 * serviceTel keeps its default. Otherwise the stored phone and name are shown, and the phone
	 * becomes serviceTel. Either way, tapping the line dials serviceTel.
	 */
	private void setupContactInfo() {
		String textHtml = "";
		SharedPreferences preferences = getActivity().getSharedPreferences("USER_PRIVATE_DATA", Context.MODE_PRIVATE);
		if ("服务热线".equals(preferences.getString("PREF_CONTACT_NAME_KEY", ""))) {
			textHtml = "全国统一服务热线:<font color='#0058D3'><u>400-000-0000</u></font>";
			((TextView) messageLayout.findViewById(AppResources.id.telephoneTV)).setText(Html.fromHtml(textHtml));
		} else {
            textHtml = "客户经理:<font color='#0058D3'><u>"+getActivity().getSharedPreferences("USER_PRIVATE_DATA", Context.MODE_PRIVATE).getString("PREF_CONTACT_TEL_KEY", "")+"</u></font><font color='#0058D3'>("+
                    getActivity().getSharedPreferences("USER_PRIVATE_DATA", Context.MODE_PRIVATE).getString("PREF_CONTACT_NAME_KEY", "")+")</font>";

            ((TextView) messageLayout.findViewById(AppResources.id.telephoneTV)).setText(Html.fromHtml(textHtml));
            // If no phone is stored, this sets serviceTel to "", and the dialer then opens with an
            // empty "tel:" URI.
            serviceTel = getActivity().getSharedPreferences("USER_PRIVATE_DATA", Context.MODE_PRIVATE).getString("PREF_CONTACT_TEL_KEY", "");
		}
		((TextView) messageLayout.findViewById(AppResources.id.telephoneTV)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; nothing is called
				// until the user confirms.
				Intent call = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+serviceTel));
				call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(call);
			}
		});
	}
}
