/*
 * Exposes the app-lock screen's PIN field, its error text, the biometric error text and the
 * biometric and confirm buttons, each taken from find at construction; it defines no bind of its
 * own.
 */
package app.compat

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.cylenex.autosync.R

class ActivityAppLockBinding(component: DataBindingComponent?, root: View) : IdBinding(root) {
    val pinCode: EditText = find(R.id.pinCode)
    val pinCodeErrorMessage: TextView = find(R.id.pinCodeErrorMessage)
    val biometricErrorMessage: TextView = find(R.id.biometricErrorMessage)
    val biometricButton: Button = find(R.id.biometricButton)
    val confirmButton: Button = find(R.id.confirmButton)
}
