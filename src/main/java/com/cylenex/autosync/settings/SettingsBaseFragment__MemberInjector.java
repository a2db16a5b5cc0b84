/*
 * Sets ctx, activity and prefs on a SettingsBaseFragment from a Toothpick scope. The settings
 * fragment injectors, such as CoreSettingsFragment's, call it before filling their own fields.
 */
package com.cylenex.autosync.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class SettingsBaseFragment__MemberInjector implements MemberInjector<SettingsBaseFragment> {
  @Override public void inject(SettingsBaseFragment target, Scope scope) {
    // The three lookups run in order, so an exception part way leaves the remaining fields unset.
    target.ctx = scope.getInstance(Context.class);
    target.activity = scope.getInstance(Activity.class);
    target.prefs = scope.getInstance(SharedPreferences.class);
  }
}
