package com.cylenex.autosync.app

/** "Purchase license" (main menu, settings; loaded by name): the store products of the upgrade page. */
class PurchaseLicenseActivity : UpgradeActivity()
