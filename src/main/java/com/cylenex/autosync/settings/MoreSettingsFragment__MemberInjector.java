/*
 * Injects a MoreSettingsFragment: ctx, activity and prefs come from the SettingsBaseFragment
 * injector, and systemInfo follows from the same scope.
 */
package com.cylenex.autosync.settings;

import com.cylenex.autosync.util.SystemInfo;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class MoreSettingsFragment__MemberInjector implements MemberInjector<MoreSettingsFragment> {
  private MemberInjector<SettingsBaseFragment> superMemberInjector = new SettingsBaseFragment__MemberInjector();

  @Override public void inject(MoreSettingsFragment target, Scope scope) {
    // If a base lookup throws, systemInfo is never assigned, because the base step runs first.
    superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
