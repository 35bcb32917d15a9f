/*
 * Shows the user's pending pre-pay orders in a pull-to-refresh list and lets them either go on to
 * payment or delete an order. The first load comes from an automatic refresh posted after the host
 * activity is created. loadOrders fetches the list by stored user name, refills the shared orders
 * list and then shows exactly one of three panels: the list container, the error container or the
 * empty-state layout. Tapping a payable row posts a purchase check: code "0" opens the confirm
 * screen and code "1060" offers deletion. Deleting posts a signed request, then collapses the row
 * and removes it from orders once the animation ends.
 */
package com.meltalia.news.payproject.agri.order;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meltalia.NetworkHelper;
import com.meltalia.news.payproject.agri.BaseActivity;
import com.meltalia.news.payproject.agri.NewOrdersActivity;
import com.meltalia.news.payproject.agri.OrderConfirmActivity;
import com.meltalia.news.payproject.agri.R;
import com.meltalia.news.payproject.agri.common.JsonResponseHandler;
import com.meltalia.news.payproject.agri.common.PayApi;
import com.meltalia.news.payproject.agri.common.SignUtils;
import com.meltalia.news.payproject.agri.model.PreOrderInfo;
import com.meltalia.news.payproject.agri.util.PrefsUtil;

import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass. Use the {@link OrderListFragment2#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrderListFragment2 extends BaseFragment{

    /**
     * Bundle key under which newInstance stores the product type string; onActivityCreated reads
     * it back into productType.
     */
    private static final String ARG_PARAM = "param";

    private ListView listView;
    private RelativeLayout errorContainer;
    private LinearLayout currentLayout;
    /**
     * The host activity cast to this callback type and handed to every JsonResponseHandler built
     * in loadOrders. A host that does not implement the interface fails the cast in
     * onActivityCreated with ClassCastException.
     */
    private JsonResponseHandler.ActivityCallback hostActivity;
    private PtrClassicFrameLayout pullRefreshContainer;
    private LoadMoreListViewContainer loadMoreContainer;
    private OrderAdapter adapter;
    /**
     * Backing data for OrderAdapter, so list positions index straight into it. It is cleared and
     * refilled on each successful load and shrinks by one each time a delete animation finishes.
     */
    List<PreOrderInfo> orders = new ArrayList<PreOrderInfo>();
    /**
     * Set by showProgressDialog and set back to null by whichever request callback dismisses it. A
     * second call to showProgressDialog replaces the reference and loses the earlier dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays empty until onActivityCreated reads the arguments. It picks the delete URL and the
     * product_type parameter, and is passed to the confirm screen as "flag".
     */
    private String productType = "";
    private Dialog dialog;
    /**
     * Number dialled when the telephone text is tapped. setupTelephoneView replaces it with the
     * stored contact phone whenever the stored contact name is not the hotline label.
     */
    private String serviceTelephone = "400-000-0000";

    /**
     * The param is compared later against "metal", "agri", "chem" and "sms", so only those values
     * change request behaviour.
     */
    public static OrderListFragment2 newInstance(String param) {
        OrderListFragment2 fragment = new OrderListFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.layout_order_list, viewGroup, false);
        listView = (ListView) view.findViewById(R.id.orderListView);
        errorContainer = (RelativeLayout) view.findViewById(R.id.errorContainer);
        currentLayout = (LinearLayout) view.findViewById(R.id.currentLayout);
        // Must run after currentLayout is looked up, because setupTelephoneView finds its TextView
        // inside currentLayout.
        setupTelephoneView();
        pullRefreshContainer = (PtrClassicFrameLayout) view.findViewById(R.id.pullRefreshContainer);
        // Keeps the refresh header visible for at least 1000 ms, even when the response arrives
        // sooner.
        pullRefreshContainer.setLoadingMinTime(1000);
        // The key is the view's creation time formatted to the minute, so views created in
        // different minutes get different keys.
        pullRefreshContainer.setLastUpdateTimeKey(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        pullRefreshContainer.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull is allowed only when listView itself is scrolled to the top; the content
                // view passed in is ignored.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // clean loading state.
                loadMoreContainer.loadMoreFinish(false, true);
                // Every pull reloads the whole list from scratch; no page or offset is sent.
                loadOrders();
            }
        });
        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.loadMoreListViewContainer);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity() is null when the fragment is detached; in that case nothing is set up,
        // including the adapter.
        if(getActivity() != null){
            if (getArguments() != null) {
                productType = getArguments().getString(ARG_PARAM);
            }
            hostActivity = (JsonResponseHandler.ActivityCallback) getActivity();
            adapter = new OrderAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the exact string "1" counts as payable. Any other value, including
                    // null, shows the warning and sends no request.
                    if(!"1".equals(orders.get(position).getCanPay())){
                        showWarningDialog("该订单正在调整,暂时无法购买。");
                        return;
                    }
                    // The clicked row view is passed along so that a delete started from the code
                    // "1060" dialog can collapse that same row.
                    checkOrderPurchase(orders.get(position).getPayId(), orders.get(position), position, view);
                }
            });
            // Deferred by 150 ms. autoRefresh ends in onRefreshBegin, so the first load goes
            // through the same path as a manual pull.
            pullRefreshContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullRefreshContainer.autoRefresh(false);
                }
            }, 150);
        }
    }

    /**
     * 获取预支付订单列表
     */
    private void loadOrders(){
        // This method is also called from retry buttons and refresh(), which may run after detach,
        // so it does nothing without an activity.
        if(getActivity() != null){
            // When offline, the list and empty-state panels are hidden and the error panel is
            // shown. Its retry button hides the error panel and calls loadOrders again.
            if(!NetworkHelper.isNetworkAvailable(getActivity())){
                pullRefreshContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                currentLayout.setVisibility(View.GONE);
                if(isAdded()){
                    showErrorView(errorContainer, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorContainer.setVisibility(View.GONE);
                            loadOrders();
                        }
                    }, 3);
                }
                return;
            }
            SharedPreferences loginPreference = getActivity().getSharedPreferences("USER_PRIVATE_DATA", Context.MODE_PRIVATE);
            final String userName = loginPreference.getString("USER_NAME_KEY", "");
            // An empty stored user name ends the refresh animation and shows a toast, leaving the
            // panels as they were.
            if("".equals(userName)){
                pullRefreshContainer.refreshComplete();
                Toast.makeText(getActivity(), "用户名为空", Toast.LENGTH_LONG).show();
                return;
            }else {
                // Each callback calls super first, so JsonResponseHandler handles the response
                // with hostActivity before the fragment updates its own views.
                PayApi.getNewPrePayList(userName, new JsonResponseHandler(hostActivity) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        pullRefreshContainer.refreshComplete();
                        pullRefreshContainer.setVisibility(View.VISIBLE);
                        errorContainer.setVisibility(View.GONE);
                        currentLayout.setVisibility(View.GONE);
                        try {
                            // Clearing happens inside the try block. If parsing throws partway,
                            // the catch only prints the trace, so orders keeps the entries parsed
                            // before the failure and the adapter is not notified.
                            orders.clear();
                            Log.e("response", response.toString());
                            // getJSONArray throws when "info" is missing or is not an array, so
                            // that case goes to the catch block instead of the empty-state branch.
                            JSONArray orderList = response.getJSONArray("info");
                            if (orderList != null && orderList.length() != 0) {
                                for (int index = 0; index < orderList.length(); index++) {
                                    PreOrderInfo orderInfo = new PreOrderInfo();
                                    JSONObject order = orderList.getJSONObject(index);
                                    orderInfo.setPros(order.getString("pros"));
                                    orderInfo.setAddTime(order.getString("add_time"));
                                    orderInfo.setPrice(order.getString("price"));
                                    orderInfo.setEPayId(order.getString("EPayID"));
                                    // An order_type of "2" becomes type "trial" and every other
                                    // value becomes "formal". The raw order_type is also stored,
                                    // because the adapter checks it against "0".
                                    if ("2".equals(order.getString("order_type"))) {
                                        orderInfo.setType("trial");
                                    } else {
                                        orderInfo.setType("formal");
                                    }
                                    orderInfo.setOrderType(order.getString("order_type"));
                                    orderInfo.setPayId(order.getString("PayID"));
                                    orderInfo.setEffectiveDate(order.getString("effective_date"));
                                    orderInfo.setCanPay(order.getString("can_pay"));
                                    orders.add(orderInfo);
                                }
                                // emptyResult=false, hasMore=false tells the footer there is
                                // nothing more to fetch after this list.
                                loadMoreContainer.loadMoreFinish(false, false);
                            } else {
                                // An empty array hides the list container that was just made
                                // visible and shows the empty-state layout.
                                showEmptyState(userName);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // On failure the refresh animation ends and the error panel is shown with
                        // the same retry behaviour as the offline branch.
                        pullRefreshContainer.refreshComplete();
                        pullRefreshContainer.setVisibility(View.GONE);
                        errorContainer.setVisibility(View.VISIBLE);
                        currentLayout.setVisibility(View.GONE);
                        if(isAdded()){
                            showErrorView(errorContainer, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    errorContainer.setVisibility(View.GONE);
                                    loadOrders();
                                }
                            }, 3);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reloads without a user pull. The response handlers still call refreshComplete on the pull
     * container.
     */
    public void refresh(){
        loadOrders();
    }

    /**
     * 没有订单时显示此布局
     * @param userName
     */
    private void showEmptyState(String userName){
        // Hides the other two panels so that only the empty-state layout is visible.
        pullRefreshContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        currentLayout.setVisibility(View.VISIBLE);
        TextView contentTV = (TextView) currentLayout.findViewById(R.id.contentTV);
        if ("".equals(userName)) {
            contentTV.setText("没有订单");
        } else {
            contentTV.setText("没有订单");
        }
    }

    /**
     * 设置'客户经理'文本
     */
    private void setupTelephoneView(){
        // If the stored contact name equals the hotline label, the fixed hotline text is shown.
        // Otherwise the text is built as "客户经理:" followed by the stored phone (blue, underlined)
        // and "(name)" in blue. With nothing stored, the name is "", so the else branch runs: it
        // shows empty parentheses and sets serviceTelephone to "".
        String contactName = getActivity().getSharedPreferences("USER_PRIVATE_DATA", Context.MODE_PRIVATE).getString("PREF_CONTACT_NAME_KEY", "");
        if("服务热线".equals(contactName)){
            ((TextView) currentLayout.findViewById(R.id.telephoneTV)).setText(Html.fromHtml("全国统一服务热线:" + "<font color='#0058D3'><u>400-000-0000</u></font>"));
        }else {
            String possessContactName = "客户经理:" + "<font color='#0058D3'><u>";
            possessContactName += getActivity().getSharedPreferences("USER_PRIVATE_DATA", Context.MODE_PRIVATE).getString("PREF_CONTACT_TEL_KEY", "");
            possessContactName += "</u></font><font color='#0058D3'>";
            possessContactName += "(" + getActivity().getSharedPreferences("USER_PRIVATE_DATA", Context.MODE_PRIVATE).getString("PREF_CONTACT_NAME_KEY", "") + ")";
            possessContactName += "</font>";
            ((TextView) currentLayout.findViewById(R.id.telephoneTV)).setText(Html.fromHtml(possessContactName));
            serviceTelephone = getActivity().getSharedPreferences("USER_PRIVATE_DATA", Context.MODE_PRIVATE).getString("PREF_CONTACT_TEL_KEY", "");
        }
        ((TextView) currentLayout.findViewById(R.id.telephoneTV)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceTelephone));
                // NEW_TASK lets the dial intent start from the fragment's context without relying
                // on the caller's task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Keeps the dialog in a field so that the close button and the key listener can dismiss it.
     * Touching outside the dialog does not close it.
     */
    public void showWarningDialog(String message){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_shoppingcat_warn, null);
        TextView messageTV = (TextView) view.findViewById(R.id.messageTV);
        TextView closeTV = (TextView) view.findViewById(R.id.closeTV);
        messageTV.setText(message);
        closeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        dialog = new Dialog(getActivity(), R.style.CommonDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed (returns true) and only dismisses the dialog; all other keys
                // get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The outer field is named explicitly because the listener's parameter, also
                    // called dialog, shadows it.
                    if (OrderListFragment2.this.dialog != null && OrderListFragment2.this.dialog.isShowing()) {
                        OrderListFragment2.this.dialog.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * 删除预支付订单
     */
    private void deletePreOrder(final String preOrderId, final int position, final View view) {
        if(getActivity() != null){
            // The progress dialog is shown before the network check, so it is already on screen
            // when the offline branch returns.
            showProgressDialog();
            if(!NetworkHelper.isNetworkAvailable(getActivity())){
                pullRefreshContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                currentLayout.setVisibility(View.GONE);
                if(isAdded()){
                    showErrorView(errorContainer, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorContainer.setVisibility(View.GONE);
                            loadOrders();
                        }
                    }, 3);
                }
                return;
            }
            // The endpoint is chosen by productType; "metal", "agri" and "chem" each have their
            // own path.
            String url = "";
            if ("metal".equals(productType)) {
                url = "https://api.payservice.example/nm/2/del_order";
            } else if ("agri".equals(productType)) {
                url = "https://api.payservice.example/agri/2/del_order";
            } else if ("chem".equals(productType)) {
                url = "https://api.payservice.example/chem/4.3/del_order";
            }
            SignUtils.sendRequest(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.e("deletePreOrderResponse:", s);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    try {
                        JSONObject result = new JSONObject(s);
                        // Code "0" collapses and removes the row. Code "1062" shows a two-button
                        // dialog through the host, which must be a NewOrdersActivity; its second
                        // button dials the "tel" value from the response. Any other code shows the
                        // response's "msg" as a toast.
                        if ("0".equals(result.getString("code"))) {
                            removeOrderWithAnimation(view, position);
                        } else if("1062".equalsIgnoreCase(result.getString("code"))){
                            final String tel = result.getString("tel");
                            ((NewOrdersActivity) getActivity()).showDialog(getActivity(), "提示", result.getString("msg"), "不,谢谢", "拨打电话", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((NewOrdersActivity) getActivity()).dismissDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((NewOrdersActivity) getActivity()).dismissDialog();
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }, null, false);
                        } else {
                            Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP error only dismisses the progress dialog; the list and
                    // panels stay unchanged.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", PrefsUtil.getString(OrderListFragment2.this.getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    params.put("access_token", PrefsUtil.getString(OrderListFragment2.this.getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                    // Each product name maps to its own fixed product_type code sent to the
                    // server.
                    if ("metal".equals(productType)) {
                        params.put("product_type", "9");
                    } else if ("sms".equals(productType)) {
                        params.put("product_type", "5");
                    } else if ("agri".equals(productType)) {
                        params.put("product_type", "8");
                    } else if ("chem".equals(productType)) {
                        params.put("product_type", "7");
                    }
                    params.put("device_type", "0");
                    params.put("pre_pay_id", preOrderId);
                    // sign is computed over the map before the "sign" entry is put into it, so the
                    // signature covers every other field but not itself.
                    params.put("sign", SignUtils.sign(params));
                    return params;
                }
            }, getActivity());
        }
    }

    /**
     * 检测购买
     */
    private void checkOrderPurchase(final String payId, final PreOrderInfo preOrder, final int position, final View view){
        if(getActivity() != null){
            // This request shares the progressDialog field with deletePreOrder; whichever callback
            // runs dismisses it and sets it to null.
            showProgressDialog();
            if(!NetworkHelper.isNetworkAvailable(getActivity())){
                pullRefreshContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                currentLayout.setVisibility(View.GONE);
                if(isAdded()){
                    showErrorView(errorContainer, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorContainer.setVisibility(View.GONE);
                            loadOrders();
                        }
                    }, 3);
                }
                return;
            }
            // The same endpoint serves every product type; only the user id and PayID identify the
            // order.
            SignUtils.sendRequest(new StringRequest(Request.Method.POST, "https://api.payservice.example/pay/CheckBought", new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Log.e("checkBoughtResponse:", s);
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    try{
                        JSONObject result = new JSONObject(s);
                        // Code "0" opens the confirm screen with request code 1. The PreOrderInfo
                        // is passed as an intent extra, which requires it to be Serializable or
                        // Parcelable.
                        if("0".equals(result.getString("code"))){
                            Intent intent = new Intent(getActivity(), OrderConfirmActivity.class);
                            intent.putExtra("orderDetail", preOrder);
                            intent.putExtra("flag", productType);
                            ((BaseActivity)getActivity()).startActivityForResultWithAnimation(intent, 1);
                        } else if("1060".equals(result.getString("code"))){
                            ((NewOrdersActivity) getActivity()).showDialog(getActivity(), "提示", result.getString("msg"), "取消", "删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((NewOrdersActivity) getActivity()).dismissDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((NewOrdersActivity) getActivity()).dismissDialog();
                                    deletePreOrder(payId, position, view);
                                }
                            }, null, false);
                        }else {
                            Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", PrefsUtil.getString(OrderListFragment2.this.getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                    params.put("PayID", payId);
                    // This endpoint takes the signature under "signature", while the delete call
                    // uses "sign". As there, it is computed over the fields added before it.
                    params.put("signature", SignUtils.sign(params));
                    return params;
                }
            }, getActivity());
        }
    }

    /**
     * Does nothing without an activity. Back cancels the dialog but touching outside does not, and
     * cancelling does not stop the request.
     */
    private void showProgressDialog() {
        if(getActivity() != null){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }

    /**
     * 订单Item数据封装
     */
    public class ViewHolder {
        /**
         * Holds the views of one row, so binding a row needs no repeated findViewById calls.
         */
        public TextView orderNameView;
        public TextView priceView;
        public TextView orderNumView;
        public TextView createTimeView;
        public TextView useStatusView;
        public TextView useMoneyView;
        /**
         * Looked up and made visible on each bind; no click listener is attached to it.
         */
        public TextView payButton;
        public TextView deleteView;
        /**
         * Set once a row has been collapsed. collapseView leaves that view GONE with a shrunken
         * height, so getView inflates a new row instead of reusing it.
         */
        public boolean deleted;
    }

    /**
     * 订单列表适配器
     */
    public class OrderAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The count tracks orders directly, so every change to orders must be followed by
            // notifyDataSetChanged.
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids shift when an earlier order is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it has not been marked deleted; otherwise a
            // fresh row is inflated and given a new holder.
            if(convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_list_item, parent, false);
                createViewHolder(convertView);
            }else if(((ViewHolder)convertView.getTag()).deleted){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_list_item, parent, false);
                createViewHolder(convertView);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.orderNameView.setText(orders.get(position).getPros());
            // Overrides the text set on the line above: each "、" becomes a line break, so "A、B"
            // shows as "A" and "B" on separate lines.
            holder.orderNameView.setText(orders.get(position).getPros().replace("、", "\n"));
            holder.payButton.setVisibility(View.VISIBLE);
            holder.orderNumView.setText(orders.get(position).getEPayId());
            holder.createTimeView.setText(orders.get(position).getAddTime());
            // Every row shows the same fixed status, since this list only contains orders that are
            // still unpaid.
            holder.useStatusView.setText("待支付");
            // The price string is shown after a yen sign, so "99.00" displays as "￥99.00".
            holder.useMoneyView.setText(String.format("￥%s", orders.get(position).getPrice()));
            // Orders with order_type "0" get no delete control; every other type shows one.
            if("0".equals(orders.get(position).getOrderType())){
                holder.deleteView.setVisibility(View.GONE);
            }else {
                holder.deleteView.setVisibility(View.VISIBLE);
            }
            final View rowView = convertView;
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position and rowView are captured when the row is bound, and each rebind
                    // replaces the listener, so a click always refers to the most recent binding.
                    deletePreOrder(orders.get(position).getPayId(), position, rowView);
                }
            });
            return convertView;
        }

        /**
         * 绑定控件
         * @param view
         */
        private void createViewHolder(View view) {
            // Attaching the holder as the view's tag is what lets getView and
            // removeOrderWithAnimation get it back from the row.
            ViewHolder holder = new ViewHolder();
            holder.orderNameView = (TextView) view.findViewById(R.id.orderName);
            holder.orderNumView = (TextView) view.findViewById(R.id.orderNum);
            holder.createTimeView = (TextView) view.findViewById(R.id.createTime);
            holder.useStatusView = (TextView) view.findViewById(R.id.useStatus);
            holder.useMoneyView = (TextView) view.findViewById(R.id.useMoney);
            holder.payButton = (TextView) view.findViewById(R.id.payBtn);
            holder.deleteView = (TextView) view.findViewById(R.id.deleteTV);
            // Starts false so a freshly inflated row can be recycled until a delete collapses it.
            holder.deleted = false;//默认未删除
            view.setTag(holder);
        }
    }

    /**
     * 删除文本,线条向上收缩效果
     * @param view
     */
    private void removeOrderWithAnimation(final View view, final int position) {
        // The order is removed only after the collapse animation finishes, so the row shrinks on
        // screen before the data changes.
        collapseView(view, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes by the position captured when the row was clicked; the deleted flag
                // stops this collapsed view from being recycled.
                orders.remove(position);
                ((ViewHolder)view.getTag()).deleted = true;
                // When the last order is gone, the empty-state layout replaces the list instead of
                // notifying the adapter.
                if(orders.size() > 0){
                    adapter.notifyDataSetChanged();
                }else {
                    showEmptyState("");
                }
                Toast.makeText(getActivity(), "订单已删除", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void collapseView(final View v, Animation.AnimationListener l) {
        // The start height is read once, before the animation begins. It must already have been
        // measured, or the collapse starts from 0.
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the final frame the view is set to GONE instead of height 0; its layout
                // params keep the last partial height.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // The height shrinks linearly with interpolated time: from 200 px at time 0.25
                    // it becomes 200 − 50 = 150 px, and at 0.9 it becomes 20 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework this animation changes the view's bounds, so
                // layout is redone on each frame.
                return true;
            }
        };

        if (l != null) {
            anim.setAnimationListener(l);
        }
        // The collapse lasts 1000 ms, and the listener's onAnimationEnd removes the order at that
        // point.
        anim.setDuration(1000);
        v.startAnimation(anim);
    }
}
