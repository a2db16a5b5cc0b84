/*
 * Deprecated, stateless static helper that stores an IBinder in a Bundle through BundleCompat.
 */
package app.compat;

import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.BundleCompat;

@Deprecated
public final class DeprecatedBundles {

    /**
     * Forwards its arguments unchanged to BundleCompat.putBinder.
     */
    public static void putBinder(Bundle bundle, String key, IBinder value) {
        BundleCompat.putBinder(bundle, key, value);
    }
}
