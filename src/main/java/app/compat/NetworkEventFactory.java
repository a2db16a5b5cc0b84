/*
 * Creates a fresh android.media.metrics NetworkEvent builder on each call to its static factory
 * method.
 */
package app.compat;

import android.media.metrics.NetworkEvent;

public abstract class NetworkEventFactory {
    public static NetworkEvent.Builder newBuilder() {
        return new NetworkEvent.Builder();
    }
}
