/*
 * Tracks in-app and subscription purchases through the Play Billing client and turns them into
 * stored entitlement flags. Construction connects the client; on an OK connection refreshPurchases
 * queries owned purchases and product details, each answer arriving in its own callback. Verified
 * purchases are acknowledged if needed, added to PurchaseRecord.store, and updateEntitlements
 * rewrites the pro, ultimate and no-ads preferences from every stored record. Product details are
 * cached in two maps that launchPurchaseFlow reads, so a purchase can start only after a details
 * query succeeded. Changes are posted as empty events on the default EventBus.
 */
package app.compat

import android.app.Activity
import android.text.TextUtils
import android.util.Base64
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener as PurchaseUpdateListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.cylenex.autosync.sync.SyncSettings
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

abstract class UpgradeEvents : PurchaseUpdateListener {
    /**
     * connected and setupFinished are set true together on an OK connection; onBillingError clears
     * only setupFinished, and that mismatch is what makes ensureConnected start a new connection.
     */
    private val connected = AtomicBoolean(false)
    private val setupFinished = AtomicBoolean(false)
    /**
     * Product details keyed by product id, in-app and subscription kept apart; each map is
     * replaced wholesale by a successful query and is only touched while holding its own monitor.
     */
    private val inappDetails = HashMap<String, ProductDetails>()
    private val subsDetails = HashMap<String, ProductDetails>()
    private val billingClient: BillingClient

    /**
     * Subclass hooks: isProSku classifies a record's sku in updateEntitlements, getInappProductIds
     * feeds the in-app details query, and getLicenseKey supplies the Base64 public key that
     * purchase signatures are checked against.
     */
    protected abstract fun isProSku(sku: String): Boolean
    protected abstract fun getInappProductIds(): List<String>
    protected abstract fun getLicenseKey(): String
    /**
     * Subscription ids to query; the default empty list makes loadSubsDetails return before
     * building any query.
     */
    protected open val subsProductIds: List<String> get() = emptyList()

    /**
     * The client is built with this object as its purchases-updated listener, so every purchase
     * flow result arrives in onPurchasesUpdated; setupListener then starts the first connection.
     */
    init {
        billingClient = BillingClient.newBuilder(AppContext.context)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        setupListener()
    }

    /**
     * Overridable defaults for account handling; this class calls none of them itself.
     */
    open fun isAccountTypeAllowed(accountType: String): Boolean {
        return false
    }

    open fun onAccountUpdated(accountType: String, flags: Long) {}

    open fun supportsAccountType(accountType: String): Boolean {
        return true
    }

    open fun getAccountFlags(accountType: String): Int {
        return -1
    }

    open fun isTrialAvailable(): Boolean = false
    open fun isAccountEligible(accountType: String): Boolean = false
    open fun isAccountRestricted(accountType: String): Boolean = false

    /**
     * Marker events with no fields, posted on the default EventBus for gained entitlements, loaded
     * details, purchase errors and updated purchases; UpgradeCompletedEvent is not posted anywhere
     * in this class.
     */
    class EntitlementsChangedEvent
    class SubsDetailsLoadedEvent
    class InappDetailsLoadedEvent
    class PurchaseErrorEvent
    class PurchasesUpdatedEvent
    class UpgradeCompletedEvent

    /**
     * Does nothing unless ensureConnected reports ready; the three queries are asynchronous, so
     * their callbacks can complete in any order and each updates its own state independently.
     */
    fun refreshPurchases() {
        if (!ensureConnected()) {
            Logger2.debug("Not ready to load purchases and product details from Google")
            return
        }

        loadPurchases()
        loadInappDetails()
        loadSubsDetails()
    }

    /**
     * Empty hook that this class never calls.
     */
    open fun onActivityReady(activity: Activity) { }

    /**
     * Returns true only when the billing UI was launched; the purchase outcome arrives later in
     * onPurchasesUpdated. False comes from no connection, no cached details for the id (not yet
     * loaded or unknown), a subscription without offers, or a non-OK launch code.
     */
    fun launchPurchaseFlow(activity: Activity, productId: String): Boolean {
        Logger2.debug("Launch purchase flow for {}", productId)

        if (!ensureConnected()) {
            Logger2.error("Not ready to initiate purchase flow for {}", productId)
            return false
        }

        val productDetails = findProductDetails(productId)
        if (productDetails == null) {
            Logger2.error("Can't find ProductDetails for '{}'", productId)
            return false
        }

        val productDetailsParamsList = mutableListOf<BillingFlowParams.ProductDetailsParams>()
        if (TextUtils.equals(productDetails.productType, BillingClient.ProductType.SUBS)) {
            val offerDetails = productDetails.subscriptionOfferDetails
            if (offerDetails.isNullOrEmpty()) {
                Logger2.error("Can't launch purchase flow, no subscription offer")
                return false
            }

            // A subscription purchase must name an offer; the first offer returned for the product
            // is the one used.
            val offerToken = offerDetails[0].offerToken

            productDetailsParamsList += BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        } else {
            productDetailsParamsList += BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        }

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        val result = billingClient.launchBillingFlow(activity, billingFlowParams)
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            Logger2.error("Failed to launch purchase flow: responseCode={}", result.responseCode)
            return false
        }

