/*
 * Shows goods two per row: getCount pads an odd-length list with one blank item and reports half
 * its size, and row p binds the items at indices 2p and 2p+1 into the left and right halves of one
 * layout. For each half, getView hands the item's image URL, image view and the shared
 * imageOptions to the object from ImageLoaderHelper.getImageLoader(), sets title and score, and
 * installs a click listener. On a click, when PrefsUtils.isLoggedIn is false it calls
 * LoginLauncher.launch; otherwise it starts one of three activities, chosen by the item's type,
 * with the item id as the giftId extra.
 */
package com.meltalia.integral.mymodule.app2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g.a.b.c_2;
import com.meltalia.integral.mymodule.app2.AppResources;
import com.meltalia.integral.mymodule.app2.bean.DataHolder;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeCrashActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeInfoActivity;
import com.meltalia.integral.mymodule.app2.exchange.ExchangeObjectActivity;
import com.meltalia.integral.mymodule.app2.util.ImageLoaderHelper;
import com.meltalia.integral.mymodule.app2.util.LoginLauncher;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;

import java.util.List;

public class GoodsGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DataHolder> goods;
	private Context context;
	/**
	 * Built once in the constructor and passed with every image request made in getView.
	 */
	c_2 imageOptions;

	public GoodsGridAdapter(FragmentActivity context, List<DataHolder> goods) {
		this.inflater = LayoutInflater.from(context);
		this.goods = goods;
		this.context = context;
		imageOptions = new c_2.a_2()
				.b(true)
				.d(true)
				.e(true)
				.a(Bitmap.Config.ARGB_8888)
				.d();// 设置图片Configuration.

		// Called on each adapter construction, with the application context rather than the
		// activity.
		ImageLoaderHelper.initImageLoader(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		// Padding mutates the caller's list in place. For example, 5 goods become 6 with the blank
		// at index 5, and the count is 3. Because the blank is appended after an odd count it
		// always lands at an odd index, so only a right half can ever be blank; a later call finds
		// an even size and adds nothing.
		if (goods.size() % 2 == 1) {
			DataHolder bean = new DataHolder();
			bean.setTitle("");
			bean.setImageUrl("");
			bean.setScore("");

			goods.add(bean);
		}
		return goods.size() / 2;// column == 2
	}

	@Override
	public Object getItem(int position) {
		// Returns only the left item of the row.
		return goods.get(position * 2);
	}

	@Override
	public long getItemId(int position) {
		return goods.get(position * 2).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsViewHolder holder;
		if (convertView == null) {
			holder = new GoodsViewHolder();
			convertView = inflater.inflate(AppResources.layout.item_good_gridview,null);

			holder.leftTitleView = (TextView) convertView.findViewById(AppResources.id.leftTitleTV);
			holder.leftScoreView = (TextView) convertView.findViewById(AppResources.id.leftScoreTV);
			holder.leftImageView = (ImageView) convertView.findViewById(AppResources.id.leftGoodIV);
			holder.rightTitleView = (TextView) convertView.findViewById(AppResources.id.rightTitleTV);
			holder.rightScoreView = (TextView) convertView.findViewById(AppResources.id.rightScoreTV);
			holder.rightImageView = (ImageView) convertView.findViewById(AppResources.id.rightGoodIV);
			holder.leftLayout = (LinearLayout) convertView.findViewById(AppResources.id.leftLL);
			holder.rightLayout = (LinearLayout) convertView.findViewById(AppResources.id.rightLL);

			convertView.setTag(holder);
		} else {
			holder = (GoodsViewHolder) convertView.getTag();
		}

		// 加载图片左
		ImageLoaderHelper.getImageLoader().a(goods.get(position*2 + 0).getImageUrl(),
				holder.leftImageView, imageOptions,
				new com.g.a.b.f.a_2() {

					@Override
					public void b(String arg0, View arg1) {
					}

					@Override
					public void a(String arg0, View arg1, com.g.a.b.a.b_2 arg2) {
					}

					@Override
					public void a(String arg0, View arg1, Bitmap arg2) {
					}

					@Override
					public void a(String arg0, View arg1) {
					}
				});
		
	    // 加载图片右
		ImageLoaderHelper.getImageLoader().a(goods.get(position*2 + 1).getImageUrl(),
				holder.rightImageView, imageOptions,
				new com.g.a.b.f.a_2() {

					@Override
					public void b(String arg0, View arg1) {
					}

					@Override
					public void a(String arg0, View arg1, com.g.a.b.a.b_2 arg2) {
					}

					@Override
					public void a(String arg0, View arg1, Bitmap arg2) {
					}

					@Override
					public void a(String arg0, View arg1) {
					}
				});

		// Text is set on every bind because a recycled row still shows the previous row's values.
		holder.leftTitleView.setText(goods.get(position * 2 + 0).getTitle());
		holder.leftScoreView.setText(goods.get(position * 2 + 0).getScore());

		holder.rightTitleView.setText(goods.get(position * 2 + 1).getTitle());
		holder.rightScoreView.setText(goods.get(position * 2 + 1).getScore());

		// Captured as final locals so each listener below is bound to this row's items; rebinding
		// a recycled row replaces both listeners through setOnClickListener. The id is turned into
		// a String, the type the giftId extra carries.
		final String leftCategory = goods.get(position * 2 + 0).getType();
		final String leftGiftId = goods.get(position * 2 + 0).getId() + "";
		final String rightCategory = goods.get(position * 2 + 1).getType();
		final String rightGiftId = goods.get(position * 2 + 1).getId() + "";

		// No blank check is needed here because padding never occupies a left half.
		holder.leftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                // Login is checked on each click, not at bind time, so logging in after the row is
                // drawn takes effect on the next tap.
                if (!PrefsUtils.isLoggedIn(context)) {
                    LoginLauncher.launch(context, "com.meltalia.integral.login");
                } else {
                    Intent intent = new Intent();
                    // Type "sw" opens ExchangeObjectActivity, "xj" ExchangeCrashActivity and "zx"
                    // ExchangeInfoActivity; the right half repeats the same mapping.
                    if ("sw".equals(leftCategory)) {
                        intent.setClass(context, ExchangeObjectActivity.class);
                    } else if ("xj".equals(leftCategory)) {
                        intent.setClass(context, ExchangeCrashActivity.class);
                    } else if ("zx".equals(leftCategory)) {
                        intent.setClass(context, ExchangeInfoActivity.class);
                    }

                    intent.putExtra("giftId", leftGiftId);
                    context.startActivity(intent);
                }
			}
		});

		holder.rightLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 右侧为补位的空商品时不响应
				TextView tv = (TextView) v.findViewById(AppResources.id.rightTitleTV);
				// The blank padding item has an empty title, so its half does nothing on click; a
				// real item whose title is empty or only spaces is ignored the same way. The title
				// view is looked up inside the clicked layout v.
				if (!TextUtils.isEmpty(tv.getText().toString().trim())) {
					//判断是否登陆
					if (!PrefsUtils.isLoggedIn(context)) {
						LoginLauncher.launch(context, "com.meltalia.integral.login");
					} else {
						Intent intent = new Intent();
						if("sw".equals(rightCategory)){
							intent.setClass(context, ExchangeObjectActivity.class);
						}else if("xj".equals(rightCategory)){
							intent.setClass(context, ExchangeCrashActivity.class);
						}else if("zx".equals(rightCategory)){
							intent.setClass(context, ExchangeInfoActivity.class);
						}
						intent.putExtra("giftId", rightGiftId);
						context.startActivity(intent);
					}
				}
				
			}
		});

		return convertView;
	}

	public final class GoodsViewHolder {
		public TextView leftTitleView;
		public TextView leftScoreView;
		public ImageView leftImageView;
		public TextView rightTitleView;
		public TextView rightScoreView;
		public ImageView rightImageView;
		public LinearLayout leftLayout;
		public LinearLayout rightLayout;
	}
}
