package com.cylenex.autosync.settings

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import com.cylenex.autosync.R
import com.cylenex.autosync.app.BaseActivity
import com.cylenex.autosync.app.WifiSelectorActivity
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.util.Utils
import app.compat.ActivityAccountEditBinding
import app.compat.AlertDialogBuilder
import app.compat.AppContext
import app.compat.AppRegistry
import app.compat.CloudAccount
import app.compat.EditTextUtils
import app.compat.LinkTextHelper
import app.compat.StringTemplate
import java.io.Serializable
import kotlin.math.ceil

class AccountEditActivity : BaseActivity() {

  /**
   * Input field values of the account edit screen.
   */
  @Keep
  data class Values(
    var accountName: String,
    var smartChangeDetection: Boolean,
    var wifiAllowlist: Array<String>,
  ) : Serializable

  /**
   * ViewModel to hold account state and its input field values across configuration changes and
   * provide additional methods to query account states.
   */
  class AccountViewModel(app: Application) : AndroidViewModel(app) {
    lateinit var account: CloudAccount
    var values: Values? = null

    val cloudName get() = account.cloudName
    val email get() = account.email
    val isConnected get() = account.isConnected()
    val folderName get() = account.folderName
    val quotaSummary: String?
      get() = if (!account.isConnected() || account.usedQuota == 0L && account.totalQuota == 0L) {
        null
      } else if (account.usedQuota < 0) {
        null
      } else if (account.totalQuota <= 0) {
        StringTemplate.from(AppContext.get(), R.string.usedOnlyQuota)
          .put("used_quota", Utils.formatSize(account.usedQuota)).format().toString()
      } else {
        // Rounded up, so any nonzero usage shows at least 1%; e.g. 1 byte used of 1000 gives 1%,
        // and 999 of 1000 gives 100%.
        val usedPercentage = ceil(account.usedQuota * 100.0 / account.totalQuota).toInt()
        val usedQuotaWithPercentage = String.format("%s (%s%%)", Utils.formatSize(account.usedQuota), usedPercentage)
        StringTemplate.from(AppContext.get(), R.string.usedQuota)
          .put("used_quota", usedQuotaWithPercentage)
          .put("total_quota", Utils.formatSize(account.totalQuota)).format().toString()
      }
    val quotaText get() = account.quotaText
    val accountColor get() = account.accountColor
    val maxParallelism get() = EditTextUtils.maxParallelism(AppContext.get())
    fun isWifiFeatureEnabled() = AppRegistry.isWifiFeatureEnabled()
  }

  //
  // Instance variables
  //

  private lateinit var viewModel: AccountViewModel
  private lateinit var binding: ActivityAccountEditBinding
  private lateinit var wifiSelectorLauncher: ActivityResultLauncher<Intent>

  //
  // Lifecycle events
  //

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Assert we have the account id
    val extras = savedInstanceState ?: intent.extras
    val accountId = extras?.getString(EXTRA_ACCOUNT_ID)
    if (accountId == null) {
      finish()
      return
    }
    val account = CloudAccount.fromId(accountId)
    if (account == null) {
      finish()
      return
    }

    // Set up toolbar
    title = StringTemplate.from(this, R.string.editTitle)
      .put("cloud_name", account.cloudName).format()
    supportActionBar?.setHomeAsUpIndicator(R.drawable.home_up_indicator)

