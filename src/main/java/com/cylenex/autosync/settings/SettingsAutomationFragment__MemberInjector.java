/*
 * Injects a SettingsAutomationFragment. The SettingsBaseFragment injector sets ctx, activity and
 * prefs, then the SyncSettings instance is added. Unlike several sibling injectors, it does not
 * set systemInfo.
 */
package com.cylenex.autosync.settings;

import com.cylenex.autosync.sync.SyncSettings;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SettingsAutomationFragment__MemberInjector implements MemberInjector<SettingsAutomationFragment> {
  private MemberInjector<SettingsBaseFragment> superMemberInjector = new SettingsBaseFragment__MemberInjector();

  @Override public void inject(SettingsAutomationFragment target, Scope scope) {
    // Base fields must be set before settings; a failing base lookup leaves settings unassigned.
    superMemberInjector.inject(target, scope);
    target.settings = scope.getInstance(SyncSettings.class);
  }
}
