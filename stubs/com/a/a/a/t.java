// Stand-in: Volley's com.android.volley.toolbox.StringRequest under its shrunk name com.a.a.a.t.
// q() is getParams(): Volley calls getParams(), which returns what q() (overridden by callers) gives.
package com.a.a.a;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class t extends StringRequest {
    public t(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public t(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /** getParams() */
    protected Map<String, String> q() throws AuthFailureError {
        return super.getParams();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return q();
    }
}
