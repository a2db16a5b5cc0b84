/*
 * Shows three upgrade products in a list, with an intro header and a learn-more footer, and starts
 * a purchase for any row not yet owned. onCreate reads the showMenu argument, onCreateView
 * inflates the layout, onViewCreated may add a toolbar menu, and onActivityCreated builds the
 * adapter and fills in purchase state and prices. While the fragment is started it is registered
 * on the default EventBus, so sync state events refresh the menu item and details-loaded events
 * rerun the price update. The row order noads, pro, ultimate is set in buildUpgradeAdapter and
 * relied on by index in updateProductPrices.
 */
package com.cylenex.autosync.app

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.core.text.HtmlCompat
import androidx.core.view.MenuProvider
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProductDetails
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.util.SystemInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.compat.FooterBinding
import app.compat.HeaderBinding
import app.compat.ItemBinding
import app.compat.MergedAdapter
import app.compat.StringTemplate
import app.compat.SyncManager
import app.compat.SyncMenuItemUpdater
import app.compat.UpgradeBinding
import app.compat.UpgradeEvents
import java.util.ArrayList

/**
 * Upgrade Fragment implementation
 *
 * If `arguments` sets `showMenu` to true, will add a menu to the toolbar.
 */
abstract class AbstractUpgradeFragment : Fragment() {

    /**
     * Set from arguments in onCreate, which runs before onViewCreated reads it.
     */
    private var showMenu: Boolean = false
    /**
     * Stays null until the menu is created, and is never set when showMenu is false, so onStart
     * and onSyncStartStop may pass null to the updater.
     */
    private var upgradeMenuItem: MenuItem? = null

