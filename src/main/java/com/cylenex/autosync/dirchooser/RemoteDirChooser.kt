/*
 * Lets the user browse one cloud account's folders, create folders on the remote side, and return
 * the chosen account id and folder path to the calling Activity. onCreate picks the account and
 * stores it in RemoteDirChooserViewModel before super.onCreate, because every override that calls
 * getRemoteClient needs that account. fetchEntries lists folders on the IO dispatcher and keeps
 * each listing in entriesCache. It loads the account's top-level entries once into the view
 * model's cachedEntries. For providers with prefixed paths, the root path "" lists spaces:
 * openEntry, parentPath and isNavigable map these to "key:" paths, and the "my files" space maps
 * to "/". isSelectable gates the final choice and records an error message, and doSelect returns
 * the result extras.
 */
package com.cylenex.autosync.dirchooser

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.cylenex.autosync.R
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.sync.remote.RemoteException
import app.compat.AccountItemBinding
import app.compat.CloudAccount
import app.compat.CloudPathHelper
import app.compat.EditTextUtils
import app.compat.Logger2
import app.compat.RemoteConnection
import app.compat.RootEntryAdapter
import app.compat.StringTemplate
import java.text.Normalizer
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Remote (cloud) directory chooser.
 *
 * Navigates a cloud account's directory tree and returns the selected path
 * to the calling Activity.
 *
 * Features:
 * - Account picker spinner (if multiple remote accounts)
 * - Current remote path display (with cloud-specific formatting)
 * - New-folder creation on the remote side
 * - Permission checks (root folder, shared, trash and archive folders)
 * - Provider-specific path handling (prefixed paths)
 */
class RemoteDirChooser : DirChooser() {
    /**
     * Set by isSelectable when it rejects a path and returned by currentErrorMessage; each
     * isSelectable call clears it first.
     */
    private var errorMessage: CharSequence? = null

    /**
     * Assigned first thing in onCreate; every other member reads the account, adapter and caches
     * through it.
     */
    private lateinit var remoteViewModel: RemoteDirChooserViewModel

    /**
     * Holds state that survives configuration changes: the chosen account, the spinner adapter,
     * the cached top-level entries and the progress dialog.
     */
    class RemoteDirChooserViewModel : ViewModel() {
        lateinit var accountAdapter: RemoteAccountAdapter
        lateinit var remoteAccount: CloudAccount
        /**
         * Null means not loaded yet; the spinner handler resets it on an account switch so the
         * next listing reloads it for the new account.
         */
        var cachedEntries: List<CloudPathHelper>? = null
        /**
         * Non-null while a dialog is showing, so showProgressDialog never stacks a second one.
         */
        var progressDialog: NonCancelableProgressDialog? = null
    }

    /**
     * Progress dialog that ignores the back button.
     */
    class NonCancelableProgressDialog(context: Context) : ProgressDialog(context) {
        /**
         * Left empty so the back key cannot dismiss the dialog while a folder is being created.
         */
        override fun onBackPressed() {
            // Prevent cancellation
        }
    }

