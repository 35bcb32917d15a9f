// Stand-in: Universal Image Loader 1.9.5 ImageLoaderConfiguration under its shrunk name com.g.a.b.e_2,
// with its Builder as e_2.a_2(Context). The real configuration class is final, so e_2 carries a built one.
// Builder: b(int) threadPriority, b(FileNameGenerator) diskCacheFileNameGenerator,
// a(QueueProcessingType) tasksProcessingOrder, c() build.
package com.g.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public final class e_2 {
    private final ImageLoaderConfiguration real;

    private e_2(ImageLoaderConfiguration real) {
        this.real = real;
    }

    public ImageLoaderConfiguration real() {
        return real;
    }

    public static class a_2 extends ImageLoaderConfiguration.Builder {
        public a_2(Context context) {
            super(context);
        }

        public a_2 b(int priority) {
            threadPriority(priority);
            return this;
        }

        public a_2 b(FileNameGenerator generator) {
            diskCacheFileNameGenerator(generator);
            return this;
        }

        public a_2 a(QueueProcessingType type) {
            tasksProcessingOrder(type);
            return this;
        }

        public e_2 c() {
            return new e_2(build());
        }
    }
}
