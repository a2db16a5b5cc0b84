/*
 * Lets the user pick one entry of the tasker_actions array and returns it as a plugin setting. The
 * chosen position goes into a bundle under the action key, and the entry's text becomes the blurb.
 * Back and the up button both return RESULT_OK with that bundle. On a fresh start the spinner is
 * preselected from the bundle passed in, so editing an existing setting shows its stored choice.
 */
package com.cylenex.syncapp.locale

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.cylenex.autosync.R

class EditActivity : AppCompatActivity() {

  private fun setResultAndFinish() {
    // Get current spinner value
    val spinnerValue = findViewById<Spinner>(R.id.spinner)!!
    // Only the index is stored; FireReceiver treats 0 as sync now, 1 as enable and 2 as disable
    // auto-sync, so the array's order must stay in step with those cases.
    val spinnerIndex: Int = spinnerValue.selectedItemPosition

    // Create a bundle to store spinner value
    val resultBundle = Bundle()
    resultBundle.putInt(
      "com.cylenex.dropsync.locale.INTENT_EXTRA_DROPSYNC_ACTION",
      spinnerIndex
    )

    // Get spinner item value as string for Tasker
    val settings = resources.getStringArray(R.array.tasker_actions)
    // A position outside the array, such as INVALID_POSITION when nothing is selected, gives an
    // empty blurb instead of an exception.
    val blurb = if (spinnerIndex in settings.indices) settings[spinnerIndex] else ""

    // Put the blurb and resultBundle into the result intent.
    val resultIntent = Intent().apply {
      putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle)
      putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb)
    }
    setResult(RESULT_OK, resultIntent).also { finish() }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        setResultAndFinish()
      }
    })

    setContentView(R.layout.activity_tasker_edit)

    // Set breadcrumb as title
    val breadcrumb = intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BREADCRUMB")
    if (breadcrumb != null) {
      title = String.format("%s%s%s", breadcrumb, " > ", getString(R.string.app_name))
    }

    // Add spinner content
    val spinner: Spinner = findViewById<Spinner>(R.id.spinner)!!
    val spinnerArrayAdapter = ArrayAdapter.createFromResource(
      this, R.array.tasker_actions, android.R.layout.simple_spinner_item
    )
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    spinner.adapter = spinnerArrayAdapter

    // Only on first creation; after a restore the spinner keeps the user's current selection
    // rather than the stored one.
    if (savedInstanceState == null) {
      val inputIntent = intent
      val resultBundle = inputIntent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE")
      if (resultBundle != null) {
        val pos =
          resultBundle.getInt("com.cylenex.dropsync.locale.INTENT_EXTRA_DROPSYNC_ACTION", -1)
        // A missing key reads as -1 and fails this range check, leaving the spinner's default
        // selection.
        if (pos in 0 until spinnerArrayAdapter.count) {
          spinner.setSelection(pos)
        }
      }
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      setResultAndFinish()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  companion object
}
