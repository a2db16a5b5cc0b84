/*
 * Creates SettingsFragment instances for Toothpick by calling the no-argument constructor and then
 * SettingsFragment__MemberInjector, which sets the base settings fields and systemInfo. Every
 * annotation query answers false.
 */
package com.cylenex.autosync.settings;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class SettingsFragment__Factory implements Factory<SettingsFragment> {
  private MemberInjector<SettingsFragment> memberInjector = new SettingsFragment__MemberInjector();

  @Override public SettingsFragment createInstance(Scope scope) {
    // The scope used for injection is the caller's own, because getTargetScope returns its
    // argument unchanged.
    Scope targetScope = getTargetScope(scope);
    SettingsFragment settingsFragment = new SettingsFragment();
    memberInjector.inject(settingsFragment, targetScope);
    return settingsFragment;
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
