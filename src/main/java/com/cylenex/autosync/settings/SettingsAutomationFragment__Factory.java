/*
 * Supplies SettingsAutomationFragment objects to Toothpick. A fragment created with the
 * no-argument constructor goes through SettingsAutomationFragment__MemberInjector, which sets the
 * base fields and then settings, before being returned.
 */
package com.cylenex.autosync.settings;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class SettingsAutomationFragment__Factory implements Factory<SettingsAutomationFragment> {
  private MemberInjector<SettingsAutomationFragment> memberInjector = new SettingsAutomationFragment__MemberInjector();

  @Override public SettingsAutomationFragment createInstance(Scope scope) {
    // With getTargetScope returning rootScope as is, the scope used for injection is the one
    // passed to createInstance.
    Scope targetScope = getTargetScope(scope);
    SettingsAutomationFragment settingsAutomationFragment = new SettingsAutomationFragment();
    memberInjector.inject(settingsAutomationFragment, targetScope);
    return settingsAutomationFragment;
  }

  @Override public Scope getTargetScope(Scope rootScope) {
    return rootScope;
  }

  @Override public boolean hasReleasableAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesReleasableAnnotation() {
    return false;
  }

  @Override public boolean hasSingletonAnnotation() {
    return false;
  }

  @Override public boolean hasProvidesSingletonAnnotation() {
    return false;
  }

  @Override public boolean hasScopeAnnotation() {
    return false;
  }
}
