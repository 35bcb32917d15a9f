// Stand-in: Universal Image Loader 1.9.5 DisplayImageOptions under its shrunk name com.g.a.b.c,
// with its Builder as c.a. The real options class is final, so c carries a built one (real()).
// Builder: a(boolean) resetViewBeforeLoading, b(boolean) cacheInMemory, c(boolean) cacheOnDisc,
// d(boolean) cacheOnDisk, e(boolean) considerExifParams, a(Bitmap.Config) bitmapConfig, d() build.
package com.g.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class c {
    private final DisplayImageOptions real;

    private c(DisplayImageOptions real) {
        this.real = real;
    }

    public DisplayImageOptions real() {
        return real;
    }

    public static class a extends DisplayImageOptions.Builder {
        public a a(boolean reset) {
            resetViewBeforeLoading(reset);
            return this;
        }

        public a b(boolean cache) {
            cacheInMemory(cache);
            return this;
        }

        public a c(boolean cache) {
            cacheOnDisc(cache);
            return this;
        }

        public a d(boolean cache) {
            cacheOnDisk(cache);
            return this;
        }

        public a e(boolean consider) {
            considerExifParams(consider);
            return this;
        }

        public a a(Bitmap.Config config) {
            bitmapConfig(config);
            return this;
        }

        public c d() {
            return new c(build());
        }
    }
}
