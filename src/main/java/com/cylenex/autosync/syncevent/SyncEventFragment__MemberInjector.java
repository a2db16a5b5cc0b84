/*
 * Copies SyncSettings and SystemInfo from the given Toothpick scope into a SyncEventFragment's
 * fields; the fields must be writable from this package.
 */
package com.cylenex.autosync.syncevent;

import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.util.SystemInfo;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Fills SyncEventFragment's injected fields, as Toothpick's annotation processor would. */
public final class SyncEventFragment__MemberInjector implements MemberInjector<SyncEventFragment> {
  @Override public void inject(SyncEventFragment target, Scope scope) {
    // Each value is whatever instance the scope provides for that class.
    target.settings = scope.getInstance(SyncSettings.class);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
