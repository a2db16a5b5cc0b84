/*
 * Injects a SettingsSecurityFragment. The base injector sets ctx, activity and prefs, then
 * settings and systemInfo are added, in that order, from the same scope.
 */
package com.cylenex.autosync.settings;

import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.util.SystemInfo;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SettingsSecurityFragment__MemberInjector implements MemberInjector<SettingsSecurityFragment> {
  private MemberInjector<SettingsBaseFragment> superMemberInjector = new SettingsBaseFragment__MemberInjector();

  @Override public void inject(SettingsSecurityFragment target, Scope scope) {
    superMemberInjector.inject(target, scope);
    // settings is looked up before systemInfo, so an exception here leaves systemInfo unassigned.
    target.settings = scope.getInstance(SyncSettings.class);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
