package com.cylenex.autosync.app

import android.os.Bundle

/** The upgrade page as a screen of its own (AppDialogs.openUpgrade); its title is the manifest label. */
open class UpgradeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, UpgradeFragment()).commit()
        }
    }
}
