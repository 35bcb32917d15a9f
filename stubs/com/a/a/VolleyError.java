// Stand-in: com.android.volley.VolleyError as named from the shrunk package com.a.a.
// Volley itself creates the real error classes; from() carries each one over into the shrunk
// type the code tests with instanceof (t = TimeoutError, i = NetworkError, u = any other error).
package com.a.a;

public class VolleyError extends com.android.volley.VolleyError {
    public VolleyError() {
        super();
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }

    /** Same message and stack as the real error, which stays reachable as the cause. */
    protected VolleyError(com.android.volley.VolleyError real) {
        super(real.getMessage(), real);
        setStackTrace(real.getStackTrace());
    }

    public static u from(com.android.volley.VolleyError error) {
        if (error == null || error instanceof u) {
            return (u) error;
        }
        if (error instanceof com.android.volley.TimeoutError) {
            return new t(error);
        }
        if (error instanceof com.android.volley.NetworkError) {
            return new i(error);
        }
        return new u(error);
    }
}
