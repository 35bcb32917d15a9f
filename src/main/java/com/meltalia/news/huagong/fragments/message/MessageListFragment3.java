/*
 * Shows the signed-in user's unpaid orders in a pull-to-refresh list and lets the user pay for or
 * delete each one. A pull, a retry tap or a successful return from the confirmation screen calls
 * loadOrders, which fetches orders from the server, parses them into the shared orders list and
 * refreshes the adapter. Tapping a row runs checkBoughtAndPay, which either opens the order
 * confirmation screen or offers to delete the order. A successful deleteOrder collapses the row
 * with an animation and then removes it from the list. The payment and delete requests both use
 * the single progressDialog field, and both reach the host through casts to MessageActivity, so
 * the fragment must be attached to that activity.
 */
package com.meltalia.news.huagong.fragments.message;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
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
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.payproject.agri.OrderConfirmActivity;
import com.meltalia.news.payproject.agri.common.SignUtils;
import com.meltalia.news.payproject.agri.model.PreOrderInfo;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.loadmore.a_2;
import in.srain.cube.views.loadmore.e;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.c_2;
import in.srain.cube.views.ptr.d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every callback casts getActivity() to MessageActivity or BaseNewsActivity, so hosting this
 * fragment in any other activity fails with a ClassCastException at the first such call.
 */
public class MessageListFragment3 extends Fragment {

    private ListView listView = null;

    private OrderAdapter adapter = null;

    /**
     * Backing list shared by the adapter, the click handlers and the network callbacks; it is
     * cleared by a fresh load, appended to by each parsed response and shrunk by removeOrderItem,
     * and each change is followed by notifyDataSetChanged so the ListView never reads a size it
     * has not been told about.
     */
    private List<PreOrderInfo> orders = new ArrayList<PreOrderInfo>();

    private PtrClassicFrameLayout refreshLayout = null;

    private LoadMoreListViewContainer loadMoreContainer = null;

    private View rootView = null;

    /**
     * Holds at most the most recent progress dialog; each callback dismisses it and sets it to
     * null, so a later callback's null check skips a second dismiss.
     */
    private ProgressDialog progressDialog;

    /**
     * Replaced on every showWarningDialog call; the close button and back-key handlers act on
     * whichever dialog the field holds at that moment.
     */
    private Dialog warnDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        rootView = inflater.inflate(R.layout.fragment_message_list, container, false);

        listView = (ListView) rootView.findViewById(android.R.id.list);

