/*
 * Injects a SettingsFragment: the SettingsBaseFragment injector supplies ctx, activity and prefs,
 * then systemInfo is read from the same scope.
 */
package com.cylenex.autosync.settings;

import com.cylenex.autosync.util.SystemInfo;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SettingsFragment__MemberInjector implements MemberInjector<SettingsFragment> {
  private MemberInjector<SettingsBaseFragment> superMemberInjector = new SettingsBaseFragment__MemberInjector();

  @Override public void inject(SettingsFragment target, Scope scope) {
    // The base step runs first, so systemInfo stays unassigned if any base lookup throws.
    superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
