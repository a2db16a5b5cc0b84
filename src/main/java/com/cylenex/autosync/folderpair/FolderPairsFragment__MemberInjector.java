/*
 * Sets five fields on an existing FolderPairsFragment, all taken from the same Toothpick scope:
 * activity, prefs, systemInfo, settings and syncState.
 */
package com.cylenex.autosync.folderpair;

import android.app.Activity;
import android.content.SharedPreferences;

import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.sync.SyncState;
import com.cylenex.autosync.util.SystemInfo;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class FolderPairsFragment__MemberInjector implements MemberInjector<FolderPairsFragment> {
  @Override public void inject(FolderPairsFragment target, Scope scope) {
    // Lookups run from top to bottom, so an exception from the Activity lookup leaves the four
    // later fields unassigned.
    target.activity = scope.getInstance(Activity.class);
    target.prefs = scope.getInstance(SharedPreferences.class);
    target.systemInfo = scope.getInstance(SystemInfo.class);
    target.settings = scope.getInstance(SyncSettings.class);
    target.syncState = scope.getInstance(SyncState.class);
  }
}
