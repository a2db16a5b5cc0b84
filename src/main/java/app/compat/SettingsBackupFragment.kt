/*
 * Lets the user back up and restore the app's default shared preferences through the system
 * document pickers. onCreatePreferences registers one picker launcher per action and points each
 * preference click at it. The picked Uri goes to backupSettings or restoreSettings, and a null Uri
 * means the picker was dismissed. Backups copy the raw preferences XML through XorOutputStream.
 * Restores accept that encoding or plain XML, write each typed entry back and turn auto sync off.
 */
package app.compat

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.cylenex.autosync.R
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.settings.SettingsBaseFragment
import com.cylenex.autosync.util.Utils
import java.io.File
import java.io.FileInputStream
import java.io.FilterInputStream
import java.io.FilterOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.experimental.xor
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource

class SettingsBackupRestoreFragment : SettingsBaseFragment() {

  private fun createBackupFileName(): String {
    // Locale.US keeps the timestamp in ASCII digits on any device, giving a name such as
    // prefix_yyyyMMdd_HHmmss.backup.
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    return AppContext.get().getString(R.string.backup_file_prefix) + "_$timeStamp.backup"
  }

  private fun backupSettings(activity: Activity, uri: Uri?) {
    if (uri == null) {
      // User canceled
      return
    }

    Utils.logEvent("backup-settings")

    // Reaches the shared_prefs directory next to filesDir, where the default preferences file is
    // named after the package.
    val settingsFile = File(activity.filesDir, "../shared_prefs/${activity.packageName}_preferences.xml")

    try {
      val src = FileInputStream(settingsFile)
      val out = activity.contentResolver.openOutputStream(uri)!!
      val dst = XorOutputStream(out)
      Utils.copyStream(src, dst)
      dst.close()
      out.close()
    } catch (ex: Exception) {
      Logger2.error("Failed to backup settings: {} => {}", settingsFile.path, uri, ex)
      Utils.showMessageRes(activity, R.string.backup_failed)
    }
  }

  private fun onBackupLocationPicked(uri: Uri?) {
    backupSettings(activityOrThrow(), uri)
  }

  /**
   * Returns true so the click counts as handled, even when no picker app exists and the launch
   * fails.
   */
  private fun onBackupPreferenceClick(backupToFile: ActivityResultLauncher<String>, preference: Preference): Boolean {
    try {
      backupToFile.launch(createBackupFileName())
    } catch (ex: ActivityNotFoundException) {
      Logger2.error("Cannot select backup file using Intent.ACTION_CREATE_DOCUMENT", ex)
    }
    return true
  }

  private fun onRestoreLocationPicked(uri: Uri?) {
    restoreSettings(activityOrThrow(), uri)
  }

  private fun onRestorePreferenceClick(restoreFromFile: ActivityResultLauncher<Array<String>>, preference: Preference): Boolean {
    try {
      restoreFromFile.launch(arrayOf("*/*"))
    } catch (ex: ActivityNotFoundException) {
      Logger2.error("Cannot select backup file using Intent.ACTION_OPEN_DOCUMENT", ex)
    }
    return true
  }

