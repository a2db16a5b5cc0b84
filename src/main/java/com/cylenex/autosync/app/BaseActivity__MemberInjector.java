/*
 * Sets settings and then systemInfo on a BaseActivity from a Toothpick scope; MainActivity's
 * injector runs it before its own fields.
 */
package com.cylenex.autosync.app;

import com.cylenex.autosync.sync.SyncSettings;
import com.cylenex.autosync.util.SystemInfo;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class BaseActivity__MemberInjector implements MemberInjector<BaseActivity> {
  @Override public void inject(BaseActivity target, Scope scope) {
    target.settings = scope.getInstance(SyncSettings.class);
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
