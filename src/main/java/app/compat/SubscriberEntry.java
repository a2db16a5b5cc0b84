package app.compat;

/** One subscriber class's entry in the EventBus index. */
public interface SubscriberEntry extends org.greenrobot.eventbus.meta.SubscriberInfo {
}
