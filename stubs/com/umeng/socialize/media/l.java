// Stand-in for the Umeng share SDK (not served by any registry), shrunk name
// com.umeng.socialize.media.l: UMImage, the image of a share, from a resource id, a Bitmap, a file or a URL.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class l {

    private final Context context;
    private final int resId;
    private final Bitmap bitmap;
    private final File file;
    private final String url;

    public l(Context context, int resId) {
        this(context, resId, null, null, null);
    }

    public l(Context context, Bitmap bitmap) {
        this(context, 0, bitmap, null, null);
    }

    public l(Context context, File file) {
        this(context, 0, null, file, null);
    }

    public l(Context context, String url) {
        this(context, 0, null, null, url);
    }

    private l(Context context, int resId, Bitmap bitmap, File file, String url) {
        this.context = context;
        this.resId = resId;
        this.bitmap = bitmap;
        this.file = file;
        this.url = url;
    }
}
