// Stand-in: ultra-ptr 1.0.11 indicator.PtrIndicator under its shrunk name in.srain.cube.views.ptr.b.a_2.
// k() getCurrentPosY.
package in.srain.cube.views.ptr.b;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class a_2 extends PtrIndicator {
    /** getCurrentPosY() */
    public int k() {
        return getCurrentPosY();
    }

    /** The indicator a library callback hands over, as the shrunk type (copied if it is a plain one). */
    public static a_2 of(PtrIndicator indicator) {
        if (indicator == null || indicator instanceof a_2) {
            return (a_2) indicator;
        }
        a_2 copy = new a_2();
        copy.convertFrom(indicator);
        return copy;
    }
}
