package app.compat

import android.app.Activity
import android.content.Intent
import com.cylenex.autosync.app.AppDialogs
import com.cylenex.autosync.settings.AccountListActivity

object SyncManager : UpgradeEvents()
{
	fun instance(): SyncManager = SyncManager

	val instance: SyncManager get() = this

	/** The billing state as AppConfig sees it. */
	fun upgradeEvents() = this

	override fun getLicenseKey(): String = ""

	override fun isProSku(sku: String) = PROMO_SKUS.firstOrNull { it == sku } != null

	override fun getInappProductIds() = listOf(*SKUS)

	private val SKUS = arrayOf(
		"noads",
		"",
		"ultimate",
		"ultimate_pro"
	)

	private val PROMO_SKUS = arrayOf(
		""
	)

	fun setTrialDays(days: Int) = setFreeTrialDays(days)

	/** The config server's answer on the purchases it was sent: entitlements count only the verified records it still lists. */
	fun setValidProviders(valid: List<Fingerprint>) =
		updateEntitlements(PurchaseRecord.store.all().filter { r -> valid.any { it.token == r.token } })

	fun hasAccountType(accountType: String) = supportsAccountType(accountType)

	fun openAccountSettings(activity: Activity?) {
		activity?.startActivity(Intent(activity, AccountListActivity::class.java))
	}

	/** Features bought with Pro (or Ultimate), or tried for the trial days from the first time the user starts them. */
	val license get() = License

	object License {
		fun isFeaturePurchased(feature: String) = SyncManager.hasPro() || SyncManager.hasUltimate()

		fun isTrialStarted(feature: String) = AppContext.prefs.contains(TRIAL_START + feature)

		/** A start recorded in the future is not a trial in progress either. */
		fun isTrialExpired(feature: String): Boolean {
			if (!isTrialStarted(feature)) return false
			val elapsed = System.currentTimeMillis() - AppContext.prefs.getLong(TRIAL_START + feature, 0)
			return elapsed < 0 || elapsed >= trialDays() * DAY_MILLIS
		}

		fun isFeatureAvailable(feature: String) = isFeaturePurchased(feature) || isTrialStarted(feature) && !isTrialExpired(feature)

		fun trialDays() = SyncManager.freeTrialDaysLeft

		fun setTrialStartTime(feature: String, time: Long) = AppContext.prefs.edit().putLong(TRIAL_START + feature, time).apply()

		fun upgrader() = this

		fun startUpgrade(activity: Activity?) = activity?.let { AppDialogs.openUpgrade(it) }
	}

	private const val TRIAL_START = "trial_start_"
	private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
}
