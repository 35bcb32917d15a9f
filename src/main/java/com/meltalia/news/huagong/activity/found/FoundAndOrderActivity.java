/*
 * Shows a catalogue of subscribable products in an expandable list, with a popup menu, a badge
 * counting selected products, and footers for phone contact. onCreate subscribes to events, builds
 * the views, then requests the site list and the products for site "1". The selection outlives the
 * screen as one comma-joined preference string: initViews reads it into the adapter and badge,
 * onKeyDown writes it on back, and onEvent reads it again on each ProductChangedEvent. Tapping the
 * order area opens LoginActivity when signed out, or else ProductOrderActivity with the selection
 * in the "classname" extra. Contact texts depend on stored contact preferences and the login
 * state, and onActivityResult rebuilds them.
 */
package com.meltalia.news.huagong.activity.found;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.a.a.c_2;

import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.adapter.MenuListAdapter;
import com.meltalia.news.huagong.adapter.ProductListAdapter;
import com.meltalia.news.huagong.activity.BaseActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.event.ProductChangedEvent;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.PrefUtils;
import com.meltalia.news.huagong.model.ProductGroup;
import com.meltalia.news.huagong.view.CartBadgeView;

import java.util.ArrayList;

public class FoundAndOrderActivity extends BaseActivity implements View.OnClickListener {

