/*
 * Provides hand-written view bindings for the upgrade page and the two ad cards. Each binding
 * wraps one inflated layout. Its constructor finds all its child views at once through the shared
 * base class, so an id missing from the layout fails while the binding is built rather than on
 * later use. Each companion inflate inflates the matching layout with the given parent and attach
 * flag and wraps the returned view.
 */
package app.compat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cylenex.autosync.R
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton

// Bindings of the upgrade page (AbstractUpgradeFragment) and of the ad card (AdCardView).

abstract class RootBinding(private val root: View) : ViewBinding {
    /**
     * Returns the view this binding was built on; every child lookup searches below it.
     */
    override fun getRoot() = root
    /**
     * Searches the root's subtree for the id; the non-null assertion throws NullPointerException
     * when no view has it, and the view type T is not checked here.
     */
    protected fun <T : View> find(id: Int): T = root.findViewById(id)!!
}

class UpgradeBinding(root: View) : RootBinding(root) {
    val upgradeItemRecyclerView: RecyclerView = find(R.id.upgradeItemRecyclerView)

    companion object {
        // When attach is true, LayoutInflater returns the parent rather than the inflated view, so
        // the parent becomes the binding's root and lookups search the whole parent.
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            UpgradeBinding(inflater.inflate(R.layout.upgrade_fragment, parent, attach))
    }
}

class HeaderBinding(root: View) : RootBinding(root) {
    val headerMessage: TextView = find(R.id.headerMessage)

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            HeaderBinding(inflater.inflate(R.layout.upgrade_fragment_header, parent, attach))
    }
}

class FooterBinding(root: View) : RootBinding(root) {
    val footerText: TextView = find(R.id.footerText)

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FooterBinding(inflater.inflate(R.layout.upgrade_fragment_footer, parent, attach))
    }
}

class ItemBinding(root: View) : RootBinding(root) {
    val itemTitle: TextView = find(R.id.itemTitle)
    val itemDescription: TextView = find(R.id.itemDescription)
    val itemPurchased: View = find(R.id.itemPurchased)
    val itemUpgradeButton: FloatingActionButton = find(R.id.itemUpgradeButton)
    val itemPrice: TextView = find(R.id.itemPrice)
    val itemDiscountMessage: TextView = find(R.id.itemDiscountMessage)

    /**
     * Property initialisers and init blocks run in declaration order, so itemUpgradeButton is
     * already found when this block runs.
     */
    init {
        // The buy button's word shows while the button does (it gives way to "Purchased").
        BindingUtils.showWith(find(R.id.itemUpgradeLabel), itemUpgradeButton)
    }

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemBinding(inflater.inflate(R.layout.upgrade_fragment_item, parent, attach))
    }
}

class AdCardNativeBinding(root: View) : RootBinding(root) {
    val templateView: TemplateView = find(R.id.templateView)
    val placeholder: View = find(R.id.placeholder)

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            AdCardNativeBinding(inflater.inflate(R.layout.native_ad_card_view, parent, attach))
    }
}

class AdCardRectBinding(root: View) : RootBinding(root) {
    val adView: AdView = find(R.id.adView)
    val infoButton: View = find(R.id.infoButton)

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            AdCardRectBinding(inflater.inflate(R.layout.ad_card_view, parent, attach))
    }
}
