/*
 * Builds an expandable list of product categories in which each group has one child row holding a
 * grid of product chips for that category. getGroupView draws a header only when pageType is "1",
 * and getChildView hands the recycled grid to renderProducts, which rebuilds every chip from the
 * category's products on each call. Once the user is logged in, tapping an unselected icon marks
 * it selected, runs flyToCart to animate a copy of the name toward overlayLayout while maskView is
 * shown, and passes the product to the hosting activity. Tapping a name opens OrderNewsActivity
 * with a copy of that product.
 */
package com.meltalia.news.huagong.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.news.OrderNewsActivity;
import com.meltalia.news.huagong.activity.subscribe.ProductSearchActivity;
import com.meltalia.news.huagong.activity.subscribe.ProductSubscribeActivity;
import com.meltalia.news.huagong.model.Product2;
import com.meltalia.news.huagong.model.ProductCategory;
import com.meltalia.news.huagong.util.DensityUtils;
import com.meltalia.news.huagong.util.ScreenUtils;
import com.meltalia.news.huagong.view.MyNewGridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品订阅--ExpandableAdapter
 */
public class ProductExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	// 产品父类选项
	private List<ProductCategory> items = new ArrayList<ProductCategory>();
	/**
	 * Sizes in dp, converted to pixels through DensityUtils.dp2px wherever they are used;
	 * renderProducts derives its column width from all three.
	 */
	private int cellSize = 15;
	private int margin = 0;
	private int iconSize = 30;
	/**
	 * overlayLayout only supplies the animation target position; originLayout hosts the temporary
	 * flying label; maskView is visible only while that animation runs.
	 */
	private RelativeLayout overlayLayout;
	private RelativeLayout originLayout;
	private View maskView;
	/**
	 * "1" selects the subscribe page layout (visible headers, ProductSubscribeActivity host); any
	 * other value hides headers and expects a ProductSearchActivity host.
	 */
	private String pageType = "";

	/**
	 * The list is stored by reference, so later changes to it show up on the next getView pass
	 * without being copied here.
	 */
	public ProductExpandableAdapter(Context context, List<ProductCategory> items, RelativeLayout overlayLayout,
									RelativeLayout originLayout, View maskView, String type) {

		this.context = context;
		this.items = items;
		this.overlayLayout = overlayLayout;
		this.originLayout = originLayout;
		this.maskView = maskView;
		this.pageType = type;

	}

	public List<ProductCategory> getItems() {

		return this.items;
	}

	public void setData(List<ProductCategory> items) { setItems(items); }

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the caller has to
	 * trigger the refresh.
	 */
	public void setItems(List<ProductCategory> items) {

		this.items = items;
	}

	@Override
	public int getGroupCount() {

		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Every group has exactly one child, the grid row, no matter how many products the
		// category has.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {

		// Returns the category name string, not the ProductCategory itself.
		return items.get(groupPosition).getName();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Because getChildrenCount is always 1, the list only asks for index 0 here, which is the
		// category's first product.
		return items.get(groupPosition).getProducts().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		// Ids are plain positions, so they change whenever the items list is replaced.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupHolder groupHolder;
		// View holder pattern: the lookups run once per inflated row and are reused through the
		// tag when the view is recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.found_order_item1, null);
			groupHolder = new GroupHolder();
			groupHolder.nameView = (TextView) convertView.findViewById(R.id.textView);
			groupHolder.arrowView = (ImageView) convertView.findViewById(R.id.arrowI);
			groupHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.groupLL);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		if ("1".equals(pageType)) {
			groupHolder.groupLayout.setVisibility(View.VISIBLE);
			groupHolder.nameView.setText(items.get(groupPosition).getName());
			// Down arrow when the group is open, up arrow when it is closed.
			if (isExpanded) {
				groupHolder.arrowView.setImageResource(R.drawable.ic_base_down);
			} else {
				groupHolder.arrowView.setImageResource(R.drawable.ic_base_up);
			}
		} else {
			// On other pages the header is collapsed with GONE, so only the grids appear, but
			// groups still exist and must be expanded to show them.
			groupHolder.groupLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
							 ViewGroup parent) {

		GridHolder gridHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.found_order_item5, null);
			gridHolder = new GridHolder();
			gridHolder.gridLayout = (MyNewGridLayout) convertView.findViewById(R.id.newsGrid);
			convertView.setTag(gridHolder);
		} else {
			gridHolder = (GridHolder) convertView.getTag();
		}

		// The grid is refilled on every bind, because a recycled row may still hold chips from
		// another category.
		this.renderProducts(gridHolder.gridLayout, groupPosition);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}

	private void renderProducts(MyNewGridLayout productGrid, int groupPosition) {
		// Clears chips left from the previous bind before adding new ones.
		productGrid.removeAllViews();
		int[] width_ = ScreenUtils.getScreenSize((BaseNewsActivity) this.context);
		// Room left for two columns: element 1 of the screen size array minus three cell gaps, two
		// icons and four margins, halved. With the defaults that is 105 dp; a value of 1080 px and
		// 315 px for 105 dp gives input = (1080 - 315) / 2 = 382.
		int input = width_[1] - DensityUtils.dp2px(this.context, this.cellSize * 3 + this.iconSize * 2 + this.margin * 4);
		input = input / 2;
		for (int i = 0; i < this.items.get(groupPosition).getProducts().size(); i++) {
			// A fresh Product2 copy with the numeric ids turned into strings; it is captured by
			// the name click listener and sent as the "product" extra.
			final Product2 product = new Product2();
			product.setClassId("" + this.items.get(groupPosition).getProducts().get(i).getClassId());
			product.setTypeId("" + this.items.get(groupPosition).getProducts().get(i).getTypeId());
			product.setProductId("" + this.items.get(groupPosition).getProducts().get(i).getProductId());
			product.setName(this.items.get(groupPosition).getProducts().get(i).getName());
			product.setStatus(this.items.get(groupPosition).getProducts().get(i).getStatus());

			final int status = this.items.get(groupPosition).getProducts().get(i).getStatus();
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			RelativeLayout childLayout = new RelativeLayout(this.context);
			// Each chip starts at cellSize square; the grid layout is expected to size it from its
			// children.
			childLayout.setLayoutParams(new MyNewGridLayout.NewGridLayoutParams(DensityUtils.dp2px(this.context,
					this.cellSize), DensityUtils.dp2px(this.context, this.cellSize)));
			childLayout.setGravity(Gravity.CENTER_VERTICAL);
			final ImageView iconImageView = new ImageView(this.context);
			// The product id becomes the icon's view id so the text can be placed RIGHT_OF it, and
			// the click handler reads it back as the product id for the cart.
			iconImageView.setId(this.items.get(groupPosition).getProducts().get(i).getProductId());
			RelativeLayout.LayoutParams imageRLLP = new RelativeLayout.LayoutParams(DensityUtils.dp2px(this.context,
					this.iconSize), productGrid.textHeight);
			imageRLLP.setMargins(DensityUtils.dp2px(this.context, this.margin), DensityUtils.dp2px(this.context, this.margin),
					DensityUtils.dp2px(this.context, this.margin), DensityUtils.dp2px(this.context, this.margin));
			iconImageView.setLayoutParams(imageRLLP);
			iconImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Statuses 1, 3 and 5 start selected; the "checked"/"uncheck" tag is the state the
			// click handler tests, not the image.
			if (status == 3 || status == 1 || status == 5) {
				iconImageView.setImageResource(R.drawable.ic_product_zhihui_l);
				iconImageView.setTag("checked");
			} else {
				iconImageView.setImageResource(R.drawable.ic_product_kexuan_l);
				iconImageView.setTag("uncheck");
			}

			final TextView contentTextView = new TextView(this.context);

			iconImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a login the tap only opens the login screen and changes nothing.
					if (!InitApp.loginUser.isLogin()) {
						ProductExpandableAdapter.this.context.startActivity(new Intent(ProductExpandableAdapter.this.context,
								LoginActivity.class));
					} else {
						// Selected icons ignore taps, so a product can be added once per bind but
						// never removed here.
						if ("uncheck".equals(iconImageView.getTag())) {
							StatService.onEvent(context, "Join_Shoppingcart", "加入购物车");
							flyToCart(contentTextView);
							iconImageView.setImageResource(R.drawable.ic_product_zhihui_l);
							iconImageView.setTag("checked");
							// The context is cast to the activity type that matches pageType; a
							// different host would fail with ClassCastException.
							if ("1".equals(pageType)) {
								((ProductSubscribeActivity) context).addToCart(iconImageView.getId(),
										product.getName(), iconImageView);
							} else {
								((ProductSearchActivity) context).addProductToCart(iconImageView.getId(),
										product.getName(), iconImageView);
							}
						}
					}
				}
			});

			lp.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
			contentTextView.setTextSize(16);
			contentTextView.setTextColor(Color.parseColor("#333333"));
			contentTextView.setBackgroundResource(R.drawable.ic_bg_product_uncheck_view);
			contentTextView.setClickable(false);
			contentTextView.setLayoutParams(lp);
			contentTextView.setGravity(Gravity.CENTER);
			contentTextView.setText(this.items.get(groupPosition).getProducts().get(i).getName());

			contentTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					StatService.onEvent(context, "Product_details", "查看商品详情");
					Intent intent = new Intent(context, OrderNewsActivity.class);
					intent.putExtra("product", product);

					context.startActivity(intent);
				}
			});
			// UNSPECIFIED specs measure the text at its natural width so it can be compared with
			// the column width.
			final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			contentTextView.measure(widthSpec, heightSpec);
			int textWidth;
			// Short names get a fixed half-width column; longer ones span the full row minus icon
			// and margins.
			if (contentTextView.getMeasuredWidth() <= input) {
				contentTextView.setWidth(input);
				// textWidth is the chip's right edge used to place the badge; margin * 2 / 3 is
				// integer division. With margin 0 and input 382 it is 0 + 382 + dp2px(30).
				textWidth = DensityUtils.dp2px(this.context, this.margin * 2 / 3) + input
						+ DensityUtils.dp2px(this.context, this.margin * 2 + this.iconSize);
			} else {
				contentTextView.setWidth(width_[1] - DensityUtils.dp2px(this.context, this.cellSize * 2 + this.margin
						* 2 + this.iconSize));
				textWidth = width_[1] - DensityUtils.dp2px(this.context, this.cellSize * 2);
			}
			childLayout.addView(iconImageView);
			childLayout.addView(contentTextView);

			final RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Status 3 and statuses 4 and 5 get different badges; other statuses get none.
			if (status == 3) {
				final TextView statusView = new TextView(this.context);
				statusView.setLayoutParams(lp2);
				statusView.setGravity(Gravity.CENTER);
				statusView.setTextSize(8);
				statusView.setTextColor(Color.parseColor("#ffffff"));
				statusView.setText("已购买");
				statusView.setBackgroundResource(R.drawable.ic_bg_product_status_pay_view);
				statusView.measure(widthSpec, heightSpec);
				// Aligns the badge's right edge with textWidth by subtracting its measured width.
				lp2.leftMargin = textWidth - statusView.getMeasuredWidth();
				childLayout.addView(statusView);
			} else if (status == 5 || status == 4) {
				final TextView statusView = new TextView(this.context);
				statusView.setLayoutParams(lp2);
				statusView.setGravity(Gravity.CENTER);
				statusView.setTextSize(8);
				statusView.setTextColor(Color.parseColor("#ffffff"));
				statusView.setText("试用");
				statusView.setBackgroundResource(R.drawable.ic_bg_product_status_pay_view_shiyong);
				statusView.measure(widthSpec, heightSpec);
				lp2.leftMargin = textWidth - statusView.getMeasuredWidth();
				childLayout.addView(statusView);
			}
			productGrid.addView(childLayout);
		}
	}

	/**
	 * The clone starts over the tapped name and is translated by (overlay location - name
	 * location), so it ends at overlayLayout's window position.
	 */
	private void flyToCart(final TextView view2) {
		int[] startLoc = new int[]{0, 0};
		overlayLayout.getLocationInWindow(startLoc);

		int[] endLoc = new int[]{0, 0};
		view2.getLocationInWindow(endLoc);
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin = endLoc[0];
		// Puts the clone one text height above the name's window top, as a margin inside
		// originLayout.
		lp.topMargin = endLoc[1] - view2.getHeight();

		final TextView view = new TextView(this.context);
		view.setLayoutParams(lp);
		view.setText(view2.getText());
		view.setTextSize(20);
		view.setVisibility(View.VISIBLE);
		view.setTextColor(Color.parseColor("#E85349"));
		view.setBackgroundResource(R.drawable.search_hot_word_bg);
		originLayout.addView(view);

		AnimatorSet set = new AnimatorSet();
        // Move, shrink to 0.4 and fade to 0.6 alpha together over the 500 ms set below.
        set.playTogether(ObjectAnimator.ofFloat(view, "translationX", startLoc[0] - endLoc[0]),
				ObjectAnimator.ofFloat(view, "translationY", startLoc[1] - endLoc[1]),
				ObjectAnimator.ofFloat(view, "scaleX", 0.4f),
				ObjectAnimator.ofFloat(view, "scaleY", 0.4f),
				ObjectAnimator.ofFloat(view, "alpha", 0.6f));

		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				// maskView is shown for the length of the flight.
				maskView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// End and cancel both hide the mask and remove the clone, so no copy stays in
				// originLayout.
				maskView.setVisibility(View.GONE);
				originLayout.removeView(view);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
				maskView.setVisibility(View.GONE);
				originLayout.removeView(view);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});

		set.setDuration(500).start();
	}


	/**
	 * Cached views of a group header, kept in the convertView tag.
	 */
	class GroupHolder {
		TextView nameView;
		ImageView arrowView;
		LinearLayout groupLayout;
	}

	/**
	 * Cached grid of a child row, kept in the convertView tag.
	 */
	class GridHolder {
		MyNewGridLayout gridLayout;
	}

}
