package com.cylenex.autosync.app

import android.app.Activity
import app.compat.AlertDialogBuilder
import com.cylenex.autosync.R
import com.cylenex.autosync.util.SystemInfo

/** What differs between the app's editions: the first screen without an account, the about box, the upgrade notice. */
object FlavorHelper {
    /**
     * Every edition starts at the login activity that AppDialogs names.
     */
    @JvmStatic fun getStartActivityClass(): Class<*> = AppDialogs.getLoginActivityClass()

    @JvmStatic
    fun showAbout(activity: Activity) {
        val info = SystemInfo.instance
        // With a null listener, OK only closes the dialog.
        AlertDialogBuilder(activity)
            .setTitle(info.getAppName())
            .setMessage(activity.getString(R.string.message_about, info.getVersionLabel()))
            .setPositiveButton(R.string.label_ok, null)
            .show()
    }

    /** New entitlements change the pages and limits, so the app restarts. */
    @JvmStatic fun onUpgradeDetected(activity: Activity, message: String) = AppDialogs.showRelaunchDialog(activity, message)
}
