/*
 * Holds resource ids grouped by resource kind in nested classes, plus styleable attribute arrays
 * and the index fields that address positions within them. Every field is a public static
 * non-final int or int array. The values are therefore read at run time rather than inlined as
 * compile-time constants, and none of them can serve as a case label in a switch.
 */
package app.compat;

public final class AppResourceIds {

    /**
     * attrSlota and attrSlotb hold the same values as the last two entries of
     * StyleableIds.styleableArrayB.
     */
    public static final class AttrIds {
        public static int attrSlota = 2130968634;
        public static int attrSlotb = 2130969247;
        public static int attrSlotc = 2130969498;
    }

    /**
     * boolSlota and boolSlotb are consecutive; boolSlotc lies in a later block.
     */
    public static final class BoolIds {
        public static int boolSlota = 2131099700;
        public static int boolSlotb = 2131099701;
        public static int boolSlotc = 2131100404;
    }

    /**
     * dimenSlota and dimenSlotb are consecutive, and the other eight lie in a later block with
     * small gaps.
     */
    public static final class DimenIds {
        public static int dimenSlota = 2131165283;
        public static int dimenSlotb = 2131165284;
        public static int dimenSlotc = 2131165985;
        public static int dimenSlotd = 2131165988;
        public static int dimenSlote = 2131165991;
        public static int dimenSlotf = 2131165993;
        public static int dimenSlotg = 2131165994;
        public static int dimenSloth = 2131165995;
        public static int dimenSloti = 2131165996;
        public static int dimenSlotj = 2131165997;
    }

    public static final class DrawableIds {
        public static int drawableSlota = 2131230895;
        public static int drawableSlotb = 2131230897;
        public static int drawableSlotc = 2131230899;
        public static int drawableSlotd = 2131231039;
    }

    /**
     * Read in the order viewSlota to viewSlotz, then viewSlotA to viewSlotZ, then viewSlota0 to
     * viewSlotk0, the 63 values rise strictly, so no two fields share an id. The first 33
     * (viewSlota through viewSlotG) are consecutive, and gaps follow, such as viewSlotG at
     * 2131296303 and viewSlotH at 2131296323.
     */
    public static final class ViewIds {
        public static int viewSlotA = 2131296297;
        public static int viewSlotB = 2131296298;
        public static int viewSlotC = 2131296299;
        public static int viewSlotD = 2131296300;
        public static int viewSlotE = 2131296301;
        public static int viewSlotF = 2131296302;
        public static int viewSlotG = 2131296303;
        public static int viewSlotH = 2131296323;
        public static int viewSlotI = 2131296325;
        public static int viewSlotJ = 2131296326;
        public static int viewSlotK = 2131296332;
        public static int viewSlotL = 2131296333;
        public static int viewSlotM = 2131296426;
        public static int viewSlotN = 2131296616;
        public static int viewSlotO = 2131296633;
        public static int viewSlotP = 2131296664;
        public static int viewSlotQ = 2131296665;
        public static int viewSlotR = 2131296781;
        public static int viewSlotS = 2131296782;
        public static int viewSlotT = 2131296861;
        public static int viewSlotU = 2131296862;
        public static int viewSlotV = 2131296998;
        public static int viewSlotW = 2131296999;
        public static int viewSlotX = 2131297000;
        public static int viewSlotY = 2131297001;
        public static int viewSlotZ = 2131297002;
        public static int viewSlota = 2131296271;
        public static int viewSlota0 = 2131297003;
        public static int viewSlotb = 2131296272;
        public static int viewSlotb0 = 2131297004;
        public static int viewSlotc = 2131296273;
        public static int viewSlotc0 = 2131297005;
        public static int viewSlotd = 2131296274;
        public static int viewSlotd0 = 2131297006;
        public static int viewSlote = 2131296275;
        public static int viewSlote0 = 2131297008;
        public static int viewSlotf = 2131296276;
        public static int viewSlotf0 = 2131297009;
        public static int viewSlotg = 2131296277;
        public static int viewSlotg0 = 2131297010;
        public static int viewSloth = 2131296278;
        public static int viewSloth0 = 2131297012;
        public static int viewSloti = 2131296279;
        public static int viewSloti0 = 2131297013;
        public static int viewSlotj = 2131296280;
        public static int viewSlotj0 = 2131297029;
        public static int viewSlotk = 2131296281;
        public static int viewSlotk0 = 2131297030;
        public static int viewSlotl = 2131296282;
        public static int viewSlotm = 2131296283;
        public static int viewSlotn = 2131296284;
        public static int viewSloto = 2131296285;
        public static int viewSlotp = 2131296286;
        public static int viewSlotq = 2131296287;
        public static int viewSlotr = 2131296288;
        public static int viewSlots = 2131296289;
        public static int viewSlott = 2131296290;
        public static int viewSlotu = 2131296291;
        public static int viewSlotv = 2131296292;
        public static int viewSlotw = 2131296293;
        public static int viewSlotx = 2131296294;
        public static int viewSloty = 2131296295;
        public static int viewSlotz = 2131296296;
    }

