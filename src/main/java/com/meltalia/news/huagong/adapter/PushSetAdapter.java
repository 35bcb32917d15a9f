/*
 * Shows the user's subscribed info items, each with a button that opens a confirmation dialog and,
 * on its negative button, sends an unsubscribe request. On code "0" the item is removed and the
 * list refreshed, and the fragment's error view is shown once nothing is left. Codes 1011 and 1012
 * clear the saved login and offer either a new login or closing the screen. The activity passed in
 * must be an AllConcernsActivity.
 */
package com.meltalia.news.huagong.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.account.AllConcernsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.event.EventMarkerN;
import com.meltalia.news.huagong.fragments.account.PushSetFragment;
import com.meltalia.news.huagong.model.InfoItem;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSetAdapter extends BaseAdapter
{
	private final static String TAG = "PushSetAdapter";
	private List<InfoItem>      items    = new ArrayList<InfoItem>();
	private AllConcernsActivity activity = null;

	/**
	 * The cast throws ClassCastException for any other activity type.
	 */
	public PushSetAdapter(List<InfoItem> items, Activity activity)
	{
		this.items = items;
		this.activity = (AllConcernsActivity) activity;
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
		ItemHolder holder;
		if (convertView == null)
		{
			holder = new ItemHolder();
			convertView = LayoutInflater.from(this.activity).inflate(R.layout.item_push_set, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.pushNameTextView);
			holder.settingView = (ImageView) convertView.findViewById(R.id.pushSettingBtn);
			convertView.setTag(holder);
		} else
		{
			holder = (ItemHolder) convertView.getTag();
		}

		holder.nameView.setText(this.items.get(position).getName());
		// The position is captured per bind; cancelSubscribe reads the item at that position when
		// the request is built.
		holder.settingView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showCancelDialog(position);
			}
		});

		return convertView;
	}

	public void setItems(List<InfoItem> items)
	{
		this.items = items;
		this.notifyDataSetChanged();
	}

	private void showCancelDialog(final int position)
	{
		final CommonDialog dialog = new CommonDialog(activity);
		// In this dialog the negative button confirms the unsubscribe and the positive button just
		// closes it.
		dialog.setMessage("您取消关注后将会停止本类信息").setSingleButton(false)
				.setListener(new CommonDialog.OnDialogButtonListener()
				{
					@Override
					public void onPositiveClick()
					{
						dialog.dismiss();
					}

					@Override
					public void onNegativeClick()
					{
						// Reads the ids from the list at the time of the tap.
						cancelSubscribe(
								items.get(position).getClassId(),
								items.get(position).getInfoItemId(),
								position);
						dialog.dismiss();
					}
				}).show();
	}

	private void cancelSubscribe(final String classId, String infoItemId
			, final int position)
	{
		if (!NetworkUtils.isNetworkAvailable(this.activity))
		{
			NetworkUtils.showNoNetworkDialog(this.activity);
		} else
		{
			// The item itself is captured so the later removal hits the right entry even if
			// positions shift before the reply arrives.
			final InfoItem item = items.get(position);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("product_type", "7");
			params.put("device_type", "0");
			params.put("version", InitApp.appVersion);
			// User id and access token come from stored preferences and default to an empty
			// string.
			params.put("user_id", SharedPrefsUtils.getString2(this.activity, "USER_PRIVATE_DATA", "USER_ID_KEY", ""));
			params.put("info_item_id", infoItemId);
			params.put("set_type", "2");
			params.put("access_token", SharedPrefsUtils.getString2(this.activity, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", ""));
			params.put("device_token", InitApp.deviceTokenValue);
			// Parameters go into the URL via buildProductUrl; set_type "2" is the unsubscribe
			// action of this endpoint.
			String requestUrl = InitApp.buildProductUrl("https://api.newsapp.example/chem/4.3/set_infoitem_subscribe?", params, Boolean.valueOf(true));
			Logger.error(TAG, "取消关注请求");
			// Method 0 is Volley's GET, matching the parameters already carried in the URL.
			PriorityRequest mRequest = new PriorityRequest(0, requestUrl, new Response.Listener<String>()
			{

				@Override
				public void onResponse(String response)
				{
					Logger.error(TAG, "推送开关设置返回信息：" + response);
					try
					{
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("code").equalsIgnoreCase("0"))
						{
							// Removal is by object, so a duplicate-free list loses exactly this
							// item.
							items.remove(item);
							PushSetAdapter.this.setItems(items);

							// When the last subscription is gone, the current fragment, which must
							// be a PushSetFragment, switches to its empty or error view.
							if (items.size() == 0)
							{
								((PushSetFragment) activity.getCurrentFragment()).showError();
							}

						} else if ("1011".equalsIgnoreCase(jsonObject.getString("code")) || "1012".equalsIgnoreCase(jsonObject.getString("code")))
						{
							// Saved login data is cleared before the dialog, so the user stays
							// logged out whichever button is chosen.
							PrefsUtils.clearLoginInfo(activity);

							InitApp.showConfirmDialog(activity
									, jsonObject.getString("msg")
									, "重新登录", "取消"
									, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog
												, int which)
										{

											Intent intentLogin = new Intent(activity
													, LoginActivity.class);
											activity.startActivity(intentLogin);
											activity.overridePendingTransition(R.anim.in_from_right
													, R.anim.stay_screen);
										}
									}
									, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog
												, int which)
										{
											// Choosing cancel closes this screen and posts
											// EventMarkerN on the default EventBus for other
											// listeners.
											activity.finish();
											EventBus.getDefault().post(new EventMarkerN());
										}
									}
									, null
							);

						} else
						{
							Toast.makeText(activity, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					} finally
					{
						// Always redraws the list after a reply, including parse failures.
						PushSetAdapter.this.setItems(items);
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// Network errors only show a message; the list and items stay unchanged.
					Toast.makeText(activity, "取消关注失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
			);
			((InitApp) this.activity.getApplication()).addRequest(mRequest);
		}
	}

	public final class ItemHolder
	{
		public TextView  nameView;
		public ImageView settingView;
	}
}
