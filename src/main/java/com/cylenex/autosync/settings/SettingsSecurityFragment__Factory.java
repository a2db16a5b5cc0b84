/*
 * Builds SettingsSecurityFragment objects for Toothpick. Each comes from the no-argument
 * constructor and is handed to SettingsSecurityFragment__MemberInjector, which fills the base
 * fields, then settings and systemInfo, before the fragment is returned.
 */
package com.cylenex.autosync.settings;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class SettingsSecurityFragment__Factory implements Factory<SettingsSecurityFragment> {
  private MemberInjector<SettingsSecurityFragment> memberInjector = new SettingsSecurityFragment__MemberInjector();

  @Override public SettingsSecurityFragment createInstance(Scope scope) {
    // getTargetScope returns rootScope itself, so member lookups use the exact scope passed to
    // createInstance.
    Scope targetScope = getTargetScope(scope);
    SettingsSecurityFragment settingsSecurityFragment = new SettingsSecurityFragment();
    memberInjector.inject(settingsSecurityFragment, targetScope);
    return settingsSecurityFragment;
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
