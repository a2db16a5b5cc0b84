/*
 * Creates SettingsSupportFragment instances for Toothpick. The fragment is constructed with no
 * arguments, then SettingsSupportFragment__MemberInjector sets ctx, activity, prefs and systemInfo
 * on it before it is returned.
 */
package com.cylenex.autosync.settings;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class SettingsSupportFragment__Factory implements Factory<SettingsSupportFragment> {
  private MemberInjector<SettingsSupportFragment> memberInjector = new SettingsSupportFragment__MemberInjector();

  @Override public SettingsSupportFragment createInstance(Scope scope) {
    // Injection happens in the scope supplied by the caller, since getTargetScope passes rootScope
    // straight back.
    Scope targetScope = getTargetScope(scope);
    SettingsSupportFragment settingsSupportFragment = new SettingsSupportFragment();
    memberInjector.inject(settingsSupportFragment, targetScope);
    return settingsSupportFragment;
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
