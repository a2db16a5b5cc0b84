/*
 * Builds a support email from a required subject and question plus app and device details, then
 * hands it to an email app through ACTION_SENDTO. The activity closes only if an app accepts the
 * intent.
 */
package com.cylenex.autosync.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppDialogs
import com.cylenex.autosync.app.BaseActivity
import app.compat.ActivityContactSupportBinding

class ContactSupportActivity : BaseActivity() {

    private lateinit var binding: ActivityContactSupportBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.title_contact_support)
        binding = bindContentView(R.layout.activity_contact_support)

        binding.supportEmailText.setText(AppDialogs.getSupportEmail())
        binding.sendButton.setOnClickListener {
            sendSupportEmail()
        }
    }

    fun sendSupportEmail() {
        // Trimmed, so a whitespace-only subject counts as empty.
        val subject = binding.subjectText.text?.trim().toString()
        // Validation stops at the first empty field and marks only that field's layout.
        if (subject.isEmpty()) {
            binding.subjectLayout.error = getString(R.string.message_required_field)
            return
        }
        val question = binding.questionText.text?.trim().toString()
        if (question.isEmpty()) {
            binding.questionLayout.error = getString(R.string.message_required_field)
            return
        }

        val sysInfo = systemInfo
        val body = buildString {
            append("I am using ")
            append(sysInfo.getAppName())
            append(" ")
            append(sysInfo.getVersionName())
            append(" on ")
            append(sysInfo.getManufacturer())
            append(" ")
            append(sysInfo.deviceName)
            append(", Android ")
            append(sysInfo.getRelease())
            append(".\n\nI have the following question/issue with the app:")
        }

        // Uri.encode keeps spaces, ampersands and newlines in the user's text from breaking the
        // query. A subject of "Crash" is sent as "Crash [Sync 2.1]".
        val uri = Uri.parse(
            "mailto:" + AppDialogs.getSupportEmail() +
                    "?subject=" + Uri.encode("$subject [${sysInfo.getAppName()} ${sysInfo.getVersionName()}]") +
                    "&body=" + Uri.encode("$body\n\n$question")
        )
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // finish runs only after a successful start; if no app handles mailto, a toast is shown
        // and the typed text stays on screen.
        try {
            startActivity(intent)
            finish()
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.message_no_email_app, Toast.LENGTH_LONG).show()
        }
    }
}
