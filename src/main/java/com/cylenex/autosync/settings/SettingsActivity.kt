/*
 * Hosts the top-level settings screen by inflating the shared settings layout, setting its title
 * and placing a SettingsFragment into the settings container.
 */
package com.cylenex.autosync.settings

import android.os.Bundle
import androidx.fragment.app.FragmentFactory
import com.cylenex.autosync.R
import com.cylenex.autosync.app.BaseActivity

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setTitle(R.string.title_settings)

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_container, FragmentFactory().instantiate(classLoader, SettingsFragment::class.java.name))
                .commit()
        }
    }
}
