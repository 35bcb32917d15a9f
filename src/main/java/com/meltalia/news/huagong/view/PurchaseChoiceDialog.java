/*
 * A non-cancelable dialog that lists one product's price options and reports the outcome through
 * PurchaseChoiceListener. The product, option list and listener come from the constructor and are
 * used when onCreate builds the view. Tapping a row passes that PriceItem to onItemSelected and
 * closes the dialog. The add-to-cart button logs a stats event, then either shows a two-button
 * cart prompt when the product's cart status is 1, or closes and calls onSkipped.
 */
package com.meltalia.news.huagong.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.subscribe.ShoppingCatActivity;
import com.meltalia.news.huagong.adapter.PowerListAdapter;
import com.meltalia.news.huagong.model.PriceItem;
import com.meltalia.news.huagong.model.Product2;

import java.util.List;

public class PurchaseChoiceDialog extends Dialog implements View.OnClickListener{

	private Activity activity;
	private Product2 product;
	private ListView listView;
	private PurchaseChoiceListener listener;
	private List<PriceItem> items=null;
	
	public PurchaseChoiceDialog(Activity activity,Product2 product,List<PriceItem> items,PurchaseChoiceListener listener) {
		super(activity, R.style.orderDialog);
		this.activity=activity;
		this.product=product;
		this.listener=listener;
		this.items=items;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view=LayoutInflater.from(activity).inflate(R.layout.news_power_dialog,null);
		setContentView(view);
		
		view.findViewById(R.id.closeIv).setOnClickListener(this);
		view.findViewById(R.id.addCarTv).setOnClickListener(this);
		((TextView)view.findViewById(R.id.productNameTv)).setText(product.getName());
		
		listView=(ListView)view.findViewById(R.id.pay_item_list);
		PowerListAdapter adapter=new PowerListAdapter(activity,items,product);
		listView.setAdapter(adapter);
		
		// The back key cannot close it; only the close icon, a row tap or the add-to-cart button
		// dismiss it.
		this.setCancelable(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For a product with buy type 1, taps on the first row are ignored and the dialog
				// stays open.
				if(position==0&&product.getBuyType()==1){
					return;
				}
				// The row position indexes items directly, so the adapter's rows must line up
				// one-to-one with items.
				PriceItem item=items.get(position);
				listener.onItemSelected(item);
				dismiss();
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.closeIv:
				dismiss();
				break;
			case R.id.addCarTv:
				
				StatService.onEvent(activity,"JY_Join_Shoppingcart","简易资讯加入购物车");//百度统计
				
				if(product.getCartStatus()==1){
					// The prompt's first button opens the cart screen, closes the prompt and
					// finishes the hosting activity; the second sets the cart status to 1 and
					// closes the prompt.
					InitApp.showTwoButtonDialog(activity, product.getName()+"已添加至购物车", "查看购物车", "确定", new View.OnClickListener(){
							
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(activity,ShoppingCatActivity.class);
							intent.putExtra("baiduFlag","简易资讯-购物车");//百度统计
							activity.startActivity(intent);
							InitApp.dismissCurrentDialog();
							activity.finish();
						}
							
					},new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							product.setCartStatus(1);
							InitApp.dismissCurrentDialog();
						}
							
					},R.layout.news_price_dialog);
					
					// This dialog closes as soon as the prompt is up; onSkipped is not called on
					// this path.
					dismiss();
				}else{
					dismiss();
					listener.onSkipped();
				}
				break;
		}
	}
	
	public interface PurchaseChoiceListener{
		public void onItemSelected(PriceItem item);
		public void onSkipped();
	}

}
