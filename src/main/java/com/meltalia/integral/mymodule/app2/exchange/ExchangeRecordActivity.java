/*
 * Lists the user's exchange records in a pull-to-refresh ListView with automatic load-more paging.
 * A pull, the automatic refresh posted at setup and every retry call loadRecords(null), which
 * replaces the list on success; load-more calls it with the last record's exchange id as the page
 * cursor. loadRecords signs the stored credentials, queues a GET through RequestHelper and, in the
 * response callback, adds parsed records to the list shared with the adapter, then updates the
 * refresh header, the load-more state and the error view. Tapping a record opens the result page
 * matching its type and closes this list.
 */
package com.meltalia.integral.mymodule.app2.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.a.a.p;
import com.a.a.u;
import com.a.a.a.t;
import com.meltalia.integral.mymodule.app2.AppResources;
import com.meltalia.integral.mymodule.app2.IntegralBaseActivity;
import com.meltalia.integral.mymodule.app2.adapter.ExchangeRecordAdapter;
import com.meltalia.integral.mymodule.app2.bean.DataHolder;
import com.meltalia.integral.mymodule.app2.util.ActivityUtils;
import com.meltalia.integral.mymodule.app2.util.ApiUrls;
import com.meltalia.integral.mymodule.app2.util.DialogUtils;
import com.meltalia.integral.mymodule.app2.util.NetworkUtils;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;
import com.meltalia.integral.mymodule.app2.util.RequestHelper;
import com.meltalia.integral.mymodule.app2.util.SignUtils;
import com.meltalia.integral.mymodule.app2.view.WindmillHeader;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兑换记录列表页面
 */
public class ExchangeRecordActivity extends IntegralBaseActivity implements View.OnClickListener {
	private ListView listView;
	/**
	 * Owned here and handed to the adapter by reference; it changes only in loadRecords' response
	 * callback, which then calls notifyDataSetChanged.
	 */
	private List<DataHolder> records;
	private ExchangeRecordAdapter recordAdapter;
	private static final String LOG_TAG5 = "ExchangeRecordActivity";
	private String lastExchangeId;
	protected PtrFrameLayout refreshLayout;
	WindmillHeader loadingHeader;
	protected LoadMoreListViewContainer loadMoreContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.setStatusBarColor(this, AppResources.color.status_bar_color);

