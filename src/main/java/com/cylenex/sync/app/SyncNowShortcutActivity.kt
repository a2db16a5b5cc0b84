/*
 * Serves as both a home-screen shortcut provider and that shortcut's target. When asked to create
 * a shortcut, it returns a result describing a shortcut that reopens this activity. Otherwise it
 * starts a manual sync unless one is pending, cancelling or running, and shows a toast saying
 * which happened. Both paths finish at once without setting a layout.
 */
package com.cylenex.sync.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.cylenex.autosync.R
import com.cylenex.autosync.app.SyncService
import com.cylenex.autosync.sync.SyncMode
import com.cylenex.autosync.sync.SyncState

class SyncNowShortcutActivity : Activity() {

  private fun setShortcutResult() {
    val shortcutIntent = Intent(Intent.ACTION_MAIN).apply {
      // The shortcut relaunches this same activity by class name with ACTION_MAIN, so tapping it
      // takes the else branch in onCreate.
      setClassName(this@SyncNowShortcutActivity, SyncNowShortcutActivity::class.java.name)
    }
    val shIntent = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_sync_now)
    val intent = Intent().apply {
      putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
      putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.shortcut_name))
      putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shIntent)
    }
    setResult(RESULT_OK, intent)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    if (Intent.ACTION_CREATE_SHORTCUT == intent.action) {
      setShortcutResult()
      finish()
    } else {
      // Launch sync
      val syncState = SyncState.getInstance()
      val message = if (syncState.isPending || syncState.cancelling || syncState.isRunning) {
        R.string.sync_already_running
      } else {
        SyncService.launch(SyncMode.MANUAL_SYNC)
        R.string.sync_started
      }

      Toast.makeText(this, message, Toast.LENGTH_LONG).show()
      finish()
    }
  }
}
