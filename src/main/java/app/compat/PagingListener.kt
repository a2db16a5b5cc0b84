package app.compat

import androidx.paging.PagingData

/**
 * Single-method callback, so implementors handle one PagingData argument per call.
 */
interface PagingListener {
    fun onPagingData(pagingData: PagingData<*>)
}
