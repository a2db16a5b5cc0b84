package app.compat

import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher

/** Runs a cloud log-in screen and takes its result. */
abstract class Authenticator {
    /** What [beginLogin] changed on the button, handed back to [endLogin]. */
    class AuthCallback(val wasEnabled: Boolean)

    abstract fun launch(launcher: ActivityResultLauncher<Intent>)

    /** Takes the log-in screen's result; true when the account got a session. */
    abstract fun handleResult(resultCode: Int, data: Intent?): Boolean

    /**
     * Disables the button while the log-in screen runs, so a second tap cannot launch it again.
     */
    fun beginLogin(button: View): AuthCallback = AuthCallback(button.isEnabled).also { button.isEnabled = false }

    fun endLogin(button: View, callback: AuthCallback?) {
        // Without a callback the button is simply enabled again.
        button.isEnabled = callback?.wasEnabled ?: true
    }

    open fun onLoginSucceeded() = Logger2.info("Login succeeded")

    open fun onLoginFailed() = Logger2.info("Login failed")
}
