package app.compat

object SyncManager2 : UpgradeEvents()
{
	fun instance(): SyncManager2 = SyncManager2

	override val licenseKey: String get() = ""

	override fun isProSku(sku: String) = PROMO_SKUS.firstOrNull { it == sku } != null

	override val inappProductIds get() = listOf(*SKUS)

	private val SKUS = arrayOf(
		"noads",
		"",
		"ultimate",
		"ultimate_pro"
	)

	private val PROMO_SKUS = arrayOf(
		""
	)
}