  private fun restoreSettings(activity: Activity, uri: Uri?) {
    if (uri == null) {
      // User canceled
      return
    }

    Utils.logEvent("restore-settings")

    try {
      val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()

      var input = activity.contentResolver.openInputStream(uri)!!
      val head = ByteArray(5)
      // read may return fewer than five bytes, or -1 on an empty file, so only a full five-byte
      // header counts as plain XML; the Uri is then reopened so parsing starts at the first byte.
      val headSize = input.read(head)
      input.close()

      // Plain XML starts with "<?xml"; anything else is read as XOR-encoded
      input = activity.contentResolver.openInputStream(uri)!!
      val dbf = DocumentBuilderFactory.newInstance()
      val builder = dbf.newDocumentBuilder()
      // Never resolve external entities referenced by the chosen file
      builder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
      // A plain file begins with bytes 3C 3F 78 6D 6C and is parsed directly; an encoded backup
      // starts with 0x3C xor 0xA2 = 0x9E, fails the test and is decoded through XorInputStream.
      val xmlRoot = if (headSize == 5 && head.toString(Charsets.UTF_8) == "<?xml") {
        builder.parse(input)
      } else {
        val xor = XorInputStream(input)
        val result = builder.parse(xor)
        xor.close()
        result
      }
      input.close()

      // Only direct children of the root element are read; whitespace text nodes between entries
      // fail the element check and are skipped.
      var node = xmlRoot.documentElement.firstChild
      while (node != null) {
        if (node.nodeType == Node.ELEMENT_NODE) {
          val e = node as Element
          val type = e.nodeName
          val key = e.getAttribute("name")
          // Only int, long, string and boolean entries are restored; boolean is true only for the
          // exact text "true". A non-numeric value makes toInt or toLong throw, ending in the
          // catch before apply, so nothing is written.
          when (type) {
            "int" -> editor.putInt(key, e.getAttribute("value").toInt())
            "long" -> editor.putLong(key, e.getAttribute("value").toLong())
            "string" -> editor.putString(key, e.textContent)
            "boolean" -> editor.putBoolean(key, e.getAttribute("value") == "true")
          }
        }
        node = node.nextSibling
      }

      // Restored settings start with auto sync turned off
      editor.putBoolean("PREF_AUTOSYNC_ENABLED", false)
      // Keys missing from the backup keep their current values, because the editor is never
      // cleared; apply saves asynchronously.
      editor.apply()

      AlertDialogBuilder(activity)
        .setMessage(activity.getString(R.string.restore_done))
        .setNeutralButtonRes(R.string.dialog_button, { dialog, which ->
          onRestoreConfirmed(dialog, which)
        })
        .show()
    } catch (ex: Exception) {
      Logger2.error("Failed to restore settings from backup", ex)
      Utils.showMessageRes(activity, R.string.restore_failed)
    }
  }

  private fun onRestoreConfirmed(dialog: DialogInterface, which: Int) {
    SyncApp.onSettingsRestored()
  }

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    addPreferencesFromResource(R.xml.backup_settings)
    val screen = this.preferenceScreen

    // Setup create file handler
    val backupPickerLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri: Uri? -> onBackupLocationPicked(uri) }
    // The !! fails at creation if backup_settings lacks this key; the same holds for the restore
    // preference below.
    val backupPreference = screen.findPreference<Preference>("PREF_BACKUP_SETTINGS")!!
    backupPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener { pref -> onBackupPreferenceClick(backupPickerLauncher, pref) }

    // Setup open file handler
    val restorePickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? -> onRestoreLocationPicked(uri) }
    val restorePreference = screen.findPreference<Preference>("PREF_RESTORE_SETTINGS")!!
    restorePreference.onPreferenceClickListener = Preference.OnPreferenceClickListener { pref -> onRestorePreferenceClick(restorePickerLauncher, pref) }
  }

  companion object

  /**
   * XOR with 0xA2 undoes XorOutputStream, since applying the same XOR twice gives back the
   * original byte.
   */
  internal class XorInputStream(input: InputStream) : FilterInputStream(input) {
    override fun read(): Int {
      val b = super.read()
      return if (b < 0) b else b xor 0xA2
    }

    override fun read(buffer: ByteArray?, off: Int, len: Int): Int {
      if (buffer == null) {
        return -1
      }

      val read = super.read(buffer, off, len)
      // Decodes only the bytes actually read, starting at off; a -1 result gives an empty range.
      for (i in 0..<read) {
        buffer[off + i] = (buffer[off + i] xor 0xA2.toByte())
      }
      return read
    }
  }

  /**
   * Only the single-byte write is overridden; FilterOutputStream's array writes call it for each
   * byte, so every byte is encoded.
   */
  internal class XorOutputStream(private val stream: OutputStream) : FilterOutputStream(stream) {
    override fun write(i: Int) {
      stream.write(i xor 0xA2)
    }
  }
}
