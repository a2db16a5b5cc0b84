/*
 * Supplies the identifiers Crashlytics uses for an installation through one getter returning an
 * immutable InstallIds value with a required Crashlytics id and an optional Firebase installation
 * id.
 */
package com.google.firebase.crashlytics.internal.common;

import com.google.auto.value.AutoValue;

import app.compat.FactoryMethod;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Implementations should provide any install IDs needed by Crashlytics. */
public interface InstallIdProvider {

  InstallIds getInstallIds();

  /** The set of install IDs needed by Crashlytics. */
  @AutoValue
  abstract class InstallIds {
    @NonNull
    public abstract String getCrashlyticsInstallId();
    @Nullable
    public abstract String getFirebaseInstallationId();
    /**
     * Factory for when no Firebase installation id exists; it passes null to create.
     */
    @FactoryMethod
    public static InstallIds createWithoutFid(String crashlyticsInstallId) {
      return create(crashlyticsInstallId, null);
    }

    static InstallIds create(String crashlyticsInstallId, @Nullable String firebaseInstallationId) {
      return new AutoValue_InstallIdProvider_InstallIds(crashlyticsInstallId, firebaseInstallationId);
    }
  }
}
