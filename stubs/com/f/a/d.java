// Stand-in: nineoldandroids 2.4.0 com.nineoldandroids.animation.AnimatorSet under its shrunk name com.f.a.d.
// a(animators...) playTogether, a(a_2.a_3) addListener, c(long) setDuration, a() start.
package com.f.a;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;

public final class d extends a_2 {
    private final AnimatorSet real = new AnimatorSet();

    @Override
    public AnimatorSet real() {
        return real;
    }

    /** playTogether(animators) */
    public void a(a_2... animators) {
        Animator[] items = new Animator[animators.length];
        for (int n = 0; n < animators.length; n++) {
            items[n] = animators[n].real();
        }
        real.playTogether(items);
    }

    /** addListener(listener) */
    public void a(a_2.a_3 listener) {
        real.addListener(listenerFor(listener));
    }

    /** setDuration(duration) */
    public d c(long duration) {
        real.setDuration(duration);
        return this;
    }

    /** start() */
    public void a() {
        real.start();
    }
}
