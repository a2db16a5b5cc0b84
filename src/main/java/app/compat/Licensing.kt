package app.compat

/** The entitlements that the billing check (UpgradeEvents) stores in the default preferences. */
object Licensing {
    /**
     * A missing key reads as false, so each entitlement is off until the billing check writes it.
     */
    @JvmStatic fun isPro() = AppContext.prefs().getBoolean("pro", false)
    @JvmStatic fun isUltimate() = AppContext.prefs().getBoolean("ultimate", false)
    @JvmStatic fun noAds() = AppContext.prefs().getBoolean("noads", false)
}
