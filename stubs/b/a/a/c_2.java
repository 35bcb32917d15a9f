// Stand-in: EventBus 2.4 (de.greenrobot.event.EventBus) under a second shrunk name b.a.a.c_2.
// The same bus as b.a.a.c, whose members (a() getDefault, a register, d unregister, e post) it inherits.
package b.a.a;

public final class c_2 extends c {
    private c_2() {
    }
}