    public static final class IntegerIds {
        public static int integerSlota = 2131361862;
    }

    /**
     * Three consecutive layout ids.
     */
    public static final class LayoutIds {
        public static int layoutSlota = 2131493011;
        public static int layoutSlotb = 2131493012;
        public static int layoutSlotc = 2131493013;
    }

    /**
     * stringSlota to stringSlotg are seven consecutive ids, and stringSloth lies far beyond them.
     */
    public static final class StringIds {
        public static int stringSlota = 2131886142;
        public static int stringSlotb = 2131886143;
        public static int stringSlotc = 2131886144;
        public static int stringSlotd = 2131886145;
        public static int stringSlote = 2131886146;
        public static int stringSlotf = 2131886147;
        public static int stringSlotg = 2131886148;
        public static int stringSloth = 2131886871;
    }

    /**
     * Declares no fields, so no style ids are held here.
     */
    public static final class StyleIds {
    }

    /**
     * The index fields come in runs that restart at 0, with lengths 12 (B to M), 2 (O, P), 5 (c to
     * g), 7 (i to o) and 10 (q to z). The arrays have lengths 2 (A and N), 5 (B), 7 (H), 10 (P)
     * and 12 (AUpper). An index is a position in the int[] passed to obtainStyledAttributes, and
     * the returned TypedArray answers getX(index) for attrs[index]. Reordering or inserting an
     * array entry therefore shifts what every later index reads.
     */
    public static final class StyleableIds {
        public static int styleableSlotB = 0;
        public static int styleableSlotC = 1;
        public static int styleableSlotD = 2;
        public static int styleableSlotE = 3;
        public static int styleableSlotF = 4;
        public static int styleableSlotG = 5;
        public static int styleableSlotH = 6;
        public static int styleableSlotI = 7;
        public static int styleableSlotJ = 8;
        public static int styleableSlotK = 9;
        public static int styleableSlotL = 10;
        public static int styleableSlotM = 11;
        public static int styleableSlotO = 0;
        public static int styleableSlotP = 1;
        public static int styleableSlotc = 0;
        public static int styleableSlotd = 1;
        public static int styleableSlote = 2;
        public static int styleableSlotf = 3;
        public static int styleableSlotg = 4;
        public static int styleableSloti = 0;
        public static int styleableSlotj = 1;
        public static int styleableSlotk = 2;
        public static int styleableSlotl = 3;
        public static int styleableSlotm = 4;
        public static int styleableSlotn = 5;
        public static int styleableSloto = 6;
        public static int styleableSlotq = 0;
        public static int styleableSlotr = 1;
        public static int styleableSlots = 2;
        public static int styleableSlott = 3;
        public static int styleableSlotu = 4;
        public static int styleableSlotv = 5;
        public static int styleableSlotw = 6;
        public static int styleableSlotx = 7;
        public static int styleableSloty = 8;
        public static int styleableSlotz = 9;
        /**
         * Every array below lists its values in ascending order, and the index fields above
         * address them by position.
         */
        public static int[] styleableArrayA = {2130969575, 2130969628};
        /**
         * Shares its first value with styleableArrayN, and ends with the values of
         * AttrIds.attrSlota and attrSlotb.
         */
        public static int[] styleableArrayB = {16843173, 16843551, 16844359, 2130968634, 2130969247};
        public static int[] styleableArrayH = {2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139};
        public static int[] styleableArrayP = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969131, 2130969140, 2130969141,
                2130969142, 2130969915};
        public static int[] styleableArrayAUpper = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        public static int[] styleableArrayN = {16843173, 16844052};
    }
}
