/*
 * Lock screen that unlocks either through a biometric prompt or by typing a PIN. Both paths end
 * the same way: ActivityMonitor.onUnlocked is called, the result is set to RESULT_OK and the
 * activity finishes. A wrong PIN calls ActivityMonitor.onLocked, and so does every resume. The
 * intent extra "cancelable" decides whether the user can leave through Back or the up button
 * without unlocking. The biometric prompt opens by itself on create when fingerprint unlock is
 * enabled in SyncSettings, and the PIN is checked on every text change, so a correct PIN unlocks
 * without pressing confirm.
 */
package com.cylenex.autosync.applock

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.cylenex.autosync.R
import com.cylenex.autosync.app.BaseActivity
import com.cylenex.autosync.sync.SyncSettings
import app.compat.ActivityAppLockBinding
import app.compat.ActivityMonitor
import app.compat.KeyboardUtils

class AppLockActivity : BaseActivity() {

    companion object

    private lateinit var binding: ActivityAppLockBinding

    /**
     * Comes from the "cancelable" intent extra and defaults to false.
     */
    private var cancelable = false

    /**
     * A null error hides the message area. Focus and the keyboard always move to the PIN field, so
     * the user can fall back to typing the PIN.
     */
    private fun showError(error: CharSequence?) {
        binding.biometricErrorMessage.text = error
        binding.biometricErrorMessage.visibility =
            if (error != null) View.VISIBLE else View.GONE
        binding.pinCode.requestFocus()
        KeyboardUtils.showKeyboard(binding.pinCode)
    }

    private fun startBiometricPrompt() {
        // The main executor makes the callbacks run on the UI thread, where setResult and finish
        // are called.
        val executor = ContextCompat.getMainExecutor(this)
        val biometricPrompt = BiometricPrompt(this, executor,
            object : BiometricPrompt.AuthenticationCallback() {
                // This also runs when the user taps the "use PIN code" negative button, so the
                // error area is cleared and the PIN field gets focus.
                override fun onAuthenticationError(errorCode: Int,
                                                   errString: CharSequence) {
                    showError(null)
                }

                // Called for a single unrecognised attempt.
                override fun onAuthenticationFailed() {
                    showError(null)
                }

                override fun onAuthenticationSucceeded(
                    result: BiometricPrompt.AuthenticationResult) {

                    ActivityMonitor.onUnlocked()
                    setResult(RESULT_OK)
                    finish()
                }
            })

        // PromptInfo.Builder.build requires negative button text when device credentials are not
        // allowed; here that button leads to PIN entry.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getSystemInfo().appName)
            .setSubtitle(getString(R.string.biometric_prompt_subtitle))
            .setNegativeButtonText(getString(R.string.label_use_pin_code))
            .build()
        biometricPrompt.authenticate(promptInfo)
    }

    private fun validatePinAndShowError() {
        if (!checkPin()) {
            binding.pinCodeErrorMessage.visibility = View.VISIBLE
            binding.pinCode.requestFocus()
            KeyboardUtils.showKeyboard(binding.pinCode)
        }
    }

    private fun checkPin(): Boolean {
        // Surrounding spaces are trimmed, and empty input is rejected without calling onLocked.
        val p = binding.pinCode.text.toString().trim()
        if (p.isEmpty()) return false

        if (SyncSettings.getInstance().checkPasscode(p)) {
            ActivityMonitor.onUnlocked()
            setResult(RESULT_OK)
            finish()
            return true
        } else {
            // Every mismatch reaches this line, including the partial PINs checked while typing,
            // so each keystroke before the last digit also calls onLocked.
            ActivityMonitor.onLocked()
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = bindContentView(R.layout.activity_app_lock) as ActivityAppLockBinding

        val name = getSystemInfo().appName
        setTitle(name)

        cancelable = intent.getBooleanExtra("cancelable", false)
        supportActionBar?.setDisplayHomeAsUpEnabled(cancelable)

        // The callback is always enabled, so it consumes Back; when the screen is not cancelable,
        // Back does nothing.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (cancelable) finish()
            }
        })

        // The prompt opens right away, and the button lets the user reopen it after dismissing it.
        if (SyncSettings.getInstance().isFingerprintUnlockEnabled) {
            startBiometricPrompt()
            binding.biometricButton.setOnClickListener { startBiometricPrompt() }
        } else {
            // Without biometrics, the error area is hidden and the keyboard opens on the PIN
            // field.
            showError(null)
            binding.biometricButton.visibility = View.GONE
        }

        binding.pinCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any earlier PIN error is hidden as soon as the text changes. Mismatches found
                // while typing do not show the error again; only Done and the confirm button do
                // that.
                binding.pinCodeErrorMessage.visibility = View.INVISIBLE
                // check passcode if it's entered correctly, so that the user
                // doesn't have to click the Unlock button
                checkPin()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Returning true for Done consumes the action; other IME actions keep their default
        // handling.
        binding.pinCode.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validatePinAndShowError()
                true

            } else false
        }

        binding.confirmButton.setOnClickListener { validatePinAndShowError() }
    }

    override fun onResume() {
        super.onResume()
        // Each time the screen comes to the foreground, the app is marked locked again.
        ActivityMonitor.onLocked()
    }
}
