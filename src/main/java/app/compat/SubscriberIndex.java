package app.compat;

/** The EventBus subscriber index type (EventBusIndex implements it). */
public interface SubscriberIndex extends org.greenrobot.eventbus.meta.SubscriberInfoIndex {
}
