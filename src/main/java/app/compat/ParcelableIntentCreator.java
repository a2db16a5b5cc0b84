/*
 * Rebuilds a ParcelableIntent from a Parcel by reading a PendingIntent and then an int flag, where
 * any non-zero value means alwaysOpen. The writer must put these two values into the parcel in the
 * same order.
 */
package app.compat;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableIntentCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(final Parcel parcel) {
      PendingIntent intent = parcel.readParcelable(ParcelableRequest.class.getClassLoader());
      boolean alwaysOpen = parcel.readInt() != 0;
      return new ParcelableIntent(intent, alwaysOpen);
   }

   @Override
   public final Object[] newArray(final int size) {
      return new ParcelableRequest[size];
   }
}
