// Stand-in: Universal Image Loader 1.9.5 DisplayImageOptions under its shrunk name com.g.a.b.c_2,
// with its Builder as c_2.a_2. The real options class is final, so c_2 carries a built one (real()).
// Builder: a(boolean) resetViewBeforeLoading, b(boolean) cacheInMemory, c(boolean) cacheOnDisc,
// d(boolean) cacheOnDisk, e(boolean) considerExifParams, a(Bitmap.Config) bitmapConfig, d() build.
package com.g.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class c_2 {
    private final DisplayImageOptions real;

    private c_2(DisplayImageOptions real) {
        this.real = real;
    }

    public DisplayImageOptions real() {
        return real;
    }

    public static class a_2 extends DisplayImageOptions.Builder {
        public a_2 a(boolean reset) {
            resetViewBeforeLoading(reset);
            return this;
        }

        public a_2 b(boolean cache) {
            cacheInMemory(cache);
            return this;
        }

        public a_2 c(boolean cache) {
            cacheOnDisc(cache);
            return this;
        }

        public a_2 d(boolean cache) {
            cacheOnDisk(cache);
            return this;
        }

        public a_2 e(boolean consider) {
            considerExifParams(consider);
            return this;
        }

        public a_2 a(Bitmap.Config config) {
            bitmapConfig(config);
            return this;
        }

        public c_2 d() {
            return new c_2(build());
        }
    }
}
