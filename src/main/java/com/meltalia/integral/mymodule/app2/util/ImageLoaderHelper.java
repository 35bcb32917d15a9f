/*
 * Creates and configures the shared image loader on first use and hands it out. getImageLoader
 * initializes it with IntegralBaseActivity.current as the context when the field is still null.
 */
package com.meltalia.integral.mymodule.app2.util;

import android.content.Context;

import com.g.a.b.d_2;
import com.g.a.b.e_2;
import com.meltalia.integral.mymodule.app2.IntegralBaseActivity;

public class ImageLoaderHelper {
	private static final String TAG = "ImageLoadUtils";
	private static d_2 imageLoader;
	public static void initImageLoader(Context context) {
		e_2 config = new e_2.a_2(context)
			.b(3)
			.b(new com.g.a.a.a.b.c())
			.a(com.g.a.b.a.g.LIFO)
			.c();
		// Initialize the image loader with configuration.
		imageLoader = d_2.a();
		imageLoader.a(config);
	}

	public static d_2 getImageLoader() {
		// Initialization happens only while the field is null, and it needs
		// IntegralBaseActivity.current to be set by then.
		if(imageLoader == null) {
			initImageLoader(IntegralBaseActivity.current);
		}
		return imageLoader;
	}
	
	/**
	 * The library's own loader, set up through getImageLoader first.
	 */
	public static com.nostra13.universalimageloader.core.ImageLoader getInstance() {
		getImageLoader();
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}

}
