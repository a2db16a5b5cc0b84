/*
 * Adapts BillingClientStateListener to two app callbacks: a finished setup passes its
 * BillingResult to onBillingResult, and a service disconnect calls onBillingError.
 */
package app.compat;

import com.android.billingclient.api.BillingClientStateListener;

public interface BillingListener extends BillingClientStateListener {
    void onBillingResult(com.android.billingclient.api.BillingResult status);

    void onBillingError();

    @Override
    default void onBillingSetupFinished(com.android.billingclient.api.BillingResult result) { onBillingResult(result); }

    @Override
    default void onBillingServiceDisconnected() { onBillingError(); }
}