        return true
    }

    /**
     * Owned purchases are queried per product type; each OK answer runs processPurchases
     * separately, so updateEntitlements runs once per type.
     */
    private fun loadPurchases() {
        Logger2.debug("Loading purchases from Google")

        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        ) { results, purchasesList ->
            onInappPurchasesResponse(results, purchasesList)
        }

        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        ) { results, purchasesList ->
            onSubsPurchasesResponse(results, purchasesList)
        }
    }

    /**
     * Non-OK responses are only logged, leaving stored records and entitlement preferences as they
     * were.
     */
    private fun onInappPurchasesResponse(results: BillingResult, purchasesList: List<Purchase>) {
        val responseCode = results.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Logger2.debug("Inapp purchases loaded from Google")
            processPurchases(purchasesList)
        } else {
            Logger2.error("Failed to load inapp purchases from Google: responseCode={}", responseCode)
        }
    }

    private fun onSubsPurchasesResponse(results: BillingResult, purchasesList: List<Purchase>) {
        val responseCode = results.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Logger2.debug("Subs purchases loaded from Google")
            processPurchases(purchasesList)
        } else {
            Logger2.error("Failed to load subs purchases from Google: responseCode={}", responseCode)
        }
    }

    /**
     * One query covers every id in subsProductIds, each tagged as SUBS; an empty list skips the
     * query and its log line.
     */
    private fun loadSubsDetails() {
        val skuIds = subsProductIds
        if (skuIds.isEmpty())
            return

        Logger2.debug("Loading subs product details from Google")

        val productList = mutableListOf<QueryProductDetailsParams.Product>()
        for (skuId in skuIds) {
            val productBuilder = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuId)
                .setProductType(BillingClient.ProductType.SUBS)
            productList += productBuilder.build()
        }

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { result, productDetailsList ->
            onSubsDetailsResponse(result, productDetailsList)
        }
    }

    /**
     * The map is cleared before refilling, so ids missing from the latest answer drop out of the
     * cache; the event is posted after the lock is released.
     */
    private fun onSubsDetailsResponse(result: BillingResult, productDetailsList: List<ProductDetails>) {
        val responseCode = result.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Logger2.debug("Product subs details loaded from Google")

            synchronized(subsDetails) {
                subsDetails.clear()
                for (details in productDetailsList) {
                    subsDetails[details.productId] = details
                }
            }

            EventBus.getDefault().post(SubsDetailsLoadedEvent())
        } else {
            Logger2.error("Failed to load subs details from Google: responseCode={}", responseCode)
        }
    }

    /**
     * Queries details for every id from getInappProductIds, each tagged as INAPP, in a single
     * request.
     */
    private fun loadInappDetails() {
        Logger2.debug("Loading inapp product details from Google")

        val productIds = getInappProductIds()
        val productList = mutableListOf<QueryProductDetailsParams.Product>()
        for (sku in productIds) {
            val productBuilder = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType(BillingClient.ProductType.INAPP)
            productList += productBuilder.build()
        }

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { result, productDetailsList ->
            onInappDetailsResponse(result, productDetailsList)
        }
    }

    /**
     * Same clear, refill and post sequence as onSubsDetailsResponse, applied to the in-app map.
     */
    private fun onInappDetailsResponse(result: BillingResult, productDetailsList: List<ProductDetails>) {
        val responseCode = result.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Logger2.debug("Product inapp details loaded from Google")

            synchronized(inappDetails) {
                inappDetails.clear()
                for (details in productDetailsList) {
                    inappDetails[details.productId] = details
                }
            }

            EventBus.getDefault().post(InappDetailsLoadedEvent())
        } else {
            Logger2.error("Failed to load inapp details from Google: responseCode={}", responseCode)
        }
    }

    /**
     * A bad signature skips a purchase entirely; an unacknowledged one is acknowledged
     * asynchronously before the state check, so acknowledgement is requested even for purchases
     * later skipped; a state other than 1 or a failed prefix check keeps it out of the store.
     * Afterwards entitlements are recomputed from all stored records, not just this batch, even
     * for an empty list.
     */
    private fun processPurchases(purchasesList: List<Purchase>) {
        for (purchase in purchasesList) {
            // orderId here holds originalJson, the signed JSON text; the actual order id is read
            // later into accountId.
            val orderId = purchase.originalJson
            val signature = purchase.signature

            if (!verifyPurchaseSignature(orderId, signature)) {
                Logger2.warn("Got a purchase but bad signature {}", purchase)
                continue
            }

            if (! purchase.isAcknowledged) {
                Logger2.debug("Got an unacknowledged purchase {}", purchase)

                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { result ->
                    onAcknowledged(purchase, result)
                }
            } else {
                Logger2.debug("Got an acknowledged purchase {}", purchase)
            }

            if (purchase.purchaseState != 1) {
                Logger2.warn("Got a purchase but state is not PURCHASED {}", purchase)
                continue
            }

            val accountId = purchase.orderId
            // An empty orderId passes; a non-empty one must start with one of the two prefixes
            // built from these byte arrays, otherwise the purchase is skipped.
            val expectedPrefix = String(byteArrayOf(71, 80, 65, 46))
            val otherExpectedPrefix = String(byteArrayOf(49, 50, 57, 57, 57, 55))
            if (!TextUtils.isEmpty(accountId) && !accountId.startsWith(expectedPrefix) && !accountId.startsWith(otherExpectedPrefix)) {
                Logger2.warn("Got a purchase? {}", purchase)
                continue
            }

            // Stored records are what updateEntitlements reads back through store.all().
            PurchaseRecord.store.add(purchase)
        }

        updateEntitlements(PurchaseRecord.store.all())
    }

    /**
     * Runs in the acknowledge callback after processPurchases has moved on; a failure is logged
     * and changes no stored state.
     */
    private fun onAcknowledged(purchase: Purchase, result: BillingResult) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            Logger2.debug("Purchase {} acknowledged", purchase)
        } else {
            Logger2.warn("Failed to acknowledge purchase {}, response code = {}", purchase, result.responseCode)
        }
    }

    /**
     * False removes the key rather than writing false, so hasNoAds falls back to its false
     * default; setUltimatePref and setProPref follow the same pattern.
     */
    private fun setNoAdsPref(noAds: Boolean) {
        val edit = AppContext.prefs.edit()
        if (noAds) {
            edit.putBoolean(PREF_NO_ADS, true)
        } else {
            edit.remove(PREF_NO_ADS)
        }

        edit.apply()
    }

    private fun isNoAdsSku(sku: String): Boolean = sku == SKU_NO_ADS

    private fun setUltimatePref(ultimate: Boolean) {
        val edit = AppContext.prefs.edit()
        if (ultimate) {
            edit.putBoolean(PREF_ULTIMATE, true)
        } else {
            edit.remove(PREF_ULTIMATE)
        }

        edit.apply()
    }

    /**
     * By default only the two ids in ultimateProductIds count; subclasses may override the match.
     */
    protected open fun isUltimateSku(sku: String): Boolean = sku in ultimateProductIds

    /**
     * For a subscription the price is the first pricing phase of the first offer; null when there
     * are no offers, the offer has no phases, or a one-time product has no one-time offer details.
     */
    fun getFormattedPrice(productDetails: ProductDetails): String? {
        if (TextUtils.equals(productDetails.productType, BillingClient.ProductType.SUBS)) {
            val subscriptionOfferDetails = productDetails.subscriptionOfferDetails
            if (subscriptionOfferDetails.isNullOrEmpty())
                return null

            val firstPhase = subscriptionOfferDetails[0].pricingPhases.pricingPhaseList
            if (firstPhase.isEmpty())
                return null

            return firstPhase[0].formattedPrice
        } else {
            val oneTimePurchaseOfferDetails = productDetails.oneTimePurchaseOfferDetails ?: return null
            return oneTimePurchaseOfferDetails.formattedPrice
        }
    }

    /**
     * In-app details win when an id is in both maps; null when neither holds it, as happens until
     * the matching details query has succeeded.
     */
    fun findProductDetails(productId: String): ProductDetails? {
        synchronized(inappDetails) {
            val details = inappDetails[productId]
            if (details != null) {
                return details
            }
        }

        synchronized(subsDetails) {
            return subsDetails[productId]
        }
    }

    /**
     * Both flags are cleared before connecting, so ensureConnected reports not-ready until the OK
     * callback sets them; that callback immediately refreshes purchases and details.
     */
    private fun setupListener() {
        connected.set(false)
        setupFinished.set(false)
        billingClient.startConnection(object : BillingListener {
            override fun onBillingResult(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    connected.set(true)
                    setupFinished.set(true)
                    refreshPurchases()
                }
            }

            override fun onBillingError() {
                setupFinished.set(false)
            }
        })
    }

    /**
     * Any IOException, including an invalid key specification raised by decodePublicKey, counts as
     * an unverified purchase.
     */
    private fun verifyPurchaseSignature(originalJson: String, signature: String): Boolean {
        return try {
            verifyPurchase(getLicenseKey(), originalJson, signature)
        } catch (e: IOException) {
            Logger2.error("Got an exception trying to validate a purchase: $e")
            false
        }
    }

    /**
     * Each flag is rewritten from whether any record matches, so a flag with no matching records
     * left is removed. Originals are read first; hasPro and hasUltimate afterwards see new values
     * since SharedPreferences apply updates memory at once. Example: with no flags set, a pro
     * record sets PREF_PRO, calls SyncSettings.onUpgradedToPaid and posts
     * EntitlementsChangedEvent; a lone no-ads record posts the event without the upgrade call.
     * Losing a flag posts nothing.
     */
    open fun updateEntitlements(purchasesList: List<PurchaseRecord>) {
        val origPro = hasPro()
        val origUltimate = hasUltimate()
        val origNoAds = hasNoAds()

        val origFreeMode = !hasPro() && !hasUltimate()
        var proPurchased = false
        var ultimatePurchased = false
        var noAdsPurchased = false

        val ids = StringBuilder()
        val now = System.currentTimeMillis()
        for (p in purchasesList) {
            val sku = p.sku
            ids.append(sku)
            // Records not seen within the last hour (60 * 60 * 1000 = 3,600,000 ms) get their
            // last-seen time appended, only for the log line.
            if (p.lastSeen < now - 60 * 60 * 1000) {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US)
                ids.append("(last seen: ").append(sdf.format(Date(p.lastSeen))).append(")")
            }
            ids.append(" ")

            // The chain is exclusive: a sku matched by isProSku is never also counted as ultimate
            // or no-ads.
            if (isProSku(sku)) {
                proPurchased = true
            } else if (isUltimateSku(sku)) {
                ultimatePurchased = true
            } else if (isNoAdsSku(sku)) {
                noAdsPurchased = true
            }
        }
        Logger2.debug("Known IAP purchases: {}", ids)

        // Ensure that the app stays up-to-date with billing settings.
        setUltimatePref(ultimatePurchased)
        setProPref(proPurchased)
        setNoAdsPref(noAdsPurchased)

        // If something was newly purchased, post an event
        if (ultimatePurchased && !origUltimate
            || proPurchased && !origPro
            || noAdsPurchased && !origNoAds) {
            // Just upgraded

            if (origFreeMode && (hasPro() || hasUltimate())) {
                // just upgraded from a free to a paid version
                SyncSettings.onUpgradedToPaid()
            }

            // Post an event
            EventBus.getDefault().post(EntitlementsChangedEvent())
        }
    }

    /**
     * Starts a new connection only when connected is true but setupFinished was cleared, and still
     * reports not-ready for this call; when connected is false it returns false without
     * connecting.
     */
    private fun ensureConnected(): Boolean {
        var ready = connected.get()
        if (ready && !setupFinished.get()) {
            ready = false
            setupListener()
        }

        return ready
    }

    /**
     * OK with a null list does nothing; cancel and already-owned are only logged; the listed
     * service failures post PurchaseErrorEvent; any other code is ignored. An OK list goes through
     * the same processPurchases path as queried purchases before PurchasesUpdatedEvent is posted.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchasesList: MutableList<Purchase>?) {
        val responseCode = result.responseCode
        Logger2.debug("onPurchasesUpdated: responseCode={}", responseCode)

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchasesList != null) {
                    processPurchases(purchasesList)
                    EventBus.getDefault().post(PurchasesUpdatedEvent())
                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Logger2.error("onPurchasesUpdated: user canceled purchase flow")
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Logger2.error("onPurchasesUpdated: item already owned")
            }

            BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                EventBus.getDefault().post(PurchaseErrorEvent())
            }

            else -> {}
        }
    }

    /**
     * Same remove-on-false pattern as setNoAdsPref, but protected rather than private.
     */
    protected fun setProPref(pro: Boolean) {
        val edit = AppContext.prefs.edit()
        if (pro) {
            edit.putBoolean(PREF_PRO, true)
        } else {
            edit.remove(PREF_PRO)
        }

        edit.apply()
    }

    /**
     * Days are stored multiplied by SCALE_FREE_DAYS and divided back with integer division: a
     * stored 91 returns 7, a stored 30 returns 2. When nothing positive is stored, the getter
     * writes 14 * 13 = 182 and returns 14, which also makes later setFreeTrialDays calls no-ops.
     */
    val freeTrialDaysLeft: Int
        get() {
            val prefs = AppContext.prefs
            val freeDays = prefs.getInt(PREF_FREE_TRIAL_DAYS, -1)
            if (freeDays > 0) {
                return freeDays / SCALE_FREE_DAYS
            } else {
                prefs.edit().putInt(PREF_FREE_TRIAL_DAYS, 14 * SCALE_FREE_DAYS).apply()
                return 14
            }
        }

    /**
     * Writes only when no positive value is stored yet, so the first positive call wins:
     * setFreeTrialDays(7) on fresh preferences stores 91, and a later setFreeTrialDays(30) is
     * ignored.
     */
    fun setFreeTrialDays(freeDays: Int) {
        if (freeDays <= 0)
            return

        val prefs = AppContext.prefs
        val oldFreeDays = prefs.getInt(PREF_FREE_TRIAL_DAYS, -1)
        if (oldFreeDays <= 0) {
            prefs.edit().putInt(PREF_FREE_TRIAL_DAYS, SCALE_FREE_DAYS * freeDays).apply()
        }
    }

    /**
     * These read the flags written by updateEntitlements; a missing key means false.
     */
    fun hasNoAds(): Boolean = AppContext.prefs.getBoolean(PREF_NO_ADS, false)

    fun hasPro(): Boolean = AppContext.prefs.getBoolean(PREF_PRO, false)

    fun hasUltimate(): Boolean = AppContext.prefs.getBoolean(PREF_ULTIMATE, false)

    companion object {
        // Multiplier applied to trial days before they are stored under PREF_FREE_TRIAL_DAYS.
        private const val SCALE_FREE_DAYS = 13
        private const val PREF_FREE_TRIAL_DAYS = "ftd"
        private const val PREF_PRO = "pro"
        private const val PREF_NO_ADS = "noads"
        private const val PREF_ULTIMATE = "ultimate"

        private const val SKU_NO_ADS = "noads"
        private const val SKU_ULTIMATE = "ultimate"
        private const val SKU_ULTIMATE_PRO = "ultimate_pro"

        // Skus that count as ultimate in the default isUltimateSku.
        private val ultimateProductIds = arrayOf(
            SKU_ULTIMATE, SKU_ULTIMATE_PRO
        )

        // An invalid key spec is logged and rethrown as IOException, which verifyPurchaseSignature
        // turns into false; a missing RSA implementation becomes an unchecked RuntimeException
        // that reaches the caller.
        @Throws(IOException::class)
        private fun decodePublicKey(base64PublicKey: String): PublicKey {
            try {
                val decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT)
                val keyFactory = KeyFactory.getInstance("RSA")
                return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException(e)
            } catch (e: InvalidKeySpecException) {
                val msg = "Invalid key specification: $e"
                Logger2.error(msg, e)
                throw IOException(msg)
            }
        }

        // Checks a SHA1withRSA signature over the UTF-8 bytes of signedData; an undecodable Base64
        // signature, a mismatch or any of the three caught security exceptions yields false.
        private fun verifySignature(publicKey: PublicKey, signedData: String, signature: String): Boolean {
            val signatureBytes = try {
                Base64.decode(signature, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                Logger2.error("Base64 decoding failed.", e)
                return false
            }

            try {
                val sig = Signature.getInstance("SHA1withRSA")
                sig.initVerify(publicKey)
                sig.update(signedData.toByteArray(StandardCharsets.UTF_8))
                if (!sig.verify(signatureBytes)) {
                    Logger2.error("Signature verification failed.")
                    return false
                }

                return true
            } catch (e: NoSuchAlgorithmException) {
                Logger2.error("No such algorithm", e)
            } catch (e: InvalidKeyException) {
                Logger2.error("Invalid key specification", e)
            } catch (e: SignatureException) {
                Logger2.error("Signature exception", e)
            }
            return false
        }

        // Any empty argument returns false before decoding, so an empty license key never reaches
        // decodePublicKey.
        @Throws(IOException::class)
        private fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
            if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
                TextUtils.isEmpty(signature)) {
                Logger2.warn("Purchase verification failed: missing data.")
                return false
            }

            val key = decodePublicKey(base64PublicKey)
            return verifySignature(key, signedData, signature)
        }
    }
}