	ExpandableListView productListView;
	ProductListAdapter productAdapter;
	ArrayList<ProductGroup> productList = new ArrayList<>();
	/**
	 * onEvent clears and refills this list each time, then passes the same list to the adapter.
	 */
	private ArrayList<String> historyList = new ArrayList<>();
	private RelativeLayout orderLayout;
	private CartBadgeView cartBadge;
	private View orderView;
	private LinearLayout menuLayout;
	PopupWindow menuPopup;
	MenuListAdapter menuAdapter;
	ArrayList<String> menuItems = new ArrayList<>();
	ImageView arrowImage;
	TextView titleText;
	private TextView behalfPhoneView;
	private TextView behalfPersonView;
	private TextView customerServiceView;
	/**
	 * The number dialed from behalfPersonView. It starts as the fixed hotline and becomes the
	 * stored contact phone whenever the stored contact name is not the marker string.
	 */
	private String behalfPhone = "400-000-0000";
	private String serviceHotlineHtml = "全国统一服务热线:<font color='#0058d3'><u>400-000-0000</u></font>";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_found_order);

		// register for onEvent callbacks
		try {
			// Any exception from registration is swallowed, so onCreate still builds the views and
			// loads data.
			c_2.a().a(this);
		} catch (Exception ign) {}

		initViews();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		c_2.a().d(this);
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.titleName);
		findViewById(R.id.backImage).setOnClickListener(new BackClickListener(this));

		arrowImage = (ImageView) findViewById(R.id.navArrowI);
		menuLayout = (LinearLayout) findViewById(R.id.layoutMenu);
		menuLayout.setOnClickListener(this);

		orderLayout = (RelativeLayout) findViewById(R.id.orderLayout);
		orderLayout.setOnClickListener(this);
		orderView = orderLayout.findViewById(R.id.order);
		cartBadge = new CartBadgeView(this, orderLayout);

		initMenuPopup();

		View footerView = LayoutInflater.from(this).inflate(R.layout
				.product_footview, null);
		behalfPhoneView = (TextView) footerView.findViewById(R
				.id.behalfPhoneTextView);
		behalfPersonView = (TextView) footerView.findViewById(R
				.id.behalfPersonTextView);
		// If the stored contact name equals the marker string, the footer shows the hotline.
		// Otherwise it shows the stored phone underlined, followed by the name in brackets, so
		// name "X" with tel "123" renders as 123(X).
		if("服务热线".equals(PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", ""))){
			behalfPhoneView.setText(Html.fromHtml(serviceHotlineHtml));
			behalfPhoneView.setVisibility(View.VISIBLE);
		}else {
			String con = "客户经理" + ":" +"<font color='#0058d3'><u>" + PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "") + "</u></font>" + "<font color='#0058d3'>(" + PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "") + ")</font>";
			behalfPhone = PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
			behalfPersonView.setText(Html.fromHtml(con));
			behalfPersonView.setVisibility(View.VISIBLE);
		}
		// This runs after the branch above, so a signed-out user sees the hotline line and the
		// personal contact line is hidden, whatever the preferences hold.
		if( !InitApp.userInfo.isLoggedIn()){
			behalfPhoneView.setText(Html.fromHtml(serviceHotlineHtml));
			behalfPhoneView.setVisibility(View.VISIBLE);
			behalfPersonView.setVisibility(View.GONE);
		}
		behalfPersonView.setOnClickListener(this);
		behalfPhoneView.setOnClickListener(this);
		productListView = (ExpandableListView) findViewById(R.id
				.productExpandableListView);
		// The footer is added before setAdapter, which older ListView versions require.
		productListView.addFooterView(footerView);

		productListView.setGroupIndicator(null);
        productAdapter = new ProductListAdapter(this, productList, cartBadge,
                orderView, (RelativeLayout) findViewById(R.id.contentRelativeLayout), orderLayout);

        // Restores the comma-joined selection that onKeyDown saved. For example, "A,B,C" becomes
        // three entries and the badge shows 3. An empty string leaves the history and the badge
        // untouched.
        String str = PrefUtils.getString(this, "PRODUCT_HISTORY_DATA",
				"PRODUCT_HISTORY_LIST", "");
		if (!TextUtils.isEmpty(str)) {
			ArrayList<String> temp = new ArrayList<>();
			String[] arr = str.split(",");
			for (int i = 0; i < arr.length; i++) {
				temp.add(str.split(",")[i]);
			}
			productAdapter.setHistory(temp);
			cartBadge.setText(temp.size() + "");
			cartBadge.show();
		}
        productListView.setAdapter(productAdapter);

		// Expands each group that productList holds at this point, so children show without a tap.
		for (int i = 0; i < productList.size(); i++) {
			productListView.expandGroup(i);
		}

		View orderFootView = LayoutInflater.from(this).inflate(R.layout.order_footview, null);
		customerServiceView = (TextView) orderFootView.findViewById(R.id.nsTv);
		customerServiceView.setOnClickListener(this);
		// The wording follows the same marker check as the footer: hotline wording when the stored
		// name is the marker, otherwise the stored contact phone and name.
		String dh = "服务热线".equals(PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "")) ? "提交订阅成功后,会由您的专属客户经理为您开通该产品的试用权限。如有疑问请致电全国统一服务热线:<u>"+ "400-000-0000</u>" : "提交订阅成功后,会由您的专属客户经理为您开通该产品的试用权限。如有疑问请致电您的专属客户经理:" + "<u>" +  PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY","") + "</u>" + "(" + PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "") + ")";
		customerServiceView.setText(Html.fromHtml(dh));

	}

	/**
	 * The site request goes out without a network check. Only the product request checks
	 * connectivity and shows the error layout.
	 */
	private void loadData() {
		loadSiteList();
		loadProducts("1");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
            case R.id.layoutMenu:
                showMenu();
                break;
            case R.id.orderLayout:
				// A signed-out user goes to LoginActivity and the selection is not sent.
				if( !InitApp.userInfo.isLoggedIn()){
					Intent intent1 = new Intent(this, LoginActivity.class);
					startActivity(intent1);
				}else{
					intent = new Intent(this, ProductOrderActivity.class);
					// The selected names are joined with commas and the trailing comma is removed,
					// so [A, B] becomes "A,B". An empty selection sends an empty "classname".
					ArrayList<String> selectedList = productAdapter.getSelectedProducts();
					if (selectedList.size() == 0) {
						intent.putExtra
								("classname", "");
					} else {
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < selectedList.size(); i++) {
							sb.append(selectedList.get(i));
							sb.append(",");
						}
						if (sb.length() > 0) {
							sb.deleteCharAt(sb.length() - 1);
						}
						intent.putExtra("classname", sb.toString());
					}
					startActivity(intent);
				}

                break;
            case R.id.behalfPhoneTextView:
                // This view only ever shows the hotline, so it dials the hotline.
                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + "400-000-0000"));
                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(phoneIntent);
                break;
			case R.id.nsTv:
				// Dials the stored contact phone. When that preference is empty, it falls back to
				// the hotline.
				String con = PrefUtils.getString(this, "USER_PRIVATE_DATA",
						"PREF_CONTACT_TEL_KEY", "");
				if(TextUtils.isEmpty(con)){
					Intent Intent = new Intent
							("android.intent.action.DIAL", Uri.parse("tel:"+ "400-000-0000"));
					Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent);
				}else{
					Intent Intent = new Intent
							("android.intent.action.DIAL", Uri.parse("tel:"+ con));
					Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent);
				}

				break;
			case R.id.behalfPersonTextView:
				// Dials behalfPhone, which initViews or onActivityResult set from preferences.
				Intent per = new Intent
						("android.intent.action.DIAL", Uri.parse("tel:" + behalfPhone));
				per.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(per);
				break;
			default: break;
        }
	}

	/**
	 * Builds the popup once. showMenu and hideMenu only show or dismiss it and swap the arrow
	 * icon.
	 */
	private void initMenuPopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.menupopwindow, null);
		view.findViewById(R.id.hiddenView).setOnClickListener(new MenuHiddenViewListener(this));
		ListView menuList = (ListView) view.findViewById(R.id.menuList);
		menuAdapter = new MenuListAdapter(menuItems, this, "能源产品");
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new MenuItemClickListener(this));
		menuPopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
				.WRAP_CONTENT);
		// PopupWindow dismisses on outside touches only when a background drawable is set, so the
		// empty ColorDrawable is required. Focusable also lets the back key close the popup.
		menuPopup.setBackgroundDrawable(new ColorDrawable());
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);
		menuPopup.setOnDismissListener(new MenuDismissListener(this));
	}

	private void showMenu() {
		menuPopup.showAsDropDown(menuLayout);
		menuPopup.update();
		// The arrow points up while the menu is open, and hideMenu restores the down arrow.
		arrowImage.setImageResource(R.drawable.ic_nav_shang);
	}

	/**
	 * Does nothing unless the popup exists and is showing, so the arrow resets only when a
	 * dismissal actually happens.
	 */
	final void hideMenu() {
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
			arrowImage.setImageResource(R.drawable.ic_nav_xia);
		}
	}

	final void loadSiteList() {
		SiteListRequest stringRequest = new SiteListRequest(this, 1,
				"http://api.newsapp.example/chem/1/getsitelist",
				new SiteListResponseListener(this),
				new SiteListErrorListener(this));
		((InitApp) getApplication()).addToRequestQueue(stringRequest);
	}

	/**
	 * siteID goes into ProductListRequest. Offline, the list is hidden and the error container is
	 * shown with RetryListener in its place.
	 */
	final void loadProducts(String siteID) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			findViewById(R.id.errorContainer).setVisibility(View.GONE);
			productListView.setVisibility(View.VISIBLE);
			ProductListRequest stringRequest = new ProductListRequest(this, 1,
					"http://api.newsapp.example/chem/1/getproductlist",
					new ProductResponseListener(this),
					new ProductErrorListener(this), siteID);
			((InitApp) getApplication()).addToRequestQueue(stringRequest);
		} else {
			findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
			productListView.setVisibility(View.GONE);
			showErrorLayout(findViewById(R.id.errorContainer), new RetryListener(this), 3);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the current selection is saved comma-joined, or as an empty string when nothing
		// is selected. It goes under the key that initViews and onEvent read, then the activity
		// finishes with the slide-out animation. Returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 记录历史
			ArrayList<String> selectedList = productAdapter
					.getSelectedProducts();
			if (selectedList.size() == 0) {
				PrefUtils.putString(this, "PRODUCT_HISTORY_DATA",
						"PRODUCT_HISTORY_LIST", "");
			} else {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < selectedList.size(); i++) {
					sb.append(selectedList.get(i));
					sb.append(",");

				}
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				PrefUtils.putString(this, "PRODUCT_HISTORY_DATA",
						"PRODUCT_HISTORY_LIST", sb.toString());
			}
			finish();
			overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Context getCurrentContext() {
		return this;
	}

	@Override
	protected String getChildTitle() {
		return "可订阅产品目录";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to request code 1 with RESULT_OK, reading preferences and login state again
		// to rebuild both footers.
		if(requestCode == 1 && resultCode == RESULT_OK){
			String dh = "服务热线".equals(PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "")) ? "提交订阅成功后,会由您的专属客户经理为您开通该产品的试用权限。如有疑问请致电全国统一服务热线:<u>"+ "400-000-0000</u>" : "提交订阅成功后,会由您的专属客户经理为您开通该产品的试用权限。如有疑问请致电您的专属客户经理:" + "<u>" +  PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY","") + "</u>" + "(" + PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "") + ")";
			customerServiceView.setText(Html.fromHtml(dh));
			if("服务热线".equals(PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", ""))){
				behalfPhoneView.setText(Html.fromHtml(serviceHotlineHtml));
				behalfPhoneView.setVisibility(View.VISIBLE);
			}else {
				String con = "客户经理" + ":" +"<font color='#0058d3'><u>" + PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "") + "</u></font>" + "<font color='#0058d3'>(" + PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "") + ")</font>";
				behalfPhone = PrefUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
				behalfPersonView.setText(Html.fromHtml(con));
				behalfPersonView.setVisibility(View.VISIBLE);
			}

			// Unlike initViews, a logged-in user gets an explicit toggle here: the hotline view is
			// hidden and the person view shown, even when the marker branch above has just shown
			// the hotline.
			if( !InitApp.userInfo.isLoggedIn()){
				behalfPhoneView.setText(Html.fromHtml(serviceHotlineHtml));
				behalfPhoneView.setVisibility(View.VISIBLE);
				behalfPersonView.setVisibility(View.GONE);
			}else{
				behalfPhoneView.setVisibility(View.GONE);
				behalfPersonView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reads the stored history again on each ProductChangedEvent. "A,B" sets the badge to 2. An
	 * empty value hides the badge if it is showing, and the adapter then receives the emptied list
	 * and redraws.
	 */
	public void onEvent(ProductChangedEvent e) {
		String str = PrefUtils.getString(this, "PRODUCT_HISTORY_DATA", "PRODUCT_HISTORY_LIST", "");
		historyList.clear();
		if (!TextUtils.isEmpty(str)) {
			for(int i = 0; i < str.split(",").length; i++){
				historyList.add(str.split(",")[i]);
			}
			cartBadge.setText(historyList.size() + "");
		} else if (cartBadge.isShown()) {
			cartBadge.hide();
		}
		productAdapter.setHistory(historyList);
		productAdapter.notifyDataSetChanged();

	}

}
