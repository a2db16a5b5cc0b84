/*
 * Supplies SettingsSyncFragment objects to Toothpick. After the no-argument constructor runs,
 * SettingsSyncFragment__MemberInjector fills the base settings fields, then systemInfo and
 * settings, and only then is the fragment returned.
 */
package com.cylenex.autosync.settings;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class SettingsSyncFragment__Factory implements Factory<SettingsSyncFragment> {
  private MemberInjector<SettingsSyncFragment> memberInjector = new SettingsSyncFragment__MemberInjector();

  @Override public SettingsSyncFragment createInstance(Scope scope) {
    // getTargetScope returns its argument, so every lookup during injection uses the scope given
    // to createInstance.
    Scope targetScope = getTargetScope(scope);
    SettingsSyncFragment settingsSyncFragment = new SettingsSyncFragment();
    memberInjector.inject(settingsSyncFragment, targetScope);
    return settingsSyncFragment;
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