		setContentView(AppResources.layout.activity_exchange_record);
		initViews();
	}

	private void initViews() {
		findViewById(AppResources.id.backImage).setOnClickListener(this);
		records = new ArrayList<DataHolder>();
		listView = (ListView) findViewById(AppResources.id.pull_to_refresh_listview);
		
		//---下拉刷新----
		loadingHeader = new WindmillHeader(this);
		refreshLayout = (PtrFrameLayout) findViewById(AppResources.id.pullRefreshContainer);
		refreshLayout.setHeaderView(loadingHeader);
		refreshLayout.addPtrUIHandler(loadingHeader);
		refreshLayout.setEnabledNextPtrAtOnce(true);
		// The header stays in its loading state for at least 1000 ms even when the response
		// arrives sooner.
		refreshLayout.setLoadingMinTime(1000);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull can start only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Load-more is reset to "has more" before the reload, so paging works again after
				// an earlier page marked the end.
				loadMoreContainer.loadMoreFinish(records.isEmpty(), true);
				loadRecords(null);
			}
		});


		// Posting delays the first refresh until initViews has returned, because onRefreshBegin
		// uses loadMoreContainer, which is only assigned further down.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.autoRefresh(false);
			}
		}, 150);

		//----加载更多
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(AppResources.id.loadMoreListViewContainer);
		setupLoadMore(loadMoreContainer);
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// With nothing loaded there is no cursor, so load-more ends as empty with no more
				// pages.
				if (records.isEmpty()) {
					loadMoreContainer.loadMoreFinish(true, false);
					return;
				}
				// The last record's id is the cursor: if the list ends with id 57, the next
				// request carries exchange_id=57.
				loadRecords(records.get(records.size()-1).getExchangeId() + "");
			}
		});
		loadMoreContainer.setAutoLoadMore(true);

		recordAdapter = new ExchangeRecordAdapter(this,records);
		listView.setAdapter(recordAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The record type selects the result page (sw physical goods, xj cash, zx
				// information), and the type and id are passed under the extra keys
				// ExchangeObjectResultActivity reads.
				DataHolder exchangeRecord = (DataHolder) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				if ("sw".equals(exchangeRecord.getType())) {
					intent.setClass(ExchangeRecordActivity.this , ExchangeObjectResultActivity.class);  //跳转到实物兑奖结果页面
				}else if("xj".equals(exchangeRecord.getType())){
					intent.setClass(ExchangeRecordActivity.this , ExchangeCrashResultActivity.class); //跳转到现金兑奖结果页面
				}else if("zx".equals(exchangeRecord.getType())){
					intent.setClass(ExchangeRecordActivity.this , ExchangeInfoResultActivity.class);//跳转到信息兑奖结果页面
				}
				intent.putExtra("type", exchangeRecord.getType());
				intent.putExtra("exchange_id", exchangeRecord.getExchangeId()+"");
				startActivity(intent);
				// The list is finished after starting the result page, so going back from there
				// does not return here.
				finish();
			}
		});
	}

	/**
	 * A null newExchangeId means refresh, where the list is replaced on success; a non-null one
	 * means load-more, where the id is signed as exchange_id, appended raw to the URL, and the
	 * results are added after the existing records.
	 */
	private void loadRecords(String newExchangeId) {
		// When offline the error container is shown with type 3 and a full-reload retry, and the
		// refresh header is closed without a request.
		if(!NetworkUtils.isNetworkAvailable(this)){
			findViewById(AppResources.id.errorContainer).setVisibility(View.VISIBLE);
			showErrorByType(findViewById(AppResources.id.errorContainer), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadRecords(null);
				}
			}, 3);
			refreshLayout.refreshComplete();
			return;
		}else {
			findViewById(AppResources.id.errorContainer).setVisibility(View.GONE);
			String URL = ApiUrls.EXCHANGE_RECORD_LIST_URL; //兑换记录列表
			String userId = PrefsUtils.getString(ExchangeRecordActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
			String userName = PrefsUtils.getString(ExchangeRecordActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
			String sendKey = PrefsUtils.getString(ExchangeRecordActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
			HashMap<String, String> params = new HashMap<String, String>();
			String type = PrefsUtils.getString(ExchangeRecordActivity.this, "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", "");
			params.put("product_type", type);
			params.put("user_id", userId);
			params.put("user_name", userName);
			params.put("access_token", sendKey);
			if(newExchangeId != null){
				params.put("exchange_id", newExchangeId); //查看更多
			}
			// 签名待编码处理
			String signCode = SignUtils.createSign(params);
			try {
				signCode = URLEncoder.encode(signCode, "utf-8"); // 签名编码
				userName = URLEncoder.encode(userName, "utf-8");
				sendKey = URLEncoder.encode(sendKey, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Placeholder order here is user id, name, product type, token, sign, unlike the
			// detail URL; it must match EXCHANGE_RECORD_LIST_URL.
			String URL_FINAL = String.format(URL, userId, userName, type, sendKey, signCode);
			if(newExchangeId != null){
				URL_FINAL=URL_FINAL+"&exchange_id="+newExchangeId;
			}

			// 0: GET
			final t postStringRequest = new t(0, URL_FINAL,
					new p.b_2<String>() {

						@Override
						public void a(String response) {



                            try {
								Log.e(LOG_TAG5 , "response="+response);
								JSONObject json = new JSONObject(response);
								// A body without "code" reads as 0 and is handled as success.
								String code = json.optInt("code") + "";
								List<DataHolder> records2 = new ArrayList();
								if(code.equals("0")){
									// When "info" is absent, array is null and length() throws;
									// the catch below then ends the refresh and leaves load-more
									// open.
									JSONArray array = json.optJSONArray("info");
									int length = array.length();
									// The list is cleared only on a successful refresh response,
									// so a failed refresh keeps the old records on screen.
									if(null==newExchangeId){
										records.clear();
									}
									refreshLayout.refreshComplete();

									for (int i = 0; i < length; i++) {
										JSONObject info = array.optJSONObject(i);
										DataHolder exchangeRecord = new DataHolder();
										exchangeRecord.setName(info.optString("name"));
										// exchange_id must be an integer string; a non-numeric
										// value throws, so no record from this page is added and
										// the catch below runs.
										exchangeRecord.setExchangeId(Integer.parseInt(info.optString("exchange_id")));
										exchangeRecord.setStatus(info.optString("status"));
										exchangeRecord.setStatusMsg(info.optString("status_msg"));
										exchangeRecord.setScore(info.optString("score"));
										exchangeRecord.setType(info.optString("type"));
										records2.add(exchangeRecord);
									}
								}else {
									refreshLayout.refreshComplete();
									// Only 1011 and 1012 open the re-login dialog; other error
									// codes add no records and go on to the load-more update.
									if("1011".equalsIgnoreCase(json.optString("code"))
											||"1012".equalsIgnoreCase(json.optString("code"))){

										DialogUtils.showDialogWithCallbacks(ExchangeRecordActivity.this , json.getString("msg") ,
												null , "取消" , "重新登录",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														PrefsUtils.clearLoginInfo(ExchangeRecordActivity.this);//清除登录信息
														finish();
													}
												},
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														//发送登录广播
														Intent intent = new Intent("com.meltalia.integral.login");
														// Re-login also sends the local login broadcast;
														// both buttons clear the stored login and finish the
														// page.
														LocalBroadcastManager.getInstance(ExchangeRecordActivity.this).sendBroadcast(intent);
														PrefsUtils.clearLoginInfo(ExchangeRecordActivity.this);//清除登录信息
														finish();
													}
												} , null , false);
									}
								}



								if (records2.size() > 0) {
									records.addAll(records2);
								}
								// hasMore needs a page of at least 10: a page of 10 keeps
								// load-more on, and a page of 7 ends paging; the empty flag
								// reflects the whole list, not just this page.
								loadMoreContainer.loadMoreFinish(records.isEmpty(), !records.isEmpty() && records2.size() >= 10);
								recordAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
								// On any parse error the refresh ends and load-more stays open, so
								// scrolling to the end tries the same page again.
								refreshLayout.refreshComplete();
								recordAdapter.notifyDataSetChanged();
								loadMoreContainer.loadMoreFinish(records.isEmpty(), true);
							}

							// Runs after both the success and the exception path: an empty list
							// shows the error container with type 9, hides errorTextView, and its
							// retry reloads from scratch.
							if (records.size() == 0) {
								findViewById(AppResources.id.errorContainer).setVisibility(View.VISIBLE);
								findViewById(AppResources.id.errorTextView).setVisibility(View.GONE);

								refreshLayout.refreshComplete();
								showErrorByType(findViewById(AppResources.id.errorContainer), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										loadRecords(null);
									}
								}, 9);

							}
						}

					}, new p.a_2() {
						@Override
						public void a(u error) {
							// A failed request closes both indicators and shows the error
							// container with type 0, even when records are already listed.
							refreshLayout.refreshComplete();
							loadMoreContainer.loadMoreFinish(records.isEmpty(), true);
							findViewById(AppResources.id.errorContainer).setVisibility(View.VISIBLE);
							showErrorByType(findViewById(AppResources.id.errorContainer), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadRecords(null);
								}
							}, 0);
						}
					});
			RequestHelper.addRequest(postStringRequest,this);
		}
	}

	@Override
	public void onClick(View v) {
		// Uses the same exit animation as the result page's back button.
		if (v.getId() == AppResources.id.backImage) { //返回按钮 结束页面
			finish();
			overridePendingTransition(AppResources.anim.stay_screen, AppResources.anim.out_to_right);
		} 
	}
}
