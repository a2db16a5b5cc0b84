package app.compat

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

/** Connects a new account through its [Authenticator] and reports the outcome to a [Callback]. */
class CloudConnector(private val authenticator: Authenticator) {
    abstract class Callback {
        abstract fun onConnectStarted()
        abstract fun onConnectFailed()
    }

    /** Posted on the event bus when a provider's sign-in fails with a message to show. */
    class ErrorMessage(private val messageRes: Int) {
        fun getMessageRes() = messageRes
    }

    /**
     * Null until setCallback; results that arrive earlier reach no one.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun startAuthentication(launcher: ActivityResultLauncher<Intent>) = authenticator.launch(launcher)

    fun handleAuthResult(resultCode: Int, data: Intent?) {
        // Exactly one callback method runs per result, chosen by the authenticator's handleResult.
        if (authenticator.handleResult(resultCode, data)) callback?.onConnectStarted() else callback?.onConnectFailed()
    }

    /** Log-in screens here report through [handleAuthResult]; none uses a request code. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    fun resume() {}
}
