/*
 * Order confirmation screen. It receives a PreOrderInfo under "orderDetail" and a "flag" string,
 * and shows the order number and amount. It fetches the order's line items from the server into
 * items, and OrderItemAdapter draws that list. The pay button passes the order, items and flag to
 * the cash payment screen for a result. RESULT_OK is forwarded to this screen's caller before
 * closing, and result code 101 closes it with no result. The JsonResponseHandler drives the
 * top-bar progress bar through showProgress and hideProgress.
 */
package com.meltalia.news.payproject.agri;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.commonui.ui.TopBar;
import com.meltalia.NetworkHelper;
import com.meltalia.news.payproject.agri.common.JsonResponseHandler;
import com.meltalia.news.payproject.agri.common.PayApi;
import com.meltalia.news.payproject.agri.model.OrderItem;
import com.meltalia.news.payproject.agri.model.PreOrderInfo;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmActivity extends BaseActivity implements JsonResponseHandler.ActivityCallback {
    private NoScrollListView itemsListView;
    private OrderItemAdapter adapter;
    private TextView orderNumView;
    PreOrderInfo orderDetail;
    private TopBar topBar;
    /**
     * Shared by the adapter and the pay intent; loadItems appends to it.
     */
    ArrayList<OrderItem> items = new ArrayList<>();
    private String flag="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_cofirm);
        topBar = (TopBar) findViewById(R.id.topBar);
        // The activity handles top-bar clicks through BaseActivity: back slides out and help opens
        // the help screen.
        topBar.setOnTopBarClickListener(this);
        this.orderDetail = (PreOrderInfo) getIntent().getExtras().getSerializable("orderDetail");
        flag= getIntent().getExtras().getString("flag");
        itemsListView = (NoScrollListView)findViewById(R.id.orderItemsListView);
        orderNumView = (TextView) findViewById(R.id.orderNum);
        orderNumView.setText(orderDetail.getOrderNum());
        ((TextView)findViewById(R.id.payMoney)).setText(String.format("¥%s",orderDetail.getPayMoney()));
        adapter = new OrderItemAdapter();
        // The adapter is attached before loading, so notifyDataSetChanged can redraw the list once
        // the response has filled items.
        itemsListView.setAdapter(adapter);
        loadItems();
        findViewById(R.id.payBtn).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at tap time; without a connection the payment screen is not
                // opened.
                if (!NetworkHelper.isNetworkAvailable(OrderConfirmActivity.this)) {
                    Toast.makeText(OrderConfirmActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent(OrderConfirmActivity.this, CashPayActivity.class);
                intent.putExtra("flag",flag);
                intent.putExtra("order", orderDetail);
                intent.putExtra("items", items);
                // Request code 1; onActivityResult handles the outcome.
                startActivityForResultWithAnimation(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Passes success back to whichever activity started this one for a result.
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == 101) {
            // Custom code 101 closes this screen without setting a result, so the caller receives
            // the default canceled result.
            finish();

        }
    }

    private void loadItems(){
        // Without a network no request is sent and the list stays empty.
        if (!NetworkHelper.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络不给力，请稍后重试", Toast.LENGTH_LONG).show();
            return;
        }

        PayApi.getNewPrePayById(orderDetail.getOrderId(), new JsonResponseHandler(OrderConfirmActivity.this) {
            @Override
            public void a(int statusCode, Header[] headers, JSONObject response) {
                super.a(statusCode, headers, response);
                try {
                    Log.e("response",response.toString());
                    JSONObject info=response.getJSONObject("info");
                    JSONArray itemArray=info.getJSONArray("items");
                    for (int i = 0; i < itemArray.length(); i++) {
                        OrderItem item = new OrderItem();
                        JSONObject jsonObject=itemArray.getJSONObject(i);
                        item.setProductName(jsonObject.getString("product_name"));
                        item.setProductType(jsonObject.getString("product_type"));
                        // Every item gets the same fixed no-discount label; this response handling
                        // reads no discount field.
                        item.setDiscount("无优惠");
                        item.setMoney(jsonObject.getString("money"));
                        items.add(item);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void a(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.a(statusCode, headers, throwable, errorResponse);
                // Only this failure overload shows the network toast. The other overloads just
                // defer to JsonResponseHandler.
                Toast.makeText(OrderConfirmActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void a(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.a(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void a(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.a(statusCode, headers, responseString, throwable);
            }

            @Override
            public void e() {
                super.e();
            }
        });
    }

    /**
     * Fetches the pre-pay record and copies CountMoney, Days and OrderItem from info into
     * orderDetail. It updates no views, and any parsing exception is printed.
     */
    private void loadOrderDetail() {

        PayApi.getPrePayById(orderDetail.getOrderId(), new JsonResponseHandler(OrderConfirmActivity.this) {
            @Override
            public void a(int statusCode, Header[] headers, JSONObject response) {
                super.a(statusCode, headers, response);
                try {
                    String countMoney = response.getJSONObject("info").getString("CountMoney");
                    orderDetail.setCountMoney(countMoney);

                    String countday = response.getJSONObject("info").getString("Days");
                    orderDetail.setDays(countday);
                    orderDetail.setOrderItem(response.getJSONObject("info").getString("OrderItem"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void a(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.a(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void a(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.a(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void a(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.a(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Reads items directly, so the list shows the contents as of the last notifyDataSetChanged.
     */
    public class OrderItemAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return items.size();
        }
        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row is inflated once, and its holder is stored as the view's tag so recycled rows
         * skip the findViewById lookups. Only the name, type and money are bound; discountView
         * stays unset.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder=null;
            if(convertView==null){
                holder=new ItemViewHolder();
                convertView=getLayoutInflater().inflate(R.layout.product_list_item,null);
                holder.nameView=(TextView) convertView.findViewById(R.id.productName);
                holder.typeView=(TextView)convertView.findViewById(R.id.productType);
                holder.priceView=(TextView)convertView.findViewById(R.id.payCount);
                convertView.setTag(holder);
            }else{
                holder=(ItemViewHolder) convertView.getTag();
            }

            holder.nameView.setText(items.get(position).getProductName());
            holder.typeView.setText(items.get(position).getProductType());
            holder.priceView.setText(items.get(position).getMoney());

            return convertView;
        }
    }

    public class ItemViewHolder{
        public TextView nameView;
        public TextView typeView;
        public TextView discountView;
        public TextView priceView;
    }

    @Override
    public void showProgress() {
        try {
            // Shows the top-bar progress bar during a request; any exception from this lookup is
            // printed and ignored.
            topBar.getProgressBar().setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideProgress() {
        try {
            // Hides the bar again once the handler reports completion; failures are printed the
            // same way.
            topBar.getProgressBar().setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
