/*
 * Runs SyncEngine directly on one folder pair, between a local temp folder and the account's
 * folder in the cloud replacement, then checks the files on each side and the logged events. setUp
 * logs a MegaAccount in against an accounts file in the cloud folder, registers free space for the
 * local folder and resets the process-wide SyncState. Each test then calls sync with a method,
 * once or several times, so a later call sees what the earlier ones left. The engine and the login
 * run through offMain, and events reads back the event database that tearDown empties before and
 * after every test.
 */
package com.cylenex.autosync.sync

import app.compat.AppRegistry
import app.compat.SyncEvent
import androidx.paging.PagingSource
import com.cylenex.autosync.syncevent.SyncEventDb
import com.cylenex.mega.MegaAccount
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import kotlin.concurrent.thread

/**
 * The analysis rules of each sync method, run by SyncEngine between a local folder and the cloud
 * replacement's folder (a temp folder): what is uploaded, downloaded, deleted, renamed or skipped.
 */
@RunWith(RobolectricTestRunner::class)
class SyncRulesTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var account: MegaAccount
    private lateinit var local: File
    private lateinit var remote: File
    private lateinit var pair: FolderPair

    @Before
    fun setUp() {
        val cloud = tmp.newFolder("cloud")
        // Points the cloud replacement at this test's folder. The accounts file written next lists
        // the one account that login uses, and that account's files live in a folder named after
        // it, as remote shows.
        System.setProperty("nz.pribenia.sdk.cloud", cloud.path)
        File(cloud, "accounts.txt").writeText("me@example.com secret\n")
        account = MegaAccount()
        // Login and fetching the account info run off the main thread, and any exception they
        // throw fails setUp.
        offMain {
            account.remoteConnection.login("me@example.com", "secret", null)
            account.fetchAccountInfo()
        }
        local = tmp.newFolder("local")
        remote = File(cloud, "me@example.com/Sync").apply { mkdirs() }
        // Registers 1 shl 20 = 1,048,576 total, free and available blocks for the local folder, so
        // Robolectric's StatFs reports room there.
        ShadowStatFs.registerStats(local, 1 shl 20, 1 shl 20, 1 shl 20)
        // runs start behind the 18-hour checks of SyncEngine and SyncAnalysis
        SyncSettings.getInstance().lastUpdatedAt = System.currentTimeMillis()
        pair = FolderPair(account).apply { localFolder = local.path; remoteFolder = "/Sync"; enabled = true }
        // a sync the user started (SyncState is process-wide, other tests leave theirs)
        SyncState.getInstance().apply { syncMode = SyncMode.MANUAL_SYNC; cancelling = false }
    }

    @Before
    @After
    fun tearDown() = SyncEventDb.deleteDatabase()

    /**
     * Runs block on a new thread and waits for it. join makes the error written on that thread
     * visible here, and rethrowing it lets a failing assertion or exception inside block fail the
     * test.
     */
    private fun offMain(block: () -> Unit) {
        var error: Throwable? = null
        thread { try { block() } catch (e: Throwable) { error = e } }.join()
        error?.let { throw it }
    }

    /**
     * Each call opens the pair's item database, runs one full syncPair and releases the database
     * in finally, so a sync that throws still releases it.
     */
    private fun sync(method: SyncMethod) = offMain {
        pair.syncMethod = method
        val itemDb = SyncItemDb.getOrOpen(pair)
        try {
            SyncEngine(pair, itemDb, SyncEventDb.getDatabase(), account.remoteConnection).syncPair(pair.localFolder, pair.remoteFolder)
        } finally {
            itemDb.release()
        }
    }

    /**
     * Writes text to name under this folder and creates missing subfolders, such as sub for
     * sub/b.txt. A positive age moves the modification time that many milliseconds into the past.
     */
    private fun File.put(name: String, text: String, age: Long = 0) = File(this, name).apply {
        parentFile!!.mkdirs()
        writeText(text)
        if (age > 0) setLastModified(System.currentTimeMillis() - age)
    }

    /**
     * Lists only files, as sorted paths relative to dir such as sub/b.txt. Any path containing /.
     * is left out, so dot files like .hidden and files in dot folders are not counted.
     */
    private fun names(dir: File) = dir.walkTopDown().filter { it.isFile && !it.path.contains("/.") }
        .map { it.relativeTo(dir).path }.sorted().toList()

    /**
     * Reads the first page of up to 200 events, newest first. A load that a concurrent write
     * invalidated returns Invalid, so a fresh source is loaded until a Page arrives.
     */
    private fun events(): List<SyncEvent> = runBlocking {
        val params = PagingSource.LoadParams.Refresh<Int>(null, 200, false)
        var result = SyncEventDb.getDatabase().getDao().allEvents().load(params)
        while (result is PagingSource.LoadResult.Invalid) result = SyncEventDb.getDatabase().getDao().allEvents().load(params)
        (result as PagingSource.LoadResult.Page).data
    }

    @Test
    fun twoWayCarriesNewFilesChangesAndDeletesEachWay() {
        local.put("a.txt", "local a")
        remote.put("sub/b.txt", "remote b")
        // The first two-way sync copies each side's new file to the other side, including the sub
        // folder.
        sync(SyncMethod.TWO_WAY)
        assertEquals(listOf("a.txt", "sub/b.txt"), names(local))
        assertEquals(listOf("a.txt", "sub/b.txt"), names(remote))

        local.put("a.txt", "local a, edited")
        File(remote, "sub/b.txt").delete()
        // The second run carries the local edit up and the remote delete down.
        sync(SyncMethod.TWO_WAY)
        assertEquals("local a, edited", File(remote, "a.txt").readText())
        assertEquals(listOf("a.txt"), names(local))
    }

    @Test
    fun twoWayKeepsBothVersionsOfAFileChangedOnBothSides() {
        local.put("c.txt", "first")
        // After this sync both sides hold c.txt with the same content, so the next two writes are
        // changes on both sides since the last sync.
        sync(SyncMethod.TWO_WAY)
        local.put("c.txt", "local change")
        remote.put("c.txt", "remote change, longer")
        // The remote version keeps the name c.txt on both sides. The local version survives as a
        // copy named c (conflict ...).txt, which is uploaded too, and an event of type 101 is
        // logged with the local path.
        sync(SyncMethod.TWO_WAY)
        assertEquals("remote change, longer", File(local, "c.txt").readText())
        val copy = names(local).single { it.startsWith("c (conflict ") && it.endsWith(").txt") }
        assertEquals("local change", File(local, copy).readText())
        assertEquals(listOf("c.txt", copy).sorted(), names(remote))
        assertTrue(events().any { it.type == 101 && it.localPath == File(local, "c.txt").path })
    }

    @Test
    fun uploadMethods() {
        local.put("up.txt", "up")
        remote.put("only-remote.txt", "stays")
        // UPLOAD_ONLY adds local files to the cloud, leaves remote-only files in place and
        // downloads nothing.
        sync(SyncMethod.UPLOAD_ONLY)
        assertEquals(listOf("only-remote.txt", "up.txt"), names(remote))
        assertEquals(listOf("up.txt"), names(local))

        // UPLOAD_MIRROR then removes only-remote.txt, because it has no local counterpart.
        sync(SyncMethod.UPLOAD_MIRROR)
        assertEquals(listOf("up.txt"), names(remote))

        local.put("gone.txt", "moved up")
        // UPLOAD_THEN_DELETE uploads the new file and then removes the local copy.
        sync(SyncMethod.UPLOAD_THEN_DELETE)
        assertEquals("moved up", File(remote, "gone.txt").readText())
        assertFalse(File(local, "gone.txt").exists())
    }

    @Test
    fun downloadMethods() {
        remote.put("down.txt", "down")
        local.put("only-local.txt", "stays")
        // The download methods mirror the upload ones. DOWNLOAD_ONLY keeps only-local.txt,
        // DOWNLOAD_MIRROR removes it, and DOWNLOAD_THEN_DELETE removes the remote copy once it is
        // local.
        sync(SyncMethod.DOWNLOAD_ONLY)
        assertEquals(listOf("down.txt", "only-local.txt"), names(local))
        assertEquals(listOf("down.txt"), names(remote))

        sync(SyncMethod.DOWNLOAD_MIRROR)
        assertEquals(listOf("down.txt"), names(local))

        remote.put("taken.txt", "moved down")
        sync(SyncMethod.DOWNLOAD_THEN_DELETE)
        assertEquals("moved down", File(local, "taken.txt").readText())
        assertFalse(File(remote, "taken.txt").exists())
    }

    @Test
    fun excludedAndHiddenFilesAreSkippedAndLogged() {
        // The pattern applies on both sides: scratch.tmp is not uploaded, and cache.tmp is neither
        // downloaded nor deleted. .hidden is not uploaded either, and all three event types must
        // appear, in any order.
        pair.excludeNamePatterns = "*.tmp"
        local.put("keep.txt", "k")
        local.put("scratch.tmp", "x")
        local.put(".hidden", "h")
        remote.put("cache.tmp", "y")
        sync(SyncMethod.TWO_WAY)
        assertEquals(listOf("cache.tmp", "keep.txt"), names(remote))
        assertFalse(File(remote, ".hidden").exists())
        assertFalse(File(local, "cache.tmp").exists())
        val types = events().map { it.type }
        assertTrue(types.containsAll(listOf(713, 714, 733)))
    }
}
