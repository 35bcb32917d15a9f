// Stand-in: Universal Image Loader 1.9.5 ImageLoader under its shrunk name com.g.a.b.d_2.
// One loader: a() is a view of ImageLoader.getInstance(). b() isInited, a(e_2) init,
// a(uri, imageView, c_2[, f.a_2]) displayImage.
package com.g.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private d_2() {
    }

    /** getInstance() */
    public static d_2 a() {
        return INSTANCE;
    }

    /** isInited() */
    public boolean b() {
        return ImageLoader.getInstance().isInited();
    }

    /** init(configuration) */
    public void a(e_2 configuration) {
        ImageLoader.getInstance().init(configuration.real());
    }

    /** displayImage(uri, imageView, options) */
    public void a(String uri, ImageView imageView, c_2 options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options == null ? null : options.real());
    }

    /** displayImage(uri, imageView, options, listener) */
    public void a(String uri, ImageView imageView, c_2 options, com.g.a.b.f.a_2 listener) {
        ImageLoader.getInstance().displayImage(uri, imageView, options == null ? null : options.real(), listener);
    }
}