        adapter = new OrderAdapter();

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pullRefreshContainer);
        // The refresh header stays visible for at least 1000 ms, even when the response arrives
        // sooner.
        refreshLayout.setLoadingMinTime(1000);
        // The first callback starts a full reload when the user pulls; the second decides whether
        // a pull may begin, and it passes listView rather than the supplied content view so the
        // check is made against the list itself.
        refreshLayout.setPtrHandler(new c_2() {
            @Override
            public void a(d frame) {
                refreshOrders();
            }

            @Override
            public boolean a(d in, View view, View footer) {
                return c_2.b(in, listView, footer);
            }
        });

        loadMoreContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.loadMoreListViewContainer);

        ((MessageActivity) getActivity()).integralUseDefaultHeader(refreshLayout, loadMoreContainer);

        loadMoreContainer.setLoadMoreHandler(new e() {
            @Override
            public void a(a_2 container) {
            }
        });

        loadMoreContainer.setAutoLoadMore(true);

        listView.setAdapter(adapter);

        // position indexes orders directly, so the rows shown must stay in the same order as the
        // list.
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only an exact "1" counts as payable; "0", any other value or null shows
                        // the warning dialog instead of starting a payment.
                        if (!"1".equals(orders.get(position).getCanPay())) {
                            showWarningDialog("该订单正在调整,暂时无法购买。");
                        } else {
                            // The row view is passed along so that, if the server offers deletion,
                            // the same view can be collapsed later.
                            checkBoughtAndPay(orders.get(position).getPayId(), orders.get(position), position, view);
                        }
                    }

                });

        return rootView;
    }

    /**
     * Only a null page is checked: null means a fresh load that empties the list first, and any
     * other value appends the response to the current rows. With no stored user id, nothing is
     * fetched and only the refresh indicator is stopped.
     */
    private void loadOrders(final String page) {
        if (!"".equals(SharedPrefsUtils.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
            if (page == null) {
                // Clearing before the request and notifying at once keeps the adapter from reading
                // stale rows while the response is pending.
                orders.clear();
                adapter.notifyDataSetChanged();
            }

            // Offline path: shows the error container and stops the pull spinner, and its retry
            // handler calls loadOrders(null) so the retry starts from an empty list.
            if (!NetworkUtils.isNetworkAvailable((Context) getActivity())) {
                rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                refreshLayout.refreshComplete();
                ((MessageActivity) getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadOrders(null);
                    }

                }, 3);

            } else {
                rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);

                // Starts from the host activity's shared parameter map, then adds the three
                // last-viewed markers only when their stored values are non-empty, so an empty
                // marker is left out rather than sent as an empty parameter.
                HashMap<String, String> params = ((BaseNewsActivity) getActivity()).getNetworkRequestHashMap();

                if (!"".equals(SharedPrefsUtils.getString(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_PAYMENT_ID", ""))) {
                    params.put("last_viewed_payment_id", SharedPrefsUtils.getString(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_PAYMENT_ID", ""));
                }

                if (!"".equals(SharedPrefsUtils.getString(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_DEADLINE_DT", ""))) {
                    params.put("last_viewed_deadline_dt", SharedPrefsUtils.getString(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_DEADLINE_DT", ""));
                }

                if (!"".equals(SharedPrefsUtils.getString(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_ANNOUNCEMENT_DT", ""))) {
                    params.put("last_viewed_announcement_dt", SharedPrefsUtils.getString(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_ANNOUNCEMENT_DT", ""));
                }

                InitApp app = (InitApp) getActivity().getApplication();
                // The query is built from params, so the three optional markers above end up in
                // the request only when they were added.
                String payUrl = InitApp.buildProductUrl("https://api.app.example/chem/4.3/msgbox/new_payments?", params, true);

                Logger.error("payUrl", payUrl);

                // Runs on success with the raw body; everything from parsing to the final notify
                // happens inside this callback.
                PriorityRequest payRequest = new PriorityRequest(0, payUrl, new p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        // Ends the pull animation before any parsing, so a parse failure does not
                        // leave the header spinning.
                        refreshLayout.refreshComplete();

                        Logger.error("payResponse", response);

                        try {

                            JSONObject payJObj = new JSONObject(response);
                            // Response codes split three ways: "0" parses orders, "1011" or "1012"
                            // clear the cached user and offer login, and any other code shows the
                            // server's msg as a toast.
                            if (payJObj.getString("code").equals("0")) {
                                // Collects this response's EPayID values joined by commas; for
                                // three entries A, B, C the loop builds "A,B,C", because the comma
                                // is skipped after the last index.
                                StringBuffer endIds = new StringBuffer();
                                JSONObject infoJObj = payJObj.getJSONObject("info");
                                if (infoJObj != null) {
                                    JSONArray newsArr = infoJObj.getJSONArray("news");
                                    // An empty page shows the "no orders" placeholder only when
                                    // the list is still empty, so on a fresh load the user sees
                                    // the placeholder, while rows already shown are kept as they
                                    // are.
                                    if (newsArr == null || newsArr.length() == 0) {

                                        if (orders.size() == 0) {
                                            rootView.findViewById(R.id.errorContainerNew).setVisibility(View.VISIBLE);
                                            refreshLayout.refreshComplete();
                                            ((MessageActivity) getActivity()).showErrorLayoutNew(rootView.findViewById(R.id.errorContainerNew), null, R.drawable.ic_error_message_null, "没有订单", null);
                                        }
                                    } else {
                                        // Each getString call throws JSONException when a key is
                                        // missing; the loop then stops, and orders added before
                                        // the failing entry stay in the list and are displayed by
                                        // the notify in the finally block.
                                        for (int i = 0; i < newsArr.length(); ++i) {
                                            if (newsArr.getJSONObject(i) != null) {
                                                PreOrderInfo preOrderInfo = new PreOrderInfo();
                                                JSONObject detailJObj = newsArr.getJSONObject(i);

                                                preOrderInfo.setProducts(detailJObj.getString("pros"));
                                                preOrderInfo.setAddTime(detailJObj.getString("add_time"));
                                                preOrderInfo.setPrice(detailJObj.getString("price"));
                                                preOrderInfo.setEPayId(detailJObj.getString("EPayID"));

                                                endIds.append(detailJObj.getString("EPayID"));
                                                if (i != newsArr.length() - 1) {
                                                    endIds.append(",");
                                                }

                                                // order_type "2" becomes "trial" and every other
                                                // value becomes "formal"; for example "0" or "1"
                                                // both give "formal".
                                                if ("2".equals(detailJObj.getString("order_type"))) {
                                                    preOrderInfo.setOrderTypeName("trial");
                                                } else {
                                                    preOrderInfo.setOrderTypeName("formal");
                                                }

                                                // The raw order_type is kept as well, because the
                                                // adapter hides the delete control when it is "0".
                                                preOrderInfo.setOrderType(detailJObj.getString("order_type"));

                                                preOrderInfo.setPayId(detailJObj.getString("PayID"));

                                                preOrderInfo.setEffectiveDate(detailJObj.getString("effective_date"));

                                                preOrderInfo.setCanPay(detailJObj.getString("can_pay"));

                                                orders.add(preOrderInfo);
                                            }
                                        }
                                    }

                                    ((MessageActivity) getActivity()).setPaymentsCount(null);
                                    ((MessageActivity) getActivity()).setAnnouncementsCount("".equals(SharedPrefsUtils.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", "")) ? null : infoJObj.getInt("num_new_announcements") + "");
                                    ((MessageActivity) getActivity()).setDeadlinesCount("".equals(SharedPrefsUtils.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", "")) ? null : infoJObj.getInt("num_new_deadlines") + "");
                                }

                                Logger.error("eeee", endIds.toString());

                                // Stores this response's joined EPayIDs as the last-viewed payment
                                // marker, which the next load sends back; when the list is empty
                                // the marker is reset to "", so the next request leaves the
                                // parameter out.
                                if (orders.size() > 0) {
                                    SharedPrefsUtils.putString2(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_PAYMENT_ID", endIds.toString());
                                } else {
                                    SharedPrefsUtils.putString2(getActivity(), "MESSAGE_CAHCE_DATA", "LAST_VIEWED_PAYMENT_ID", "");
                                }
                            } else if ("1011".equalsIgnoreCase(payJObj.getString("code")) || "1012".equalsIgnoreCase(payJObj.getString("code"))) {
                                ((MessageActivity) getActivity()).clearUserCache(getActivity());
                                // The positive button dismisses the dialog and opens login for a
                                // result; the negative button closes the host activity with the
                                // slide-out transition instead.
                                InitApp.showConfirmDialog(getActivity(), payJObj.getString("msg"), "重新登录", "取消", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissDialog();
                                        ((MessageActivity) getActivity()).openLoginForResult();
                                    }
                                }, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        getActivity().finish();
                                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                    }
                                });
                            } else {
                                Toast.makeText(getActivity(), payJObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                            // Reached only when the code branches above finish without throwing; a
                            // JSON exception jumps straight to the catch and skips this call.
                            loadMoreContainer.loadMoreFinish(false, false);

                        } catch (Exception e) {
                            // Parse failures are only printed; the user sees whatever rows were
                            // added before the failure and no message.
                            e.printStackTrace();
                        } finally {
                            // Runs on every path, including exceptions, so the ListView is told
                            // about every change made to orders above.
                            adapter.notifyDataSetChanged();
                        }
                    }

                }, new p.a_2() {

                    @Override
                    public void a(u error) {
                        refreshLayout.refreshComplete();

                        rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                        refreshLayout.refreshComplete();
                        // Returns once the fragment is detached, because the casts below would
                        // otherwise dereference a null activity.
                        if (getActivity() == null) {
                            return;
                        }
                        // The error type decides the mode passed to showErrorLayout, 2 for t and 0
                        // for i; an error of any other type leaves the container visible without a
                        // retry handler set here.
                        if (error instanceof t) {
                            ((MessageActivity) getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    loadOrders(null);
                                }

                            }, 2);
                        } else if (error instanceof i) {

                            ((MessageActivity) getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    loadOrders(null);
                                }

                            }, 0);
                        }
                    }

                });

                // Queues the request on the application's request queue; the callbacks above run
                // later, after loadOrders has returned.
                app.addRequest(payRequest);
            }
        } else {
            refreshLayout.refreshComplete();
        }
    }

    /**
     * The load-more footer is reset using whether the list was empty before this refresh, and then
     * loadOrders(null) clears the list and fetches it again.
     */
    public void refreshOrders() {
        loadMoreContainer.loadMoreFinish(orders.isEmpty(), true);
        loadOrders(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        getActivity();
        // Any request code is accepted; a RESULT_OK from the confirmation screen (opened with
        // request code 1) refreshes the list so the paid order disappears.
        if (resultCode == Activity.RESULT_OK) {
            refreshOrders();
        }
    }

    /**
     * Shows the progress dialog before the connectivity check, so the offline branch has to
     * dismiss it itself. On success the row for position is collapsed and removed, and the view
     * argument must be that row.
     */
    private void deleteOrder(final String payId, final int position, final View view) {
        if (getActivity() != null) {
            showProgressDialog();

            if (!NetworkUtils.isNetworkAvailable((Context) getActivity())) {
                progressDialog.dismiss();
                rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                refreshLayout.refreshComplete();
                ((MessageActivity) getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadOrders(null);
                    }

                }, 3);
            } else {
                rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);

                // The anonymous subclass overrides q() to supply the form parameters, so those
                // values are read from preferences when q() is called rather than when the request
                // is built.
                com.a.a.a.t deletePreOrderRequest = new com.a.a.a.t(1, "https://api.app.example/chem/4.3/del_order", new p.b_2<String>() {

                    @Override
                    public void a(String response) {

                        Logger.error("deletePreOrderResponse:", response);

                        // isShowing is checked because the dialog is cancelable by the back key
                        // and may already be gone; setting the field to null keeps later callbacks
                        // from dismissing it again.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        try {
                            JSONObject payJObj = new JSONObject(response);

                            if ("0".equals(payJObj.getString("code"))) {

                                // The row is removed only after the collapse animation ends, not
                                // at once.
                                removeOrderItem(view, position);

                            } else if ("1011".equalsIgnoreCase(payJObj.getString("code")) || "1012".equalsIgnoreCase(payJObj.getString("code"))) {
                                ((MessageActivity) getActivity()).clearUserCache(getActivity());
                                // Unlike the list-load handler, this one starts the login screen
                                // directly without waiting for a result, and its negative button
                                // also dismisses the dialog before finishing the activity.
                                InitApp.showConfirmDialog(getActivity(), payJObj.getString("msg"), "重新登录", "取消", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissDialog();

                                        startActivity(new Intent(getActivity(), LoginActivity.class));
                                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                    }
                                }, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissDialog();
                                        getActivity().finish();
                                        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
                                    }
                                });
                            } else if ("1062".equalsIgnoreCase(payJObj.getString("code"))) {
                                // Reading tel before the dialog means a response without that key
                                // throws into the catch below, and no dialog is shown.
                                final String tel = payJObj.getString("tel");
                                InitApp.showTitledDialog(getActivity(), "提示", payJObj.getString("msg"), "不,谢谢", "拨打电话", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissDialog();
                                    }
                                }, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissDialog();

                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // but does not place the call; NEW_TASK lets the dialer
                                        // start as its own task.
                                        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + tel));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }, null, false);
                            } else {
                                Toast.makeText(getActivity(), payJObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }
                }, new p.a_2() {

                    @Override
                    public void a(u error) {
                        // A failed request only hides the progress dialog; the row stays and no
                        // message is shown.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }) {

                    @Override
                    protected Map<String, String> q() {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("user_id", SharedPrefsUtils.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                        params.put("access_token", SharedPrefsUtils.getString(getActivity(), "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
                        params.put("product_type", "7");
                        params.put("device_type", "0");
                        params.put("pre_pay_id", payId);

                        // The signature is computed over the five entries already in the map, so
                        // any parameter added after this line would not be covered by it.
                        params.put("sign", SignUtils.sign(params));
                        return params;
                    }

                };

                // Unlike loadOrders, the request is queued through SignUtils with the current
                // activity instead of through the application object.
                SignUtils.addRequest(deletePreOrderRequest, getActivity());
            }
        }
    }

    /**
     * Each call creates a new dialog and overwrites the field, without dismissing a dialog that
     * may still be showing. It can be cancelled with the back key but not by touching outside it.
     */
    private void showProgressDialog() {
        if (getActivity() != null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }

    /**
     * Reads the fragment's orders list directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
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
            // Ids are simply positions, so after a removal every later row's id shifts down by
            // one.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled views are reused only while their holder's needsRebind is false; a row
            // collapsed by a delete has been shrunk and hidden, so a new view is inflated instead
            // of reusing it.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_list_item, parent, false);

                initHolder(convertView);
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder.needsRebind) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_list_item, parent, false);

                    initHolder(convertView);
                }
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.orderName.setText(orders.get(position).getProducts());

            // Each "、" separator becomes a line break, so "A、B" is shown as A and B on two lines.
            holder.orderName.setText(orders.get(position).getProducts().replace("、", "\n"));

            holder.payBtn.setVisibility(View.VISIBLE);

            holder.orderNum.setText(orders.get(position).getEPayId());

            holder.createTime.setText(orders.get(position).getAddTime());
            holder.useStatus.setText("待支付");

            // The price string is shown as received after the yuan sign, e.g. "12.50" becomes
            // "￥12.50".
            holder.useMoney.setText(String.format("￥%s", orders.get(position).getPrice()));

            // Orders of type "0" cannot be deleted from the list; every other type shows the
            // delete control.
            if ("0".equals(orders.get(position).getOrderType())) {
                holder.deleteTV.setVisibility(View.GONE);
            } else {
                holder.deleteTV.setVisibility(View.VISIBLE);
            }

            // The listener is set again on every bind, so a recycled view always deletes the order
            // at its current position and collapses itself.
            final View itemView = convertView;
            holder.deleteTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    deleteOrder(orders.get(position).getPayId(), position, itemView);
                }
            });

            return convertView;
        }

        /**
         * Looks up the child views once per inflated view and stores them in the tag, which
         * getView reads back on every bind.
         */
        private void initHolder(View convertView) {
            ViewHolder holder = new ViewHolder();

            holder.orderName = (TextView) convertView.findViewById(R.id.orderName);
            holder.orderNum = (TextView) convertView.findViewById(R.id.orderNum);
            holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
            holder.useStatus = (TextView) convertView.findViewById(R.id.useStatus);
            holder.useMoney = (TextView) convertView.findViewById(R.id.useMoney);
            holder.payBtn = (TextView) convertView.findViewById(R.id.payBtn);
            holder.deleteTV = (TextView) convertView.findViewById(R.id.deleteTV);

            // A new view starts out reusable; removeOrderItem is the only place that sets this
            // flag to true.
            holder.needsRebind = false;

            convertView.setTag(holder);
        }

    }

    /**
     * Attached to each row view as its tag; orderSubtitle is never looked up in initHolder and so
     * remains null.
     */
    public class ViewHolder {
        public TextView orderName;

        public TextView orderSubtitle;

        public TextView orderNum;

        public TextView createTime;

        public TextView useStatus;

        public TextView useMoney;

        public TextView payBtn;

        public TextView deleteTV;

        /**
         * Set after a row has been collapsed by a delete; while true, getView inflates a new view
         * instead of reusing this one.
         */
        public boolean needsRebind;
    }

    /**
     * Asks the server whether the order can still be paid. Code "0" opens the confirmation screen
     * with the order as an extra (PreOrderInfo has to be Serializable or Parcelable for putExtra
     * to accept it). Code "1060" offers to delete the order, and any other code shows the server's
     * msg.
     */
    private void checkBoughtAndPay(final String payId, final PreOrderInfo preOrderInfo, final int position, final View view) {
        if (getActivity() != null) {
            showProgressDialog();

            if (!NetworkUtils.isNetworkAvailable((Context) getActivity())) {
                progressDialog.dismiss();
                rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                refreshLayout.refreshComplete();
                ((MessageActivity) getActivity()).showErrorLayout(rootView.findViewById(R.id.errorContainer), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadOrders(null);
                    }

                }, 3);
            } else {
                rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);

                com.a.a.a.t checkBoughtRequest = new com.a.a.a.t(1, "https://api.app.example/pay/CheckBought", new p.b_2<String>() {

                    @Override
                    public void a(String response) {

                        Logger.error("checkBoughtResponse:", response);

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        try {
                            JSONObject payJObj = new JSONObject(response);

                            if ("0".equals(payJObj.getString("code"))) {

                                Intent intent = new Intent(getActivity(), OrderConfirmActivity.class);
                                intent.putExtra("orderDetail", preOrderInfo);
                                intent.putExtra("flag", "chem");
                                // Request code 1 ties the result back to onActivityResult, which
                                // refreshes the list on RESULT_OK.
                                startActivityForResult(intent, 1);

                            } else if ("1060".equals(payJObj.getString("code"))) {

                                InitApp.showTitledDialog(getActivity(), "提示", payJObj.getString("msg"), "取消", "删除", new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissDialog();
                                    }
                                }, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        InitApp.dismissDialog();
                                        // Reuses the same payId, position and row view, so a
                                        // confirmed delete collapses the row that was tapped.
                                        deleteOrder(payId, position, view);
                                    }
                                }, null, false);

                            } else {
                                Toast.makeText(getActivity(), payJObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }
                }, new p.a_2() {

                    @Override
                    public void a(u error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }) {

                    @Override
                    protected Map<String, String> q() {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("user_id", SharedPrefsUtils.getString(getActivity(), "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
                        params.put("PayID", payId);

                        // This endpoint takes its signature under the key "signature", while the
                        // delete request uses "sign"; in both cases it is computed over the
                        // parameters put in before it.
                        params.put("signature", SignUtils.sign(params));
                        return params;
                    }
                };

                SignUtils.addRequest(checkBoughtRequest, getActivity());
            }
        }
    }

    /**
     * Builds a custom-layout dialog that can be closed with its close button or the back key but
     * not by touching outside it.
     */
    public void showWarningDialog(String message) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_shoppingcat_warn, null);
        TextView messageTV = (TextView) view.findViewById(R.id.messageTV);
        TextView closeTV = (TextView) view.findViewById(R.id.closeTV);
        messageTV.setText(message);
        closeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (warnDialog != null && warnDialog.isShowing()) {
                    warnDialog.dismiss();
                }
            }

        });
        warnDialog = new Dialog(getActivity(), R.style.CommonDialog);
        warnDialog.setContentView(view);
        warnDialog.setCanceledOnTouchOutside(false);
        warnDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is always consumed, even when the dialog is not showing; every
                // other key returns false and gets the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (warnDialog != null && warnDialog.isShowing()) {
                        warnDialog.dismiss();
                    }

                    return true;
                } else
                    return false;
            }
        });
        warnDialog.show();
    }

    /**
     * Called only after a successful delete; position is the index captured when the row was
     * bound.
     */
    private void removeOrderItem(final View view, final int position) {

        this.collapseView(view, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // remove(int) removes by index, so the row whose index was captured at bind time
                // is the one dropped from the list.
                orders.remove(position);

                ViewHolder holder = (ViewHolder) view.getTag();
                // Marks the collapsed view so the adapter inflates a new view rather than
                // recycling one that is hidden and shrunk.
                holder.needsRebind = true;
                // When the last order goes, the "no orders" placeholder is also shown.
                if (orders.size() > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                    rootView.findViewById(R.id.errorContainerNew).setVisibility(View.VISIBLE);
                    refreshLayout.refreshComplete();
                    ((MessageActivity) getActivity()).showErrorLayoutNew(rootView.findViewById(R.id.errorContainerNew), null, R.drawable.ic_error_message_null, "没有订单", null);
                }

                Toast.makeText(getActivity(), "订单已删除", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Shrinks the view to zero height, then hides it.
    private void collapseView(final View target, Animation.AnimationListener listener) {

        // The starting height is measured once; each frame sets the height to height minus that
        // fraction of it, e.g. 200 px at 0.25 gives 200 - 50 = 150 px.
        final int height = target.getMeasuredHeight();

        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation tranformation) {
                // On the last frame the view is hidden instead of being given a zero height.
                if (interpolatedTime == 1.0f) {
                    target.setVisibility(View.GONE);
                } else {
                    target.getLayoutParams().height = height - (int) (height * interpolatedTime);
                    target.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the animation framework that this animation changes the
                // view's size, since each frame alters its layout height.
                return true;
            }

        };

        if (listener != null) {
            animation.setAnimationListener(listener);
        }

        // The collapse lasts 1000 ms; the list is updated only in the listener's onAnimationEnd,
        // after that time has passed.
        animation.setDuration(1000);
        target.startAnimation(animation);
    }

}
