// Stand-in: nineoldandroids 2.4.0 com.nineoldandroids.animation.ObjectAnimator under its shrunk name com.f.a.l.
// static a(target, propertyName, values) ofFloat.
package com.f.a;

import com.nineoldandroids.animation.ObjectAnimator;

public final class l extends a_2 {
    private final ObjectAnimator real;

    private l(ObjectAnimator real) {
        this.real = real;
    }

    @Override
    public ObjectAnimator real() {
        return real;
    }

    /** ofFloat(target, propertyName, values) */
    public static l a(Object target, String propertyName, float[] values) {
        return new l(ObjectAnimator.ofFloat(target, propertyName, values));
    }
}
