// Stand-in: Volley's com.android.volley.NetworkError (NoConnectionError is one) under its shrunk name com.a.a.i.
package com.a.a;

public class i extends u {
    public i() {
        super();
    }

    protected i(com.android.volley.VolleyError real) {
        super(real);
    }
}
