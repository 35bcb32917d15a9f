// Stand-in for the Umeng share SDK (not served by any registry): UMShareListener, the share result
// callbacks the app implements.
package com.umeng.socialize;

import com.umeng.socialize.b.c;

public interface UMShareListener {
    void onResult(c platform);

    void onError(c platform, Throwable t);

    void onCancel(c platform);
}
