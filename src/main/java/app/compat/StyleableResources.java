/*
 * Groups resource holders by kind. Only StyleableArrays has content: public int arrays of
 * attribute ids, one for each widget kind.
 */
package app.compat;

public final class StyleableResources {
    public static final class AttrGroup {
    }

    public static final class BoolGroup {
    }

    public static final class ColorGroup {
    }

    public static final class DrawableGroup {
    }

    public static final class FontGroup {
    }

    public static final class IdGroup {
    }

    public static final class IntegerGroup {
    }

    public static final class MenuGroup {
    }

    public static final class StyleGroup {
    }

    public static final class StyleableArrays {
        /**
         * Each array lists its ids in ascending numeric order.
         */
        public static int[] appBarAttrs = {16843173, 16843551, 16844359, 2130968634, 2130969247};
        public static int[] chipAttrs = {2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139};
        public static int[] switchAttrs = {16843173, 16844052};
        public static int[] themeAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] toolbarAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969131, 2130969140, 2130969141, 2130969142, 2130969915};
    }
}
