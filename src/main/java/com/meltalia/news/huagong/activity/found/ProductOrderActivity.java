/*
 * Shows the products handed in as one comma-separated extra, grouped for display, and lets the
 * user delete some of them or submit them as a subscription. Entries flow from the "classname"
 * extra into selectedItems, which holds the "group--item" strings, and then through
 * buildProductGroups into productGroups, which the adapter displays. The edit button's label
 * stands for the current mode, and both the commit and edit branches read it. The back icon and
 * the back key both leave through finishWithHistory, which saves selectedItems to preferences
 * before closing.
 */
package com.meltalia.news.huagong.activity.found;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseActivity;
import com.meltalia.news.huagong.adapter.ProductGroupAdapter;
import com.meltalia.news.huagong.event.ProductChangedEvent;
import com.meltalia.news.huagong.util.PrefUtils;
import com.meltalia.news.huagong.model.ProductGroup;

import java.util.ArrayList;

public class ProductOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 已选产品的分组列表
	 */
	private ExpandableListView orderListView;
	/**
	 * 自定义的扩展列表适配器
	 */
	private ProductGroupAdapter groupAdapter;
	/**
	 * 按分组归并后的产品对象列表
	 */
	private ArrayList<ProductGroup> productGroups = new ArrayList<ProductGroup>();
	/**
	 * 传入的以逗号分隔的产品内容
	 */
	private String orderItemsText = "";
	/**
	 * 可编辑按钮
	 */
	TextView editTextView;
	/**
	 * 确定按钮
	 */
	private TextView commitTextView;
	/**
	 * 联系电话
	 */
	private TextView telephoneTextView;
	/**
	 * 订阅内容布局
	 */
	RelativeLayout orderRootLayout;
	/**
	 * 订阅成功布局
	 */
	LinearLayout successLayout;
	/**
	 * 选中的产品条目列表，格式为"分组--条目"
	 */
	ArrayList<String> selectedItems = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_order);
		loadExtras();
		initViews();
	}

	@Override
	protected Context getCurrentContext() {
		return this;
	}
	@Override
	protected String getChildTitle() {
		return "您选定的产品";
	}

	private void loadExtras() {
		Intent iIntent = getIntent();
		Bundle iBundle = iIntent.getExtras();
		orderItemsText = iBundle.getString("classname");
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		findViewById(R.id.backImageView).setOnClickListener(this);
		orderRootLayout = (RelativeLayout)findViewById(R.id.orderRL);
		telephoneTextView = (TextView)findViewById(R.id.telephoneTV);
		telephoneTextView.setOnClickListener(this);
		editTextView = (TextView)findViewById(R.id.editTV);
		editTextView.setOnClickListener(this);
		commitTextView = (TextView)findViewById(R.id.commitTV);
		commitTextView.setOnClickListener(this);
		successLayout = (LinearLayout)findViewById(R.id.successLL);
		orderListView = (ExpandableListView)findViewById(R.id.orderExpandableListView);
		orderListView.setGroupIndicator(null);
		groupAdapter = new ProductGroupAdapter(this, productGroups,editTextView);
		orderListView.setAdapter(groupAdapter);
		for (int i = 0; i < productGroups.size(); i++) {
			orderListView.expandGroup(i);
		}
		orderListView.setOnGroupClickListener(new GroupClickListener(
				this));
		// With no input, the screen shows the error container with RetryListener2 and code 7
		// instead of the list.
		if (TextUtils.isEmpty(orderItemsText)) {
			editTextView.setVisibility(View.GONE);
			TextView titleTextView = (TextView)findViewById(R.id.titleTV);
			titleTextView.setText("订阅的产品");
			orderRootLayout.setVisibility(View.GONE);
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			showErrorLayout(findViewById(R.id.errorContainer), 
					new RetryListener2(this), 7);
		} else {
			// Each comma-separated piece must contain "--", because later steps read index 1 of
			// the split.
			for (int i = 0; i < orderItemsText.split(",").length; i++) {
				selectedItems.add(orderItemsText.split(",")[i]);
			}
			// buildProductGroups swaps in a new list, so the adapter has to be given it again
			// before it is expanded and refreshed.
			buildProductGroups();
			groupAdapter.setGroups(productGroups);
			for (int i = 0; i < productGroups.size(); i++) {
				orderListView.expandGroup(i);
			}
			groupAdapter.notifyDataSetChanged();
		}
		showServiceHotline();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finishWithHistory();
			break;
		case R.id.editTV:
			// In view mode, pressing the button enters edit mode with no checked items and greys
			// out commit. Pressing it again leaves edit mode and drops the items that were
			// checked.
			if (editTextView.getText().toString().trim().equals("编辑")) {
				groupAdapter.setMode(1);
				groupAdapter.setCheckedItems(new ArrayList<String>());
				editTextView.setText("完成");
				commitTextView.setBackgroundColor(Color.parseColor("#c1c1c1"));
			} else {
				groupAdapter.setMode(0);
				editTextView.setText("编辑");
				commitTextView.setBackgroundColor(Color.parseColor("#cc403f"));
				removeSelectedItems();
			}
			// Both branches fall through to here so the list shows the regrouped data fully
			// expanded.
			groupAdapter.setGroups(productGroups);
			for (int i = 0; i < productGroups.size(); i++)
				orderListView.expandGroup(i);
			groupAdapter.notifyDataSetChanged();
			// Deleting every item switches to the same error view as empty input. The label is
			// reset first so the commit check does not see edit mode.
			if (productGroups.size() == 0) {
				editTextView.setText("编辑");
				editTextView.setVisibility(View.GONE);
				orderRootLayout.setVisibility(View.GONE);
				findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
				showErrorLayout(findViewById(R.id.errorContainer), 
						new RetryListener3(this), 7);
			}
			break;
		case R.id.commitTV:
			// Commit only works outside edit mode and with a non-empty selection.
			if (!editTextView.getText().toString().trim().equals("完成")) {
				if (selectedItems.size() != 0) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < selectedItems.size(); i++) {
						// Only the item part after "--" is sent. For example, ["A--x","B--y"]
						// becomes "x,y" once the trailing comma is cut.
						sb.append(selectedItems.get(i).split("--")[1]);
						sb.append(",");
					}
					if (sb.length() > 0) {
						sb.deleteCharAt(sb.length() - 1);
					}
					submitSubscribe(sb.toString());
				}
			}
			break;
		case R.id.telephoneTV:
			String telepString = PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
			Intent ii = null;
			// Dials the stored contact number, or the built-in hotline when none is stored. The
			// call only opens the dialer and does not place the call.
			if(TextUtils.isEmpty(telepString)){
				ii = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+"400-000-0000"));
			}else{
				ii = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+telepString));
			}
			ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(ii);
			break;
		default:
			break;
		}
	}

	/**
	 * 按"--"前的分组名归并其后的条目，构建父子结构数据
	 */
	private void buildProductGroups() {
		// Groups keep the order in which their names first appear. For example,
		// ["A--x","B--y","A--z"] gives A:[x,z] and B:[y]. Any text after a second "--" is dropped.
		productGroups = new ArrayList<ProductGroup>();
		for (int i = 0; i < selectedItems.size(); i++) {
			String str = selectedItems.get(i);
			String[] str2 = str.split("--");
			if (productGroups.size() != 0) {
				boolean shouldAdd = true;
				for (int j = 0; j < productGroups.size(); j++) {
					ProductGroup tempProductGroup = productGroups.get(j);
					ArrayList<String> tempPool = tempProductGroup.getItems();
					if (str2[0].equals(tempProductGroup.getName())) {
						shouldAdd = false;
						tempPool.add(str2[1]);
						tempProductGroup.setItems(tempPool);
						// Removing and re-inserting at index j keeps the group in its place in the
						// list.
						productGroups.remove(j);
						productGroups.add(j, tempProductGroup);
						break;
					}
				}
				if (shouldAdd) {
					ProductGroup productGroup = new ProductGroup();
					productGroup.setName(str2[0]);
					ArrayList<String> newPool = new ArrayList<String>();
					newPool.add(str2[1]);
					productGroup.setItems(newPool);
					productGroups.add(productGroup);
				}
			} else {
				ProductGroup productGroup = new ProductGroup();
				productGroup.setName(str2[0]);
				ArrayList<String> newPool = new ArrayList<String>();
				newPool.add(str2[1]);
				productGroup.setItems(newPool);
				productGroups.add(productGroup);
			}
		}
	}

	private void removeSelectedItems() {
		ArrayList<String> list = groupAdapter.getCheckedItems();
		// removeAll matches strings by equality. Only entries equal to the adapter's checked
		// strings are dropped, along with every duplicate of them.
		selectedItems.removeAll(list);
		buildProductGroups();
	}

	private void submitSubscribe(String classnames) {
		Log.e("classname", classnames);
		// Sends the joined item names to the subscribe endpoint. The request is queued on the
		// application object, so it continues after this screen closes.
		SubscribeRequest stringRequest = new SubscribeRequest(this,
				1, "http://mapi.example/chem/1/subscribe", new SubscribeSuccessListener(this),
				new SubscribeErrorListener(this), classnames);
		((InitApp) getApplication()).addRequest(stringRequest);
	}
	
	private void showServiceHotline(){
		// When the stored contact name equals the hotline label, the general hotline is shown.
		// Otherwise the text shows the account manager's stored number and name, rendered as
		// coloured, underlined HTML.
		String apString = "服务热线".equals(PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "")) ? "我们将尽快为您开通权限,有任何疑问致电全国统一服务热线:"+
			"<font color='#0058d3'><u>400-000-0000</u></font>" : 
			"我们将尽快为您开通权限,有任何疑问致电您的客户经理:"+"<font color='#0058d3'><u>" + 
			PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "") + "</u>("+
			PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "")+")</font>";
		telephoneTextView.setText(Html.fromHtml(apString));
	}
	
	/**
	 * 返回键时保存已选产品并关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sending back through finishWithHistory means the edited selection is saved however the
		// user leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithHistory();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	final void finishWithHistory(){
		ArrayList<String> history = selectedItems;
		// An empty selection stores an empty string. Otherwise the full "group--item" entries are
		// joined with commas, the same format this screen reads from its extra.
		if (history.size() == 0) {
			PrefUtils.putString(this, "PRODUCT_HISTORY_DATA", "PRODUCT_HISTORY_LIST", "");
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < history.size(); i++) {
				sb.append(history.get(i));
				sb.append(",");
			}
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
			PrefUtils.putString(this, "PRODUCT_HISTORY_DATA", "PRODUCT_HISTORY_LIST",
					sb.toString());
		}
		b.a.a.c_2.a().e(new ProductChangedEvent());
		finish();
		// The exit animation is set right after finish so the page slides out to the right.
		overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
	}
}
