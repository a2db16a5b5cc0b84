package app.compat;

public interface BillingListener {
    /**
     * Receives the billing library's result object; the error callback carries no details.
     */
    void onBillingResult(com.android.billingclient.api.BillingResult status);

    void onBillingError();
}
