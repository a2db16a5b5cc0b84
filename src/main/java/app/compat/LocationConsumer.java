/*
 * Adapts a LocationReceiver to java.util.function.Consumer, forwarding each accepted object to it.
 */
package app.compat;

import android.location.Location;

import java.util.function.Consumer;

public final class LocationConsumer implements Consumer {
    public final LocationReceiver consumer;

    public LocationConsumer(LocationReceiver locationReceiver) {
        this.consumer = locationReceiver;
    }

    /**
     * A non-Location argument throws ClassCastException before the receiver sees it.
     */
    public final void accept(Object obj) {
        this.consumer.accept((Location) obj);
    }

    public Consumer andThen(Consumer after) {
        return Consumer.super.andThen(after);
    }
}
