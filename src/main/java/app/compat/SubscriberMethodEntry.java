package app.compat;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** One handler method (name, event type, thread mode) of an index entry. */
public class SubscriberMethodEntry extends SubscriberMethodInfo {
    public SubscriberMethodEntry(String methodName, Class<?> eventType, ThreadMode threadMode) {
        // EventBus's three-argument constructor uses priority 0 and not sticky.
        super(methodName, eventType, threadMode);
    }
}
