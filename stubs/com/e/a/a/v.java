// Stand-in: android-async-http 1.4.9 com.loopj.android.http.RequestParams under its shrunk name com.e.a.a.v.
// a(key, value) put.
package com.e.a.a;

import com.loopj.android.http.RequestParams;

public class v extends RequestParams {
    /** put(key, value) */
    public void a(String key, String value) {
        put(key, value);
    }
}
