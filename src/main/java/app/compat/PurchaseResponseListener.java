package app.compat;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Listener that receives a billing result together with a list of purchases.
 */
public interface PurchaseResponseListener {
	/**
	 * Called with the result of a purchase request.
	 * @param responseCode - the billing result
	 * @param purchases - the list of purchases.
	 */
	void onPurchasesResponse(BillingResult responseCode, List purchases);
}
