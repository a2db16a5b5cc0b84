package app.compat

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface SyncEventDao {
    /**
     * Room's default conflict rule applies: inserting an existing id aborts and throws.
     */
    @Insert
    fun insert(event: SyncEvent)

    /** The whole log, newest first. */
    @Query("SELECT * FROM SyncEvent ORDER BY timestamp DESC, id DESC")
    fun allEvents(): PagingSource<Int, SyncEvent>

    /** The log without the files skipped as excluded or hidden, newest first. */
    @Query("SELECT * FROM SyncEvent WHERE type NOT IN (:types) ORDER BY timestamp DESC, id DESC")
    fun eventsWithoutExclusions(types: IntArray = EXCLUSIONS): PagingSource<Int, SyncEvent>

    /**
     * Removes every event, excluded ones too. Paged lists on the table reload afterwards.
     */
    @Query("DELETE FROM SyncEvent")
    fun deleteAll()

    companion object {
        /** Local excluded, local hidden, remote excluded, remote hidden. */
        val EXCLUSIONS = intArrayOf(713, 714, 733, 736)
    }
}