    class RemoteAccountAdapter(
        context: Context,
        remoteAccounts: List<CloudAccount>,
    ) : ArrayAdapter<CloudAccount>(context, R.layout.account_item, remoteAccounts) {
        /**
         * Linear scan that returns the first match, or -1 when no account has that id.
         * TextUtils.equals also treats two null ids as equal.
         */
        fun findPositionById(id: String?): Int {
            for (idx in 0 until count) {
                val account = getItem(idx)
                if (account != null && TextUtils.equals(account.id, id)) return idx
            }
            return -1
        }

        /**
         * Drop-down rows reuse the same bound layout as the closed spinner.
         */
        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup,
        ): View = getView(position, convertView, parent)

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup,
        ): View {
            // Reuses the binding attached to a recycled row; a convertView without a data binding
            // gives null here, so a fresh row is inflated.
            var itemBinding = if (convertView != null) DataBindingUtil.getBinding<AccountItemBinding>(convertView) else null
            if (itemBinding == null) {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                itemBinding = DataBindingUtil.inflate<AccountItemBinding>(inflater, R.layout.account_item, parent, false)!!
            }
            val account = getItem(position)!!
            // The layout reads name and accountId through AccountBindingItem's getters.
            itemBinding.item = AccountBindingItem(account)
            itemBinding.executePendingBindings()
            return itemBinding.root
        }
    }

    /**
     * Copies the account's name and accountId once, at construction; later changes to the account
     * are not reflected.
     */
    class AccountBindingItem(
        private val account: CloudAccount,
    ) {
        private val accountId: String? = account.accountId
        private val accountName: String = account.name

        fun getAccountName(): String = accountName

        fun getAccountId(): String? = accountId
    }

    /**
     * Shows the progress dialog unless one is already showing.
     */
    private fun showProgressDialog() {
        if (remoteViewModel.progressDialog == null) {
            // Any exception from creating or showing the dialog resets the field, so a later call
            // tries again.
            try {
                val dialog = NonCancelableProgressDialog(this)
                remoteViewModel.progressDialog = dialog
                // Its only caller is createSubfolder, hence the fixed folder-creation message.
                dialog.setMessage(getString(R.string.message_creating_folder))
                dialog.show()
            } catch (ignored: Exception) {
                remoteViewModel.progressDialog = null
            }
        }
    }

    /**
     * Dismisses the progress dialog.
     */
    private fun dismissProgressDialog() {
        // Exceptions from dismiss are ignored, and the field is cleared either way so the next
        // showProgressDialog builds a new dialog.
        remoteViewModel.progressDialog?.let {
            try {
                it.dismiss()
            } catch (ignored: Exception) {
            }
        }
        remoteViewModel.progressDialog = null
    }

    /**
     * Builds the root listing for prefixed-path providers: the account's top-level spaces rather
     * than a folder's contents. On RemoteException it returns null entries plus the exception
     * message.
     */
    private fun loadDirectoryListing(): DirChooser.DirListing {
        val path = rootPath()
        try {
            if (remoteViewModel.cachedEntries == null) {
                remoteViewModel.cachedEntries = getRemoteClient().getRootEntries().filterIsInstance<CloudPathHelper>()
            }
            // Copied so that createSubfolder's insertions into the entriesCache list leave
            // cachedEntries unchanged, since openEntry scans cachedEntries by index.
            val directories = ArrayList<Any>(remoteViewModel.cachedEntries!!)
            entriesCache[path] = directories
            return DirChooser.DirListing(path, directories, null)
        } catch (e: RemoteException) {
            Logger2.error("Exception", e)
            return DirChooser.DirListing(path, null, e.message)
        }
    }

    /**
     * Reads the current remoteAccount on each call, so after a spinner switch all methods use the
     * new account's connection.
     */
    private fun getRemoteClient(): RemoteConnection = remoteViewModel.remoteAccount.remoteConnection

    fun setErrorMessage(errorMessage: CharSequence?) {
        this.errorMessage = errorMessage
    }

    /**
     * At the root of a prefixed-path provider the entries are spaces, shown with RootEntryAdapter;
     * usedEntries is not passed to it.
     */
    override fun createAdapter(entries: List<String>, usedEntries: Set<String>): ArrayAdapter<String> =
        if (rootPath() == browserModel.path() && getRemoteClient().usesPrefixedPaths()) {
            RootEntryAdapter(this, entries)
        } else {
            super.createAdapter(entries, usedEntries)
        }

    /**
     * A null name means create the current path itself. Otherwise the name is joined with exactly
     * one slash: "/Docs" plus "New" gives "/Docs/New", and "/" plus "New" gives "/New".
     */
    override fun createSubfolder(name: String?) {
        val remotePath = if (name != null) {
            if (browserModel.path().endsWith("/")) {
                "${browserModel.path()}$name"
            } else {
                "${browserModel.path()}/$name"
            }
        } else {
            browserModel.path()
        }
        // viewModelScope runs on the main dispatcher, so the dialog, path update and Toast stay on
        // the main thread while the remote calls move to IO.
        browserModel.viewModelScope.launch {
            showProgressDialog()
            val ok = withContext(Dispatchers.IO) {
                try {
                    val remoteClient = getRemoteClient()
                    if (!remoteClient.isAvailable()) {
                        Logger2.error("Can't authenticate connection to {}",
                            getRemoteClient().account.displayName)
                        false
                    } else {
                        remoteClient.createFolder(remotePath)
                        // Updates the parent's cached listing instead of refetching, and only if
                        // it is cached and lacks the name. The re-sort maps ".." to "" so it stays
                        // first, then orders the rest case-insensitively.
                        name?.let {
                            val list = entriesCache[browserModel.path()]
                            if (list != null && !list.contains(it)) {
                                list.add(it)
                                list.sortWith(Comparator { a, b ->
                                    val aa = if (a == "..") "" else a
                                    val bb = if (b == "..") "" else b
                                    aa.toString().compareTo(bb.toString(), ignoreCase = true)
                                })
                            }
                        }
                        true
                    }
                } catch (e: RemoteException) {
                    Logger2.error("Cannot create remote folder {}", remotePath, e)
                    false
                }
            }
            // The dialog is dismissed before either branch; on success the chooser moves into the
            // new folder.
            dismissProgressDialog()
            if (ok) {
                browserModel.setPath(remotePath)
                updatePath(browserModel.path())
            } else {
                val providerName = remoteViewModel.remoteAccount.cloudName
                val errMsg = StringTemplate.create(this@RemoteDirChooser, R.string.message_cannot_create_folder)
                    .set("cloud_name", providerName)
                    .build()
                    .toString()
                // When the account is not connected, the not-configured message is shown above the
                // creation error.
                val prompt = if (!remoteViewModel.remoteAccount.isConnected()) {
                    getString(R.string.message_account_not_configured) + "\n" + errMsg
                } else {
                    errMsg
                }
                Toast.makeText(this@RemoteDirChooser, prompt, Toast.LENGTH_LONG).show()
                // When creating the current path itself failed, navigation falls back to the root.
                if (name == null) {
                    browserModel.setPath(rootPath())
                    updatePath(browserModel.path())
                }
            }
        }
    }

    /**
     * Handles the special navigation cases of prefixed-path providers and delegates all other
     * cases to the base class.
     */
    override fun openEntry(name: String) {
        val remoteClient = getRemoteClient()
        var i = 0
        val usesPrefixedPaths = remoteClient.usesPrefixedPaths()
        if (usesPrefixedPaths) {
            // At the root, names are spaces: the "my files" space opens "/", and any other space
            // opens "key:" through the base class. A name with no matching entry falls through to
            // super.openEntry.
            if (rootPath() == browserModel.path()) {
                // The !! assumes fetchEntries or loadDirectoryListing has already filled
                // cachedEntries.
                while (i < remoteViewModel.cachedEntries!!.size) {
                    val entry = remoteViewModel.cachedEntries!![i]
                    if (entry.name == name) {
                        if (entry === CloudPathHelper.getMyFilesSpace()) {
                            browserModel.setPath("/")
                            updatePath(browserModel.path())
                        } else {
                            super.openEntry("${entry.key}:")
                        }
                        return
                    }
                    i++
                }
            } else if (browserModel.path().endsWith(":")) {
                if (name == "..") {
                    if (browserModel.path().indexOf("/") == 0) {
                        browserModel.setPath(rootPath())
                        updatePath(browserModel.path())
                        return
                    }
                } else {
                    val entryPath = CloudPathHelper.pathSegment(name)
                    // When "/" plus the name equals the current path plus the name's segment, the
                    // path is set directly without going through the base class.
                    if ("/$name" == "${browserModel.path()}$entryPath") {
                        browserModel.setPath("${browserModel.path()}$entryPath")
                        updatePath(browserModel.path())
                        return
                    }
                }
            } else if (browserModel.path() == "/" && name == "..") {
                browserModel.setPath(rootPath())
                updatePath(browserModel.path())
                return
            }
        }
        super.openEntry(name)
    }

    /**
     * At the root, prefixed-path providers get the spaces listing; the isAvailable result is
     * ignored there. Other providers browse "/".
     */
    override suspend fun fetchEntries(path: String): DirChooser.DirListing {
        val result = withContext(Dispatchers.IO) {
            var browsePath = path
            if (rootPath() == browsePath) {
                if (getRemoteClient().usesPrefixedPaths()) {
                    getRemoteClient().isAvailable()
                    return@withContext loadDirectoryListing()
                }
                browserModel.setPath("/")
                browsePath = "/"
            }

            // SyncState.isCompleted is forced to false during the listing and restored in finally,
            // including on early return or exception.
            val syncState = SyncState.instance
            val oldCompletedFlag = syncState.isCompleted
            syncState.isCompleted = false
            val directories = ArrayList<Any>()
            try {
                val remoteClient = getRemoteClient()
                if (!remoteClient.isAvailable()) {
                    Logger2.error("Can't authenticate connection to {}",
                        remoteViewModel.remoteAccount.displayName)
                    // An authentication failure yields a listing with neither entries nor an error
                    // message.
                    return@withContext DirChooser.DirListing(browsePath, null, null)
                }
                // Loads the top-level entries here too, because openEntry indexes cachedEntries.
                if (remoteViewModel.cachedEntries == null) {
                    remoteViewModel.cachedEntries = remoteClient.getRootEntries().filterIsInstance<CloudPathHelper>()
                }
                val items = remoteClient.listEntries(browsePath, true)
                if (items != null) {
                    items.forEach { item ->
                        val entry = item.name
                        // Non-NFC names are only logged and are listed unchanged.
                        if (!Normalizer.isNormalized(entry, Normalizer.Form.NFC)) {
                            Logger2.warn("Remote filename is not NFC-normalized: {}", item.name)
                        }
                        directories.add(entry)
                    }
                    // Sorted case-insensitively; ".." is added afterwards at index 0 for every
                    // path except the root.
                    directories.sortWith(Comparator { a, b -> a.toString().compareTo(b.toString(), ignoreCase = true) })
                }
                if (browsePath != rootPath()) {
                    directories.add(0, "..")
                }
                // Cached under browsePath, the key createSubfolder later looks up to insert new
                // folders.
                entriesCache[browsePath] = directories
                DirChooser.DirListing(browsePath, directories, null)
            } catch (e: RemoteException) {
                DirChooser.DirListing(browsePath, null, e.message)
            } finally {
                syncState.isCompleted = oldCompletedFlag
            }
        }
        return result
    }

    /**
     * The label is set after super.updatePath and shows the account pathHelper's resolved form of
     * the path.
     */
    override fun updatePath(path: String) {
        super.updatePath(path)
        binding!!.currentDir.text =
            remoteViewModel.remoteAccount.pathHelper.resolve(browserModel.path())
    }

    override fun currentErrorMessage(): CharSequence? = errorMessage

    /**
     * Backslashes become slashes first. For example, "/Docs/Work" gives "/Docs". "/Docs" has its
     * slash at index 0, so it gives "/" in prefixed mode and rootPath otherwise. A special
     * prefixed path with no slash, such as one under "abc:", gives its "abc:" prefix.
     */
    override fun parentPath(): String {
        val path = browserModel.path().replace('\\', '/')
        val pos = path.lastIndexOf('/')
        if (pos > 0) {
            return path.substring(0, pos)
        }
        if (getRemoteClient().usesPrefixedPaths()) {
            if (CloudPathHelper.pathSegment(path).isNotEmpty() &&
                (CloudPathHelper.isReadOnlyPath(path) ||
                    CloudPathHelper.isHiddenPath(path) ||
                    CloudPathHelper.isSharedPath(path) ||
                    CloudPathHelper.isTrashPath(path) ||
                    CloudPathHelper.isArchivePath(path))
            ) {
                val colon = path.lastIndexOf(':')
                if (colon > 0) {
                    return path.substring(0, colon + 1)
                }
            } else if (pos == 0) {
                return "/"
            }
        }
        return rootPath()
    }

    /**
     * Returns "" when the root lists spaces and "/" otherwise; it is evaluated per call so it
     * follows account switches.
     */
    override fun rootPath(): String {
        val remoteClient = getRemoteClient()
        return if (remoteClient.usesPrefixedPaths()) "" else "/"
    }

    /**
     * Built lazily from the folder pairs of the current account, lowercased with the default
     * locale. The spinner handler sets entries to null on a switch, so the list is rebuilt.
     */
    override fun knownNames(): List<String> {
        if (browserModel.entries() == null) {
            browserModel.setEntries(ArrayList())
            val accountId = remoteViewModel.remoteAccount.id
            for (folderPair in FolderPair.getAll()) {
                if (TextUtils.equals(accountId, folderPair.remoteAccountId)) {
                    browserModel.entries()?.add(folderPair.remoteFolder.lowercase(Locale.getDefault()))
                }
            }
        }
        return browserModel.entries()!!
    }

    /**
     * The "" root is never navigable. A "key:" path is navigable unless it starts with "/", and
     * shared paths starting with "/" are blocked.
     */
    override fun isNavigable(path: String): Boolean {
        if (path.isEmpty()) {
            return false
        }
        if (path.endsWith(":")) {
            return path.indexOf("/") != 0
        }
        if (CloudPathHelper.isSharedPath(path) && path.indexOf("/") == 0) {
            return false
        }
        return true
    }

    /**
     * Checks run in order and the first failure sets errorMessage. Shared, trash and archive paths
     * are each rejected with their own message when the permission check fails.
     */
    override fun isSelectable(path: String): Boolean {
        setErrorMessage(null)
        if (path.isEmpty()) {
            return false
        }
        if (path.endsWith(":") && path.indexOf("/") == 0) {
            return false
        }
        if (CloudPathHelper.isSharedPath(path) && !permissions().allowsSharedFolders()) {
            setErrorMessage(getString(R.string.message_shared_folder_not_allowed))
            return false
        }
        if (CloudPathHelper.isTrashPath(path) && !permissions().allowsSharedFolders()) {
            setErrorMessage(getString(R.string.message_trash_folder_not_allowed))
            return false
        }
        if (CloudPathHelper.isArchivePath(path) && !permissions().allowsSharedFolders()) {
            setErrorMessage(getString(R.string.message_archive_folder_not_allowed))
            return false
        }
        // "/" is refused when the root folder is not permitted, and the provider's name is put
        // into the message.
        if ("/" == path && !permissions().allowsRootFolder()) {
            val providerName = remoteViewModel.remoteAccount.cloudName
            setErrorMessage(
                StringTemplate.create(this, R.string.message_root_folder_not_allowed)
                    .set("cloud_name", providerName)
                    .build()
                    .toString(),
            )
            return false
        }
        // A shared path starting with "/" is refused without an error message.
        return if (CloudPathHelper.isSharedPath(path) && path.indexOf("/") == 0) {
            false
        } else true
    }

    /**
     * The caller reads the "currentAccountId" and "selectedDir" extras; the result is RESULT_OK
     * and the Activity then closes.
     */
    override fun doSelect(view: View?) {
        val result = Intent().apply {
            putExtra("currentAccountId", remoteViewModel.remoteAccount.id)
            putExtra("selectedDir", browserModel.path())
        }
        setResult(android.app.Activity.RESULT_OK, result)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        remoteViewModel = ViewModelProvider(this)[RemoteDirChooserViewModel::class.java]
        // Saved state takes priority over the launching intent; both use the "currentAccountId"
        // key.
        val extras = savedInstanceState ?: intent.extras
        val currentAccountId = extras?.getString("currentAccountId")
        val remoteAccounts = CloudAccount.getAccounts()

        val selectedRemoteAccount = if (currentAccountId != null) {
            CloudAccount.findById(currentAccountId)
        } else {
            null
        }
        var viewModelRemoteAccount = selectedRemoteAccount
        // A missing or unknown id falls back to the first account.
        if (viewModelRemoteAccount == null && remoteAccounts.size > 0) {
            viewModelRemoteAccount = remoteAccounts[0]
        }

        viewModelRemoteAccount?.let {
            remoteViewModel.remoteAccount = it
        }

        if (viewModelRemoteAccount == null) {
            try {
                // The Activity contract requires super.onCreate even when finishing at once; its
                // exceptions are ignored because no account exists.
                super.onCreate(savedInstanceState)
            } catch (ignored: Exception) {
            }
            finish()
            return
        }

        remoteViewModel.accountAdapter = RemoteAccountAdapter(this, remoteAccounts)
        super.onCreate(savedInstanceState)

        setTitle(R.string.title_choose_remote_folder)
        EditTextUtils.setDisplayText(binding!!.currentDir, remoteViewModel.remoteAccount.displayName, 0)

        // The spinner is shown only when there is more than one account. The selection is set
        // before the listener is attached.
        if (remoteAccounts.size > 1) {
            binding!!.accountSpinner.visibility = View.VISIBLE
            binding!!.accountSpinner.adapter = remoteViewModel.accountAdapter
            val selectedAccountPosition =
                remoteViewModel.accountAdapter.findPositionById(remoteViewModel.remoteAccount.id)
            if (selectedAccountPosition >= 0) {
                binding!!.accountSpinner.setSelection(selectedAccountPosition)
            }
            binding!!.accountSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    Logger2.debug("RemoteDirChooser.account.onItemSelected: position={}", position)
                    val remoteAccount = remoteViewModel.accountAdapter.getItem(position) ?: return
                    EditTextUtils.setDisplayText(binding!!.currentDir, remoteAccount.displayName, 0)
                    val selectedAccountId = remoteAccount.id
                    // Choosing the account already in use only refreshes the label. A different
                    // account resets entries, used entries and cachedEntries, then returns to the
                    // new root.
                    if (!TextUtils.equals(selectedAccountId, remoteViewModel.remoteAccount.id)) {
                        remoteViewModel.remoteAccount = remoteAccount
                        browserModel.setEntries(null)
                        browserModel.setUsedEntries(HashMap())
                        remoteViewModel.cachedEntries = null
                        browserModel.setPath(rootPath())
                        updatePath(browserModel.path())
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    Logger2.debug("RemoteDirChooser.account.onNothingSelected")
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the key onCreate reads, so a recreated Activity reopens on the same
        // account.
        outState.putString("currentAccountId", remoteViewModel.remoteAccount.id)
    }

    override fun onStop() {
        // Dismisses the dialog when the Activity stops; createSubfolder's later dismiss then finds
        // null and does nothing.
        dismissProgressDialog()
        super.onStop()
    }
}
