/*
 * Builds the More tab as a full-size NavigationView filled from the main_more menu. On every
 * resume it reads the licence state from SyncApp again, so the purchase entry hides once a licence
 * is held.
 */
package app.compat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cylenex.autosync.R
import com.cylenex.autosync.app.SyncApp
import com.google.android.material.navigation.NavigationView

/** The "More" page: sync now, settings, support, about and (unlicensed) purchase licence, handled by the activity's menu handler. */
class FourthTabFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = NavigationView(inflater.context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.inflateMenu(R.menu.main_more)
        // Each tap goes to the activity's onOptionsItemSelected, and a true result makes the
        // navigation view show the item as selected.
        view.setNavigationItemSelectedListener { requireActivity().onOptionsItemSelected(it) }
        return view
    }

    override fun onResume() {
        super.onResume()
        val licensed = (requireActivity().application as SyncApp).isLicensed()
        (view as NavigationView).menu.findItem(R.id.menu_purchase_license).isVisible = !licensed
    }
}
