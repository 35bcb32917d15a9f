// Stand-in: EventBus 2.4 (de.greenrobot.event.EventBus) as named from the shrunk package b.a.a.
// getDefault() is a view of de.greenrobot.event.EventBus.getDefault(): the one bus. e(Object) is post.
package b.a.a;

public final class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private EventBus() {
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** post(event) */
    public void e(Object event) {
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}
