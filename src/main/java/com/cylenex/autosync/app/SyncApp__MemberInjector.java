/*
 * Looks up settings, systemInfo and prefs in one Toothpick scope and assigns them, in that order,
 * to an existing SyncApp. A lookup that throws leaves the later fields unset.
 */
package com.cylenex.autosync.app;

import android.content.SharedPreferences;

import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.util.SystemInfo;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SyncApp__MemberInjector implements MemberInjector<SyncApp> {
  @Override public void inject(SyncApp target, Scope scope) {
    target.settings = scope.getInstance(SyncSettings.class);
    target.systemInfo = scope.getInstance(SystemInfo.class);
    target.prefs = scope.getInstance(SharedPreferences.class);
  }
}
