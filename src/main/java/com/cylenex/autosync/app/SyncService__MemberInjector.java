/*
 * Fills syncState, settings, systemInfo and prefs on an existing SyncService from one Toothpick
 * scope. There is no superclass injector, so these four fields are all that this step sets.
 */
package com.cylenex.autosync.app;

import android.content.SharedPreferences;

import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.util.SystemInfo;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SyncService__MemberInjector implements MemberInjector<SyncService> {
  @Override public void inject(SyncService target, Scope scope) {
    target.syncState = scope.getInstance(SyncState.class);
    target.settings = scope.getInstance(SyncSettings.class);
    target.systemInfo = scope.getInstance(SystemInfo.class);
    target.prefs = scope.getInstance(SharedPreferences.class);
  }
}
