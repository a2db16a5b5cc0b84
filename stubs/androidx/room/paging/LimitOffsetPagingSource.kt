// Stand-in for room-paging's LimitOffsetPagingSource (androidx.room:room-paging is not served here).
package androidx.room.paging

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

/** Pages a Room query with LIMIT/OFFSET; a change to one of [tables] invalidates it. */
abstract class LimitOffsetPagingSource<Value : Any>(
    private val sourceQuery: RoomSQLiteQuery,
    private val db: RoomDatabase,
    vararg tables: String,
) : PagingSource<Int, Value>() {
    private val observer = object : InvalidationTracker.Observer(arrayOf(*tables)) {
        override fun onInvalidated(tables: Set<String>) = invalidate()
    }

    private var observing = false

    protected abstract fun convertRows(cursor: Cursor): List<Value>

    private fun <T> query(sql: String, extra: LongArray, read: (Cursor) -> T): T {
        val query = RoomSQLiteQuery.acquire(sql, sourceQuery.argCount + extra.size)
        query.copyArgumentsFrom(sourceQuery)
        extra.forEachIndexed { i, v -> query.bindLong(sourceQuery.argCount + i + 1, v) }
        try {
            return db.query(query, null).use(read)
        } finally {
            query.release()
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Value> = withContext(db.queryExecutor.asCoroutineDispatcher()) {
        // changes made before this source existed are flushed before it starts observing
        db.invalidationTracker.refreshVersionsSync()
        if (!observing) {
            observing = true
            db.invalidationTracker.addWeakObserver(observer)
        }
        val total = query("SELECT COUNT(*) FROM ( ${sourceQuery.sql} )", LongArray(0)) { if (it.moveToFirst()) it.getInt(0) else 0 }
        val key = params.key ?: 0
        val limit = if (params is LoadParams.Prepend) minOf(key, params.loadSize) else params.loadSize
        val offset = when {
            params is LoadParams.Prepend -> key - limit
            params is LoadParams.Refresh && key >= total -> maxOf(0, total - limit)
            else -> key
        }
        val rows = query("SELECT * FROM ( ${sourceQuery.sql} ) LIMIT ? OFFSET ?", longArrayOf(limit.toLong(), offset.toLong()), ::convertRows)
        val next = offset + rows.size
        if (invalid) LoadResult.Invalid()
        else LoadResult.Page(rows, if (offset <= 0 || rows.isEmpty()) null else offset, if (rows.isEmpty() || next >= total) null else next,
            offset, maxOf(0, total - next))
    }

    /**
     * This stub leaves jumpingSupported at PagingSource's default of false, whereas room-paging's
     * LimitOffsetPagingSource returns true.
     */
    override fun getRefreshKey(state: PagingState<Int, Value>): Int? =
        state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }
}