    /**
     * Assigned in onCreateView; buildUpgradeAdapter reads it, so it must run after the view
     * exists.
     */
    protected lateinit var binding: UpgradeBinding
    /**
     * Assigned in onActivityCreated; event handlers use it only after onStart, which comes later
     * in the lifecycle.
     */
    protected lateinit var upgradeItemAdapter: UpgradeAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = UpgradeBinding.inflate(inflater, container, false)
        return binding.root  // Use DataBinding root view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The menu is only wired up on request, so fragments embedded without the argument leave
        // the toolbar alone.
        if (showMenu)
            setupMenu()
    }

    /**
     * The provider is bound to viewLifecycleOwner at RESUMED, so its items appear only while the
     * view is resumed and are removed when it drops below that. If the host is not a
     * ComponentActivity, no menu is added.
     */
    private fun setupMenu() {
        (activity as? ComponentActivity)?.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
                // Removes items that the activity or earlier providers put in the menu, so only
                // the upgrade menu is shown.
                menu.clear()
                if (showMenu) {
                    inflater.inflate(R.menu.upgrade_menu, menu)
                    // Kept so later sync state changes can update this item without rebuilding the
                    // menu.
                    upgradeMenuItem = menu.findItem(R.id.menu_sync)
                    SyncMenuItemUpdater.update(upgradeMenuItem)
                }
            }
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Returning false leaves every selection to other handlers.
                return false
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // onActivityCreated follows onViewCreated, so binding is already inflated when the adapter
        // is built.
        upgradeItemAdapter = buildUpgradeAdapter()
        // Called directly with a null event so the rows get purchase state and any already loaded
        // prices before the first InappDetailsLoadedEvent arrives. It must run after upgradeItemAdapter
        // is assigned, or the lateinit access throws.
        updateProductPrices(null)
    }

    private fun buildUpgradeAdapter(): UpgradeAdapter {
        // Indices 0, 1 and 2 of this list are what updateProductPrices addresses as noads, pro and
        // ultimate, so reordering here changes which row gets which price.
        val upgradeItems = arrayListOf(
            ProductItem("noads", getString(R.string.label_upgrade_noads), getString(R.string.message_upgrade_noads)),
            ProductItem("pro", getString(R.string.label_upgrade_pro),
                StringTemplate.from(this, R.string.message_upgrade_pro)
                    .put("cloud_name", getString(R.string.cloud_name))
                    .format()
                    .toString()
            ),
            ProductItem("ultimate", getString(R.string.label_upgrade_ultimate),
                StringTemplate.from(this, R.string.message_upgrade_ultimate)
                    .put("app_name_pro", getString(R.string.app_name_pro))
                    .put("cloud_name", getString(R.string.cloud_name))
                    .format()
                    .toString()
            )
        )
        binding.upgradeItemRecyclerView.layoutManager = LinearLayoutManager(binding.upgradeItemRecyclerView.context)
        // The plain item adapter is kept and returned so later updates can change rows through it,
        // while the RecyclerView gets the merged adapter.
        val itemAdapter = UpgradeAdapter(upgradeItems)

        val inflater = LayoutInflater.from(context)

        // Add Header
        val headerBinding = HeaderBinding.inflate(inflater, binding.upgradeItemRecyclerView, false).also {
            it.headerMessage.text = StringTemplate.from(this, R.string.message_upgrade_intro)
                .put("app_name", getString(R.string.app_name))
                .format()
        }

        // Add Footer
        val footerBinding = FooterBinding.inflate(inflater, binding.upgradeItemRecyclerView, false).also {
            // Builds one anchor from the upgrades URL and label; LinkMovementMethod on the next
            // line is what makes the link respond to taps.
            it.footerText.text = HtmlCompat.fromHtml(String.format("<a href=\"%s\">%s</a>",
                AppDialogs.getUpgradesUrl(), getString(R.string.label_upgrade_learn_more)), 0)
            it.footerText.movementMethod = LinkMovementMethod.getInstance()
            // Subclass hook runs on the footer root before it is handed to the merged adapter.
            addFooter(it.root)
        }

        // Create adapter with header and footer
        val adapter = MergedAdapter(itemAdapter, headerBinding.root, footerBinding.root)

        // The RecyclerView shows header, product rows and footer from the merged adapter.
        binding.upgradeItemRecyclerView.adapter = adapter

        return itemAdapter
    }

    protected open fun addFooter(footer: View) {
        // subclasses may override to add content to the footer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments or a missing key both give false.
        showMenu = arguments?.getBoolean("showMenu", false) ?: false
    }

    //region Upgrade RecyclerView

    class ProductItem(
        var productId: String,
        val title: String,
        val description: String,
    ) {
        /**
         * Holds the formatted price shown in the price field; when null the field is cleared.
         * discountMessage is shown below it only when non-null.
         */
        var discountTitle: String? = null
        var discountMessage: String? = null
        /**
         * Only ever set to true, by updateProductPrices.
         */
        var purchased = false
    }

    /**
     * Inner so click handlers can reach the fragment's activity.
     */
    inner class UpgradeAdapter(private val itemList: ArrayList<ProductItem>): RecyclerView.Adapter<UpgradeAdapter.UpgradeViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpgradeViewHolder {
            val lb = ItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return UpgradeViewHolder(lb)
        }

        override fun onBindViewHolder(holder: UpgradeViewHolder, position: Int) {
            val item = itemList[position]
            holder.bind(item)
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        fun getItem(position: Int): ProductItem {
            return itemList[position]
        }

        inner class UpgradeViewHolder(private val binding: ItemBinding): RecyclerView.ViewHolder(binding.root) {
            private var item: ProductItem? = null

            fun bind(i: ProductItem?) {
                // A null item leaves the holder showing whatever it last bound.
                if (i == null) return
                this.item = i  // save for later use in click handler

                binding.itemTitle.text = i.title
                binding.itemDescription.text = i.description

                // Holders are recycled, so every branch resets each view and listener; without
                // clearing listeners here, a purchased row could keep a previous row's purchase
                // click.
                if (i.purchased) {
                    binding.itemPurchased.visibility = View.VISIBLE
                    binding.itemUpgradeButton.hide()
                    itemView.setOnClickListener(null)
                    binding.itemUpgradeButton.setOnClickListener(null)
                    binding.itemPrice.setText(R.string.label_purchased)
                    binding.itemDiscountMessage.text = null
                    binding.itemDiscountMessage.visibility = View.GONE
                } else {
                    binding.itemPurchased.visibility = View.GONE
                    binding.itemUpgradeButton.show()

                    // Reads i.productId at click time, so a productId changed by
                    // updateProductPrices is used once the row is bound again.
                    val upgradeClickListener = View.OnClickListener {
                        // If the fragment is detached, activity is null and the click does
                        // nothing.
                        activity?.also { activity ->
                            SyncManager.instance.launchPurchaseFlow(activity, i.productId)
                        }
                    }

                    itemView.setOnClickListener(upgradeClickListener)
                    binding.itemUpgradeButton.setOnClickListener(upgradeClickListener)

                        // For example, a discountTitle of a formatted price with a null
                        // discountMessage shows the price and hides the message line.
                        i.discountTitle?.also { discount ->
                        binding.itemPrice.text = discount
                        binding.itemDiscountMessage.text = i.discountMessage
                        binding.itemDiscountMessage.isVisible = i.discountMessage !=null

                    } ?: run {
                        // Clears the price left over from a recycled row when no details have
                        // loaded for this item.
                        binding.itemPrice.text = null
                        binding.itemDiscountMessage.text = null
                        binding.itemDiscountMessage.isVisible = false
                    }
                }
            }
        }

    }

    //endregion

    //region Event Bus

    override fun onStart() {
        super.onStart()

        // Re-registering would make EventBus throw, so a repeat registration is recorded as a
        // non-fatal report instead.
        if (EventBus.getDefault().isRegistered(this)) {
            Firebase.crashlytics.recordException(IllegalStateException("Can't register same object as EventBus subscriber twice"))
        } else {
            EventBus.getDefault().register(this)
        }

        // Brings the menu item up to date with any sync state change that happened while stopped.
        SyncMenuItemUpdater.update(upgradeMenuItem)
    }

    override fun onStop() {
        // Pairs with the registration in onStart, so no events arrive while stopped.
        EventBus.getDefault().unregister(this)

        super.onStop()
    }

    /**
     * Handle SyncState event to refresh the menu item
     *
     * @param stateEvent sync state event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSyncStartStop(stateEvent: SyncState.StateEvent?) {
        // Runs on the main thread, as required to change the menu item.
        SyncMenuItemUpdater.update(upgradeMenuItem)
    }

    /**
     * Subscribed for details-loaded events and also called directly with null from
     * onActivityCreated; the event itself is not read.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateProductPrices(event: UpgradeEvents.InappDetailsLoadedEvent?) {
        // update UI of upgrade items
        val sysInfo = SystemInfo.instance
        // Tiers are cumulative: for example, a Pro user marks rows 0 and 1 purchased and leaves
        // row 2 for purchase. Flags are never reset to false here.
        if (sysInfo.isUltimate) {
            // disable all upgrades
            upgradeItemAdapter.getItem(0).purchased = true
            upgradeItemAdapter.getItem(1).purchased = true
            upgradeItemAdapter.getItem(2).purchased = true
        } else if (sysInfo.isPro) {
            // disable Pro and No Ads upgrades
            upgradeItemAdapter.getItem(0).purchased = true
            upgradeItemAdapter.getItem(1).purchased = true
        } else if (sysInfo.isNoAds) {
            // disable No Ads upgrade
            upgradeItemAdapter.getItem(0).purchased = true
        }

        // Each lookup below may return null when details have not loaded, which leaves that row's
        // earlier price unchanged.
        val billing = SyncManager.instance
        var product: ProductDetails?

        product = billing.findProductDetails("noads")
        if (product != null) {
            upgradeItemAdapter.getItem(0).discountTitle = billing.getFormattedPrice(product)
        }

        product = billing.findProductDetails("pro")
        if (product != null) {
            upgradeItemAdapter.getItem(1).discountTitle = billing.getFormattedPrice(product)
        }

        // Pro users are offered the "ultimate_pro" product instead of "ultimate"
        val productId = if (sysInfo.isPro) "ultimate_pro" else "ultimate"
        // Looks up the product ID picked just above, so a Pro user sees the ultimate_pro price.
        product = billing.findProductDetails(productId)
        if (product != null) {
            upgradeItemAdapter.getItem(2).also { upgradeItem ->
                upgradeItem.productId = product.productId      // "ultimate_pro" if user is Pro
                val priceV = billing.getFormattedPrice(product)
                upgradeItem.discountTitle = priceV

                // A Pro user sees the ultimate_pro price as the title and the regular ultimate
                // price in the message; if the ultimate details are missing, the message stays as
                // before.
                if (sysInfo.isPro) {
                    // Show Ultimate price for Pro user
                    val ultProduct = billing.findProductDetails("ultimate")
                    if (ultProduct != null) {
                        val ultPriceV = billing.getFormattedPrice(ultProduct)
                        upgradeItem.discountMessage = StringTemplate.from(this, R.string.message_regular_price)
                            .putValue("price", ultPriceV)
                            .format()
                            .toString()
                    }
                }
            }
        }

        // Refreshes all three rows at once, since any of them may have changed.
        upgradeItemAdapter.notifyDataSetChanged()
    }

    //endregion

    companion object {
    }
}
