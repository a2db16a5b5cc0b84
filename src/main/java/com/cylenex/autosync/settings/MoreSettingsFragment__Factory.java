/*
 * Creates MoreSettingsFragment instances for Toothpick. The no-argument constructor runs first,
 * then MoreSettingsFragment__MemberInjector sets the base settings fields and systemInfo, and only
 * then is the fragment returned.
 */
package com.cylenex.autosync.settings;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class MoreSettingsFragment__Factory implements Factory<MoreSettingsFragment> {
  private MemberInjector<MoreSettingsFragment> memberInjector = new MoreSettingsFragment__MemberInjector();

  @Override public MoreSettingsFragment createInstance(Scope scope) {
    // getTargetScope hands back its argument, so every lookup during injection happens in the
    // caller's scope.
    Scope targetScope = getTargetScope(scope);
    MoreSettingsFragment moreSettingsFragment = new MoreSettingsFragment();
    memberInjector.inject(moreSettingsFragment, targetScope);
    return moreSettingsFragment;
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
