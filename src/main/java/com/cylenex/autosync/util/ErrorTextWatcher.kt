package com.cylenex.autosync.util

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/** Hides an input's error text as soon as the input is edited. */
class ErrorTextWatcher(private val errorText: TextView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    /**
     * Runs after every edit, including setText calls, so any change hides the error.
     */
    override fun afterTextChanged(s: Editable?) {
        errorText.visibility = View.GONE
    }
}
