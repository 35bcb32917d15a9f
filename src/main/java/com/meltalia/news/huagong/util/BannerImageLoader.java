/*
 * Inflates a banner ImageView from the view_banner layout and passes it, the image URL and one
 * shared option set to d_2.a().a(...), then returns the view to the caller for placement.
 */
package com.meltalia.news.huagong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.g.a.b.c_2;
import com.g.a.b.d_2;
import com.meltalia.news.huagong.R;

public class BannerImageLoader {
	
	private static c_2 options = new c_2.a_2()
								  .b(true)
								  .d(true)
								  .e(true)
								  .a(Bitmap.Config.ARGB_8888)
								  .d();
	
	public static ImageView loadBannerImage(Context context,String imageUrl){
		// Rebuilds the option set with the same builder settings if the static field has been
		// cleared.
		if(options==null){
			options = new c_2.a_2()
					  .b(true)
					  .d(true)
					  .e(true)
					  .a(Bitmap.Config.ARGB_8888)
					  .d();
		}
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
		d_2.a().a(imageUrl, imageView,options); 
		return imageView;
	}

}
