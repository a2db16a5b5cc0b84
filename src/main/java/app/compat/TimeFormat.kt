package app.compat

import android.text.format.DateUtils
import com.cylenex.autosync.R
import java.text.DateFormat

/** A time of the status page: the time alone for today, else the date; "None" when unset. */
object TimeFormat {
    /**
     * formatSameDayTime compares against now, so the same value shows a time today and a date
     * after midnight.
     */
    @JvmStatic
    fun format(time: Long): CharSequence =
        if (time <= 0) AppContext.get().getString(R.string.label_none)
        else DateUtils.formatSameDayTime(time, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT)
}
