/*
 * Checks FolderPair without any screen. It tests how include and exclude name patterns, hidden
 * files and the pair's own folder decide isPathExcluded, that equality and hashCode follow the
 * local and remote folders through a JSON round trip, and which fields toJson keeps. pair() builds
 * a fresh pair with no account for each case, so tests share no state.
 */
package com.cylenex.autosync.folderpair

import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** FolderPair's own rules: name patterns, equality and its JSON form. */
@RunWith(RobolectricTestRunner::class)
class FolderPairRulesTest {
    /**
     * null is passed for the account, so none of these checks need one.
     */
    private fun pair() = FolderPair(null).apply {
        localFolder = "/sdcard/DCIM"
        remoteFolder = "/Photos"
        excludeHiddenFiles = true
    }

    @Test
    fun namePatternsAndHiddenFiles() {
        val pair = pair().apply {
            // Patterns are one per line; the trailing newline in the exclude list leaves an empty
            // line, and a.jpg below shows it does not exclude everything.
            includeNamePatterns = "*.jpg\n/Camera/**"
            excludeNamePatterns = "**/tmp\n"
        }
        assertFalse(pair.isPathExcluded("/sdcard/DCIM/a.jpg"))
        assertTrue(pair.isPathExcluded("/sdcard/DCIM/a.png"))            // not an included name
        assertFalse(pair.isPathExcluded("/sdcard/DCIM/Camera/b.png"))    // anchored include
        assertTrue(pair.isPathExcluded("/sdcard/DCIM/x/tmp/c.jpg"))      // a parent folder is excluded
        assertTrue(pair.isPathExcluded("/sdcard/DCIM/.thumb.jpg"))       // hidden
        assertTrue(pair.isPathExcluded("/sdcard/Other/a.jpg"))           // outside the pair
        pair.excludeHiddenFiles = false
        assertFalse(pair.isPathExcluded("/sdcard/DCIM/.thumb.jpg"))
    }

    @Test
    fun equalityComparesFolders() {
        val a = pair()
        val b = FolderPair.fromJson(a.toJson())!!
        assertEquals(a, b)
        assertEquals(a.hashCode(), b.hashCode())
        b.localFolder = "/sdcard/Music"
        assertNotEquals(a, b)
        b.localFolder = a.localFolder
        b.remoteFolder = "/Music"
        assertNotEquals(a, b)
    }

    @Test
    fun jsonRoundTrip() {
        val a = pair().apply {
            name = "Photos"
            syncMethod = SyncMethod.UPLOAD_THEN_DELETE
            // Three days in milliseconds: 3 × 86,400,000 = 259,200,000.
            waitBeforeDelete = 3 * 86_400_000L
            remoteAccountId = "acc-1"
            autosyncWifiAllowlist = arrayOf("home")
            enabled = true
            resolvedLocalPath = "not saved"
        }
        val json = a.toJson()
        // The method is written as its number, 11 for UPLOAD_THEN_DELETE, not as its name.
        assertTrue(json.contains("\"syncMethod\":11"))
        val b = FolderPair.fromJson(json)!!
        assertEquals(a.id, b.id)
        assertEquals(a, b)
        assertEquals("Photos", b.name)
        assertEquals(SyncMethod.UPLOAD_THEN_DELETE, b.syncMethod)
        assertEquals("home", b.autosyncWifiAllowlist!!.single())
        // resolvedLocalPath is not written to JSON, so it comes back null.
        assertEquals(null, b.resolvedLocalPath)
    }
}
