/*
 * Injects a CoreSettingsFragment in two stages: SettingsBaseFragment's injector sets ctx, activity
 * and prefs, and then systemInfo is read from the same scope.
 */
package com.cylenex.autosync.settings;

import com.cylenex.autosync.util.SystemInfo;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class CoreSettingsFragment__MemberInjector implements MemberInjector<CoreSettingsFragment> {
  private MemberInjector<SettingsBaseFragment> superMemberInjector = new SettingsBaseFragment__MemberInjector();

  @Override public void inject(CoreSettingsFragment target, Scope scope) {
    // Base fields are filled before systemInfo, the same order the other settings fragment
    // injectors use.
    superMemberInjector.inject(target, scope);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
