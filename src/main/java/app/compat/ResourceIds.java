/*
 * Holds integer Android resource ids as public static fields, grouped into nested classes by
 * resource kind.
 */
package app.compat;

public final class ResourceIds {
    public static final class AttrIds {
    }

    public static final class DimenIds {
        /**
         * These fields are not final, so they are not compile-time constants and readers see each
         * field's current value.
         */
        public static int dimenMedium = 2131165269;
        public static int dimenSmall = 2131165268;
    }

    public static final class LayoutIds {
        public static int layoutMain = 2131492905;
    }

    public static final class StringIds {
        public static int stringDefault = 2131886181;
    }

    public static final class StyleIds {
    }

    public static final class ViewIds {
        public static int viewIdPrimary = 2131296400;
        public static int viewIdSecondary = 2131296401;
    }
}
