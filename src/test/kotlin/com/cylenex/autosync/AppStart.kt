package com.cylenex.autosync

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/**
 * The app's start under Robolectric, its host here (README: the start command). Robolectric creates
 * the application that the manifest names; this launches the activity of the MAIN/LAUNCHER filter,
 * follows the activities that the app itself starts while the previous one finishes, as the
 * platform would, then prints the texts on the screen and writes it to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
class AppStart {
    @Test
    fun start() {
        // -Dstart.prefs=FILE: the device already holds the app's default preferences (an app used before)
        System.getProperty("start.prefs")?.takeIf { it.isNotEmpty() }?.let {
            // Robolectric's data folder for the app. The file takes the name of the package's
            // default preferences.
            val dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.cylenex.autosync-dataDir")
            val prefs = dataDir.resolve("shared_prefs/com.cylenex.autosync_preferences.xml").toFile()
            prefs.parentFile.mkdirs()
            // Copied before getApplication() below; with lazy loading the application is created
            // only there, so it reads these preferences.
            File(it).copyTo(prefs, overwrite = true)
        }
        val app = RuntimeEnvironment.getApplication()
        // the device's shared storage volume, with a size and free space as a device's has
        val volume = ShadowEnvironment.addExternalDir("sdcard")
        // ShadowStatFs counts 4096-byte blocks: 16,777,216 blocks is 64 GiB in all, and 8,388,608
        // is 32 GiB free and available.
        for (dir in listOf(Environment.getExternalStorageDirectory(), volume)) ShadowStatFs.registerStats(dir, 16_777_216, 8_388_608, 8_388_608)
        println("[start] application ${app.javaClass.name}")
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity
        var hops = 0
        while (true) {
            println("[start] launching ${intent.component!!.className}")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            // as the platform does, an activity that finishes while starting is not resumed
            val controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null)
            activity = controller.get()
            if (!activity.isFinishing) controller.resume().postResume().visible().topActivityResumed(true)
            // Runs posted main-thread work, so starts made from handlers are recorded too.
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(app).nextStartedActivity
            // Stops at an activity that stays, when nothing was started, or after five redirects
            // (six activities), so a redirect loop ends.
            if (!activity.isFinishing || next?.component == null || ++hops > 5) break
            intent = next
        }
        println("[start] showing ${activity.javaClass.name}: ${activity.title}")
        printTexts(activity.window.decorView, "")
        val root = activity.window.decorView
        // At least 1×1, as createBitmap rejects 0 for a view with no layout.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Relative to the working directory.
        val out = File("target/start.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] wrote ${out.absolutePath} ${bitmap.width}x${bitmap.height}")
    }

    private fun printTexts(view: View, indent: String) {
        // Invisible and gone views are skipped along with their children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("[screen] $indent${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), "$indent  ")
    }
}
