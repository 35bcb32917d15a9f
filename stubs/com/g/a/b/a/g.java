// Stand-in: Universal Image Loader 1.9.5 assist.QueueProcessingType under its shrunk name com.g.a.b.a.g.
// The real type is an enum; its constants are given here under their own names.
package com.g.a.b.a;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public final class g {
    public static final QueueProcessingType FIFO = QueueProcessingType.FIFO;
    public static final QueueProcessingType LIFO = QueueProcessingType.LIFO;

    private g() {
    }
}
