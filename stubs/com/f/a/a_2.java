// Stand-in: nineoldandroids 2.4.0 com.nineoldandroids.animation.Animator under its shrunk name com.f.a.a_2,
// with Animator.AnimatorListener as a_2.a_3 (a onAnimationStart, b onAnimationEnd, c onAnimationCancel,
// d onAnimationRepeat). The real animators are final classes, so a_2 carries one (real()).
package com.f.a;

import com.nineoldandroids.animation.Animator;

public abstract class a_2 {
    public abstract Animator real();

    public interface a_3 {
        void a(a_2 animation);

        void b(a_2 animation);

        void c(a_2 animation);

        void d(a_2 animation);
    }

    /** A real listener that reports each event to the shrunk one, with this animator. */
    Animator.AnimatorListener listenerFor(final a_3 listener) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(a_2.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(a_2.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(a_2.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.d(a_2.this);
            }
        };
    }
}
