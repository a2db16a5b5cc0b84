/*
 * Fills the systemInfo field of an already constructed AdCardView from the given Toothpick scope.
 */
package com.cylenex.autosync.ads;

import com.cylenex.autosync.util.SystemInfo;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class AdCardView__MemberInjector implements MemberInjector<AdCardView> {
  @Override public void inject(AdCardView target, Scope scope) {
    target.systemInfo = scope.getInstance(SystemInfo.class);
  }
}
