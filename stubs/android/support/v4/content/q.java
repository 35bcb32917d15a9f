// Stand-in: support library 28.0.0 LocalBroadcastManager under its shrunk name android.support.v4.content.q.
// One manager: a(context) is a view of LocalBroadcastManager.getInstance(context). a(Intent) sendBroadcast.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public final class q {
    private final LocalBroadcastManager real;

    private q(LocalBroadcastManager real) {
        this.real = real;
    }

    /** getInstance(context) */
    public static q a(Context context) {
        return new q(LocalBroadcastManager.getInstance(context));
    }

    /** sendBroadcast(intent) */
    public boolean a(Intent intent) {
        return real.sendBroadcast(intent);
    }
}
