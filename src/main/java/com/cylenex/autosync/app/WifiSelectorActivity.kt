package com.cylenex.autosync.app

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import com.cylenex.autosync.R

/**
 * Picks Wi-Fi names (extra com.cylenex.selectedWifis in and out, a String[]); com.cylenex.denylistMode
 * picks the networks where sync is blocked instead of allowed. Offers the given names, the current
 * network and those in range, and any name typed in.
 */
class WifiSelectorActivity : BaseActivity() {
    private val names = ArrayList<String>()
    private lateinit var list: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val denylist = intent.getBooleanExtra("com.cylenex.denylistMode", false)
        title = getString(if (denylist) R.string.title_wifi_denylist else R.string.title_wifi_allowlist)
        setContentView(R.layout.wifi_selector)
        val selected = intent.getStringArrayExtra("com.cylenex.selectedWifis") ?: arrayOf()
        names.addAll(selected)
        nearbyNames().filter { it !in names }.sorted().forEach { names.add(it) }
        list = findViewById<ListView>(R.id.wifiList)!!
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, names)
        for (i in selected.indices) list.setItemChecked(i, true)
        val input = findViewById<EditText>(R.id.wifiName)!!
        findViewById<Button>(R.id.addWifi)!!.setOnClickListener {
            val name = input.text.toString().trim()
            if (name.isNotEmpty() && name !in names) {
                names.add(name)
                (list.adapter as ArrayAdapter<*>).notifyDataSetChanged()
            }
            if (name.isNotEmpty()) list.setItemChecked(names.indexOf(name), true)
            input.text = null
        }
        findViewById<Button>(R.id.saveWifis)!!.setOnClickListener {
            val checked = names.filterIndexed { i, _ -> list.isItemChecked(i) }.toTypedArray()
            setResult(RESULT_OK, Intent().putExtra("com.cylenex.selectedWifis", checked))
            finish()
        }
    }

    /** The current network and those in range; none without Wi-Fi or location access. */
    @Suppress("DEPRECATION")
    private fun nearbyNames(): Set<String> {
        val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return emptySet()
        val found = HashSet<String>()
        try {
            wifi.connectionInfo?.ssid?.let { found.add(it) }
            wifi.scanResults?.forEach { found.add(it.SSID) }
        } catch (e: SecurityException) {
            // without location access the names stay hidden
        }
        return found.map { it.removeSurrounding("\"") }.filter { it.isNotBlank() && it != "<unknown ssid>" }.toSet()
    }
}
