/*
 * Injects a SettingsSyncFragment. The base injector sets ctx, activity and prefs, then systemInfo
 * and settings follow from the same scope.
 */
package com.cylenex.autosync.settings;

import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.util.SystemInfo;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SettingsSyncFragment__MemberInjector implements MemberInjector<SettingsSyncFragment> {
  private MemberInjector<SettingsBaseFragment> superMemberInjector = new SettingsBaseFragment__MemberInjector();

  @Override public void inject(SettingsSyncFragment target, Scope scope) {
    superMemberInjector.inject(target, scope);
    // systemInfo is read before settings, the reverse of the security fragment's order, so a
    // failure here leaves settings unassigned.
    target.systemInfo = scope.getInstance(SystemInfo.class);
    target.settings = scope.getInstance(SyncSettings.class);
  }
}
