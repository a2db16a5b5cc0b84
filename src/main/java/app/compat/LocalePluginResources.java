/*
 * Looks up a string resource by name in one of two host packages, trying the first and falling
 * back to the second; returns null when neither yields it.
 */
package app.compat;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

public final class LocalePluginResources {
    private static final String TAG = "j63";

    /**
     * A null manager or an empty or null name throws IllegalArgumentException before any lookup is
     * made.
     */
    public static CharSequence getStringResource(PackageManager manager, String drawableName) {
        if (manager == null) {
            throw new IllegalArgumentException(String.format("%s.getDrawableResource(): manager param was null", TAG));
        } else if (TextUtils.isEmpty(drawableName)) {
            throw new IllegalArgumentException(String.format("%s.getDrawableResource(): name param was null or empty", TAG));
        } else {
            try {
                Resources localeResources = manager.getResourcesForApplication("com.twofortyfouram.locale");
                // getIdentifier returns 0 for an unknown name and getText(0) throws, so a missing
                // string, like a missing package, falls through to the second package.
                return localeResources.getText(localeResources.getIdentifier(drawableName, "string", "com.twofortyfouram.locale"));
            } catch (Exception e) {
                try {
                    Resources localeResources = manager.getResourcesForApplication("edu.mit.locale");
                    return localeResources.getText(localeResources.getIdentifier(drawableName, "string", "edu.mit.locale"));
                } catch (Exception e1) {
                    return null;
                }
            }
        }
    }
}
