/*
 * Produces FolderPairsFragment instances for Toothpick. Each fragment is built with its
 * no-argument constructor and passed through FolderPairsFragment__MemberInjector before it is
 * returned, so callers receive it already injected.
 */
package com.cylenex.autosync.folderpair;

import toothpick.Factory;
import toothpick.MemberInjector;
import toothpick.Scope;

public final class FolderPairsFragment__Factory implements Factory<FolderPairsFragment> {
  private MemberInjector<FolderPairsFragment> memberInjector = new FolderPairsFragment__MemberInjector();

  @Override public FolderPairsFragment createInstance(Scope scope) {
    // The target scope is the same scope object given to createInstance, not a different one
    // derived from it.
    Scope targetScope = getTargetScope(scope);
    FolderPairsFragment folderPairsFragment = new FolderPairsFragment();
    memberInjector.inject(folderPairsFragment, targetScope);
    return folderPairsFragment;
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
