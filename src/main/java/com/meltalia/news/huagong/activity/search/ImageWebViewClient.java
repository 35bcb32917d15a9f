/*
 * Intercepts every link tapped in the detail WebView and routes it one of three ways. A newsextend
 * link opens DetailTableActivity with the activity's title and the id after the prefix. An image
 * link loads into the shared PhotoView and reveals its container. Anything else goes to an
 * ACTION_VIEW intent. Because the override always returns true, the WebView never navigates by
 * itself. While Universal Image Loader fetches a picture, a spinner looked up in the activity is
 * shown, then hidden on success, failure or cancellation.
 */
package com.meltalia.news.huagong.activity.search;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.news.DetailTableActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

/**
 * 正文里的链接：表格链接（mtd://newsextend?id=）打开 DetailTableActivity，图片链接在大图层里显示，
 * 其他链接交给浏览器。
 */
class ImageWebViewClient extends WebViewClient {

    private final SearchDetailActivity activity;
    private final PhotoView photoView;
    private final View imageContainer;
    /**
     * Images are cached on disk but not in memory and decoded as RGB_565, at two bytes per pixel.
     * They are rotated per their EXIF data, and the view is reset before each load so the previous
     * picture does not linger.
     */
    private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();

    ImageWebViewClient(SearchDetailActivity activity, PhotoView photoView, View imageContainer) {
        this.activity = activity;
        this.photoView = photoView;
        this.imageContainer = imageContainer;
    }

    /**
     * The spinner is looked up on every call and simply skipped when the current layout lacks it.
     */
    private void showLoading(int visibility) {
        View loading = activity.findViewById(R.id.imageLoaderProgressBar);
        if (loading != null) {
            loading.setVisibility(visibility);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 表格点击事件
        int index = url.indexOf("mtd://newsextend?id=");
        if (index != -1) {
            String titleNum = url.substring(index + "mtd://newsextend?id=".length());
            if (!"".equalsIgnoreCase(titleNum)) {
                Intent table = new Intent(activity, DetailTableActivity.class);
                table.putExtra("title", activity.title);
                table.putExtra("id", titleNum);
                activity.startActivity(table);
            }
        } else {// 链接点击事件
            String lowerUrl = url.toLowerCase();
            // The test is a case-insensitive substring match, so a URL ending in "A.PNG?s=1"
            // counts as an image even with a query after the extension.
            if (lowerUrl.indexOf(".jpg") != -1 || lowerUrl.indexOf(".jpeg") != -1 || lowerUrl.indexOf(".png") != -1
                    || lowerUrl.indexOf(".gif") != -1) {
                // The loader is initialised with default settings on first use if nothing else has
                // done so, since displayImage needs an initialised instance.
                if (!ImageLoader.getInstance().isInited()) {
                    ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(activity.getApplicationContext()).build());
                }
                ImageLoader.getInstance().displayImage(url, photoView, imageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        showLoading(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        showLoading(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        showLoading(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        showLoading(View.GONE);
                    }
                });
                imageContainer.setVisibility(View.VISIBLE);
            } else {
                try {
                    // When no installed app handles the URI, the exception is swallowed and the
                    // tap does nothing.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // 没有应用能处理该链接
                }
            }
        }
        return true;
    }
}
