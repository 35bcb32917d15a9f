// Stand-in: com.android.volley.toolbox.StringRequest as named from the shrunk package com.a.a.a.
package com.a.a.a;

import com.android.volley.Response;

public class StringRequest extends t {
    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
