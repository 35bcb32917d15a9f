// Stand-in: Universal Image Loader 1.9.5 ImageLoaderConfiguration under its shrunk name com.g.a.b.e,
// with its Builder as e.a(Context). The real configuration class is final, so e carries a built one.
// Builder: b(int) threadPriority, b(FileNameGenerator) diskCacheFileNameGenerator,
// a(QueueProcessingType) tasksProcessingOrder, c() build.
package com.g.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public final class e {
    private final ImageLoaderConfiguration real;

    private e(ImageLoaderConfiguration real) {
        this.real = real;
    }

    public ImageLoaderConfiguration real() {
        return real;
    }

    public static class a extends ImageLoaderConfiguration.Builder {
        public a(Context context) {
            super(context);
        }

        public a b(int priority) {
            threadPriority(priority);
            return this;
        }

        public a b(FileNameGenerator generator) {
            diskCacheFileNameGenerator(generator);
            return this;
        }

        public a a(QueueProcessingType type) {
            tasksProcessingOrder(type);
            return this;
        }

        public e c() {
            return new e(build());
        }
    }
}
