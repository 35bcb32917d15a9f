// Stand-in: support library 28.0.0 ContextCompat under its shrunk name android.support.v4.content.d.
// static b(context, permission) checkSelfPermission.
package android.support.v4.content;

import android.content.Context;

public class d extends ContextCompat {
    protected d() {
    }

    /** checkSelfPermission(context, permission) */
    public static int b(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
