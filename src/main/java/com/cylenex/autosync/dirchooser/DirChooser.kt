package com.cylenex.autosync.dirchooser

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.cylenex.autosync.R
import com.cylenex.autosync.app.BaseActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.compat.DirChooserBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Base of the folder choosers: browses folders level by level and returns the chosen path.
 * Extras: "currentDir" (the folder to start at), "currentDirExist" (false offers to create it),
 * "defaultNewFolderName" (suggested name of a new folder).
 */
abstract class DirChooser : BaseActivity() {
    class DirListing(val path: String, val entries: List<Any>?, val errorMessage: String?)

    /** The browsing state, kept across recreation. */
    class BrowserModel : ViewModel() {
        private var path: String? = null
        private var entries: MutableList<String>? = null
        private var usedEntries = HashMap<String, Set<String>>()
        val cache = HashMap<String, MutableList<Any>>()

        fun path() = path ?: ""
        fun hasPath() = path != null
        fun setPath(value: String) { path = value }
        /** Lower-case paths of the folders other pairs use (see [knownNames]); null until built. */
        fun entries() = entries
        fun setEntries(value: MutableList<String>?) { entries = value }
        fun usedEntries() = usedEntries
        fun setUsedEntries(value: HashMap<String, Set<String>>) { usedEntries = value }
    }

    lateinit var browserModel: BrowserModel
    var binding: DirChooserBinding? = null
    /** Listings by path; an entry is a name, or at the root of some accounts a storage space. */
    val entriesCache get() = browserModel.cache
    private var loadJob: Job? = null

    abstract suspend fun fetchEntries(path: String): DirListing
    abstract fun createSubfolder(name: String?)
    abstract fun rootPath(): String
    abstract fun parentPath(): String
    abstract fun knownNames(): List<String>
    abstract fun isNavigable(path: String): Boolean
    abstract fun isSelectable(path: String): Boolean
    abstract fun doSelect(view: View?)
    open fun currentErrorMessage(): CharSequence? = null

    /** Shared, trash and archive folders and the account root may be chosen. */
    fun permissions() = this
    fun allowsSharedFolders() = true
    fun allowsRootFolder() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        browserModel = ViewModelProvider(this)[BrowserModel::class.java]
        val b = DirChooserBinding.inflate(layoutInflater)
        binding = b
        setContentView(b.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        b.list.setOnItemClickListener { parent, _, position, _ -> openEntry(parent.getItemAtPosition(position) as String) }
        b.selectButton.setOnClickListener { doSelect(it) }
        b.newFolderButton.setOnClickListener { askFolderName() }
        val start = intent.getStringExtra("currentDir")
        if (!browserModel.hasPath()) {
            browserModel.setPath(if (start.isNullOrEmpty()) rootPath() else start)
            if (!start.isNullOrEmpty() && !intent.getBooleanExtra("currentDirExist", true)) {
                MaterialAlertDialogBuilder(this).setMessage(getString(R.string.message_create_missing_folder, start))
                    .setPositiveButton(R.string.ok) { _, _ -> createSubfolder(null) }
                    .setNegativeButton(R.string.cancel) { _, _ -> browserModel.setPath(rootPath()); updatePath(rootPath()) }
                    .show()
            }
        }
        updatePath(browserModel.path())
    }

    /** Shows [path] and its folders, listing them first unless they are cached. */
    open fun updatePath(path: String) {
        val b = binding ?: return
        b.currentDir.text = path
        val selectable = isSelectable(path)
        b.selectButton.isEnabled = selectable
        showMessage(if (selectable) null else currentErrorMessage())
        loadJob?.cancel()
        val cached = entriesCache[path]
        if (cached != null) {
            b.progress.visibility = View.GONE
            showEntries(path, cached)
            return
        }
        b.list.adapter = null
        b.progress.visibility = View.VISIBLE
        loadJob = lifecycleScope.launch {
            val listing = fetchEntries(path)
            b.progress.visibility = View.GONE
            when {
                listing.entries == null -> showMessage(listing.errorMessage ?: getString(R.string.message_cannot_list_folder))
                listing.path != path -> updatePath(listing.path)
                else -> showEntries(path, listing.entries)
            }
        }
    }

    private fun showMessage(text: CharSequence?) {
        binding?.message?.text = text
        binding?.message?.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun showEntries(path: String, entries: List<Any>) {
        val names = entries.map { it.toString() }
        val used = browserModel.usedEntries().getOrPut(path) {
            names.filter { knownNames().contains(childPath(path, it).lowercase(Locale.getDefault())) }.toSet()
        }
        binding?.list?.adapter = createAdapter(names, used)
    }

    /** Folders that other pairs already use show in bold. */
    open fun createAdapter(entries: List<String>, usedEntries: Set<String>): ArrayAdapter<String> =
        object : ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.setTypeface(null, if (getItem(position) in usedEntries) Typeface.BOLD else Typeface.NORMAL)
                return view
            }
        }

    /** ".." goes up; any other name goes into that folder where it can be browsed. */
    open fun openEntry(name: String) {
        val path = if (name == "..") parentPath() else childPath(browserModel.path(), name)
        if (!isNavigable(path)) return
        browserModel.setPath(path)
        updatePath(path)
    }

    protected fun childPath(parent: String, name: String) = if (parent.endsWith("/")) parent + name else "$parent/$name"

    private fun askFolderName() {
        val input = EditText(this)
        input.setText(intent.getStringExtra("defaultNewFolderName"))
        MaterialAlertDialogBuilder(this).setTitle(R.string.title_new_folder).setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                val name = input.text.toString().trim()
                if (name.isNotEmpty() && !name.contains('/')) createSubfolder(name)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
