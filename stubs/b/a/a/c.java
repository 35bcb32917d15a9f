// Stand-in: EventBus 2.4 (de.greenrobot.event.EventBus) under its shrunk name b.a.a.c.
// One bus: a() hands out a view of EventBus.getDefault(), so every name reaches the same bus.
// a(Object) register, d(Object) unregister, e(Object) post.
package b.a.a;

public class c {
    private static final c DEFAULT = new c();

    c() {
    }

    /** getDefault() */
    public static c a() {
        return DEFAULT;
    }

    /** register(subscriber) */
    public void a(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().register(subscriber);
    }

    /** unregister(subscriber) */
    public void d(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
    }

    /** post(event) */
    public void e(Object event) {
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}
