// Stand-in: EventBus 2.4 (de.greenrobot.event.EventBus) under the name events.bus.core.EventDispatcher.
// getDefault() is de.greenrobot.event.EventBus.getDefault(): the one bus.
package events.bus.core;

import de.greenrobot.event.EventBus;

public final class EventDispatcher {
    private EventDispatcher() {
    }

    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
