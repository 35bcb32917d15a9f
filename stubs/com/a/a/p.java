// Stand-in: Volley's com.android.volley.Response under its shrunk name com.a.a.p.
// Only the nested listener types are named by the code; each maps its shrunk method onto the real one.
package com.a.a;

import com.android.volley.Response;

public final class p {
    private p() {
    }

    /** Response.ErrorListener: a(u) is onErrorResponse. */
    public interface a extends Response.ErrorListener {
        void a(u error);

        @Override
        default void onErrorResponse(com.android.volley.VolleyError error) {
            a(VolleyError.from(error));
        }
    }

    /** Response.ErrorListener (second shrunk spelling). */
    public interface a_2 extends Response.ErrorListener {
        void a(u error);

        @Override
        default void onErrorResponse(com.android.volley.VolleyError error) {
            a(VolleyError.from(error));
        }
    }

    /** Response.Listener: a(T) is onResponse. */
    public interface b<T> extends Response.Listener<T> {
        void a(T response);

        @Override
        default void onResponse(T response) {
            a(response);
        }
    }

    /** Response.Listener (second shrunk spelling). */
    public interface b_2<T> extends Response.Listener<T> {
        void a(T response);

        @Override
        default void onResponse(T response) {
            a(response);
        }
    }
}
