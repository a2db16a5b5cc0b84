/*
 * Creates SyncService objects for Toothpick. The no-argument constructor runs first, then
 * SyncService__MemberInjector fills the fields. No releasable, singleton or scope annotation is
 * reported.
 */
package com.cylenex.autosync.app;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class SyncService__Factory implements Factory<SyncService> {
  private MemberInjector<SyncService> memberInjector = new SyncService__MemberInjector();

  @Override public SyncService createInstance(Scope scope) {
    // Because getTargetScope returns its argument, members are resolved in the same scope that was
    // passed to createInstance.
    Scope targetScope = getTargetScope(scope);
    SyncService syncService = new SyncService();
    memberInjector.inject(syncService, targetScope);
    return syncService;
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
