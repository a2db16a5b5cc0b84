/*
 * Holds version-specific wrappers for TileService.startActivityAndCollapse: one taking a
 * PendingIntent, one taking an Intent.
 */
package app.compat;

import android.app.PendingIntent;
import android.content.Intent;
import android.service.quicksettings.TileService;

import androidx.annotation.DoNotInline;

/** Helper for access to new APIs on {@link TileService}. */
public class TileCompat {

  interface Marker {

  }

  @VersionGuard
  private static class Api34Impl {
    @DoNotInline
    static void startActivityAndCollapse(TileService service, PendingIntent pendingIntent) {
      service.startActivityAndCollapse(pendingIntent);
    }
  }

  @VersionGuard
  private static class Api24Impl {
    /**
     * The Intent overload exists from API 24, when TileService was added.
     */
    @DoNotInline
    static void startActivityAndCollapse(TileService service, Intent intent) {
      service.startActivityAndCollapse(intent);
    }
  }
}
