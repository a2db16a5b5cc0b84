/*
 * Looks up the contact-support screen's views by id when the binding is built from its root view,
 * so the screen reads them as ready fields.
 */
package app.compat

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.cylenex.autosync.R
import com.google.android.material.textfield.TextInputLayout

/**
 * Each field is filled through IdBinding's find while the object is constructed, in declaration
 * order.
 */
class ActivityContactSupportBinding(component: DataBindingComponent?, root: View) : IdBinding(root) {
    val supportEmailText: TextView = find(R.id.supportEmailText)
    val subjectLayout: TextInputLayout = find(R.id.subjectLayout)
    val subjectText: EditText = find(R.id.subjectText)
    val questionLayout: TextInputLayout = find(R.id.questionLayout)
    val questionText: EditText = find(R.id.questionText)
    val sendButton: Button = find(R.id.sendButton)
}
