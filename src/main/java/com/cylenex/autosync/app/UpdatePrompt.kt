/*
 * Decides when to ask the user to update to the version advertised in the cached AppConfig, and
 * remembers when they decline. Version compares dotted numbers part by part for
 * isNewerThanInstalled. shouldPrompt and recordPromptDeclined share the app_update preferences:
 * the last declined version, the decline count, and the time after which to ask again, where -1
 * means never. shouldPrompt does not compare versions itself.
 */
package com.cylenex.autosync.app

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.cylenex.autosync.util.SystemInfo
import app.compat.AppContext
import app.compat.Logger2
import java.util.concurrent.TimeUnit

object UpdatePrompt {
    /**
     * Holds a version string reduced to digits and dots, ordered numerically part by part.
     */
    private class Version(version: String) : Comparable<Version> {
        private var versionString: String = version

        init {
            var version: String = version
            // Every character other than digits and dots is stripped first, so "2.1-beta3" becomes
            // "2.13". A string that is still malformed, such as "", "1..2" or "1.", is only
            // logged. compareTo then counts the empty part as 0.
            version = version.replace("[^0-9.]".toRegex(), "")
            if (!Regex("[0-9]+(\\.[0-9]+)*").matches(version)) {
                Logger2.warn("Invalid version format: " + version)
            }
            this.versionString = version
        }

        /**
         * For example, 1.10 against 1.9 gives 1 because 10 > 9 numerically, and 1.2 against 1.2.0
         * gives 0. A part too long for Int reads as 0.
         */
        override fun compareTo(other: Version): Int {
            // Allows to compare two different string versions (might have a different length)
            // against each other (e.g. 1.3.4 vs 1.3.4.1).
            val thisParts: Array<String> = this.versionString.split("\\.".toRegex()).toTypedArray()
            val thatParts: Array<String> = other.versionString.split("\\.".toRegex()).toTypedArray()
            val length: Int = Math.max(thisParts.size, thatParts.size)
            for (i in 0..<length) {
                val thisPart: Int = if (i < thisParts.size) thisParts[i].toIntOrNull() ?: 0 else 0
                val thatPart: Int = if (i < thatParts.size) thatParts[i].toIntOrNull() ?: 0 else 0
                if (thisPart < thatPart) {
                    return -1
                }
                if (thisPart > thatPart) {
                    return 1
                }
            }
            return 0
        }

        /**
         * Equality follows compareTo, so 1.2 and 1.2.0 are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other == null || !(other is Version)) {
                return false
            }
            return this.compareTo(other) == 0
        }

        override fun hashCode(): Int {
            return this.versionString.hashCode()
        }
    }

    private val prefs: SharedPreferences
        get() = AppContext.get()
            .getSharedPreferences("app_update", Context.MODE_PRIVATE)

    /**
     * Null until a config is cached, or when the reply had no licenseVersion.
     */
    val version: String?
        get() = AppConfig.cachedConfig?.licenseVersion

    val isNewerThanInstalled: Boolean
        /**
         * Returns true if licenseVersion is greater than the installed version.
         */
        get() {
            val version: String? = version
            if (version == null) {
                return false
            }

            val installedVersion: String? = SystemInfo.getInstance().versionName
            if (version == installedVersion) {
                return false
            } else {
                // A null installed name becomes an empty string, which compares as 0, so any
                // advertised version with a nonzero part counts as newer. With 2.4.1 installed and
                // 2.5 offered, 4 < 5 gives true.
                val v1: Version = Version(installedVersion ?: "")
                val v2: Version = Version(version)
                return v1.compareTo(v2) < 0
            }
        }

    /**
     * Only recordPromptDeclined writes the stored version. A version that was never declined, or
     * differs from the last declined one, prompts at once.
     */
    fun shouldPrompt(): Boolean {
        val version: String = this.version ?: return false

        val prefs: SharedPreferences = this.prefs
        val lastVersion: String? = prefs.getString("version", null)

        if (!TextUtils.equals(version, lastVersion)) {
            return true
        }

        // The default of 0 means no wait was recorded, so the time check passes.
        val askAgainAt: Long = prefs.getLong("askAgainAfter", 0)
        if (askAgainAt < 0) {
            // Don't ever ask again
            return false
        }

        return (System.currentTimeMillis() > askAgainAt)
    }

    fun recordPromptDeclined() {
        val version: String = this.version ?: return

        val prefs: SharedPreferences = this.prefs
        val lastVersion: String? = prefs.getString("version", null)

        var declines: Int
        if (TextUtils.equals(version, lastVersion)) {
            // If the version matches but no count was saved, the default of 1 becomes 2 below and
            // selects the 5-day wait.
            declines = prefs.getInt("askDeclined", 1)
        } else {
            // A new version! Reset previous askDeclined
            prefs.edit().putString("version", version).apply()
            declines = 0
        }
        declines += 1
        prefs.edit().putInt("askDeclined", declines).apply()

        // The decline count sets the wait: 1 day after the first decline, 5 days after the second,
        // and -1 from the third on. shouldPrompt reads -1 as never, until a different version is
        // advertised.
        val askAgainWindow: Long = when (declines) {
            1 -> // 1 day
                System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1).also {
                    Logger2.info("Ask user to update to {} again in 1 day", version)
            }

            2 -> // 5 days
                System.currentTimeMillis() + TimeUnit.DAYS.toMillis(5).also {
                    Logger2.info("Ask user to update to {} again in 5 day", version)
                }

            else -> -1L.also {
                Logger2.info("Never ask user to update to {} again", version)
            }
        }

        prefs.edit().putLong("askAgainAfter", askAgainWindow).apply()
    }

    /**
     * Both user checks read the cached config and return false when none is cached.
     */
    fun isFullUserConfig(): Boolean {
        val cfg: AppConfig? = AppConfig.cachedConfig
        return cfg != null && cfg.fullUser
    }

    fun isInternalUserConfig(): Boolean {
        val cfg: AppConfig? = AppConfig.cachedConfig
        return cfg != null && cfg.internalUser
    }
}
