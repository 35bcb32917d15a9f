// Stand-in: ultra-ptr 1.0.11 PtrUIHandler under its shrunk name in.srain.cube.views.ptr.f.
// a(d) onUIReset, b(d) onUIRefreshPrepare, c(d) onUIRefreshBegin, d(d) onUIRefreshComplete,
// a(d,boolean,byte,b.a_2) onUIPositionChange.
package in.srain.cube.views.ptr;

import in.srain.cube.views.ptr.b.a_2;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * A non-a_2 indicator reaches a(d,boolean,byte,a_2) as a one-time copy, unlike the library's live
 * indicator.
 */
public interface f extends PtrUIHandler {
    void a(d frame);

    void b(d frame);

    void c(d frame);

    void d(d frame);

    void a(d frame, boolean isUnderTouch, byte status, a_2 indicator);

    @Override
    default void onUIReset(PtrFrameLayout frame) {
        a(d.of(frame));
    }

    @Override
    default void onUIRefreshPrepare(PtrFrameLayout frame) {
        b(d.of(frame));
    }

    @Override
    default void onUIRefreshBegin(PtrFrameLayout frame) {
        c(d.of(frame));
    }

    @Override
    default void onUIRefreshComplete(PtrFrameLayout frame) {
        d(d.of(frame));
    }

    @Override
    default void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        a(d.of(frame), isUnderTouch, status, a_2.of(indicator));
    }
}
