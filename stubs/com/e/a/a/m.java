// Stand-in: android-async-http 1.4.9 com.loopj.android.http.JsonHttpResponseHandler under its shrunk name com.e.a.a.m.
// The pay module's JsonResponseHandler extends it and maps the shrunk callbacks itself.
package com.e.a.a;

import com.loopj.android.http.JsonHttpResponseHandler;

public class m extends JsonHttpResponseHandler implements d {
    public m() {
        super();
    }
}