    // Replace back press with custom logic if Values have changes
    onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        this@AccountEditActivity.finishOnHome()
      }
    })

    // Bind views and data
    binding = bindContentView(R.layout.activity_account_edit)
    viewModel = ViewModelProvider(this)[AccountViewModel::class.java]
    viewModel.account = account
    // Only seed the form from the account on first creation; after a configuration change the
    // ViewModel already holds the user's unsaved edits, which must not be overwritten.
    if (viewModel.values == null) {
      viewModel.values = Values(
        accountName = account.accountName,
        smartChangeDetection = account.smartChangeDetection,
        wifiAllowlist = account.wifiAllowlist
      )
    }
    binding.viewModel = viewModel

    // Initialize Wi-Fi selector if feature is enabled, otherwise hide the provided UI elements
    if (AppRegistry.isWifiFeatureEnabled()) {
      // Set up the Wi-Fi selector launcher
      wifiSelectorLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
      ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
          val data = result.data
          val selectedWifis = data?.getStringArrayExtra("com.cylenex.selectedWifis")
          // A missing extra clears the allowlist rather than keeping the old one, which in turn
          // unchecks the Wi-Fi toggle in updateWifiSummary.
          viewModel.values!!.wifiAllowlist = selectedWifis ?: arrayOf()
          updateWifiSummary()
        }
      }

      // On toggling to wi-fi enabled, launch the Wi-Fi selector
      binding.autosyncWifi.setOnClickListener { v: View ->
        if (binding.autosyncWifi.isChecked)
          launchWifiSelector()
        else {
          binding.autosyncSelectedWifis.visibility = View.GONE
          // Unchecking clears the allowlist immediately, so saving after unchecking stores an
          // empty list.
          viewModel.values?.wifiAllowlist = arrayOf()
        }
      }
      // Sync the toggle and summary with the initial allowlist, since the checkbox state is
      // derived from whether the list is empty.
      updateWifiSummary()
    } else {
      binding.smartChangeDetection.visibility = View.GONE
      binding.autosyncWifi.visibility = View.GONE
      binding.autosyncSelectedWifis.visibility = View.GONE
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.account_edit, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.save -> {
        saveAccount()
        true
      }
      R.id.delete -> {
        confirmDelete()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun finishOnHome(): Boolean {
    // Check for any form value changes, cancel back nav if there are any
    readInputs()
    val values = viewModel.values
    if (values != null && (
        !viewModel.account.accountName.equals(values.accountName) ||
        !viewModel.account.smartChangeDetection.equals(values.smartChangeDetection) ||
        !viewModel.account.wifiAllowlist.contentEquals(values.wifiAllowlist))
    ) {
      AlertDialogBuilder(this)
        .setMessage(R.string.discardChanges)
        .setNegativeButton(R.string.discard) { dialog, which -> onCancelDialog(this, dialog, which) }
        .setPositiveButton(R.string.stay, null)
        .show()
      // Returning true consumes the navigation; the activity finishes only if the user picks
      // discard in the dialog.
      return true
    }

    // No value changes, proceed with back nav
    return super.finishOnHome()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Keep form inputs in the view model
    readInputs()

    // Remember accountId for re-creation
    outState.putString(EXTRA_ACCOUNT_ID, viewModel.account.accountId)
  }

  //
  // Data handlers
  //

  /** Reads data from activity form input into the ViewModel [AccountViewModel.values] */
  private fun readInputs() {
    // Update view model metadata using the form inputs
    viewModel.values?.apply {
      // Surrounding whitespace is trimmed, so a name differing only by spaces is not treated as a
      // change.
      accountName = binding.accountName.text.trim().toString()
      smartChangeDetection = binding.smartChangeDetection.isChecked
    }
  }

  /** Saves the changes in the user interface input for the current selected account */
  private fun saveAccount() {
    // Get view model metadata from user interface
    readInputs()

    // Save the value in view model to the account object and close the activity
    viewModel.account.apply {
      accountName = viewModel.values!!.accountName
      smartChangeDetection = viewModel.values!!.smartChangeDetection
      // When the Wi-Fi feature is off its fields are hidden, so the stored allowlist is left
      // untouched.
      if (AppRegistry.isWifiFeatureEnabled())
        wifiAllowlist = viewModel.values!!.wifiAllowlist
    }.saveAccount()

    setResult(ACCOUNT_MODIFIED)
    finish()
  }

  //
  // Wifi management methods
  //

  /** Launches the activity for selecting the Wi-Fis that can initiate sync */
  private fun launchWifiSelector() {
    val intent = Intent(this, WifiSelectorActivity::class.java)
    val currentSelection = viewModel.values?.wifiAllowlist ?: arrayOf()

    // The extra is added only when there is a selection, so the selector sees no extra rather than
    // an empty array.
    if (currentSelection.isNotEmpty()) {
      intent.putExtra("com.cylenex.selectedWifis", currentSelection)
    }

    wifiSelectorLauncher.launch(intent)
  }

  /** Updates the summary text of selected Wi-Fis in the UI */
  private fun updateWifiSummary() {
    // values is null only before onCreate seeds it; the early return avoids the non-null assertion
    // below.
    if (viewModel.values == null)
      return

    val wifis = viewModel.values!!.wifiAllowlist
    if (wifis.isNotEmpty()) {
      binding.autosyncWifi.isChecked = true
      binding.autosyncSelectedWifis.visibility = View.VISIBLE

      // Update summary text - a bold "change" link followed by the Wi-Fi names
      val flatWifis = TextUtils.join(", ", wifis)
      val changeLabel = getString(R.string.changeWifi)
      val html = "<b>" +
          "<a href=\"#\">" +
          "(" + changeLabel + ")" +
          "</a>" +
          "</b> " +
          Html.escapeHtml(flatWifis)
      LinkTextHelper.setHtmlWithLink(binding.autosyncSelectedWifis, html) {
        launchWifiSelector()
      }
    } else {
      binding.autosyncWifi.isChecked = false
      binding.autosyncSelectedWifis.visibility = View.GONE
    }
  }

  //
  // Button handlers
  //

  fun doConnect(v: View) {
    val account = viewModel.account
    val intent = Intent().putExtra(EXTRA_ACCOUNT_ID, account.accountId)
    // The caller receives the account id with ACCOUNT_CONNECT and is expected to perform the
    // connection itself; this screen saves nothing.
    setResult(ACCOUNT_CONNECT, intent)
    finish()
  }

  //
  // Dialog call backs and support methods
  //

  private fun confirmDelete() {
    val account = viewModel.account
    // Deletion is only confirmed when folder pairs reference this account; otherwise the result is
    // returned straight away.
    val folderPairs = FolderPair.findByAccountId(account.accountId)

    // If no folder pairs use this account, delete without confirmation.
    if (folderPairs.isEmpty()) {
      val intent = Intent().putExtra(EXTRA_ACCOUNT_ID, account.accountId)
      setResult(ACCOUNT_DELETED, intent)
      finish()
      return
    }

    // Account belongs to at least one folder pair, create delete confirmation dialog
    val message = StringTemplate.from(this, R.string.deleteAccountMessage)
      .put("cloud_name", viewModel.cloudName).format()
    AlertDialogBuilder(this)
      .setTitle(R.string.deleteAccountTitle)
      .setMessage(message)
      .setPositiveButton(R.string.delete) { dialog, which -> onDeleteConfirmed(account, this, dialog, which) }
      .setNegativeButton(R.string.cancel, null)
      .show()
  }

  companion object {
    const val EXTRA_ACCOUNT_ID = "accountId"

    // Activity result codes
    const val ACCOUNT_MODIFIED = 2
    const val ACCOUNT_DELETED = 3
    const val ACCOUNT_CONNECT = 4

    private fun onDeleteConfirmed(
      account: CloudAccount,
      activity: AccountEditActivity,
      dialog: DialogInterface,
      which: Int
    ) {
      // Send account ID for deletion and close the activity
      val intent = Intent().putExtra(EXTRA_ACCOUNT_ID, account.accountId)
      activity.setResult(ACCOUNT_DELETED, intent)
      activity.finish()
    }

    private fun onCancelDialog(
      activity: AccountEditActivity,
      dialog: DialogInterface,
      which: Int
    ) {
      activity.finish()
    }
  }

}
