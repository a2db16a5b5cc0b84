/*
 * Wraps the login screen's root view and looks up its views by id through find while the object is
 * constructed. Each property is therefore set once and points into root: the e-mail input layout
 * and input, the password and mfaCode inputs, loginPanel and mfaPanel, error text, progress bar
 * and connect button.
 */
package app.compat

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.cylenex.autosync.R
import com.google.android.material.textfield.TextInputLayout

class MegaLoginBinding(component: DataBindingComponent?, root: View) : IdBinding(root) {
    val emailInputLayout: TextInputLayout = find(R.id.emailInputLayout)
    val emailInput: EditText = find(R.id.emailInput)
    val passwordInput: EditText = find(R.id.passwordInput)
    val mfaCode: EditText = find(R.id.mfaCode)
    val loginPanel: View = find(R.id.loginPanel)
    val mfaPanel: View = find(R.id.mfaPanel)
    val errorText: TextView = find(R.id.errorText)
    val progressBar: ProgressBar = find(R.id.progressBar)
    val connectAccountButton: Button = find(R.id.connectAccountButton)
}
