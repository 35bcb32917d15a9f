/*
 * Shows the columns of the product passed in the intent extra "product", and lets the user move a
 * tapped column up to position 1, saving each new order through NewsDbHelper under the product's
 * class id and site id. initViews first tries the saved order from the database and only asks the
 * server when no saved order exists. columnList is the one list shared by the adapter, the handler
 * and the request callback, so any change to it is followed by an adapter notify or
 * moveItemAndNotify. initViews creates the adapter before any load starts, which the server
 * callback depends on.
 */
package com.meltalia.news.huagong.activity.news;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.a.a.EventBus;

import com.a.a.Response;
import com.a.a.VolleyError;
import com.a.a.i;
import com.a.a.t;
import com.a.a.a.StringRequest;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.adapter.DragListAdapter;
import com.meltalia.news.huagong.event.ClearDataEventTagAlt;
import com.meltalia.news.huagong.event.LoginExpiredEvent;
import com.meltalia.news.huagong.model.CategoryInfo;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.util.NewsDbHelper;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets a user reorder and restore the column list of one product; closing the screen always posts
 * ClearDataEventTagAlt before finishing.
 */
public class ChannelOrderActivity extends BaseNewsActivity implements View.OnClickListener {

	private TextView titleView;
	private RelativeLayout rootLayout;
	private ImageView dragImage;
	/**
	 * Height of the last tapped row as measured in onItemClick; the move animation scales its
	 * start and end offsets by it.
	 */
	private int dragItemHeight;
	private DragListAdapter adapter = null;
	/**
	 * Backing list of the adapter; it is edited in place and never replaced, so the adapter keeps
	 * seeing the same instance.
	 */
	private ArrayList<CategoryInfo> columnList = new ArrayList<CategoryInfo>();
	private RelativeLayout errorContainer;
	/**
	 * Runs on the main thread; both message types rewrite the stored order for the current product
	 * from columnList.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// The cast happens before the switch, so every message sent here, including what 2,
			// needs a non-null Integer in obj.
			final int temp = (Integer) msg.obj;
			switch (msg.what) {
			case 1:
				if (temp != 0) {
					// The snapshot starts one row below the tapped row's top and slides up to row
					// 1; for position 3 with a 60 px row it moves from 240 to 60.
					ObjectAnimator animator = ObjectAnimator.ofFloat(
							dragImage, "translationY",
							dragItemHeight * (temp + 1), dragItemHeight);
					animator.setDuration(500L);
					animator.setInterpolator(new AccelerateInterpolator());
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {
						}

						// The list is only reordered once the animation ends, then the old stored
						// order is deleted and the whole list is saved again so the stored order
						// matches the screen.
						@Override
						public void onAnimationEnd(Animator animator) {
							rootLayout.removeView(dragImage);
							adapter.moveItemAndNotify(temp, 1);
							NewsDbHelper channHelper = new NewsDbHelper(
									ChannelOrderActivity.this);
							channHelper.deleteChannelOrder(
									currentProduct.getClassId(),
									currentProduct.getSiteId());

							channHelper.saveChannelOrder(
									columnList, currentProduct.getClassId(),
									currentProduct.getSiteId());
						}

						// A cancelled animation removes the snapshot but leaves both the list and
						// the stored order unchanged.
						@Override
						public void onAnimationCancel(Animator animator) {
							rootLayout.removeView(dragImage);
						}

						@Override
						public void onAnimationRepeat(Animator animator) {
						}
					});
					animator.start();
				}
				break;
			// Saves columnList as it stands without moving any row.
			case 2:
				NewsDbHelper channHelper = new NewsDbHelper(
						ChannelOrderActivity.this);
				channHelper.deleteChannelOrder(currentProduct.getClassId(),
						currentProduct.getSiteId());

				channHelper.saveChannelOrder(columnList,
						currentProduct.getClassId(), currentProduct.getSiteId());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_order);
		initViews();
	}

	/**
	 * Must run before any load, because the server callback calls adapter.notifyDataSetChanged.
	 */
	private void initViews() {

		titleView = (TextView) findViewById(R.id.titleTextView);
		rootLayout = (RelativeLayout) findViewById(R.id.relative1);
		findViewById(R.id.closeImageView).setOnClickListener(this);
		findViewById(R.id.restoreOrderTv).setOnClickListener(this);
		errorContainer = (RelativeLayout) findViewById(R.id.errorContainer);
		DragListView mOtherListView = (DragListView) findViewById(R.id.other_drag_list);
		adapter = new DragListAdapter(ChannelOrderActivity.this, columnList);
		mOtherListView.setAdapter(adapter);

		dragImage = new ImageView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		dragImage.setLayoutParams(params);
		mOtherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long rowid) {

				// Position 0 holds the all-columns entry and position 1 is already the target
				// slot, so neither can be moved.
				if ((0 == position) || (1 == position))
					return;
				// Detaches a snapshot still shown from an earlier tap; adding a view that already
				// has a parent would throw.
				rootLayout.removeView(dragImage);
				// UNSPECIFIED specs give the row's natural height, which the handler uses for its
				// offsets.
				view.measure(
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
				dragItemHeight = view.getMeasuredHeight();
				// Clearing the cache before enabling it makes the snapshot show the row as it is
				// now, not an older capture.
				view.destroyDrawingCache();
				view.setDrawingCacheEnabled(true);
				// The tint is set before the capture so the floating snapshot carries it.
				view.setBackgroundColor(0x55cccccc);
				Bitmap bmpORG_1 = view.getDrawingCache(true);
				Bitmap bmpORG2 = Bitmap.createBitmap(bmpORG_1);
				dragImage.setImageBitmap(bmpORG2);
				rootLayout.addView(dragImage);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = position;
				handler.sendMessage(msg);

			}
		});
		// Without extras, or with a product missing its class id or site id, the list stays empty
		// and nothing is loaded.
		if (getIntent().getExtras() != null) {
			currentProduct = (Product2) getIntent().getExtras().getSerializable("product");
			if ((currentProduct != null)
					&& (!TextUtils.isEmpty(currentProduct.getClassId()))
					&& (!TextUtils.isEmpty(currentProduct.getSiteId()))) {
				((TextView) findViewById(R.id.titleTextView))
						.setText(currentProduct.getName() + "栏目");
				NewsDbHelper channHelper = new NewsDbHelper(
						ChannelOrderActivity.this);
				List<CategoryInfo> tempList = channHelper.loadChannelOrder(
						currentProduct.getClassId(), currentProduct.getSiteId());
				// A saved order gets the all-columns entry (id -1) put in front, so position 0
				// matches the server-built list.
				if ((tempList != null) && (tempList.size() > 0)) {
					CategoryInfo notHasDel = new CategoryInfo();
					notHasDel.setName("全部");
					notHasDel.setId("-1");
					columnList.add(notHasDel);
					columnList.addAll(tempList);
				} else {
					loadColumns(currentProduct.getClassId(),
							currentProduct.getSiteId());
				}
			}

		}
	}

	/**
	 * 查询当前产品的栏目
	 * 
	 * @param classId
	 */
	private void loadColumns(final String classId, final String siteId) {

		// Without a stored user id no request is made and the list is left as it is.
		if ("".equalsIgnoreCase(SharedPrefsUtils.getString2(this,
				"USER_PRIVATE_DATA", "USER_ID_KEY", "")))
			return;

		// method 1 is POST
		StringRequest mRequest = new StringRequest(1,
				"https://mapi.chem-news.example/chem/4.3/getcolumnlist",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {

						try {
							JSONObject object = new JSONObject(s);
							// Codes 1011 and 1012 clear the user cache and hand a
							// LoginExpiredEvent to the default EventBus instead of parsing
							// columns.
							if (object.has("code")
									&& (("1011"
											.equalsIgnoreCase(object
													.getString("code"))) || ("1012"
											.equalsIgnoreCase(object
													.getString("code"))))) {
								clearUserCache(ChannelOrderActivity.this);
								EventBus.getDefault().e(
										new LoginExpiredEvent());
							} else {
								// The list is rebuilt in this order: the all-columns entry (id
								// -1), the optional price entry, then the server columns. If
								// parsing fails partway, the list keeps its previous rows.
								ArrayList<CategoryInfo> newList = new ArrayList<CategoryInfo>();
								JSONArray array = object.getJSONArray("info");
								// 添加全部栏目标记
								CategoryInfo notHasDel = new CategoryInfo();
								notHasDel.setName("全部");
								notHasDel.setId("-1");
								newList.add(notHasDel);
								if ((currentProduct != null)
										&& (currentProduct
										.hasPriceColumn())) {
									CategoryInfo priceHuagong = new CategoryInfo();
									priceHuagong.setName("价格库");
									// The price entry reuses the product's class id as its id
									// instead of a server sccid.
									priceHuagong.setId(classId);
									newList.add(priceHuagong);
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject item = array.getJSONObject(i);
									CategoryInfo category = new CategoryInfo();
									category.setName(item
											.getString("column_name"));
									category.setId(item.getString("sccid"));
									// Sub-columns, when present, always start with an extra "全部"
									// entry; a column without the key keeps no sub-column list.
									if (item.has("sub_column_name")) {
										JSONArray sublist = item
												.getJSONArray("sub_column_name");
										category.setSubColumns(new ArrayList<String>());
										category.getSubColumns().add("全部");
										for(int j=0;j<sublist.length();j++){
											String sub_column =sublist.getString(j);
											category.getSubColumns().add(sub_column);
										}
									}
									newList.add(category);
								}
								columnList.clear();
								columnList.addAll(newList);
								adapter.notifyDataSetChanged();

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				// The three branches differ only in the code given to showErrorLayout; each retry
				// reloads with currentProduct's ids at click time, not the ids captured for this
				// call.
				if (e instanceof t) {
					showErrorLayout(errorContainer, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadColumns(currentProduct.getClassId(),
									currentProduct.getSiteId());
						}
					}, 2);
				} else if (e instanceof i) {
					showErrorLayout(errorContainer, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadColumns(currentProduct.getClassId(),
									currentProduct.getSiteId());
						}
					}, 3);
				} else {
					showErrorLayout(errorContainer, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							loadColumns(currentProduct.getClassId(),
									currentProduct.getSiteId());
						}
					}, 0);
				}
			}
		}) {
			@Override
			protected Map<String, String> q() {

				InitApp app = (InitApp) getApplication();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("product_type", "7");
				params.put("user_id", SharedPrefsUtils.getString2(
						ChannelOrderActivity.this, "USER_PRIVATE_DATA",
						"USER_ID_KEY", ""));
				params.put("class_id", classId);
				params.put(
						"access_token",
						SharedPrefsUtils.getString2(ChannelOrderActivity.this,
								"USER_PRIVATE_DATA",
								"ACCESS_TOKEN_KEY", ""));
				params.put("site_id", siteId);
				// The sign is put last, so the map given to signProductParams already holds the
				// other five entries.
				params.put("sign", app.signProductParams(params));
				return params;
			}
		};
		((InitApp) getApplication()).addRequest(mRequest);
	}

	@Override
	protected Context getCurrentContext() {

		return this;
	}

	@Override
	protected String getChildTitle() {

		return "资讯价格-栏目排序";
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.closeImageView) {
			EventBus.getDefault().e(new ClearDataEventTagAlt());
			this.finish();
		} else if (v.getId() == R.id.restoreOrderTv) {
			NewsDbHelper channHelper = new NewsDbHelper(
					ChannelOrderActivity.this);
			List<CategoryInfo> tempList = channHelper.loadChannelOrder(
					currentProduct.getClassId(), currentProduct.getSiteId());
			// Restore acts only when a saved order exists and a user id is stored: it drops the
			// order and reloads the server order. Otherwise nothing happens.
			if ((tempList != null) && (tempList.size() > 0)
					&& !"".equalsIgnoreCase(SharedPrefsUtils.getString2(this,
							"USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
				// The saved order is deleted before the reload, so if the request fails the screen
				// keeps its rows but nothing is saved any more.
				channHelper.deleteChannelOrder(currentProduct.getClassId(),
						currentProduct.getSiteId());
				loadColumns(currentProduct.getClassId(),
						currentProduct.getSiteId());
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed here and acts like the close button, so the base class never
		// sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EventBus.getDefault().e(new ClearDataEventTagAlt());
			this.finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
