/*
 * Presents a list of locales through one type on every API level. From API 24 it wraps a platform
 * LocaleList, and below that a backport list, and every query is passed to that delegate. Factory
 * methods build lists from Locale arrays or from comma-separated language tags. Null or empty tag
 * strings return a shared empty instance. LocaleHelper holds the tag parsing and a locale-matching
 * rule that treats two pseudo-locales specially.
 */
package app.compat;

import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import java.util.Locale;

public final class LocaleListCompat {

    private final LocaleListDelegate delegate;

    public static LocaleListCompat forLocales(Locale... locales) {
        if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 and above the platform list is built and wrapped, which keeps the real
            // LocaleList behind unwrap().
            return LocaleListCompat.wrap(LocaleListCompat.Api24Helper.create(locales));
        } else {
            return new LocaleListCompat(new LocaleListBackport(locales));
        }
    }

    /**
     * Splits on '-' if the tag has one, otherwise on '_', and uses up to three parts as language,
     * country and variant; any later parts are ignored. For example, "en_US" gives language en and
     * country US, and "en-US-POSIX" also sets variant POSIX.
     */
    static Locale parseLocale(String tag) {
        String[] parts;
        if (tag.contains("-")) {
            parts = tag.split("-", -1);
            if (parts.length > 2) {
                return new Locale(parts[0], parts[1], parts[2]);
            }

            if (parts.length > 1) {
                return new Locale(parts[0], parts[1]);
            }

            if (parts.length == 1) {
                return new Locale(parts[0]);
            }
        } else {
            if (!tag.contains("_")) {
                return new Locale(tag);
            }

            parts = tag.split("_", -1);
            if (parts.length > 2) {
                return new Locale(parts[0], parts[1], parts[2]);
            }

            if (parts.length > 1) {
                return new Locale(parts[0], parts[1]);
            }

            if (parts.length == 1) {
                return new Locale(parts[0]);
            }
        }

        throw new IllegalArgumentException("Can not parse language tag: [" + tag + "]");
    }

    public static LocaleListCompat forLanguageTags(String tags) {
        if (tags != null && !tags.isEmpty()) {
            // The -1 limit keeps empty pieces, so "en,,fr" yields three locales, the middle one
            // built from an empty tag; pieces are not trimmed.
            String[] parts = tags.split(",", -1);
            int count = parts.length;
            Locale[] locales = new Locale[count];

            for(int i = 0; i < count; ++i) {
                locales[i] = LocaleHelper.forLanguageTag(parts[i]);
            }

            return forLocales(locales);
        } else {
            return getEmpty();
        }
    }

    private LocaleListCompat(LocaleListDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * This instance is created during class initialisation by the same factory, so on API 24 and
     * above it is also backed by the platform list.
     */
    private static final LocaleListCompat EMPTY = forLocales();

    public static LocaleListCompat getEmpty() {
        return EMPTY;
    }

    public static LocaleListCompat wrap(LocaleList localeList) {
        return new LocaleListCompat(new PlatformLocaleList(localeList));
    }

    public Locale get(int index) {
        return delegate.get(index);
    }

    /**
     * Two wrappers are equal exactly when their delegates are equal, which keeps equals consistent
     * with hashCode below.
     */
    public boolean equals(Object other) {
        return other instanceof LocaleListCompat && delegate.equals(((LocaleListCompat) other).delegate);
    }

    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    public int size() {
        return delegate.size();
    }

    public String toLanguageTags() {
        return delegate.toLanguageTags();
    }

    public int hashCode() {
        return delegate.hashCode();
    }

    public Object unwrap() {
        return delegate.getLocaleList();
    }

    public String toString() {
        return delegate.toString();
    }

    @VersionGuard
    static class LocaleHelper {
        private static final Locale[] PSEUDO_LOCALES;

        static {
            // The pseudo-locales are en-XA and ar-XB, matched exactly with Locale.equals.
            PSEUDO_LOCALES = new Locale[]{new Locale("en", "XA"), new Locale("ar", "XB")};
        }

        @RequiresApiLevel
        static Locale forLanguageTag(String tag) {
            return Locale.forLanguageTag(tag);
        }

        private static boolean isPseudoLocale(Locale locale) {
            Locale[] pseudoLocales;
            int count = (pseudoLocales = PSEUDO_LOCALES).length;

            for(int i = 0; i < count; ++i) {
                Locale pseudoLocale = pseudoLocales[i];
                if (pseudoLocale.equals(locale)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Identical locales match and different languages never do. Otherwise, a pseudo-locale on
         * either side means no match. If neither is a pseudo-locale, the first locale's script
         * must equal the second's; if the first has no script, its country must be empty or equal
         * the second's. Example: en against en-GB is true, but en-GB against en is false, so the
         * argument order matters.
         */
        @RequiresApiLevel
        static boolean isEquivalent(@NonNull Locale first, @NonNull Locale second) {
            if (first.equals(second)) {
                return true;
            } else if (!first.getLanguage().equals(second.getLanguage())) {
                return false;
            } else if (!isPseudoLocale(first) && !isPseudoLocale(second)) {
                String script = first.getScript();
                if (script.isEmpty()) {
                    String country = first.getCountry();
                    return country.isEmpty() || country.equals(second.getCountry());
                } else {
                    return script.equals(second.getScript());
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Gathers direct calls to the API 24 LocaleList class; forLocales reaches create only after
     * its SDK_INT check.
     */
    @VersionGuard
    static class Api24Helper {
        @RequiresApiLevel
        static LocaleList create(Locale... locales) {
            return new LocaleList(locales);
        }

        @RequiresApiLevel
        static LocaleList getAdjustedDefault() {
            return LocaleList.getAdjustedDefault();
        }

        @RequiresApiLevel
        static LocaleList getDefault() {
            return LocaleList.getDefault();
        }
    }
}
