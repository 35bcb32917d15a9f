// Stand-in: Volley's com.android.volley.VolleyError under its shrunk name com.a.a.u.
package com.a.a;

public class u extends VolleyError {
    public u() {
        super();
    }

    public u(String message) {
        super(message);
    }

    protected u(com.android.volley.VolleyError real) {
        super(real);
    }
}
