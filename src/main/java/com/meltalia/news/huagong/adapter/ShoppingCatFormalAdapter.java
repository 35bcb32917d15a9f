/*
 * Binds cart products to rows that show a check icon, the name, the unit price and the monthly
 * average price, with trial and delete actions. Each click is passed to the hosting
 * ShoppingCatActivity, cast from the stored context, with the product id as a string. The adapter
 * never changes its items itself.
 */
package com.meltalia.news.huagong.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.subscribe.ShoppingCatActivity;
import com.meltalia.news.huagong.model.CartProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ShoppingCatFormalAdapter.java
 *
 */
public class ShoppingCatFormalAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list reference, so changes the caller makes show up after the next
	 * redraw.
	 */
	private List<CartProduct> items = new ArrayList<CartProduct>();
	private Context context;
	
	public ShoppingCatFormalAdapter(FragmentActivity fragmentActivity,List<CartProduct> cartProductlist){
		inflater = LayoutInflater.from(fragmentActivity);
		this.context = fragmentActivity;
		items = cartProductlist;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row id is 0.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final FormalViewHolder viewHolder; // 缓存列表项视图中的控件。
		if (view == null) {
			viewHolder = new FormalViewHolder();
			view = inflater.inflate(R.layout.item_shoppingcat_formal, null);
			viewHolder.checkIcon = (ImageView) view.findViewById(R.id.formalIV);
			viewHolder.nameText = (TextView) view.findViewById(R.id.formalTV);
			viewHolder.trialText = (TextView) view.findViewById(R.id.goToTrialTV);
			viewHolder.singlePriceText = (TextView) view.findViewById(R.id.singlePriceTV);
			viewHolder.avgPriceText = (TextView) view.findViewById(R.id.avePriceTV);
			viewHolder.deleteText = (TextView) view.findViewById(R.id.deleteTV);
		
			view.setTag(viewHolder);
		} else {
			viewHolder = (FormalViewHolder) view.getTag();
		}
		
		// The checked state is the string "true". Any other value, null included, shows as
		// unchecked because the literal is on the left side of equals.
		if("true".equals(items.get(position).getChecked())){
			viewHolder.checkIcon.setImageResource(R.drawable.ic_product_checked_l);
			
		}else{
			viewHolder.checkIcon.setImageResource(R.drawable.ic_product_uncheck_l);
		}
		viewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends "0" when the product is currently "true" and "1" otherwise, so each tap
				// asks for the opposite state.
				if("true".equals(items.get(position).getChecked())){
					((ShoppingCatActivity)context).changeProductSelection(items.get(position).getProductId()+"", "0");
					
				}else{
					((ShoppingCatActivity)context).changeProductSelection(items.get(position).getProductId()+"","1");
				}
				
			}
		});
		viewHolder.nameText.setText(items.get(position).getName());
		// A price of 100 and an average of 8.3 are shown as "¥100" and "(月均:¥8.3)".
		viewHolder.singlePriceText.setText("¥"+items.get(position).getPrice());
		viewHolder.avgPriceText.setText("(月均:¥"+items.get(position).getAveragePrice()+")");
		viewHolder.trialText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The static flag is read at click time. When it is false, a warning dialog is
				// shown and the product stays as it is; when it is true, the product is switched
				// to the "trial" state.
				if(ShoppingCatActivity.canAddTrial){
					((ShoppingCatActivity)context).changeProductState(items.get(position).getProductId()+"","trial");
				}else{
					((ShoppingCatActivity)context).showWarnDialog("您已添加5个试用产品。提交订单后,添加新的试用产品。");
				}
				
			}
		});
		viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ShoppingCatActivity)context).deleteProduct(items.get(position).getProductId()+"");
			}
		});

		return view;
	}
	
	public final class FormalViewHolder {
		public ImageView checkIcon;
		public TextView nameText;
		public TextView trialText;
		public TextView singlePriceText;
		public TextView avgPriceText;
		public TextView deleteText;
	}
	
	


}
