/*
 * Offers three choices. Each button posts its own empty event on EventBus, and SetupActivity
 * decides what each choice does, so the fragment holds no state.
 */
package com.cylenex.autosync.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cylenex.autosync.R
import org.greenrobot.eventbus.EventBus

/** Setup step: sync a test folder, set up an own folder pair, or skip. */
class SetupFolderPairFragment : Fragment() {
    /**
     * Subscribers match these events by class alone; they carry no data.
     */
    class TestSyncPairEvent
    class MyOwnFolderPairEvent
    class SkipFolderPairEvent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.setup_folder_pair_fragment, container, false)
        val bus = EventBus.getDefault()
        view.findViewById<View>(R.id.testPairButton)!!.setOnClickListener { bus.post(TestSyncPairEvent()) }
        view.findViewById<View>(R.id.ownPairButton)!!.setOnClickListener { bus.post(MyOwnFolderPairEvent()) }
        view.findViewById<View>(R.id.skipButton)!!.setOnClickListener { bus.post(SkipFolderPairEvent()) }
        return view
    }
}
