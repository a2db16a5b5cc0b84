package com.cylenex.autosync

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import app.compat.AppContext
import app.compat.AppRegistry
import com.cylenex.autosync.app.AppConfig
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.mega.MegaAccount
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import kotlin.concurrent.thread

/** Runs the main looper until [done] holds (work on Dispatchers.IO finishes on other threads). */
fun idleUntil(what: String = "condition", done: () -> Boolean) {
    // 300 rounds with a 10 ms sleep give about 3 s before failing. The check follows each idle, so
    // work that IO threads post back to the main thread is counted.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting for $what")
}

/**
 * The !! makes a missing id fail here, at the lookup, rather than later in the test.
 */
fun <T : android.view.View> android.app.Activity.v(id: Int): T = findViewById<T>(id)!!
fun <T : android.view.View> android.view.View.v(id: Int): T = findViewById<T>(id)!!

/**
 * A set-up app with the account me@example.com connected as the log-in screen connects it, against
 * the cloud SDK stand-in's folder [cloud]; the device has its shared storage volume.
 */
fun connectAccount(cloud: File): MegaAccount {
    ShadowEnvironment.addExternalDir("sdcard")
    AppRegistry.storeAccounts(emptyList()) // the account cache is static and outlives a test
    // The account's folder has to exist beside accounts.txt, named exactly as the e-mail in its
    // line.
    File(cloud, "accounts.txt").writeText("me@example.com secret\n")
    File(cloud, "me@example.com").mkdirs()
    System.setProperty("nz.pribenia.sdk.cloud", cloud.path)
    val account = MegaAccount()
    // Log-in and the account fetch run off the test's thread. join() waits, so the returned
    // account is already connected.
    thread {
        account.remoteConnection.login("me@example.com", "secret", null)
        account.fetchAccountInfo()
    }.join()
    // With the first run marked done, the main screen stays open instead of going to setup.
    SyncSettings.getInstance().isFirstTime = false
    return account
}

/** Starts the app's main screen and opens the bottom navigation's page [navId]. */
fun openMainPage(navId: Int): ActivityController<MainActivity> {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup()
    main.get().v<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = navId
    shadowOf(Looper.getMainLooper()).idle()
    return main
}

/** The app's config as an earlier run stored it; the refresh loads it first (a new client token lifts the throttle). */
fun loadStoredConfig(json: String): SharedPreferences = AppContext.get().getSharedPreferences("appconf", Context.MODE_PRIVATE).also {
    // commit() writes synchronously, so the value is stored before refreshConfig reads it.
    it.edit().putString("lastconf", json).commit()
    AppConfig.clientToken = null
    AppConfig.refreshConfig()
}
