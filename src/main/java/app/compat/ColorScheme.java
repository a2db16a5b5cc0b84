/*
 * Holds one int color for each of 29 color roles and gives the holder value semantics. equals,
 * hashCode and toString each walk all 29 fields in declaration order. Two schemes are therefore
 * equal exactly when every role matches, and equal schemes hash alike. A role added to the fields
 * has to be added to all three methods, or equal-looking schemes could compare or hash
 * differently.
 */
package app.compat;

import androidx.annotation.RestrictTo;

/**
 * Holds an int color for each color role of a scheme.
 */
@CheckedReturn
@SuppressWarnings({
        "WeakerAccess",
        "unused"
})
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ColorScheme {

    // Primary group: the color, its on-color and a container pair. The secondary, tertiary and
    // error groups below repeat this four-field pattern.
    private int primary;
    private int onPrimary;
    private int primaryContainer;
    private int onPrimaryContainer;

    private int secondary;
    private int onSecondary;
    private int secondaryContainer;
    private int onSecondaryContainer;

    private int tertiary;
    private int onTertiary;
    private int tertiaryContainer;
    private int onTertiaryContainer;

    private int error;
    private int onError;
    private int errorContainer;
    private int onErrorContainer;

    // Background is a single pair; the surface group below adds a variant pair to its base pair.
    private int background;
    private int onBackground;

    private int surface;
    private int onSurface;
    private int surfaceVariant;
    private int onSurfaceVariant;

    // Roles outside the four-field pattern: the outline pair, then single shadow and scrim values.
    private int outline;
    private int outlineVariant;

    private int shadow;

    private int scrim;

    // Inverse roles come last in every method's field order.
    private int inverseSurface;
    private int inverseOnSurface;
    private int inversePrimary;

    // Compares all 29 roles and returns false at the first mismatch. instanceof is false for null,
    // so a null argument gives false; it accepts subclasses.
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ColorScheme)) {
            return false;
        }
        ColorScheme schemeAny = (ColorScheme) object;
        // The check order follows the field declarations; order only changes how early a mismatch
        // exits, not the result.
        if (primary != schemeAny.primary) {
            return false;
        }
        if (onPrimary != schemeAny.onPrimary) {
            return false;
        }
        if (primaryContainer != schemeAny.primaryContainer) {
            return false;
        }
        if (onPrimaryContainer != schemeAny.onPrimaryContainer) {
            return false;
        }
        if (secondary != schemeAny.secondary) {
            return false;
        }
        if (onSecondary != schemeAny.onSecondary) {
            return false;
        }
        if (secondaryContainer != schemeAny.secondaryContainer) {
            return false;
        }
        if (onSecondaryContainer != schemeAny.onSecondaryContainer) {
            return false;
        }
        if (tertiary != schemeAny.tertiary) {
            return false;
        }
        if (onTertiary != schemeAny.onTertiary) {
            return false;
        }
        if (tertiaryContainer != schemeAny.tertiaryContainer) {
            return false;
        }
        if (onTertiaryContainer != schemeAny.onTertiaryContainer) {
            return false;
        }
        if (error != schemeAny.error) {
            return false;
        }
        if (onError != schemeAny.onError) {
            return false;
        }
        if (errorContainer != schemeAny.errorContainer) {
            return false;
        }
        if (onErrorContainer != schemeAny.onErrorContainer) {
            return false;
        }
        if (background != schemeAny.background) {
            return false;
        }
        if (onBackground != schemeAny.onBackground) {
            return false;
        }
        if (surface != schemeAny.surface) {
            return false;
        }
        if (onSurface != schemeAny.onSurface) {
            return false;
        }
        if (surfaceVariant != schemeAny.surfaceVariant) {
            return false;
        }
        if (onSurfaceVariant != schemeAny.onSurfaceVariant) {
            return false;
        }
        if (outline != schemeAny.outline) {
            return false;
        }
        if (outlineVariant != schemeAny.outlineVariant) {
            return false;
        }
        if (shadow != schemeAny.shadow) {
            return false;
        }
        if (scrim != schemeAny.scrim) {
            return false;
        }
        if (inverseSurface != schemeAny.inverseSurface) {
            return false;
        }
        if (inverseOnSurface != schemeAny.inverseOnSurface) {
            return false;
        }
        // Once all 28 earlier roles match, the result depends on this role alone.
        return inversePrimary == schemeAny.inversePrimary;
    }

    // Folds each role into a 31-multiplier hash in field order, so it agrees with equals. For
    // example, with primary 1, onPrimary 2 and every other role 0, result is 33 after two steps
    // and is then multiplied by 31 for each of the 27 remaining roles.
    @Override
    public int hashCode() {
        // The seed is a constant, so equal field values give equal hashes across instances.
        int result = 0;
        // Overflow wraps around silently, which is harmless for a hash.
        result = 31 * result + primary;
        result = 31 * result + onPrimary;
        result = 31 * result + primaryContainer;
        result = 31 * result + onPrimaryContainer;
        result = 31 * result + secondary;
        result = 31 * result + onSecondary;
        result = 31 * result + secondaryContainer;
        result = 31 * result + onSecondaryContainer;
        result = 31 * result + tertiary;
        result = 31 * result + onTertiary;
        result = 31 * result + tertiaryContainer;
        result = 31 * result + onTertiaryContainer;
        result = 31 * result + error;
        result = 31 * result + onError;
        result = 31 * result + errorContainer;
        result = 31 * result + onErrorContainer;
        result = 31 * result + background;
        result = 31 * result + onBackground;
        result = 31 * result + surface;
        result = 31 * result + onSurface;
        result = 31 * result + surfaceVariant;
        result = 31 * result + onSurfaceVariant;
        result = 31 * result + outline;
        result = 31 * result + outlineVariant;
        result = 31 * result + shadow;
        result = 31 * result + scrim;
        result = 31 * result + inverseSurface;
        result = 31 * result + inverseOnSurface;
        result = 31 * result + inversePrimary;
        return result;
    }

    // Prints every role as a signed decimal int, so a color with the high bit set, such as a fully
    // opaque ARGB color, appears negative.
    @Override
    public String toString() {
        // The prefix reads Scheme rather than the class name.
        return "Scheme{" +
                "primary=" + primary +
                ", onPrimary=" + onPrimary +
                ", primaryContainer=" + primaryContainer +
                ", onPrimaryContainer=" + onPrimaryContainer +
                ", secondary=" + secondary +
                ", onSecondary=" + onSecondary +
                ", secondaryContainer=" + secondaryContainer +
                ", onSecondaryContainer=" + onSecondaryContainer +
                ", tertiary=" + tertiary +
                ", onTertiary=" + onTertiary +
                ", tertiaryContainer=" + tertiaryContainer +
                ", onTertiaryContainer=" + onTertiaryContainer +
                ", error=" + error +
                ", onError=" + onError +
                ", errorContainer=" + errorContainer +
                ", onErrorContainer=" + onErrorContainer +
                ", background=" + background +
                ", onBackground=" + onBackground +
                ", surface=" + surface +
                ", onSurface=" + onSurface +
                ", surfaceVariant=" + surfaceVariant +
                ", onSurfaceVariant=" + onSurfaceVariant +
                ", outline=" + outline +
                ", outlineVariant=" + outlineVariant +
                ", shadow=" + shadow +
                ", scrim=" + scrim +
                ", inverseSurface=" + inverseSurface +
                ", inverseOnSurface=" + inverseOnSurface +
                ", inversePrimary=" + inversePrimary +
                '}';
    }
}
