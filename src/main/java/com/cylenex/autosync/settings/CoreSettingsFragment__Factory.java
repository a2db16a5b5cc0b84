/*
 * Builds CoreSettingsFragment objects for Toothpick. The fragment comes from its no-argument
 * constructor and is injected by CoreSettingsFragment__MemberInjector, which first runs the
 * SettingsBaseFragment injector, before it is returned.
 */
package com.cylenex.autosync.settings;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class CoreSettingsFragment__Factory implements Factory<CoreSettingsFragment> {
  private MemberInjector<CoreSettingsFragment> memberInjector = new CoreSettingsFragment__MemberInjector();

  @Override public CoreSettingsFragment createInstance(Scope scope) {
    // Since rootScope comes back unchanged, injection uses exactly the scope the caller passed to
    // createInstance.
    Scope targetScope = getTargetScope(scope);
    CoreSettingsFragment coreSettingsFragment = new CoreSettingsFragment();
    memberInjector.inject(coreSettingsFragment, targetScope);
    return coreSettingsFragment;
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
