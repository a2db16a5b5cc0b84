package com.cylenex.autosync.paid

import android.app.ActivityManager
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.cylenex.autosync.R
import com.cylenex.autosync.app.AppConfig
import com.cylenex.autosync.app.MainActivity
import com.cylenex.autosync.loadStoredConfig
import com.cylenex.autosync.sync.FolderPair
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.mega.MegaAccount
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Job 29: an unpaid app on a 4 GB device asks for ads (the SDK has none to give) only while the saved config has them on. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class AdsJobTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    /** The main screen started on [config] as the last run saved it; a sync is started. Which ads were asked for. */
    private fun adsAskedFor(config: String): List<Boolean> {
        ShadowLog.clear()
        // as in a new process: the config is read from where the last run saved it
        ReflectionHelpers.getStaticField<AtomicReference<AppConfig?>>(AppConfig::class.java, "cachedConfigRef").set(null)
        loadStoredConfig(config)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.fab1)!!.performClick()
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick() // on mobile data
        idle()
        assertFalse(main.isFinishing)
        // Order: the ad card's answer, the interstitial reload, then an interstitial wanted with
        // no ad.
        return listOf(logged("adnative: no ad"), logged("InterstitialAds: reloadAd"), logged("interstitial-wanted-but-noad"))
    }

    @Test
    fun adCardAndInterstitialAskOnlyWithAdsOn() {
        // the device's memory, set before the app (created on first use) reads it at its start
        val device = object : ContextWrapper(null) { override fun getPackageName() = "android" }
        // An ActivityManager is built by reflection and its shadow is given 4L shl 30 =
        // 4,294,967,296 bytes of total memory.
        val activityManager = ReflectionHelpers.callConstructor(ActivityManager::class.java,
            ClassParameter.from(Context::class.java, device), ClassParameter.from(Handler::class.java, null))
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30 })
        // Under LazyApplication the app is created only here, after the memory is set, so it reads
        // 4 GB.
        RuntimeEnvironment.getApplication()
        ShadowEnvironment.addExternalDir("sdcard")
        val account = MegaAccount().apply { accountId = "1"; userEmail = "user@example.com"; sessionKey = "session" }
        account.saveAccount()
        FolderPair.savePairs(listOf(FolderPair(account).apply { localFolder = "/sdcard/DCIM"; remoteFolder = "/Camera"; enabled = true }))
        SyncSettings.getInstance().isFirstTime = false

        // The stored config's "ad" value decides the outcome. true asks for nothing, and false
        // asks for all three.
        assertEquals(listOf(false, false, false), adsAskedFor("""{"ad":true,"bi":600}"""))
        assertEquals(listOf(true, true, true), adsAskedFor("""{"ad":false,"bi":600}"""))
    }
}
