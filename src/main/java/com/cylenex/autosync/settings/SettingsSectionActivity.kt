/*
 * Hosts one settings section chosen by its launching intent. It reads a title and a fragment class
 * name, filled in by SettingsFragment.addSectionLink, and instantiates that class into the shared
 * settings container.
 */
package com.cylenex.autosync.settings

import android.os.Bundle
import androidx.fragment.app.FragmentFactory
import com.cylenex.autosync.R
import com.cylenex.autosync.app.BaseActivity

class SettingsSectionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // A missing title extra leaves the title null.
        setTitle(intent.getStringExtra(titleExtraName))

        if (savedInstanceState == null) {
            // The fragment is created only on first launch. Its class name doubles as the fragment
            // tag, and without the extra the container stays empty.
            val key = intent.getStringExtra(fragmentClassExtraName)

            if (key != null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.settings_container, FragmentFactory().instantiate(classLoader, key), key)
                    .commit()
            }
        }
    }

    companion object {
        /**
         * Both extra keys are derived from this class's fully qualified name, ending in
         * .EXTRA_TITLE and .EXTRA_FRAGMENT_CLASS_NAME, and are shared with the launching side.
         */
        val titleExtraName: String =
            SettingsSectionActivity::class.java.name + ".EXTRA_TITLE"
        val fragmentClassExtraName: String =
            SettingsSectionActivity::class.java.name + ".EXTRA_FRAGMENT_CLASS_NAME"
    }
}
