// Stand-in: Volley's com.android.volley.toolbox.StringRequest under a second shrunk name com.a.a.a.aa.
package com.a.a.a;

import com.android.volley.Response;

public class aa extends t {
    public aa(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
