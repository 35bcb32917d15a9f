// Stand-in: android-async-http 1.4.9 com.loopj.android.http.AsyncHttpClient under its shrunk name com.e.a.a.b_2.
// b(int) setTimeout, b(url, params, handler) post, c(url, params, handler) get.
package com.e.a.a;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class b_2 extends AsyncHttpClient {
    /** setTimeout(value) */
    public void b(int value) {
        setTimeout(value);
    }

    /** post(url, params, handler) */
    public RequestHandle b(String url, RequestParams params, ResponseHandlerInterface handler) {
        return post(url, params, handler);
    }

    /** get(url, params, handler) */
    public RequestHandle c(String url, RequestParams params, ResponseHandlerInterface handler) {
        return get(url, params, handler);
    }
}
