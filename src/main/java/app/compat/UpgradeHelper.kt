package app.compat

import android.app.Activity
import com.cylenex.autosync.app.AppDialogs

/** Opens the app's upgrade page. */
object UpgradeHelper {
    /**
     * Returns the object itself, so getInstance() callers reach the single instance.
     */
    fun getInstance() = this

    fun startUpgrade(activity: Activity) = AppDialogs.openUpgrade(activity)
}
