/*
 * Shows the connected account's cloud name and email, filled into a string template, and posts
 * ConnectedEvent when Next is tapped; SetupActivity reacts by moving on.
 */
package com.cylenex.autosync.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.compat.CloudAccount
import app.compat.StringTemplate
import com.cylenex.autosync.R
import org.greenrobot.eventbus.EventBus

/** Setup step: the account is connected; Next goes on to the folder pair. */
class SetupConnectedFragment : Fragment() {
    /**
     * This is an empty marker; SetupActivity tells it apart only by its type.
     */
    class ConnectedEvent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.setup_account_connected_fragment, container, false)
        val account = CloudAccount.first()
        // When no account exists, both template values are null.
        view.findViewById<TextView>(R.id.connectedText)!!.text = StringTemplate.from(this, R.string.label_account_connected)
            .put("cloud_name", account?.cloudName).put("email", account?.userEmail).format()
        view.findViewById<View>(R.id.nextButton)!!.setOnClickListener { EventBus.getDefault().post(ConnectedEvent()) }
        return view
    }
}
