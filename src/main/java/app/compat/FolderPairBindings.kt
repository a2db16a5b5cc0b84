/*
 * Hand-written view bindings for the folder pair list screen: one for the list layout itself, plus
 * bindings for the header, each pair row and the footer. Every view is found by its id. The row
 * bindings extend IdBinding, so each property setter marks them dirty through changed(), and the
 * next executeBindings call runs bind() to copy the values into the views. The list binding has
 * nothing to bind; its only behaviour is the click handler it sets when a fragment is assigned.
 */
package app.compat

import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.cylenex.autosync.R
import com.cylenex.autosync.folderpair.FolderPairsFragment
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.util.StorageUtils

/** folder_pairs: the pair list and, while the app is locked, the cover whose button unlocks it. */
class FolderPairsBindingImpl(component: DataBindingComponent?, root: View) : FolderPairsBinding(
    component, root, 0, root.findViewById<NestedScrollView>(R.id.scrollView),
    root.findViewById<RecyclerView>(R.id.pairList), root.findViewById<Button>(R.id.addButton),
) {
    /**
     * Tags the root with this binding, so the data binding library can find the binding from the
     * view.
     */
    init { setRootTag(root) }

    override fun setFragment(fragment: FolderPairsFragment) {
        this.fragment = fragment
        // The listener captures the fragment passed in, and each later setFragment call replaces
        // it.
        addButton.setOnClickListener { fragment.openAppLock() }
    }

    /**
     * Nothing in this layout is data-bound, so binding passes do no work and never report pending
     * changes.
     */
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
}

/** folder_pair_header: the autosync switch above the pairs. */
class FolderPairHeaderBinding(root: View) : IdBinding(root) {
    val enabledSwitch: CompoundButton = find(R.id.enabledSwitch)

    companion object {
        // With attach true, LayoutInflater returns the parent rather than the new view, so the ids
        // are then looked up across the whole parent.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FolderPairHeaderBinding(inflater.inflate(R.layout.folder_pair_header, parent, attach))
    }
}

/** folder_pair_item: one pair, with its folders, sync method and enable switch. */
class FolderPairItemBinding(root: View) : IdBinding(root) {
    val itemLayout: View = find(R.id.itemLayout)
    val folderPairName: TextView = find(R.id.folderPairName)
    val folderPairLocalFolder: TextView = find(R.id.folderPairLocalFolder)
    val folderPairRemoteFolder: TextView = find(R.id.folderPairRemoteFolder)
    val folderPairSyncMethod: TextView = find(R.id.folderPairSyncMethod)
    val enabledSwitch: CompoundButton = find(R.id.enabledSwitch)
    val overflowButton: View = find(R.id.overflowButton)
    /**
     * Read before any binding runs, so the normal colour can be restored once an error text
     * clears.
     */
    private val textColor = folderPairLocalFolder.currentTextColor
    /**
     * Stays zero until setTheme resolves colorError; while it is zero, showFolder leaves the text
     * colours untouched.
     */
    private var errorColor = 0

    var folderPair: FolderPair? = null
        set(value) { field = value; changed() }

    /** Resolves the colours of the folder texts; a "not found" text shows in the error colour. */
    fun setTheme(theme: Resources.Theme) {
        val tv = TypedValue()
        theme.resolveAttribute(android.R.attr.colorError, tv, true)
        errorColor = tv.data
        changed()
    }

    override fun bind() {
        // With no pair set, the views keep whatever they showed last.
        val pair = folderPair ?: return
        BindingUtils.setTextOrGone(folderPairName, pair.name, 0)
        // The first value passed to showFolder takes the place of the path whenever it is
        // non-null, and it is drawn in the error colour.
        showFolder(folderPairLocalFolder, pair.resolvedLocalPath, StorageUtils.abbreviatePath(pair.localFolder))
        showFolder(folderPairRemoteFolder, pair.resolvedRemotePath, pair.remoteFolderDisplayName)
        folderPairSyncMethod.text = pair.syncMethodLabel
        enabledSwitch.isChecked = pair.enabled
    }

    private fun showFolder(view: TextView, error: String?, path: String?) {
        view.text = error ?: path
        // Example: with error null the path shows in textColor; with error "missing" the text
        // reads "missing" in errorColor.
        if (errorColor != 0) view.setTextColor(if (error != null) errorColor else textColor)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FolderPairItemBinding(inflater.inflate(R.layout.folder_pair_item, parent, attach))
    }
}

/** folder_pair_footer: the add button, or on the free tier with a pair already, the upgrade offer. */
class FolderPairFooterBinding(root: View) : IdBinding(root) {
    val addFolderPairButton: Button = find(R.id.addFolderPairButton)
    val openAppSettingsButton: Button = find(R.id.openAppSettingsButton)
    private val freeLimitMessage: TextView = find(R.id.freeLimitMessage)

    /**
     * Each setter schedules a rebind, so setting both values in a row still produces a single bind
     * pass.
     */
    var folderPairCount = 0
        set(value) { field = value; changed() }
    var isPro = false
        set(value) { field = value; changed() }

    override fun bind() {
        // Example: free tier with 1 pair is limited, so the add button hides and the message and
        // settings button show; pro, or 0 pairs, shows only the add button.
        val limited = !isPro && folderPairCount >= 1
        addFolderPairButton.visibility = if (limited) View.GONE else View.VISIBLE
        freeLimitMessage.visibility = if (limited) View.VISIBLE else View.GONE
        openAppSettingsButton.visibility = if (limited) View.VISIBLE else View.GONE
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FolderPairFooterBinding(inflater.inflate(R.layout.folder_pair_footer, parent, attach))
    }
}
