// Stand-in: Volley's com.android.volley.TimeoutError under its shrunk name com.a.a.t.
package com.a.a;

public class t extends u {
    public t() {
        super();
    }

    protected t(com.android.volley.VolleyError real) {
        super(real);
    }
}
