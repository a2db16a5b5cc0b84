/*
 * Checks SyncEventDb's paged queries and its copy of an older log database into the new one.
 * Writes go through offMain, because Room refuses the main thread. Reads go through page, which
 * loads the first page of a query's PagingSource and retries while a write has invalidated it. The
 * database is deleted before and after each test, so every test starts from an empty log.
 */
package com.cylenex.autosync.syncevent

import android.database.sqlite.SQLiteDatabase
import androidx.paging.PagingSource
import app.compat.SyncEvent
import com.cylenex.autosync.util.Utils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.concurrent.thread

/** The event log's queries (newest first, exclusions hidden, clearing) and the one-time copy of the old log. */
@RunWith(RobolectricTestRunner::class)
class SyncEventDbTest {
    @Before
    @After
    fun closeDatabase() = SyncEventDb.deleteDatabase()

    /** Room refuses the main thread, which the test runs on. */
    private fun offMain(block: () -> Unit) = thread { block() }.join()

    /** The first page; a source that a concurrent write invalidates is made again, as a Pager would. */
    private fun page(source: () -> PagingSource<Int, SyncEvent>): List<SyncEvent> = runBlocking {
        // Takes a factory because an invalidated PagingSource can't load again; each retry asks
        // for a new source, with up to 50 rows.
        var result = source().load(PagingSource.LoadParams.Refresh(null, 50, false))
        while (result is PagingSource.LoadResult.Invalid) result = source().load(PagingSource.LoadParams.Refresh(null, 50, false))
        (result as PagingSource.LoadResult.Page).data
    }

    @Test
    fun listsNewestFirstHidesExclusionsAndClears() {
        val db = SyncEventDb.getDatabase()
        offMain {
            // Timestamps are written out of order, so the expected 4000, 3000, 2000, 1000 order
            // shows sorting by timestamp, not by insertion.
            db.logRaw(401, "uploaded", 1000)
            db.logRaw(713, "excluded", 3000)
            db.logRaw(736, "hidden", 4000)
            db.logRaw(501, "downloaded", 2000)
        }
        assertEquals(listOf(736, 713, 501, 401), page { db.getDao().allEvents() }.map { it.type })
        // eventsWithoutExclusions drops both 713 and 736 here.
        assertEquals(listOf(501, 401), page { db.getDao().eventsWithoutExclusions() }.map { it.type })
        offMain { db.getDao().deleteAll() }
        assertTrue(page { db.getDao().allEvents() }.isEmpty())
    }

    @Test
    fun copiesTheOldLogOnceAndRemovesIt() {
        // Builds a log in the older format in the temp folder: table SyncLogItems with two rows
        // and user_version 2005230.
        val old = File(Utils.getTempDir(), "synclog.db")
        SQLiteDatabase.openOrCreateDatabase(old, null).use {
            it.execSQL("CREATE TABLE SyncLogItems (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, timestamp INTEGER, localPath TEXT, " +
                    "remoteAccountType TEXT, remoteAccountName TEXT, remoteAccountId TEXT, remotePath TEXT, fileSize INTEGER, message TEXT)")
            val insert = "INSERT INTO SyncLogItems (type, timestamp, localPath, remoteAccountType, remoteAccountName, remoteAccountId, remotePath, fileSize, message) VALUES (?,?,?,?,?,?,?,?,?)"
            it.execSQL(insert, arrayOf(401, 5000L, "/sdcard/Sync/a.txt", "MEGA", "me", "acc1", "/Sync/a.txt", 12L, null))
            it.execSQL(insert, arrayOf(102, 6000L, null, null, null, null, null, -1L, "Cannot connect"))
            it.version = 2005230
        }
        // Opening the database starts the copy, which finishes separately. The loop polls up to
        // 100 times, 50 ms apart (about 5 s), until both rows are there and the old file is gone.
        val dao = SyncEventDb.getDatabase().getDao()
        var events = page { dao.allEvents() }
        for (i in 0 until 100) {
            if (events.size == 2 && !old.exists()) break
            Thread.sleep(50)
            events = page { dao.allEvents() }
        }
        assertEquals(listOf(102, 401), events.map { it.type })
        // The old row maps into SyncEvent with localPath placed after remotePath, and its null
        // message is kept. The id is whatever the new table assigned.
        assertEquals(SyncEvent(events[1].id, 401, 5000, "MEGA", "me", "acc1", "/Sync/a.txt", "/sdcard/Sync/a.txt", 12, null), events[1])
        // The second old row, with timestamp 6000, comes first as the newer event and keeps its
        // message.
        assertEquals("Cannot connect", events[0].message)
        assertFalse(old.exists())
    }
}
