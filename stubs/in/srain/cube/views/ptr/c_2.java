// Stand-in: ultra-ptr 1.0.11 PtrDefaultHandler under its shrunk name in.srain.cube.views.ptr.c_2.
// static b(frame,content,header) checkContentCanBePulledDown, a(d,View,View) checkCanDoRefresh,
// a(d) onRefreshBegin.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class c_2 extends PtrDefaultHandler {
    /** checkContentCanBePulledDown(frame, content, header) */
    public static boolean b(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }

    /** checkCanDoRefresh(frame, content, header) */
    public boolean a(d frame, View content, View header) {
        return super.checkCanDoRefresh(frame, content, header);
    }

    /** onRefreshBegin(frame) */
    public abstract void a(d frame);

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return a(d.of(frame), content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        a(d.of(frame));
    }
}
