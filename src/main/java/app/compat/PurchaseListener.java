/*
 * Callback that receives a billing-client BillingResult with a raw list of purchases.
 */
package app.compat;

import java.util.List;

public interface PurchaseListener {

  void onPurchasesUpdated(com.android.billingclient.api.BillingResult result, List purchases);
}
