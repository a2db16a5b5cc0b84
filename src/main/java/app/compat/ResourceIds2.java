/*
 * Holds static int arrays of ids grouped under one nested class, plus nine empty nested classes
 * with no members.
 */
package app.compat;

/**
 * Resource ids.
 */
public final class ResourceIds2 {

    /**
     * Styleable attribute arrays.
     */
    public static final class StyleableIds {

        /**
         * Each array is a static, mutable int[]; reordering its elements changes which id a given
         * index yields.
         */
        public static int[] viewAttrs = {16843173, 16843551, 16844359, 2130968634, 2130969247};

        public static int[] dividerAttrs = {2130969028};

        public static int[] rangeAttrs = {2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138,
                2130969139};

        public static int[] textAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969131, 2130969140,
                2130969141, 2130969142, 2130969915};

        public static int[] layoutAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};

        /**
         * Its first id repeats the first id of viewAttrs.
         */
        public static int[] cardAttrs = {16843173, 16844052};
    }

    /**
     * These nine nested classes declare no members and hold no ids.
     */
    public static final class AttrType {}

    public static final class DimenType {}

    public static final class LayoutType {}

    public static final class IdType {}

    public static final class ColorType {}

    public static final class StringType {}

    public static final class IntegerType {}

    public static final class BoolType {}

    public static final class DrawableType {}

}
