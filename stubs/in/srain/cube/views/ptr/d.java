// Stand-in: ultra-ptr 1.0.11 PtrFrameLayout under its shrunk name in.srain.cube.views.ptr.d.
// In the shrunk library PtrClassicFrameLayout extended d; the code casts the same view to either
// name and hands it to handlers typed d, so d is the classic frame here and layouts name
// in.srain.cube.views.ptr.d for every pull-to-refresh frame.
// Its indicator is the shrunk b.a_2, so position callbacks get the type the code declares.
// d() refreshComplete, e() autoRefresh(), a(boolean) autoRefresh(atOnce),
// a(boolean,int) autoRefresh(atOnce,duration), a(PtrUIHandler) addPtrUIHandler.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class d extends PtrClassicFrameLayout {
    public d(Context context) {
        super(context);
        setPtrIndicator(new in.srain.cube.views.ptr.b.a_2());
    }

    public d(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPtrIndicator(new in.srain.cube.views.ptr.b.a_2());
    }

    public d(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPtrIndicator(new in.srain.cube.views.ptr.b.a_2());
    }

    /** refreshComplete() */
    public final void d() {
        refreshComplete();
    }

    /** autoRefresh() */
    public void e() {
        autoRefresh();
    }

    /** autoRefresh(atOnce) */
    public void a(boolean atOnce) {
        autoRefresh(atOnce);
    }

    /** autoRefresh(atOnce, duration) */
    public void a(boolean atOnce, int duration) {
        autoRefresh(atOnce, duration);
    }

    /** addPtrUIHandler(handler) */
    public void a(PtrUIHandler handler) {
        addPtrUIHandler(handler);
    }

    /**
     * The library's scroll animation posts its next step to this view at once; on a device the next step runs a
     * frame later. Posting it a frame later keeps that pace on a host whose clock stands still between tasks.
     */
    @Override
    public boolean post(Runnable action) {
        return postDelayed(action, 16);
    }

    /** The frame a library callback hands over, as the shrunk type the code's handlers take. */
    static d of(PtrFrameLayout frame) {
        return (d) frame;
    }
}
