/*
 * Hands out a fresh TrustedBiddingData.Builder from Android's ad services API on each call.
 */
package app.compat;

import android.adservices.customaudience.TrustedBiddingData;

public abstract class BiddingDataFactory {
    public static TrustedBiddingData.Builder newBuilder() {
        return new TrustedBiddingData.Builder();
    }
}
