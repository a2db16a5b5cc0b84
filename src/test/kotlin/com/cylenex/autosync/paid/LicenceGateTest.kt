/*
 * Checks SyncManager's licence for a user with no purchase. The Automation feature is available
 * only while its trial, started a given number of days before now, has not run out. A purchase
 * whose signature does not verify stores nothing and leaves every paid flag off. assertUnpaid
 * gathers the edition, app and feature checks, so each test confirms that the trial alone never
 * makes the user paid.
 */
package com.cylenex.autosync.paid

import android.os.Looper
import app.compat.AppContext
import app.compat.PurchaseRecord
import app.compat.SyncManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.util.SystemInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The licence gates answer as for an unpaid user, within the Automation trial and past it. */
@RunWith(RobolectricTestRunner::class)
class LicenceGateTest {
    /**
     * A getter, so the application is looked up each time it is read.
     */
    private val app get() = RuntimeEnvironment.getApplication() as SyncApp
    private val license = SyncManager.license

    private fun startTrialDaysAgo(days: Long) =
        license.setTrialStartTime("Automation", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days))

    private fun assertUnpaid() {
        val si = SystemInfo.instance
        assertFalse(si.isPro || si.isUltimate || si.isNoAds)
        assertFalse(app.isLicensed())
        assertFalse(license.isFeaturePurchased("Automation"))
        assertEquals("free", si.getEdition())
    }

    @Test
    fun withinTrial() {
        assertFalse(license.isFeatureAvailable("Automation"))
        startTrialDaysAgo(3)
        assertUnpaid()
        assertTrue(license.isFeatureAvailable("Automation"))
        // With 14 trial days, 3 days in is inside the trial and 15 days in is past it.
        assertEquals(14, license.trialDays())
    }

    @Test
    fun pastTrial() {
        startTrialDaysAgo(15)
        assertUnpaid()
        assertTrue(license.isTrialExpired("Automation"))
        assertFalse(license.isFeatureAvailable("Automation"))
    }

    @Test
    fun trialStartInTheFutureIsNoTrial() {
        // A start 30 days ahead is refused rather than counted as a trial in progress.
        startTrialDaysAgo(-30)
        assertFalse(license.isFeatureAvailable("Automation"))
    }

    @Test
    fun purchaseWithoutValidSignatureGrantsNothing() {
        // The purchase names the ultimate product for this package but carries a signature that
        // does not verify.
        val json = """{"orderId":"","packageName":"${app.packageName}","productId":"ultimate","purchaseState":0,"purchaseToken":"t","acknowledged":true}"""
        SyncManager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(Purchase(json, "c2lnbmF0dXJl")))
        // Idling the main looper lets any work the update posted there finish before the store and
        // preferences are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PurchaseRecord.store.all().isEmpty())
        assertFalse(AppContext.prefs.contains("ultimate"))
        assertUnpaid()
    }
}
