// Stand-in: Universal Image Loader 1.9.5 ImageLoader under its shrunk name com.g.a.b.d.
// One loader: a() is a view of ImageLoader.getInstance(). b() isInited, a(e) init,
// a(uri, imageView, c[, f.a]) displayImage.
package com.g.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class d {
    private static final d INSTANCE = new d();

    private d() {
    }

    /** getInstance() */
    public static d a() {
        return INSTANCE;
    }

    /** isInited() */
    public boolean b() {
        return ImageLoader.getInstance().isInited();
    }

    /** init(configuration) */
    public void a(e configuration) {
        ImageLoader.getInstance().init(configuration.real());
    }

    /** displayImage(uri, imageView, options) */
    public void a(String uri, ImageView imageView, c options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options == null ? null : options.real());
    }

    /** displayImage(uri, imageView, options, listener) */
    public void a(String uri, ImageView imageView, c options, com.g.a.b.f.a listener) {
        ImageLoader.getInstance().displayImage(uri, imageView, options == null ? null : options.real(), listener);
    }
}
