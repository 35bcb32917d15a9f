// Stand-in: Universal Image Loader 1.9.5 assist.FailReason under its shrunk name com.g.a.b.a.b.
package com.g.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b extends FailReason {
    public b(FailType type, Throwable cause) {
        super(type, cause);
    }

    /** The reason the loader reports, as the shrunk type. */
    public static b of(FailReason reason) {
        if (reason == null || reason instanceof b) {
            return (b) reason;
        }
        return new b(reason.getType(), reason.getCause());
    }
}
