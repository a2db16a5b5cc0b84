/*
 * Injects a MainActivity in two stages: the BaseActivity injector fills the inherited fields, then
 * prefs and syncState come from the same scope.
 */
package com.cylenex.autosync.app;

import android.content.SharedPreferences;

import com.cylenex.autosync.sync.SyncState;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class MainActivity__MemberInjector implements MemberInjector<MainActivity> {
  private MemberInjector<BaseActivity> superMemberInjector = new BaseActivity__MemberInjector();

  @Override public void inject(MainActivity target, Scope scope) {
    // Inherited fields are set first, so if one of their lookups throws, prefs and syncState stay
    // unassigned.
    superMemberInjector.inject(target, scope);
    target.prefs = scope.getInstance(SharedPreferences.class);
    target.syncState = scope.getInstance(SyncState.class);
  }
}
