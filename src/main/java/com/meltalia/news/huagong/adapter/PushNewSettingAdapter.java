/*
 * Lists push setting items, each with a ToggleButton whose state follows the item's status "1". A
 * tap posts the opposite status to the server; only on a "0" reply is the item's status changed
 * and PushSettingActivity told whether any item is still on. Every reply or error ends with
 * setItems, which redraws the toggles from the model and so undoes the button's own flip when the
 * change did not take.
 */
package com.meltalia.news.huagong.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.account.PushSettingActivity;
import com.meltalia.news.huagong.model.PushItem;
import com.meltalia.news.huagong.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PushNewSettingAdapter extends BaseAdapter
{
	private List<PushItem> items = new ArrayList<PushItem>();
	private Context        context = null;

	public PushNewSettingAdapter(Context context, List<PushItem> items)
	{
		// The given list is kept by reference; the response handler changes these same items.
		this.items = items;
		this.context = context;
	}

	public int getCount()
	{
		return this.items.size();
	}

	public Object getItem(int position)
	{
		return this.items.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_push_new_setting, null);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.pushNameTextView);
		ToggleButton settingView = (ToggleButton) convertView.findViewById(R.id.pushSettingBtn);
		nameView.setText(items.get(position).getName());
		// A status of "1" means on; any other value means off.
		settingView.setChecked(items.get(position).getStatus().equals("1") ? true : false);

		settingView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The new status is computed from the model, not from the toggle, so it is always
				// the opposite of the stored value.
				updateSubscribe(
						items.get(position).getClassId()
						, items.get(position).getStatus().equals("1") ? "0" : "1"
						, items.get(position)
				);
			}
		});

		return convertView;
	}

	public void setItems(List<PushItem> items)
	{
		this.items = items;
		// Refreshes rows right away; updateSubscribe calls this after every response to resync the
		// toggles.
		this.notifyDataSetChanged();
	}

	private void updateSubscribe(final String classIds
			, final String status, final PushItem item)
	{
		// The context must be an Activity for the no-network dialog and the request queue, and a
		// BaseNewsActivity for the base parameters.
		if (!NetworkUtils.isNetworkAvailable(this.context))
		{
			NetworkUtils.showNoNetworkDialog((Activity) this.context);
		} else
		{
			PriorityRequest mRequest = new PriorityRequest(Request.Method.POST
					, "https://api.newsapp.example/chem/4.3/set_infoitem_subscribe?"
					, new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("code").equals("0"))
						{
							// The model is only updated after the server confirms with code "0".
							item.setStatus(status);
							//开启状态
							((PushSettingActivity) context).setPushEnabled(hasCheckedItem());
						} else
						{
							Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					} finally
					{
						// Runs on success, failure code and parse errors alike, so the toggles
						// always show the stored status again.
						PushNewSettingAdapter.this.setItems(items);
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					PushNewSettingAdapter.this.setItems(items);
				}
			}
			)
			{
				@Override
				protected Map<String, String> getParams()
				{
					// Parameters start from the activity's base map; sign is added last, so it is
					// computed over class_ids, info_type and status as well.
					HashMap<String, String> params = ((BaseNewsActivity) context)
							.getNetworkRequestHashMap();
					params.put("class_ids", classIds);
					params.put("info_type", "6");
					params.put("status", status);
					params.put("sign"
							, ((InitApp) ((Activity) context)
									.getApplication()).signProductParams(params));
					return params;
				}
			};
			((InitApp) (((Activity) this.context).
					getApplication())).addRequest(mRequest);
		}
	}

	/**
	 * 是否开启有选中的项
	 */
	private boolean hasCheckedItem()
	{
		// Returns on the first item with status "1"; an empty list gives false.
		for (PushItem pushItem : items)
		{
			if (pushItem.getStatus().equals("1"))
			{
				return true;
			}
		}
		return false;
	}
}
