// Stand-in: ultra-ptr 1.0.11 PtrHandler under its shrunk name in.srain.cube.views.ptr.e.
// a(d,View,View) checkCanDoRefresh, a(d) onRefreshBegin.
package in.srain.cube.views.ptr;

import android.view.View;

public interface e extends PtrHandler {
    boolean a(d frame, View content, View header);

    void a(d frame);

    @Override
    default boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return a(d.of(frame), content, header);
    }

    @Override
    default void onRefreshBegin(PtrFrameLayout frame) {
        a(d.of(frame));
    }
}
