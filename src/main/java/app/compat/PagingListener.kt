package app.compat

import androidx.paging.c0

/**
 * Single-method callback, so implementors handle one c0 argument per call.
 */
interface PagingListener {
    fun onPagingData(pagingData: c0)
}
