/*
 * Registers the app-wide objects for Toothpick injection: the context, shared preferences, the
 * sync application and the settings, system info and sync state instances.
 */
package com.cylenex.autosync.di

import android.content.Context
import android.content.SharedPreferences
import com.cylenex.autosync.app.SyncApp
import com.cylenex.autosync.sync.SyncSettings
import com.cylenex.autosync.sync.SyncState
import com.cylenex.autosync.util.SystemInfo
import toothpick.config.Module
import app.compat.AppContext

class SyncAppModule(app: SyncApp) : Module() {
    init {
        // Each provider lambda reads its value when the binding is resolved rather than when the
        // module is built; only SyncApp is bound to the fixed object passed in.
        bind(Context::class.java).toProviderInstance { AppContext.get() }
        bind(SharedPreferences::class.java).toProviderInstance { AppContext.prefs() }
        bind(SyncApp::class.java).toInstance(app)
        bind(SyncSettings::class.java).toProviderInstance { SyncSettings.instance }
        bind(SystemInfo::class.java).toProviderInstance { SystemInfo.instance }
        bind(SyncState::class.java).toProviderInstance { SyncState.instance }
    }
}
