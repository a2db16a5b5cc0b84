package com.cylenex.autosync.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import com.cylenex.autosync.R
import com.cylenex.mega.MegaLoginActivity
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/** Points the cloud SDK stand-in at a fresh folder holding [accounts] (accounts.txt lines) and [files] bytes per account. */
fun cloud(vararg accounts: String, files: Int = 0): File {
    // A new temporary folder per call keeps the accounts and files of earlier tests out.
    val dir = Files.createTempDirectory("cloud").toFile()
    File(dir, "accounts.txt").writeText(accounts.joinToString("\n"))
    // A folder is named by the text before the first space. With files = 0 it still gets an empty
    // notes.txt.
    for (line in accounts) File(dir, line.substringBefore(' ')).apply { mkdirs() }.resolve("notes.txt").writeBytes(ByteArray(files))
    // Connections read the folder from this property, so the latest call decides which folder is
    // used.
    System.setProperty("nz.pribenia.sdk.cloud", dir.path)
    return dir
}

/**
 * EventBus's main-thread poster stays "active" when Robolectric drops its queued message at the end of
 * an earlier test (the bus is process-wide), and then never delivers MAIN events again: reset it.
 */
fun unstickEventBus() {
    // When the bus has no main-thread poster there is nothing to reset.
    val poster = EventBus::class.java.getDeclaredField("mainThreadPoster").apply { isAccessible = true }.get(EventBus.getDefault()) ?: return
    // Both fields are private and reached by name through reflection.
    poster.javaClass.getDeclaredField("handlerActive").apply { isAccessible = true }.setBoolean(poster, false)
}

/** Runs the main looper until [done] holds; background requests finish meanwhile. */
fun waitFor(seconds: Int = 20, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // The deadline is checked after done(), so a condition that holds on the last round still
        // passes.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)): T =
    Robolectric.buildActivity(type, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

/** Fills in the log-in form (or the two-step code when that panel shows) and presses the button. */
fun MegaLoginActivity.submit(email: String = "", password: String = "", code: String = "") {
    // While the code panel shows, only the code is filled in; email and password are ignored.
    if (v<View>(R.id.mfaPanel).visibility == View.VISIBLE) {
        v<EditText>(R.id.mfaCode).setText(code)
    } else {
        v<EditText>(R.id.emailInput).setText(email)
        v<EditText>(R.id.passwordInput).setText(password)
    }
    v<View>(R.id.connectAccountButton).performClick()
}
