package com.cylenex.autosync

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds (work on Dispatchers.IO finishes on other threads). */
fun idleUntil(what: String = "condition", done: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting for $what")
}

fun <T : android.view.View> android.app.Activity.v(id: Int): T = findViewById<T>(id)!!
fun <T : android.view.View> android.view.View.v(id: Int): T = findViewById<T>(id)!!
