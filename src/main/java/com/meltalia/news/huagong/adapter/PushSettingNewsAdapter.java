/*
 * Lists push subscription items by name, with a settings button on each row. Tapping the button
 * opens a confirmation dialog, and the dialog's negative-button callback calls unsubscribeItem.
 * That method queues a request built from the activity's parameter map plus the device token,
 * class id, item id and set_type "0". When the response code is "0", the handler removes the item
 * from the shared list, refreshes the list and asks the activity for its error state once the list
 * is empty.
 */
package com.meltalia.news.huagong.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.account.PushSettingNewActivity;
import com.meltalia.news.huagong.model.PushInfoData.InfoItem;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.view.CommonDialog;

import com.a.a.p;
import com.a.a.u;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @className PushSettingNewsAdapter
 */
public class PushSettingNewsAdapter extends BaseAdapter {

    private final static String TAG = "PushSettingNewsAdapter";

    /**
     * Replaced by the list passed to the constructor or setItems. The response handler changes
     * this same list instance in place.
     */
    private List<InfoItem> items = new ArrayList<InfoItem>();
    private PushSettingNewActivity activity = null;


    public PushSettingNewsAdapter(PushSettingNewActivity activity, List<InfoItem> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the item id.
        return i;
    }

    /**
     * Views are recycled, but the text and click listener are set again on every bind so the
     * button always acts on the current position.
     */
    @Override
     public View getView(final int i, View view, ViewGroup viewGroup) {
         if (view == null) {
             view = LayoutInflater.from(activity).inflate(R.layout.item_push_set, null);
         }
         TextView pushNameTV = (TextView) view.findViewById(R.id.pushNameTextView);
         final ImageView settingBtn = (ImageView) view.findViewById(R.id.pushSettingBtn);
         pushNameTV.setText(items.get(i).getName());
         settingBtn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 confirmUnsubscribe(i);
             }
         });
         return view;
     }



    /**
     * Swaps the list reference and tells the list view to redraw.
     */
    public void setItems(List<InfoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns early after showing the no-network dialog, so no request is queued while offline.
     */
    private void unsubscribeItem(int classId, int infoItemId, int position) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            NetworkUtils.showNoNetworkDialog(activity);
            return;
        }
        HashMap<String, String> params = activity.getNetworkRequestHashMap();
        params.put("device_token", InitApp.deviceTokenValue);
        params.put("class_id", classId + "");
        params.put("info_item_id", infoItemId + "");
        params.put("set_type", "0");
        InitApp application = (InitApp) activity.getApplication();
        // The row's item is captured when the request is built, and the response handler removes
        // that item.
        final int location = position;
        final InfoItem target = items.get(location);
        final String url = InitApp.buildProductUrl("https://api.news.example/chem/4.3/set_infoitem_subscribe?", params, true);
        Logger.error(TAG, "推送开关设置请求：" + url);
        // 0：GET 请求
        PriorityRequest getValueReq = new PriorityRequest(0,
                url, new p.b_2<String>() {
            @Override
            public void a(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Logger.error(TAG, "推送开关设置返回信息：" + response);
                    // Only code "0" removes the item. Any other code shows the server's msg text,
                    // and a parse error or a missing key goes to the catch block.
                    if (jsonObject.getString("code").equals("0")) {
                        // Removes by object, not by index, so the item that goes is the one
                        // captured when the request was built, even if row positions have changed
                        // since.
                        items.remove(target);
                        setItems(items);
                        if (items.size() == 0) {
                            activity.showErrorState();
                        }
                    } else {
                        Toast.makeText(activity, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs in every outcome, including after an exception, so the list is always
                    // redrawn after a response.
                    setItems(items);
                }
            }

        }, new p.a_2() {
            @Override
            public void a(u error) {
                // The second callback only shows a toast and leaves the list as it is.
                Toast.makeText(activity, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
        application.addRequest(getValueReq);
    }

    private void confirmUnsubscribe(final int position) {
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setMessage("是否确认取消本类别的关注")
                .setSingleButton(false)
                .setListener(new CommonDialog.OnDialogButtonListener() {

                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick() {
                        // Class id and item id are read from the list at click time, using the
                        // position the dialog was opened for.
                        unsubscribeItem(items.get(position).getClassId(), items.get(position).getInfoItemId(), position);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
