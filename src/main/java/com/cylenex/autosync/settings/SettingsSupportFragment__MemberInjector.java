/*
 * Injects a SettingsSupportFragment: the SettingsBaseFragment injector fills ctx, activity and
 * prefs, and then systemInfo comes from the same scope.
 */
package com.cylenex.autosync.settings;

import com.cylenex.autosync.util.SystemInfo;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SettingsSupportFragment__MemberInjector implements MemberInjector<SettingsSupportFragment> {
  private MemberInjector<SettingsBaseFragment> superMemberInjector = new SettingsBaseFragment__MemberInjector();

  @Override public void inject(SettingsSupportFragment target, Scope scope) {
    // The base fields are set first, so a failing base lookup leaves systemInfo unset.
    superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
