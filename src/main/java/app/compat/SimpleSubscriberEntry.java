/*
 * Gives EventBus's SimpleSubscriberInfo the SubscriberEntry type as well. The constructor passes
 * its three arguments to it unchanged.
 */
package app.compat;

import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;

/** EventBus's SimpleSubscriberInfo as an index entry. */
public class SimpleSubscriberEntry extends SimpleSubscriberInfo implements SubscriberEntry {
    public SimpleSubscriberEntry(Class<?> subscriberClass, boolean shouldCheckSuperclass, SubscriberMethodEntry[] methodInfos) {
        super(subscriberClass, shouldCheckSuperclass, methodInfos);
    }
}
