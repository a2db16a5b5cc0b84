/*
 * List preference whose selected value is persisted as a Long, converting to and from the strings
 * the base class uses, and which keeps its own summary.
 */
package com.cylenex.autosync.util

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference
import app.compat.Logger2

class IntegerListPreference : ListPreference {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    /**
     * A non-numeric defaultValue throws before the stored value is read, so "-1" is returned even
     * when a value is stored.
     */
    override fun getPersistedString(defaultValue: String?): String {
        var value = -1L

        try {
            value = getPersistedLong(if (defaultValue != null) defaultValue.toLong() else value)
        } catch (ex: NumberFormatException) {
            Logger2.error("Can't parse persisted preference value of {}, defaultValue={}", key, defaultValue, ex)
        }

        return value.toString()
    }

    /**
     * Non-numeric input is logged and nothing is written.
     */
    override fun persistString(value: String): Boolean {
        var result = false

        try {
            result = persistLong(value.toLong())
        } catch (ex: NumberFormatException) {
            Logger2.error("Can't persist preference value of {}, value={}", key, value, ex)
        }

        return result
    }


    // summary

    private var summary: CharSequence? = null

    /**
     * notifyChanged runs only when the summary differs from the held one.
     */
    override fun setSummary(summary: CharSequence?) {
        if (summary == null && this.summary != null || summary != null && summary != this.summary) {
            this.summary = summary
            notifyChanged()
        }
    }

    override fun getSummary() = summary
}
