// Stand-in: Universal Image Loader 1.9.5 listener.ImageLoadingListener under its shrunk name com.g.a.b.f.a.
// a(uri,view) onLoadingStarted, a(uri,view,b) onLoadingFailed, a(uri,view,Bitmap) onLoadingComplete,
// b(uri,view) onLoadingCancelled.
package com.g.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Library callbacks forward to the shrunk methods, and a failure reason reaches a(...) rewrapped
 * as b with the same type and cause.
 */
public interface a extends ImageLoadingListener {
    void a(String imageUri, View view);

    void a(String imageUri, View view, com.g.a.b.a.b failReason);

    void a(String imageUri, View view, Bitmap loadedImage);

    void b(String imageUri, View view);

    @Override
    default void onLoadingStarted(String imageUri, View view) {
        a(imageUri, view);
    }

    @Override
    default void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        a(imageUri, view, com.g.a.b.a.b.of(failReason));
    }

    @Override
    default void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        a(imageUri, view, loadedImage);
    }

    @Override
    default void onLoadingCancelled(String imageUri, View view) {
        b(imageUri, view);
    }
}
