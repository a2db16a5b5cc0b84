package app.compat;

import android.os.Bundle;
import android.os.IBinder;

@Deprecated
public final class DeprecatedBundles {

    /**
     * Forwards its arguments unchanged to BinderBundles.putBinder.
     */
    public static void putBinder(Bundle bundle, String key, IBinder value) {
        BinderBundles.putBinder(bundle, key, value);
    }
}
