package com.cylenex.autosync.syncevent

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.cylenex.autosync.R
import com.cylenex.autosync.idleUntil
import com.cylenex.autosync.v
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.io.File
import kotlin.concurrent.thread

/** The history page: one row per logged event, newest first; a file's row opens it; clearing empties it. */
@RunWith(RobolectricTestRunner::class)
class SyncEventJobTest {
    private fun texts(row: android.view.View) = listOf(R.id.footerView, R.id.titleView, R.id.subtitleView)
        .map { row.v<TextView>(it) }.filter { it.visibility == android.view.View.VISIBLE }.joinToString(" | ") { it.text }

    @Test
    fun historyShowsClearsAndOpens() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dir = File(host.filesDir, "pair").apply { mkdirs() }
        val photo = File(dir, "a.jpg").apply { writeBytes(ByteArray(2048)) }
        thread { // as the sync logs them, off the main thread
            val db = SyncEventDb.getDatabase()
            db.getDao().deleteAll()
            db.logRecord(null, 202, null, null, -1, null, 1000)
            db.logRecord(null, 401, photo.path, "/Photos/a.jpg", 2048, null, 2000)
            db.logRecord(null, 501, File(dir, "b.txt").path, "/Photos/b.txt", 10, null, 3000)
            db.logRecord(null, 301, null, null, -1, null, 4000)
        }.join()

        val fragment = SyncEventFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.setFollowLatest(true) // as MainActivity does while the history tab shows
        val list = host.v<RecyclerView>(R.id.syncLogRecyclerView)
        idleUntil("4 rows") { list.adapter!!.itemCount == 4 && list.childCount == 4 }
        val rows = (0 until 4).map { texts(list.getChildAt(it)) }
        assertTrue(rows[0], rows[0].startsWith(host.getString(R.string.history_item_type_sync_finish)))
        assertTrue(rows[2], rows[2].startsWith(host.getString(R.string.history_item_type_upload)) && rows[2].contains("a.jpg (2"))
        assertTrue(rows[3], rows[3].startsWith(host.getString(R.string.history_item_type_manual_sync_start)))

        list.getChildAt(2).performClick()
        val open = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("content://com.cylenex.autosync.fileprovider/root${photo.path}", open.data.toString())
        assertEquals("image/jpeg", open.type)

        host.onMenuItemSelected(0, RoboMenuItem(R.id.clearSyncLog))
        idleUntil("the empty view") { list.adapter!!.itemCount == 1 && list.childCount == 1 && list.getChildAt(0) is TextView }
        assertEquals(host.getString(R.string.message_history_empty), (list.getChildAt(0) as TextView).text.toString())
    }
}
