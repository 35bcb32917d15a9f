// Stand-in: com.android.volley.Response as named from the shrunk package com.a.a.
// Its listeners are the real Volley listeners; the error listener receives the shrunk error types.
package com.a.a;

public final class Response {
    private Response() {
    }

    public interface Listener<T> extends com.android.volley.Response.Listener<T> {
    }

    public interface ErrorListener extends com.android.volley.Response.ErrorListener {
        void onErrorResponse(VolleyError error);

        @Override
        default void onErrorResponse(com.android.volley.VolleyError error) {
            onErrorResponse(VolleyError.from(error));
        }
    }
}
