/*
 * Static UI helpers: a dialog whose OK button restarts the app through SyncApp.restart, a way to
 * open UpgradeActivity, and getters that read URLs, names and an email address from string
 * resources through AppContext.
 */
package com.cylenex.autosync.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import com.cylenex.autosync.R
import app.compat.AlertDialogBuilder
import app.compat.AppContext

object AppDialogs {
    /**
     * Both parameters are ignored, so any click on the positive button restarts the app.
     */
    private fun onRelaunchConfirmed(dialog: DialogInterface?, which: Int) {
        SyncApp.restart()
    }

    fun showRelaunchDialog(activity: Activity, message: String? = null) {
        // A null message falls back to R.string.message_requires_app_relaunch.
        val msg: String = message ?: activity.getString(R.string.message_requires_app_relaunch)
        AlertDialogBuilder(activity)
            .setTitle(R.string.app_name)
            .setMessage(msg)
            .setPositiveButton(
                R.string.label_ok,
                DialogInterface.OnClickListener(AppDialogs::onRelaunchConfirmed)
            )
            .show()
    }

    /**
     * Same as openUpgrade: both start UpgradeActivity from the given activity.
     */
    fun showUpgrade(activity: Activity) = openUpgrade(activity)

    fun openUpgrade(activity: Activity) {
        val intent: Intent = Intent(activity, UpgradeActivity::class.java)
        activity.startActivity(intent)
    }

    val logFileName: String
        get() = AppContext.get().getString(R.string.logfile)

    /**
     * The class name is read from a string resource and loaded by reflection. If the name cannot
     * be found, it is rethrown as a RuntimeException carrying that name, so a bad resource value
     * fails at this call.
     */
    fun getLoginActivityClass(): Class<*> {
        val name: String = AppContext.get().getString(R.string.login_activity_class)
        try {
            return Class.forName(name)
        } catch (e: ClassNotFoundException) {
            throw RuntimeException("Cannot create login activity " + name, e)
        }
    }

    fun getExtSdMoreInfoUrl(): String {
        return AppContext.get().getString(R.string.lollipop_extsd_more_info_url)
    }

    fun getSupportEmail(): String {
        return AppContext.get().getString(R.string.support_email)
    }

    fun getSyncTestFolderName(): String {
        return AppContext.get().getString(R.string.sync_test_folder_name)
    }

    fun getUserGuideUrl(): String {
        return AppContext.get().getString(R.string.user_guide_url)
    }

    fun getUpgradesUrl(): String {
        return AppContext.get().getString(R.string.upgrades_url)
    }
}
