/*
 * Maps resource names to the integer IDs that Android resource lookups take, with one static
 * nested holder per resource kind, so callers write a qualified field such as
 * AppResources.LayoutIds.layout_47 instead of a bare number. Most entries are integer literals. A
 * few in AttrIds, ViewIds, StyleIds and StyleableIds are copied, when their holder class
 * initializes, from fields of the Material Components R class. StyleableIds pairs int arrays of
 * attribute IDs with int fields that name positions inside those arrays. Callers pass an array
 * when obtaining styled attributes and then read the result at a named position.
 */
package app.compat;

/**
 * The outer class declares no fields or methods of its own, and each group is a static nested
 * class, so a field is reached as AppResources.Group.name without any instance. The fields are
 * static but not final, so Java does not treat them as constant expressions. They cannot be switch
 * case labels or annotation element values, and each use reads the field's value at the moment it
 * runs.
 */
public final class AppResources {
    /**
     * Animation IDs. The four values are consecutive, and subtracting the number in each name from
     * its value leaves 2130771968 every time: 2130771997 - 29 and 2130772000 - 32 both give that
     * figure. Keeping the relation for any added entry lets a reader tell the value from the name.
     */
    public static final class AnimationIds {
        public static int anim_29 = 2130771997;
        public static int anim_30 = 2130771998;
        public static int anim_31 = 2130771999;
        public static int anim_32 = 2130772000;
    }

    /**
     * Declares no fields, so an expression such as ArrayIds.anything does not compile; array
     * resource IDs are not available through this holder.
     */
    public static final class ArrayIds {}

    /**
     * Drawable IDs, each equal to 2130837504 plus the number in its name, e.g. drawable_25 =
     * 2130837504 + 25 = 2130837529. There is no drawable_29, which is why the values step from
     * 2130837532 for drawable_28 to 2130837534 for drawable_30 instead of by one.
     */
    public static final class DrawableIds {
        public static int drawable_25 = 2130837529;
        public static int drawable_26 = 2130837530;
        public static int drawable_27 = 2130837531;
        public static int drawable_28 = 2130837532;
        public static int drawable_30 = 2130837534;
        public static int drawable_31 = 2130837535;
        public static int drawable_32 = 2130837536;
        public static int drawable_33 = 2130837537;
    }

    /**
     * Attribute IDs, for code that resolves a theme attribute or passes one where an attribute ID
     * is expected. The holder mixes two kinds of entry: three named fields copied from the
     * Material Components R class, and numbered fields written as literals that follow a fixed
     * offset rule.
     */
    public static final class AttrIds {
        /**
         * These three fields take whatever IDs the Material Components R class assigns to
         * alertDialogStyle, materialAlertDialogTheme and colorSurface, so they follow that
         * library's numbering instead of a fixed literal. Their names here differ from the library
         * names, so to trace a use back to the library attribute, search by the right-hand side.
         */
        public static int dialogStyle = com.google.android.material.R.attr.alertDialogStyle;
        public static int themeOverlay = com.google.android.material.R.attr.materialAlertDialogTheme;
        public static int backgroundColor = com.google.android.material.R.attr.colorSurface;
        /**
         * From here on, each value is 2130968576 plus the number in the name: attr_50 = 2130968576
         * + 50 = 2130968626 and attr_1335 = 2130968576 + 1335 = 2130969911. Some of these values
         * also appear inside StyleableIds arrays. 2130968626, for instance, is an entry of
         * styleable_18, so that attribute can be read either directly by this ID or by its
         * position in that array.
         */
        public static int attr_50 = 2130968626;
        public static int attr_68 = 2130968644;
        /**
         * attr_79's value 2130968655 is also an entry of styleable_18. That array has no index
         * fields, so its position there has to be counted from the array literal.
         */
        public static int attr_79 = 2130968655;
        public static int attr_104 = 2130968680;
        public static int attr_140 = 2130968716;
        public static int attr_141 = 2130968717;
        public static int attr_143 = 2130968719;
        /**
         * attr_199's value 2130968775 is another entry of styleable_18.
         */
        public static int attr_199 = 2130968775;
        public static int attr_229 = 2130968805;
        /**
         * attr_270, attr_271 and attr_273 (2130968846, 2130968847, 2130968849) all appear in
         * styleable_18. 2130968848, which lies between them, matches no field in this holder but
         * is an entry of that array too, so the array covers attributes that this holder does not
         * name.
         */
        public static int attr_270 = 2130968846;
        public static int attr_271 = 2130968847;
        public static int attr_273 = 2130968849;
        public static int attr_274 = 2130968850;
        public static int attr_276 = 2130968852;
        public static int attr_279 = 2130968855;
        public static int attr_280 = 2130968856;
        public static int attr_290 = 2130968866;
        public static int attr_292 = 2130968868;
        /**
         * attr_299's value 2130968875 also appears in styleable_18, right after 2130968849 from
         * attr_273.
         */
        public static int attr_299 = 2130968875;
        public static int attr_306 = 2130968882;
        public static int attr_313 = 2130968889;
        public static int attr_447 = 2130969023;
        /**
         * attr_451's value 2130969027 appears in styleable_18 after 2130969024 and 2130969025,
         * neither of which has a field here.
         */
        public static int attr_451 = 2130969027;
        public static int attr_453 = 2130969029;
        public static int attr_454 = 2130969030;
        public static int attr_455 = 2130969031;
        public static int attr_458 = 2130969034;
        public static int attr_533 = 2130969109;
        /**
         * attr_605's value 2130969181 is entry 12 of styleable_73. styleable_73_index_12 = 12
         * reaches it there, so a styled read at that index and a direct lookup with attr_605
         * concern the same attribute.
         */
        public static int attr_605 = 2130969181;
        public static int attr_631 = 2130969207;
        public static int attr_633 = 2130969209;
        public static int attr_634 = 2130969210;
        public static int attr_794 = 2130969370;
        public static int attr_799 = 2130969375;
        public static int attr_800 = 2130969376;
        public static int attr_803 = 2130969379;
        public static int attr_813 = 2130969389;
        public static int attr_814 = 2130969390;
        public static int attr_819 = 2130969395;
        public static int attr_821 = 2130969397;
        public static int attr_835 = 2130969411;
        public static int attr_836 = 2130969412;
        public static int attr_837 = 2130969413;
        public static int attr_872 = 2130969448;
        public static int attr_873 = 2130969449;
        public static int attr_876 = 2130969452;
        public static int attr_877 = 2130969453;
        public static int attr_879 = 2130969455;
        public static int attr_880 = 2130969456;
        public static int attr_881 = 2130969457;
        public static int attr_882 = 2130969458;
        public static int attr_883 = 2130969459;
        public static int attr_887 = 2130969463;
        public static int attr_888 = 2130969464;
        public static int attr_889 = 2130969465;
        public static int attr_891 = 2130969467;
        public static int attr_892 = 2130969468;
        public static int attr_894 = 2130969470;
        public static int attr_895 = 2130969471;
        public static int attr_905 = 2130969481;
        /**
         * attr_923's value 2130969499 is the entry at position 6 of styleable_75. That array
         * declares no styleable_75_index_6 field, so this field is the one named handle on that
         * attribute in this file.
         */
        public static int attr_923 = 2130969499;
        /**
         * attr_1000's value 2130969576 is also an entry of styleable_18, between 2130969549 and
         * 2130969578.
         */
        public static int attr_1000 = 2130969576;
        public static int attr_1068 = 2130969644;
        /**
         * attr_1080, attr_1081 and attr_1082 (2130969656 to 2130969658) are, in the same order,
         * the three entries of styleable_118. Position k of that array therefore holds the value
         * of attribute number 1080 + k; for k = 2 that is 2130968576 + 1082 = 2130969658.
         */
        public static int attr_1080 = 2130969656;
        public static int attr_1081 = 2130969657;
        public static int attr_1082 = 2130969658;
        /**
         * attr_1109 through attr_1116 are eight consecutive IDs, 2130969685 to 2130969692, and
         * StyleableIds spreads them across arrays. styleable_11 holds the values of attr_1109,
         * attr_1110, attr_1114 and attr_1115, and styleable_79 holds attr_1112 and attr_1113.
         * styleable_77 has attr_1111's value at position 10, a position that none of its index
         * fields names.
         */
        public static int attr_1109 = 2130969685;
        public static int attr_1110 = 2130969686;
        public static int attr_1111 = 2130969687;
        public static int attr_1112 = 2130969688;
        public static int attr_1113 = 2130969689;
        public static int attr_1114 = 2130969690;
        public static int attr_1115 = 2130969691;
        public static int attr_1116 = 2130969692;
        public static int attr_1187 = 2130969763;
        public static int attr_1203 = 2130969779;
        public static int attr_1221 = 2130969797;
        public static int attr_1234 = 2130969810;
        public static int attr_1251 = 2130969827;
        /**
         * attr_1263's value 2130969839 is the last entry, position 4, of styleable_138.
         */
        public static int attr_1263 = 2130969839;
        /**
         * attr_1308's value 2130969884 is an entry of styleable_18, between 2130969882 and
         * 2130969886.
         */
        public static int attr_1308 = 2130969884;
        public static int attr_1312 = 2130969888;
        public static int attr_1335 = 2130969911;
    }

    /**
     * Holds a single boolean resource ID, 2131755011, which is 2131755008 + 3: the same
     * name-to-value offset pattern as the other numbered holders, with its own base.
     */
    public static final class BoolIds {
        public static int bool_3 = 2131755011;
    }

    /**
     * Color IDs, each equal to 2131099648 plus the number in the name, e.g. color_640 = 2131099648
     * + 640 = 2131100288. Runs such as color_640 through color_662 have consecutive values. The
     * names absent from a run (663 and 664, 667 and 668) leave matching gaps in the values, so
     * neighbouring names never share a value.
     */
    public static final class ColorIds {
        public static int color_70 = 2131099718;
        public static int color_98 = 2131099746;
        public static int color_102 = 2131099750;
        public static int color_103 = 2131099751;
        public static int color_104 = 2131099752;
        public static int color_105 = 2131099753;
        public static int color_640 = 2131100288;
        public static int color_641 = 2131100289;
        public static int color_642 = 2131100290;
        public static int color_643 = 2131100291;
        public static int color_644 = 2131100292;
        public static int color_645 = 2131100293;
        public static int color_646 = 2131100294;
        public static int color_647 = 2131100295;
        public static int color_648 = 2131100296;
        public static int color_649 = 2131100297;
        public static int color_650 = 2131100298;
        public static int color_651 = 2131100299;
        public static int color_652 = 2131100300;
        public static int color_653 = 2131100301;
        public static int color_654 = 2131100302;
        public static int color_655 = 2131100303;
        public static int color_656 = 2131100304;
        public static int color_657 = 2131100305;
        public static int color_658 = 2131100306;
        public static int color_659 = 2131100307;
        public static int color_660 = 2131100308;
        public static int color_661 = 2131100309;
        public static int color_662 = 2131100310;
        public static int color_665 = 2131100313;
        public static int color_666 = 2131100314;
        public static int color_669 = 2131100317;
        public static int color_670 = 2131100318;
        public static int color_671 = 2131100319;
        public static int color_672 = 2131100320;
        public static int color_673 = 2131100321;
        public static int color_674 = 2131100322;
        public static int color_675 = 2131100323;
        public static int color_676 = 2131100324;
        public static int color_677 = 2131100325;
        public static int color_678 = 2131100326;
        public static int color_679 = 2131100327;
        public static int color_680 = 2131100328;
        public static int color_681 = 2131100329;
        public static int color_682 = 2131100330;
        public static int color_683 = 2131100331;
        public static int color_684 = 2131100332;
        public static int color_685 = 2131100333;
        /**
         * color_699, color_724 and the last three entries stand apart from the long run above.
         * Their values still follow the same offset: 2131099648 + 755 = 2131100403.
         */
        public static int color_699 = 2131100347;
        public static int color_724 = 2131100372;
        public static int color_751 = 2131100399;
        public static int color_752 = 2131100400;
        public static int color_755 = 2131100403;
    }

    /**
     * Dimension IDs, each equal to 2131165184 plus the number in the name, e.g. dimen_103 =
     * 2131165184 + 103 = 2131165287. The longest consecutive run is dimen_586 through dimen_595,
     * ten values from 2131165770 to 2131165779. Shorter runs of six are dimen_516 to dimen_521 and
     * dimen_668 to dimen_673.
     */
    public static final class DimenIds {
        public static int dimen_103 = 2131165287;
        public static int dimen_104 = 2131165288;
        public static int dimen_105 = 2131165289;
        public static int dimen_110 = 2131165294;
        public static int dimen_111 = 2131165295;
        public static int dimen_113 = 2131165297;
        public static int dimen_114 = 2131165298;
        public static int dimen_118 = 2131165302;
        public static int dimen_122 = 2131165306;
        public static int dimen_123 = 2131165307;
        public static int dimen_128 = 2131165312;
        public static int dimen_134 = 2131165318;
        public static int dimen_143 = 2131165327;
        public static int dimen_144 = 2131165328;
        public static int dimen_147 = 2131165331;
        public static int dimen_149 = 2131165333;
        public static int dimen_150 = 2131165334;
        public static int dimen_199 = 2131165383;
        public static int dimen_200 = 2131165384;
        public static int dimen_203 = 2131165387;
        public static int dimen_204 = 2131165388;
        public static int dimen_205 = 2131165389;
        public static int dimen_208 = 2131165392;
        public static int dimen_212 = 2131165396;
        public static int dimen_214 = 2131165398;
        public static int dimen_229 = 2131165413;
        public static int dimen_264 = 2131165448;
        public static int dimen_266 = 2131165450;
        public static int dimen_268 = 2131165452;
        public static int dimen_269 = 2131165453;
        public static int dimen_362 = 2131165546;
        public static int dimen_467 = 2131165651;
        public static int dimen_495 = 2131165679;
        public static int dimen_496 = 2131165680;
        public static int dimen_502 = 2131165686;
        public static int dimen_516 = 2131165700;
        public static int dimen_517 = 2131165701;
        public static int dimen_518 = 2131165702;
        public static int dimen_519 = 2131165703;
        public static int dimen_520 = 2131165704;
        public static int dimen_521 = 2131165705;
        public static int dimen_570 = 2131165754;
        public static int dimen_571 = 2131165755;
        public static int dimen_572 = 2131165756;
        public static int dimen_578 = 2131165762;
        public static int dimen_586 = 2131165770;
        public static int dimen_587 = 2131165771;
        public static int dimen_588 = 2131165772;
        public static int dimen_589 = 2131165773;
        public static int dimen_590 = 2131165774;
        public static int dimen_591 = 2131165775;
        public static int dimen_592 = 2131165776;
        public static int dimen_593 = 2131165777;
        public static int dimen_594 = 2131165778;
        public static int dimen_595 = 2131165779;
        public static int dimen_599 = 2131165783;
        public static int dimen_600 = 2131165784;
        public static int dimen_602 = 2131165786;
        public static int dimen_603 = 2131165787;
        public static int dimen_604 = 2131165788;
        public static int dimen_605 = 2131165789;
        public static int dimen_607 = 2131165791;
        public static int dimen_608 = 2131165792;
        public static int dimen_610 = 2131165794;
        public static int dimen_612 = 2131165796;
        public static int dimen_613 = 2131165797;
        public static int dimen_616 = 2131165800;
        public static int dimen_648 = 2131165832;
        public static int dimen_649 = 2131165833;
        public static int dimen_651 = 2131165835;
        public static int dimen_655 = 2131165839;
        public static int dimen_656 = 2131165840;
        public static int dimen_657 = 2131165841;
        public static int dimen_668 = 2131165852;
        public static int dimen_669 = 2131165853;
        public static int dimen_670 = 2131165854;
        public static int dimen_671 = 2131165855;
        public static int dimen_672 = 2131165856;
        public static int dimen_673 = 2131165857;
        public static int dimen_695 = 2131165879;
        public static int dimen_697 = 2131165881;
        public static int dimen_715 = 2131165899;
        public static int dimen_726 = 2131165910;
        public static int dimen_727 = 2131165911;
        public static int dimen_728 = 2131165912;
        public static int dimen_739 = 2131165923;
        public static int dimen_760 = 2131165944;
        public static int dimen_772 = 2131165956;
        public static int dimen_778 = 2131165962;
        public static int dimen_785 = 2131165969;
        public static int dimen_786 = 2131165970;
        public static int dimen_787 = 2131165971;
        public static int dimen_788 = 2131165972;
        public static int dimen_793 = 2131165977;
        public static int dimen_798 = 2131165982;
    }

    /**
     * Font IDs, each equal to 2131230720 plus the number in the name; font_311 = 2131230720 + 311
     * = 2131231031. The gaps between the numbers leave equal gaps between the values.
     */
    public static final class FontIds {
        public static int font_156 = 2131230876;
        public static int font_168 = 2131230888;
        public static int font_231 = 2131230951;
        public static int font_265 = 2131230985;
        public static int font_267 = 2131230987;
        public static int font_275 = 2131230995;
        public static int font_276 = 2131230996;
        public static int font_277 = 2131230997;
        public static int font_286 = 2131231006;
        public static int font_287 = 2131231007;
        public static int font_289 = 2131231009;
        public static int font_295 = 2131231015;
        public static int font_311 = 2131231031;
    }

    /**
     * ID resources. The first field is copied from the Material Components R class, and the rest
     * are literals following the offset rule stated on the numbered entries.
     */
    public static final class ViewIds {
        /**
         * Takes the ID that the Material Components R class gives snackbar_text instead of a
         * literal, so it matches whatever view carries that library ID.
         */
        public static int snackbar_text = com.google.android.material.R.id.snackbar_text;
        /**
         * Numbered IDs, each equal to 2131296256 plus the number in the name: id_154 = 2131296410
         * and id_817 = 2131297073. id_432 through id_444 form the longest consecutive run,
         * thirteen values from 2131296688 to 2131296700.
         */
        public static int id_154 = 2131296410;
        public static int id_169 = 2131296425;
        public static int id_171 = 2131296427;
        public static int id_186 = 2131296442;
        public static int id_198 = 2131296454;
        public static int id_221 = 2131296477;
        public static int id_223 = 2131296479;
        public static int id_224 = 2131296480;
        public static int id_339 = 2131296595;
        public static int id_350 = 2131296606;
        public static int id_376 = 2131296632;
        public static int id_423 = 2131296679;
        public static int id_432 = 2131296688;
        public static int id_433 = 2131296689;
        public static int id_434 = 2131296690;
        public static int id_435 = 2131296691;
        public static int id_436 = 2131296692;
        public static int id_437 = 2131296693;
        public static int id_438 = 2131296694;
        public static int id_439 = 2131296695;
        public static int id_440 = 2131296696;
        public static int id_441 = 2131296697;
        public static int id_442 = 2131296698;
        public static int id_443 = 2131296699;
        public static int id_444 = 2131296700;
        public static int id_446 = 2131296702;
        public static int id_447 = 2131296703;
        public static int id_448 = 2131296704;
        public static int id_449 = 2131296705;
        public static int id_464 = 2131296720;
        public static int id_466 = 2131296722;
        public static int id_467 = 2131296723;
        public static int id_468 = 2131296724;
        public static int id_469 = 2131296725;
        public static int id_472 = 2131296728;
        public static int id_473 = 2131296729;
        public static int id_474 = 2131296730;
        public static int id_475 = 2131296731;
        public static int id_476 = 2131296732;
        public static int id_477 = 2131296733;
        public static int id_480 = 2131296736;
        public static int id_481 = 2131296737;
        public static int id_482 = 2131296738;
        public static int id_483 = 2131296739;
        public static int id_484 = 2131296740;
        public static int id_487 = 2131296743;
        public static int id_489 = 2131296745;
        public static int id_490 = 2131296746;
        public static int id_491 = 2131296747;
        public static int id_492 = 2131296748;
        public static int id_493 = 2131296749;
        public static int id_504 = 2131296760;
        public static int id_505 = 2131296761;
        public static int id_506 = 2131296762;
        public static int id_507 = 2131296763;
        public static int id_508 = 2131296764;
        public static int id_509 = 2131296765;
        /**
         * From id_610 onward the numbers jump in larger steps, and the values jump by the same
         * amounts: id_509 is 2131296765 and id_610 is 2131296866, both a difference of 101.
         */
        public static int id_610 = 2131296866;
        public static int id_647 = 2131296903;
        public static int id_671 = 2131296927;
        public static int id_672 = 2131296928;
        public static int id_764 = 2131297020;
        public static int id_765 = 2131297021;
        public static int id_767 = 2131297023;
        public static int id_768 = 2131297024;
        public static int id_769 = 2131297025;
        public static int id_770 = 2131297026;
        public static int id_771 = 2131297027;
        public static int id_772 = 2131297028;
        public static int id_781 = 2131297037;
        public static int id_794 = 2131297050;
        public static int id_817 = 2131297073;
    }

    /**
     * Layout IDs, each equal to 2131492864 plus the number in the name, e.g. layout_47 =
     * 2131492911 and layout_143 = 2131493007. layout_47 to layout_52 form the first consecutive
     * run. After layout_61 the values jump to layout_95 = 2131492959, matching the jump in the
     * names.
     */
    public static final class LayoutIds {
        public static int layout_47 = 2131492911;
        public static int layout_48 = 2131492912;
        public static int layout_49 = 2131492913;
        public static int layout_50 = 2131492914;
        public static int layout_51 = 2131492915;
        public static int layout_52 = 2131492916;
        public static int layout_54 = 2131492918;
        public static int layout_56 = 2131492920;
        public static int layout_57 = 2131492921;
        public static int layout_59 = 2131492923;
        public static int layout_60 = 2131492924;
        public static int layout_61 = 2131492925;
        public static int layout_95 = 2131492959;
        public static int layout_103 = 2131492967;
        public static int layout_104 = 2131492968;
        public static int layout_105 = 2131492969;
        public static int layout_107 = 2131492971;
        public static int layout_108 = 2131492972;
        public static int layout_109 = 2131492973;
        public static int layout_110 = 2131492974;
        public static int layout_120 = 2131492984;
        public static int layout_121 = 2131492985;
        public static int layout_122 = 2131492986;
        public static int layout_124 = 2131492988;
        public static int layout_126 = 2131492990;
        public static int layout_129 = 2131492993;
        public static int layout_130 = 2131492994;
        public static int layout_131 = 2131492995;
        public static int layout_132 = 2131492996;
        public static int layout_133 = 2131492997;
        public static int layout_135 = 2131492999;
        public static int layout_136 = 2131493000;
        public static int layout_142 = 2131493006;
        public static int layout_143 = 2131493007;
    }

    /**
     * Menu IDs, each equal to 2131361792 plus the number in the name: menu_2 = 2131361794, menu_39
     * = 2131361831 and menu_51 = 2131361843.
     */
    public static final class MenuIds {
        public static int menu_2 = 2131361794;
        public static int menu_39 = 2131361831;
        public static int menu_51 = 2131361843;
    }

    /**
     * Declares no fields, so an expression such as MipmapIds.anything does not compile.
     */
    public static final class MipmapIds {}

    /**
     * String IDs, each equal to 2131951616 plus the number in the name, e.g. string_8 = 2131951624
     * and string_1164 = 2131952780. The runs string_865 to string_870 and string_1084 to
     * string_1086 have consecutive values.
     */
    public static final class StringIds {
        public static int string_8 = 2131951624;
        public static int string_9 = 2131951625;
        public static int string_292 = 2131951908;
        public static int string_305 = 2131951921;
        public static int string_308 = 2131951924;
        public static int string_399 = 2131952015;
        public static int string_446 = 2131952062;
        public static int string_505 = 2131952121;
        public static int string_542 = 2131952158;
        /**
         * string_734 sits between string_542 and string_588, out of numeric order, but each
         * initializer is a separate literal, so field order has no effect on any value. 2131951616
         * + 734 = 2131952350 still holds.
         */
        public static int string_734 = 2131952350;
        public static int string_588 = 2131952204;
        public static int string_618 = 2131952234;
        public static int string_800 = 2131952416;
        public static int string_865 = 2131952481;
        public static int string_866 = 2131952482;
        public static int string_867 = 2131952483;
        public static int string_868 = 2131952484;
        public static int string_869 = 2131952485;
        public static int string_870 = 2131952486;
        public static int string_873 = 2131952489;
        public static int string_874 = 2131952490;
        public static int string_875 = 2131952491;
        public static int string_891 = 2131952507;
        public static int string_935 = 2131952551;
        public static int string_1006 = 2131952622;
        public static int string_1008 = 2131952624;
        public static int string_1011 = 2131952627;
        public static int string_1051 = 2131952667;
        public static int string_1052 = 2131952668;
        public static int string_1060 = 2131952676;
        public static int string_1072 = 2131952688;
        /**
         * string_1078 appears before string_1074. As with string_734, the order is cosmetic:
         * 2131951616 + 1074 = 2131952690 matches the field below.
         */
        public static int string_1078 = 2131952694;
        public static int string_1074 = 2131952690;
        public static int string_1079 = 2131952695;
        public static int string_1084 = 2131952700;
        public static int string_1085 = 2131952701;
        public static int string_1086 = 2131952702;
        public static int string_1088 = 2131952704;
        public static int string_1091 = 2131952707;
        public static int string_1092 = 2131952708;
        public static int string_1093 = 2131952709;
        public static int string_1117 = 2131952733;
        public static int string_1128 = 2131952744;
        public static int string_1129 = 2131952745;
        public static int string_1130 = 2131952746;
        public static int string_1150 = 2131952766;
        public static int string_1152 = 2131952768;
        public static int string_1160 = 2131952776;
        public static int string_1164 = 2131952780;
    }

    /**
     * Style IDs. The first field comes from the Material Components R class, and the numbered ones
     * follow the offset rule stated on them.
     */
    public static final class StyleIds {
        /**
         * Copied from the Material Components R.style field for
         * MaterialAlertDialog_MaterialComponents, so it carries that library's ID for the style
         * instead of a fixed literal.
         */
        public static int dialogDefaultStyle = com.google.android.material.R.style.MaterialAlertDialog_MaterialComponents;
        /**
         * Numbered style IDs, each equal to 2131886080 plus the number in the name: style_56 =
         * 2131886136 and style_779 = 2131886859. style_670 through style_682 are thirteen
         * consecutive values from 2131886750 to 2131886762, and style_690 through style_697 are
         * eight, from 2131886770 to 2131886777.
         */
        public static int style_56 = 2131886136;
        public static int style_69 = 2131886149;
        public static int style_70 = 2131886150;
        public static int style_71 = 2131886151;
        public static int style_72 = 2131886152;
        public static int style_126 = 2131886206;
        public static int style_137 = 2131886217;
        public static int style_201 = 2131886281;
        public static int style_438 = 2131886518;
        public static int style_456 = 2131886536;
        public static int style_457 = 2131886537;
        public static int style_458 = 2131886538;
        public static int style_459 = 2131886539;
        public static int style_460 = 2131886540;
        public static int style_466 = 2131886546;
        public static int style_467 = 2131886547;
        public static int style_468 = 2131886548;
        public static int style_470 = 2131886550;
        public static int style_471 = 2131886551;
        public static int style_472 = 2131886552;
        public static int style_475 = 2131886555;
        public static int style_646 = 2131886726;
        public static int style_655 = 2131886735;
        public static int style_656 = 2131886736;
        public static int style_657 = 2131886737;
        public static int style_658 = 2131886738;
        public static int style_659 = 2131886739;
        public static int style_660 = 2131886740;
        public static int style_663 = 2131886743;
        public static int style_664 = 2131886744;
        public static int style_665 = 2131886745;
        public static int style_668 = 2131886748;
        public static int style_670 = 2131886750;
        public static int style_671 = 2131886751;
        public static int style_672 = 2131886752;
        public static int style_673 = 2131886753;
        public static int style_674 = 2131886754;
        public static int style_675 = 2131886755;
        public static int style_676 = 2131886756;
        public static int style_677 = 2131886757;
        public static int style_678 = 2131886758;
        public static int style_679 = 2131886759;
        public static int style_680 = 2131886760;
        public static int style_681 = 2131886761;
        public static int style_682 = 2131886762;
        public static int style_684 = 2131886764;
        public static int style_686 = 2131886766;
        public static int style_690 = 2131886770;
        public static int style_691 = 2131886771;
        public static int style_692 = 2131886772;
        public static int style_693 = 2131886773;
        public static int style_694 = 2131886774;
        public static int style_695 = 2131886775;
        public static int style_696 = 2131886776;
        public static int style_697 = 2131886777;
        public static int style_739 = 2131886819;
        public static int style_779 = 2131886859;
    }

    /**
     * Attribute arrays; the int fields following an array are indices into it.
     */
    public static final class StyleableIds {
        /** backgroundTint of the dialog style (material 1.9 has no MaterialAlertDialog_backgroundTint). */
        public static int[] dialogAttrs = {com.google.android.material.R.attr.backgroundTint};
        /**
         * dialogAttrs has exactly one entry, so 0 is its only valid position. A styled-attribute
         * result built from dialogAttrs has a single slot, and this constant names it.
         */
        public static int dialogBackgroundTint = 0;
        /**
         * 29 attribute IDs, in ascending order, with no index fields; positions have to be counted
         * from the literal. Entry 12 (2130969028) also appears in styleable_10, 21, 45, 46, 48,
         * 73, 98, 100, 112 and 119, at positions 3, 2, 0, 1, 4, 9, 2, 8, 6 and 6 respectively. An
         * index field therefore belongs to its own array and does not carry over to another array.
         */
        public static int[] styleable_0 = {2130968664, 2130968671, 2130968672, 2130968915, 2130968916, 2130968917, 2130968918,
                2130968919, 2130968920, 2130968961, 2130968990, 2130968991, 2130969028, 2130969158, 2130969166,
                2130969172, 2130969173, 2130969177, 2130969198, 2130969222, 2130969359, 2130969493, 2130969548,
                2130969568, 2130969569, 2130969705, 2130969709, 2130969865, 2130969879};
        /**
         * styleable_1 holds one attribute, so a styled read with it has only position 0. The same
         * value, 16842931, is also the first entry of styleable_42, styleable_67 and
         * styleable_100.
         */
        public static int[] styleable_1 = {16842931};
        /**
         * A single entry, 16843071, which is also position 0 of styleable_26.
         */
        public static int[] styleable_2 = {16843071};
        /**
         * Has no entries, as does styleable_13 below, so no position exists to read. Indexing
         * either array directly in Java throws ArrayIndexOutOfBoundsException.
         */
        public static int[] styleable_3 = new int[0];
        /**
         * Six entries. Five of them also appear in styleable_0: 2130968664 and 2130968671 at
         * positions 0 and 1 in both arrays, but 2130969158, 2130969709 and 2130969879 at positions
         * 3, 4 and 5 here versus 13, 26 and 28 there.
         */
        public static int[] styleable_4 = {2130968664, 2130968671, 2130968829, 2130969158, 2130969709, 2130969879};
        public static int[] styleable_5 = {2130969059, 2130969204};
        /**
         * Eight entries with no index fields; position 0 holds 16842994 and the rest lie in the
         * AttrIds value range.
         */
        public static int[] styleable_6 = {16842994, 2130968740, 2130968743, 2130969348, 2130969349, 2130969489, 2130969642,
                2130969650};
        /**
         * Holds the same six values, in the same order, as styleable_122, so a given position
         * reads the same attribute from either array.
         */
        public static int[] styleable_7 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        /**
         * 16843161 appears at position 1 here but at position 0 in styleable_9 and styleable_123,
         * another case where equal values sit at different positions.
         */
        public static int[] styleable_8 = {16842960, 16843161};
        public static int[] styleable_9 = {16843161, 16843849, 16843850, 16843851};
        /**
         * Nine entries, each named by one index field from index_0 to index_8. For example,
         * styleable_10_index_3 = 3 selects 2130969028.
         */
        public static int[] styleable_10 = {16842964, 16843919, 16844096, 2130969028, 2130969060, 2130969337, 2130969338,
                2130969339, 2130969695};
        /**
         * Has no initializer, so Java gives it the default value 0, which is position 0
         * (16842964). Every index_0 field in this holder is declared the same way and relies on
         * that default.
         */
        public static int styleable_10_index_0;
        public static int styleable_10_index_1 = 1;
        public static int styleable_10_index_2 = 2;
        public static int styleable_10_index_3 = 3;
        public static int styleable_10_index_4 = 4;
        public static int styleable_10_index_5 = 5;
        public static int styleable_10_index_6 = 6;
        public static int styleable_10_index_7 = 7;
        public static int styleable_10_index_8 = 8;
        /**
         * Four entries with no index fields; which AttrIds fields share these values is noted on
         * attr_1109.
         */
        public static int[] styleable_11 = {2130969685, 2130969686, 2130969690, 2130969691};
        /**
         * Three entries fully covered by the index fields below; styleable_12_index_2 = 2 reads
         * the last one, 2130969334.
         */
        public static int[] styleable_12 = {2130969332, 2130969333, 2130969334};
        public static int styleable_12_index_0;
        public static int styleable_12_index_1 = 1;
        public static int styleable_12_index_2 = 2;
        public static int[] styleable_13 = new int[0];
        /**
         * Four entries with no index fields, starting with 16843033.
         */
        public static int[] styleable_14 = {16843033, 2130969674, 2130969862, 2130969863};
        public static int[] styleable_15 = {16843074, 2130969856, 2130969857, 2130969858};
        /**
         * Seven entries. 16842804 at position 0 also opens styleable_17, styleable_28,
         * styleable_85, styleable_112, styleable_113, styleable_132 and styleable_134.
         */
        public static int[] styleable_16 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        /**
         * 22 entries with no index fields. 2130969132, 2130969141, 2130969773 and 2130969828 sit
         * at positions 16, 17, 20 and 21 here, and at positions 12 to 15 in styleable_129, so
         * styleable_129_index_12 names the value that sits at position 16 of this array.
         */
        public static int[] styleable_17 = {16842804, 2130968657, 2130968658, 2130968659, 2130968660, 2130968661, 2130969006,
                2130969007, 2130969008, 2130969009, 2130969011, 2130969012, 2130969013, 2130969014, 2130969032,
                2130969094, 2130969132, 2130969141, 2130969252, 2130969341, 2130969773, 2130969828};
        /**
         * More than a hundred entries and no index fields. It holds the values of several AttrIds
         * entries (attr_50, attr_79, attr_199, attr_270, attr_271, attr_273, attr_299, attr_451,
         * attr_1000 and attr_1308), so those attributes can be reached either directly or by
         * counting their position in this literal.
         */
        public static int[] styleable_18 = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582,
                2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590,
                2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
                2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
                2130968609, 2130968610, 2130968611, 2130968617, 2130968624, 2130968625, 2130968626, 2130968627,
                2130968655, 2130968713, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968745,
                2130968746, 2130968775, 2130968786, 2130968842, 2130968843, 2130968844, 2130968846, 2130968847,
                2130968848, 2130968849, 2130968875, 2130968877, 2130968899, 2130968930, 2130968981, 2130968986,
                2130968987, 2130968996, 2130969001, 2130969019, 2130969020, 2130969024, 2130969025, 2130969027,
                2130969172, 2130969192, 2130969344, 2130969345, 2130969346, 2130969347, 2130969350, 2130969351,
                2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969523,
                2130969524, 2130969525, 2130969547, 2130969549, 2130969576, 2130969578, 2130969579, 2130969580,
                2130969605, 2130969610, 2130969612, 2130969613, 2130969661, 2130969662, 2130969721, 2130969796,
                2130969798, 2130969799, 2130969800, 2130969802, 2130969803, 2130969804, 2130969805, 2130969816,
                2130969817, 2130969882, 2130969884, 2130969886, 2130969887, 2130969925, 2130969940, 2130969941,
                2130969942, 2130969943, 2130969944, 2130969945, 2130969946, 2130969948, 2130969949, 2130969950};
        /**
         * 27 entries, each named by an index field from index_0 to index_26. Position 18 is
         * 2130969174, the first value after the run from 2130968653 to 2130968691, so
         * styleable_19_index_18 reads it.
         */
        public static int[] styleable_19 = {2130968653, 2130968665, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679,
                2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688,
                2130968689, 2130968690, 2130968691, 2130969174, 2130969175, 2130969251, 2130969418, 2130969423,
                2130969500, 2130969502, 2130969923, 2130969924};
        public static int styleable_19_index_0;
        public static int styleable_19_index_1 = 1;
        public static int styleable_19_index_2 = 2;
        public static int styleable_19_index_3 = 3;
        public static int styleable_19_index_4 = 4;
        public static int styleable_19_index_5 = 5;
        public static int styleable_19_index_6 = 6;
        public static int styleable_19_index_7 = 7;
        public static int styleable_19_index_8 = 8;
        public static int styleable_19_index_9 = 9;
        public static int styleable_19_index_10 = 10;
        public static int styleable_19_index_11 = 11;
        public static int styleable_19_index_12 = 12;
        public static int styleable_19_index_13 = 13;
        public static int styleable_19_index_14 = 14;
        public static int styleable_19_index_15 = 15;
        public static int styleable_19_index_16 = 16;
        public static int styleable_19_index_17 = 17;
        public static int styleable_19_index_18 = 18;
        public static int styleable_19_index_19 = 19;
        public static int styleable_19_index_20 = 20;
        public static int styleable_19_index_21 = 21;
        public static int styleable_19_index_22 = 22;
        public static int styleable_19_index_23 = 23;
        public static int styleable_19_index_24 = 24;
        public static int styleable_19_index_25 = 25;
        public static int styleable_19_index_26 = 26;
        /**
         * Nine entries with no index fields; 16843065 at position 0 is the only value below the
         * AttrIds range.
         */
        public static int[] styleable_20 = {16843065, 2130969163, 2130969199, 2130969433, 2130969631, 2130969633, 2130969895,
                2130969898, 2130969903};
        /**
         * 17 entries with no index fields; 2130969028 sits at position 2.
         */
        public static int[] styleable_21 = {2130968622, 2130968673, 2130969028, 2130969078, 2130969079, 2130969080, 2130969081,
                2130969082, 2130969083, 2130969084, 2130969167, 2130969428, 2130969492, 2130969515, 2130969517,
                2130969518, 2130969590};
        /**
         * Five entries. Index fields name only positions 0 to 2, so positions 3 and 4 (2130969617
         * and 2130969625) have no names here. This adjacent pair also recurs in styleable_23, 28,
         * 48, 73, 77, 82, 99, 100, 115, 116, 119 and 131.
         */
        public static int[] styleable_22 = {16843072, 2130968905, 2130969216, 2130969617, 2130969625};
        public static int styleable_22_index_0;
        public static int styleable_22_index_1 = 1;
        public static int styleable_22_index_2 = 2;
        /**
         * 24 entries. Index fields cover positions 0 to 21 and 23, but not 22.
         * styleable_23_index_21 reads 2130969617, and the next entry, 2130969625, has no index
         * field.
         */
        public static int[] styleable_23 = {16843039, 16843040, 16843840, 2130968673, 2130968698, 2130968699, 2130968700,
                2130968701, 2130968702, 2130968704, 2130968705, 2130968706, 2130968707, 2130969149, 2130969365,
                2130969366, 2130969367, 2130969515, 2130969517, 2130969518, 2130969522, 2130969617, 2130969625,
                2130969630};
        public static int styleable_23_index_0;
        public static int styleable_23_index_1 = 1;
        public static int styleable_23_index_2 = 2;
        public static int styleable_23_index_3 = 3;
        public static int styleable_23_index_4 = 4;
        public static int styleable_23_index_5 = 5;
        public static int styleable_23_index_6 = 6;
        public static int styleable_23_index_7 = 7;
        public static int styleable_23_index_8 = 8;
        public static int styleable_23_index_9 = 9;
        public static int styleable_23_index_10 = 10;
        public static int styleable_23_index_11 = 11;
        public static int styleable_23_index_12 = 12;
        public static int styleable_23_index_13 = 13;
        public static int styleable_23_index_14 = 14;
        public static int styleable_23_index_15 = 15;
        public static int styleable_23_index_16 = 16;
        public static int styleable_23_index_17 = 17;
        public static int styleable_23_index_18 = 18;
        public static int styleable_23_index_19 = 19;
        public static int styleable_23_index_20 = 20;
        public static int styleable_23_index_21 = 21;
        public static int styleable_23_index_23 = 23;
        public static int[] styleable_24 = {2130968633};
        public static int[] styleable_25 = {2130969575, 2130969628};
        /**
         * 13 entries, of which only position 3 has a field below; that position holds 2130968750,
         * not the 2130968752 that follows it.
         */
        public static int[] styleable_26 = {16843071, 16843072, 2130968749, 2130968750, 2130968752, 2130968754, 2130968756,
                2130968757, 2130968921, 2130968922, 2130968924, 2130968925, 2130968927};
        public static int styleable_26_index_3 = 3;
        /**
         * Four entries with no index fields.
         */
        public static int[] styleable_27 = {16843016, 2130968772, 2130968773, 2130968774};
        /**
         * 42 entries; the index fields cover 0 to 41 except 38. Position 7 (2130968778) is the
         * first entry after the run of smaller values, and positions 37 to 39 hold 2130969617,
         * 2130969625 and 2130969638.
         */
        public static int[] styleable_28 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968778,
                2130968779, 2130968783, 2130968784, 2130968787, 2130968788, 2130968789, 2130968791, 2130968792,
                2130968793, 2130968794, 2130968795, 2130968796, 2130968797, 2130968802, 2130968803, 2130968804,
                2130968806, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828,
                2130969046, 2130969164, 2130969179, 2130969184, 2130969592, 2130969617, 2130969625, 2130969638,
                2130969818, 2130969834};
        public static int styleable_28_index_0;
        public static int styleable_28_index_1 = 1;
        public static int styleable_28_index_2 = 2;
        public static int styleable_28_index_3 = 3;
        public static int styleable_28_index_4 = 4;
        public static int styleable_28_index_5 = 5;
        public static int styleable_28_index_6 = 6;
        public static int styleable_28_index_7 = 7;
        public static int styleable_28_index_8 = 8;
        public static int styleable_28_index_9 = 9;
        public static int styleable_28_index_10 = 10;
        public static int styleable_28_index_11 = 11;
        public static int styleable_28_index_12 = 12;
        public static int styleable_28_index_13 = 13;
        public static int styleable_28_index_14 = 14;
        public static int styleable_28_index_15 = 15;
        public static int styleable_28_index_16 = 16;
        public static int styleable_28_index_17 = 17;
        public static int styleable_28_index_18 = 18;
        public static int styleable_28_index_19 = 19;
        public static int styleable_28_index_20 = 20;
        public static int styleable_28_index_21 = 21;
        public static int styleable_28_index_22 = 22;
        public static int styleable_28_index_23 = 23;
        public static int styleable_28_index_24 = 24;
        public static int styleable_28_index_25 = 25;
        public static int styleable_28_index_26 = 26;
        public static int styleable_28_index_27 = 27;
        public static int styleable_28_index_28 = 28;
        public static int styleable_28_index_29 = 29;
        public static int styleable_28_index_30 = 30;
        public static int styleable_28_index_31 = 31;
        public static int styleable_28_index_32 = 32;
        public static int styleable_28_index_33 = 33;
        public static int styleable_28_index_34 = 34;
        public static int styleable_28_index_35 = 35;
        public static int styleable_28_index_36 = 36;
        public static int styleable_28_index_37 = 37;
        /**
         * No styleable_28_index_38 is declared, so the entry between index_37 (2130969617) and
         * index_39 (2130969638), namely 2130969625, has no name here.
         */
        public static int styleable_28_index_39 = 39;
        public static int styleable_28_index_40 = 40;
        public static int styleable_28_index_41 = 41;
        /**
         * Seven entries. 2130969614 and 2130969653 sit at positions 4 and 6 here but at 2 and 3 in
         * styleable_74, so styleable_74_index_2 does not select the same attribute as position 2
         * here.
         */
        public static int[] styleable_29 = {2130968777, 2130968798, 2130968799, 2130968800, 2130969614, 2130969651, 2130969653};
        public static int[] styleable_30 = {2130969200, 2130969202, 2130969203};
        /**
         * Two entries, both named by the index fields below. Its neighbour styleable_32 holds
         * 2130968819 at position 0, one above this array's first value, 2130968818.
         */
        public static int[] styleable_31 = {2130968818, 2130968821};
        public static int styleable_31_index_0;
        public static int styleable_31_index_1 = 1;
        /**
         * Three entries, all named. Position 1, 2130969396, is also the single entry of
         * styleable_106, so styleable_32_index_1 and styleable_106_index_0 concern the same
         * attribute in different arrays.
         */
        public static int[] styleable_32 = {2130968819, 2130969396, 2130969615};
        public static int styleable_32_index_0;
        public static int styleable_32_index_1 = 1;
        public static int styleable_32_index_2 = 2;
        /**
         * 24 entries with no index fields; positions 4 to 11 are consecutive values from
         * 2130969062 to 2130969069.
         */
        public static int[] styleable_33 = {2130968833, 2130968834, 2130968835, 2130968928, 2130969062, 2130969063, 2130969064,
                2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969077, 2130969143, 2130969422,
                2130969599, 2130969601, 2130969696, 2130969865, 2130969867, 2130969868, 2130969875, 2130969878,
                2130969881};
        /**
         * Two entries, both named; index_1 reads 2130969263.
         */
        public static int[] styleable_34 = {2130969262, 2130969263};
        public static int styleable_34_index_0;
        public static int styleable_34_index_1 = 1;
        /**
         * Five entries; 16843173 at position 0 is also the first entry of styleable_57.
         */
        public static int[] styleable_35 = {16843173, 16843551, 16844359, 2130968634, 2130969247};
        /**
         * Begins with 16843015 and 2130968737, as styleable_78 does. 2130968747, however, is at
         * position 2 here, position 5 in styleable_78 and position 0 in styleable_81.
         */
        public static int[] styleable_36 = {16843015, 2130968737, 2130968747, 2130968748};
        /**
         * A long array with no index fields. It shares the long run from 2130969264 to 2130969309
         * with styleable_38, styleable_40 and styleable_65, but at different starting positions,
         * so a position counted in one of those arrays does not apply here.
         */
        public static int[] styleable_37 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
                16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
                16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968638,
                2130968641, 2130968693, 2130968694, 2130968695, 2130968770, 2130968910, 2130968911, 2130969005,
                2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119,
                2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969126, 2130969127, 2130969128,
                2130969129, 2130969130, 2130969154, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268,
                2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276,
                2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284,
                2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292,
                2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300,
                2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308,
                2130969309, 2130969311, 2130969312, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320,
                2130969321, 2130969322, 2130969325, 2130969336, 2130969483, 2130969484, 2130969531, 2130969539,
                2130969545, 2130969570, 2130969571, 2130969572, 2130969906, 2130969908, 2130969910, 2130969930};
        /**
         * A long array with no index fields. Its first entry, 16842948, also opens styleable_37,
         * styleable_40, styleable_65 and styleable_140.
         */
        public static int[] styleable_38 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996,
                16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
                16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968693, 2130968694,
                2130968695, 2130968770, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968907,
                2130968910, 2130968911, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117,
                2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969126,
                2130969127, 2130969128, 2130969129, 2130969130, 2130969154, 2130969255, 2130969264, 2130969265,
                2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273,
                2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281,
                2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289,
                2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297,
                2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305,
                2130969306, 2130969307, 2130969308, 2130969309, 2130969311, 2130969312, 2130969316, 2130969317,
                2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969325, 2130969330, 2130969336};
        public static int[] styleable_39 = {2130968913, 2130969544};
        /**
         * Another long array with no index fields. Compared with styleable_37, it adds entries
         * such as 16843189, 16843190 and 2130968906, which shifts every later position.
         */
        public static int[] styleable_40 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
                16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553,
                16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
                16843840, 2130968638, 2130968641, 2130968693, 2130968694, 2130968695, 2130968770, 2130968906,
                2130968910, 2130968911, 2130968978, 2130969005, 2130969112, 2130969113, 2130969114, 2130969115,
                2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123,
                2130969124, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969154, 2130969264,
                2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272,
                2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280,
                2130969281, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289,
                2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297,
                2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969306,
                2130969307, 2130969308, 2130969309, 2130969311, 2130969312, 2130969316, 2130969317, 2130969318,
                2130969319, 2130969320, 2130969321, 2130969322, 2130969325, 2130969336, 2130969483, 2130969484,
                2130969531, 2130969539, 2130969545, 2130969572, 2130969908, 2130969910};
        public static int[] styleable_41 = {2130969246, 2130969693};
        /**
         * Seven entries; 16842931 at position 0 is the value of styleable_1.
         */
        public static int[] styleable_42 = {16842931, 2130969259, 2130969260, 2130969261, 2130969310, 2130969323, 2130969324};
        /**
         * Eleven entries with no index fields; positions 1 to 6 are consecutive values from
         * 2130968955 to 2130968960.
         */
        public static int[] styleable_43 = {2130968652, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960,
                2130968962, 2130968963, 2130968964, 2130969430};
        public static int[] styleable_44 = {2130968649, 2130968650, 2130968692, 2130968841, 2130969010, 2130969148, 2130969660,
                2130969840};
        /**
         * A single entry, 2130969028, the value noted on styleable_0, here at position 0.
         */
        public static int[] styleable_45 = {2130969028};
        public static int[] styleable_46 = {2130968832, 2130969028, 2130969070, 2130969071, 2130969164, 2130969638, 2130969643};
        /**
         * Two entries, both named. 2130968696 is also the single entry of styleable_49, so
         * styleable_47_index_0 and styleable_49_index_0 are both 0 and read the same attribute.
         */
        public static int[] styleable_47 = {2130968696, 2130968697};
        public static int styleable_47_index_0;
        public static int styleable_47_index_1 = 1;
        /**
         * 17 entries; the index fields cover 0 to 12, 15 and 16. Positions 13 and 14 (2130969617
         * and 2130969625) are unnamed, and index_15 reads 2130969638.
         */
        public static int[] styleable_48 = {16842766, 2130968673, 2130968674, 2130968712, 2130969028, 2130969046, 2130969085,
                2130969086, 2130969164, 2130969176, 2130969420, 2130969565, 2130969592, 2130969617, 2130969625,
                2130969638, 2130969918};
        public static int styleable_48_index_0;
        public static int styleable_48_index_1 = 1;
        public static int styleable_48_index_2 = 2;
        public static int styleable_48_index_3 = 3;
        public static int styleable_48_index_4 = 4;
        public static int styleable_48_index_5 = 5;
        public static int styleable_48_index_6 = 6;
        public static int styleable_48_index_7 = 7;
        public static int styleable_48_index_8 = 8;
        public static int styleable_48_index_9 = 9;
        public static int styleable_48_index_10 = 10;
        public static int styleable_48_index_11 = 11;
        public static int styleable_48_index_12 = 12;
        public static int styleable_48_index_15 = 15;
        public static int styleable_48_index_16 = 16;
        /**
         * One entry, 2130968696, which is also position 0 of styleable_47.
         */
        public static int[] styleable_49 = {2130968696};
        public static int styleable_49_index_0;
        public static int[] styleable_50 = {2130969233, 2130969342};
        /**
         * Seven entries with consecutive values from 2130969133 to 2130969139 and no index fields.
         */
        public static int[] styleable_51 = {2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139};
        /**
         * Ten entries; the first five are values below the AttrIds range, the rest are inside it.
         */
        public static int[] styleable_52 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969131, 2130969140, 2130969141,
                2130969142, 2130969915};
        /**
         * Three entries, each named by an index field from index_0 to index_2.
         */
        public static int[] styleable_53 = {16843017, 16843264, 2130969145};
        public static int styleable_53_index_0;
        public static int styleable_53_index_1 = 1;
        public static int styleable_53_index_2 = 2;
        /**
         * 16842961 sits at position 2 here and at position 1 in styleable_55, which lacks
         * 16842960.
         */
        public static int[] styleable_54 = {16842755, 16842960, 16842961};
        public static int[] styleable_55 = {16842755, 16842961};
        /**
         * Twelve entries, all below the AttrIds range, with no index fields.
         */
        public static int[] styleable_56 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        public static int[] styleable_57 = {16843173, 16844052};
        /**
         * 14 entries with no index fields; positions 5 to 8 are consecutive values from 2130969193
         * to 2130969196.
         */
        public static int[] styleable_58 = {2130968636, 2130968709, 2130968731, 2130968929, 2130968950, 2130969193, 2130969194,
                2130969195, 2130969196, 2130969513, 2130969594, 2130969595, 2130969596, 2130969932};
        public static int[] styleable_59 = {2130969365, 2130969366, 2130969367, 2130969515, 2130969517, 2130969518, 2130969520,
                2130969522};
        /**
         * 19 entries with no index fields. Its first ten values match the first ten of
         * styleable_135 shifted by one position, because styleable_135 starts at 16843552 and
         * omits 16843551.
         */
        public static int[] styleable_60 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
                16843559, 16843560, 16843770, 16843840, 2130968954, 2130969147, 2130969483, 2130969485, 2130969906,
                2130969908, 2130969910};
        /**
         * Matches styleable_63 in its first 16 entries. The last five differ: here they are
         * 2130969934 to 2130969938, there 2130969933 to 2130969937. So 2130969934 is at position
         * 16 here and at position 17 in styleable_63.
         */
        public static int[] styleable_61 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130968954, 2130969147, 2130969483, 2130969485, 2130969908, 2130969910, 2130969934,
                2130969935, 2130969936, 2130969937, 2130969938};
        /**
         * Twelve entries with no index fields, starting with 2130968954, which also appears in
         * styleable_60, 61 and 63.
         */
        public static int[] styleable_62 = {2130968954, 2130969005, 2130969147, 2130969244, 2130969485, 2130969531, 2130969533,
                2130969534, 2130969535, 2130969536, 2130969654, 2130969908};
        public static int[] styleable_63 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130968954, 2130969147, 2130969483, 2130969485, 2130969908, 2130969910, 2130969933,
                2130969934, 2130969935, 2130969936, 2130969937};
        /**
         * 13 entries with no index fields.
         */
        public static int[] styleable_64 = {2130969147, 2130969485, 2130969486, 2130969487, 2130969503, 2130969505, 2130969506,
                2130969912, 2130969913, 2130969914, 2130969927, 2130969928, 2130969929};
        /**
         * A long array with no index fields that starts with 16842948 like styleable_37, 38 and
         * 40, but has fewer small values before the AttrIds range begins.
         */
        public static int[] styleable_65 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
                16843702, 2130968693, 2130968694, 2130968695, 2130968770, 2130968910, 2130968911, 2130969154,
                2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271,
                2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279,
                2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287,
                2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295,
                2130969296, 2130969297, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304,
                2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969311, 2130969312, 2130969316,
                2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969325, 2130969336,
                2130969419, 2130969425, 2130969432, 2130969436};
        /**
         * Nine entries with no index fields.
         */
        public static int[] styleable_66 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968991, 2130968999, 2130969426,
                2130969637};
        /**
         * Four entries, led by 16842931 like styleable_1.
         */
        public static int[] styleable_67 = {16842931, 16842996, 16842997, 16843137};
        public static int[] styleable_68 = {2130969197, 2130969201};
        public static int[] styleable_69 = {16843436, 16843437};
        /**
         * Five entries, all named; index_4 reads 2130968673, a value that also appears in
         * styleable_21, 23, 48, 73, 75, 86, 98, 112, 113, 116, 119, 134 and 139.
         */
        public static int[] styleable_70 = {2130968666, 2130968667, 2130968668, 2130968669, 2130968673};
        public static int styleable_70_index_0;
        public static int styleable_70_index_1 = 1;
        public static int styleable_70_index_2 = 2;
        public static int styleable_70_index_3 = 3;
        public static int styleable_70_index_4 = 4;
        /**
         * Six consecutive values from 2130969368 to 2130969373, with no index fields.
         */
        public static int[] styleable_71 = {2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373};
        /**
         * Seven entries, each named by an index field from index_0 to index_6;
         * styleable_72_index_2 reads 2130969018, the first entry after the two smaller values.
         */
        public static int[] styleable_72 = {16843296, 16843916, 2130969018, 2130969646, 2130969647, 2130969648, 2130969649};
        public static int styleable_72_index_0;
        public static int styleable_72_index_1 = 1;
        public static int styleable_72_index_2 = 2;
        public static int styleable_72_index_3 = 3;
        public static int styleable_72_index_4 = 4;
        public static int styleable_72_index_5 = 5;
        public static int styleable_72_index_6 = 6;
        /**
         * 22 entries; the index fields cover 0 to 16 and 19 to 21. Positions 17 and 18 (2130969617
         * and 2130969625) are unnamed, while styleable_73_index_9 reads 2130969028 and index_12
         * reads the value of AttrIds.attr_605.
         */
        public static int[] styleable_73 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968673, 2130968674,
                2130968938, 2130969028, 2130969177, 2130969180, 2130969181, 2130969182, 2130969185, 2130969186,
                2130969592, 2130969617, 2130969625, 2130969697, 2130969698, 2130969880};
        public static int styleable_73_index_0;
        public static int styleable_73_index_1 = 1;
        public static int styleable_73_index_2 = 2;
        public static int styleable_73_index_3 = 3;
        public static int styleable_73_index_4 = 4;
        public static int styleable_73_index_5 = 5;
        public static int styleable_73_index_6 = 6;
        public static int styleable_73_index_7 = 7;
        public static int styleable_73_index_8 = 8;
        public static int styleable_73_index_9 = 9;
        public static int styleable_73_index_10 = 10;
        public static int styleable_73_index_11 = 11;
        public static int styleable_73_index_12 = 12;
        public static int styleable_73_index_13 = 13;
        public static int styleable_73_index_14 = 14;
        public static int styleable_73_index_15 = 15;
        public static int styleable_73_index_16 = 16;
        public static int styleable_73_index_19 = 19;
        public static int styleable_73_index_20 = 20;
        public static int styleable_73_index_21 = 21;
        /**
         * Four entries, all named; index_2 and index_3 read 2130969614 and 2130969653, which
         * styleable_29 holds at positions 4 and 6.
         */
        public static int[] styleable_74 = {16842766, 2130968776, 2130969614, 2130969653};
        public static int styleable_74_index_0;
        public static int styleable_74_index_1 = 1;
        public static int styleable_74_index_2 = 2;
        public static int styleable_74_index_3 = 3;
        /**
         * Eleven entries; the index fields cover 1 to 5 and 7 to 10. Position 0 (16843277) and
         * position 6 (2130969499, the value of AttrIds.attr_923) have no named index.
         */
        public static int[] styleable_75 = {16843277, 2130968673, 2130968965, 2130968966, 2130968967, 2130968968, 2130969499,
                2130969577, 2130969951, 2130969952, 2130969953};
        /**
         * No styleable_75_index_0 is declared, unlike the arrays around it, so this list starts at
         * 1.
         */
        public static int styleable_75_index_1 = 1;
        public static int styleable_75_index_2 = 2;
        public static int styleable_75_index_3 = 3;
        public static int styleable_75_index_4 = 4;
        public static int styleable_75_index_5 = 5;
        public static int styleable_75_index_7 = 7;
        public static int styleable_75_index_8 = 8;
        public static int styleable_75_index_9 = 9;
        public static int styleable_75_index_10 = 10;
        /**
         * Ten entries, each named from index_0 to index_9. The first four are values below the
         * AttrIds range, as in the start of styleable_73 minus its position 0.
         */
        public static int[] styleable_76 = {16843191, 16843192, 16843193, 16843194, 2130969214, 2130969226, 2130969227,
                2130969234, 2130969235, 2130969240};
        public static int styleable_76_index_0;
        public static int styleable_76_index_1 = 1;
        public static int styleable_76_index_2 = 2;
        public static int styleable_76_index_3 = 3;
        public static int styleable_76_index_4 = 4;
        public static int styleable_76_index_5 = 5;
        public static int styleable_76_index_6 = 6;
        public static int styleable_76_index_7 = 7;
        public static int styleable_76_index_8 = 8;
        public static int styleable_76_index_9 = 9;
        /**
         * 13 entries; the index fields cover 0 to 7, 11 and 12. Positions 8 to 10 are unnamed;
         * they hold 2130969617, 2130969625 and attr_1111's value 2130969687.
         */
        public static int[] styleable_77 = {16843237, 2130968753, 2130968778, 2130968780, 2130968781, 2130968782, 2130968783,
                2130969592, 2130969617, 2130969625, 2130969687, 2130969697, 2130969698};
        public static int styleable_77_index_0;
        public static int styleable_77_index_1 = 1;
        public static int styleable_77_index_2 = 2;
        public static int styleable_77_index_3 = 3;
        public static int styleable_77_index_4 = 4;
        public static int styleable_77_index_5 = 5;
        public static int styleable_77_index_6 = 6;
        public static int styleable_77_index_7 = 7;
        public static int styleable_77_index_11 = 11;
        public static int styleable_77_index_12 = 12;
        /**
         * Eleven entries; the index fields cover 0 to 4 and 6 to 10. Position 5 (2130968747) has
         * no name here, while styleable_81_index_0 names the same value in that array.
         */
        public static int[] styleable_78 = {16843015, 2130968737, 2130968739, 2130968741, 2130968742, 2130968747, 2130968769,
                2130968785, 2130969049, 2130969056, 2130969920};
        public static int styleable_78_index_0;
        public static int styleable_78_index_1 = 1;
        public static int styleable_78_index_2 = 2;
        public static int styleable_78_index_3 = 3;
        public static int styleable_78_index_4 = 4;
        public static int styleable_78_index_6 = 6;
        public static int styleable_78_index_7 = 7;
        public static int styleable_78_index_8 = 8;
        public static int styleable_78_index_9 = 9;
        public static int styleable_78_index_10 = 10;
        /**
         * Two entries equal to AttrIds.attr_1112 and attr_1113, with no index fields.
         */
        public static int[] styleable_79 = {2130969688, 2130969689};
        public static int[] styleable_80 = {2130968992, 2130968997, 2130968998, 2130969000, 2130969253};
        /**
         * Two entries, both named. Position 1, 2130969920, is also the last entry of styleable_78
         * and the single entry of styleable_126.
         */
        public static int[] styleable_81 = {2130968747, 2130969920};
        public static int styleable_81_index_0;
        public static int styleable_81_index_1 = 1;
        /**
         * Just the recurring pair 2130969617 and 2130969625, both named, so index_0 and index_1
         * read them in that order.
         */
        public static int[] styleable_82 = {2130969617, 2130969625};
        public static int styleable_82_index_0;
        public static int styleable_82_index_1 = 1;
        public static int[] styleable_83 = {2130969843, 2130969844, 2130969845, 2130969846, 2130969899, 2130969900, 2130969901};
        /**
         * Three entries, all named. It differs from styleable_85 only at position 0, so index_1
         * and index_2 read the same attributes in both arrays while index_0 does not.
         */
        public static int[] styleable_84 = {16843958, 16844159, 2130969341};
        public static int styleable_84_index_0;
        public static int styleable_84_index_1 = 1;
        public static int styleable_84_index_2 = 2;
        public static int[] styleable_85 = {16842804, 16844159, 2130969341};
        public static int styleable_85_index_0;
        public static int styleable_85_index_1 = 1;
        public static int styleable_85_index_2 = 2;
        /**
         * Three entries, all named; index_1 reads 2130968820.
         */
        public static int[] styleable_86 = {2130968673, 2130968820, 2130969245};
        public static int styleable_86_index_0;
        public static int styleable_86_index_1 = 1;
        public static int styleable_86_index_2 = 2;
        /**
         * Five entries, each named by an index field from index_0 to index_4.
         */
        public static int[] styleable_87 = {2130969360, 2130969362, 2130969492, 2130969706, 2130969866};
        public static int styleable_87_index_0;
        public static int styleable_87_index_1 = 1;
        public static int styleable_87_index_2 = 2;
        public static int styleable_87_index_3 = 3;
        public static int styleable_87_index_4 = 4;
        public static int[] styleable_88 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        /**
         * 23 entries with no index fields; 16842754 at position 0 also opens styleable_127.
         */
        public static int[] styleable_89 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
                16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968635,
                2130968914, 2130969185, 2130969186, 2130969501, 2130969632, 2130969889};
        /**
         * Nine entries with no index fields; 16842926 at position 0 is also position 1 of
         * styleable_18.
         */
        public static int[] styleable_90 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969564,
                2130969699};
        /**
         * Six consecutive values from 2130969437 to 2130969442, with no index fields.
         */
        public static int[] styleable_91 = {2130969437, 2130969438, 2130969439, 2130969440, 2130969441, 2130969442};
        public static int[] styleable_92 = {2130968638, 2130968641, 2130969005, 2130969482, 2130969484, 2130969531, 2130969570,
                2130969571, 2130969572, 2130969908};
        public static int[] styleable_93 = {2130969504, 2130969507};
        public static int[] styleable_94 = {2130968647, 2130968951, 2130969255, 2130969443, 2130969483, 2130969639};
        public static int[] styleable_95 = {2130968969, 2130969256};
        public static int[] styleable_96 = {2130969770, 2130969771, 2130969772};
        /**
         * Five entries, all named; index_4 reads 2130969617 without its usual partner 2130969625.
         */
        public static int[] styleable_97 = {16843093, 16843097, 16843173, 2130969364, 2130969617};
        public static int styleable_97_index_0;
        public static int styleable_97_index_1 = 1;
        public static int styleable_97_index_2 = 2;
        public static int styleable_97_index_3 = 3;
        public static int styleable_97_index_4 = 4;
        /**
         * 16 entries, each named from index_0 to index_15. styleable_98_index_15 reads 2130969427,
         * a value that also appears in styleable_100 and styleable_133 at other positions.
         */
        public static int[] styleable_98 = {2130968615, 2130968673, 2130969028, 2130969212, 2130969213, 2130969218, 2130969219,
                2130969223, 2130969224, 2130969225, 2130969237, 2130969238, 2130969239, 2130969240, 2130969250,
                2130969427};
        public static int styleable_98_index_0;
        public static int styleable_98_index_1 = 1;
        public static int styleable_98_index_2 = 2;
        public static int styleable_98_index_3 = 3;
        public static int styleable_98_index_4 = 4;
        public static int styleable_98_index_5 = 5;
        public static int styleable_98_index_6 = 6;
        public static int styleable_98_index_7 = 7;
        public static int styleable_98_index_8 = 8;
        public static int styleable_98_index_9 = 9;
        public static int styleable_98_index_10 = 10;
        public static int styleable_98_index_11 = 11;
        public static int styleable_98_index_12 = 12;
        public static int styleable_98_index_13 = 13;
        public static int styleable_98_index_14 = 14;
        public static int styleable_98_index_15 = 15;
        /**
         * Eight entries with no index fields, ending in the pair 2130969617, 2130969625.
         */
        public static int[] styleable_99 = {2130969157, 2130969221, 2130969429, 2130969515, 2130969520, 2130969522, 2130969617,
                2130969625};
        /**
         * 36 entries with no index fields; 2130969028 is at position 8, and the recurring pair
         * sits just before the last five entries.
         */
        public static int[] styleable_100 = {16842931, 16842964, 16842973, 16843039, 2130968715, 2130968997, 2130968998,
                2130969016, 2130969028, 2130969157, 2130969213, 2130969215, 2130969217, 2130969218, 2130969219,
                2130969220, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231,
                2130969232, 2130969236, 2130969238, 2130969240, 2130969241, 2130969427, 2130969617, 2130969625,
                2130969700, 2130969701, 2130969702, 2130969703, 2130969890};
        public static int[] styleable_101 = {2130968817, 2130969769};
        /**
         * 19 entries with no index fields; positions 11 to 15 are consecutive values from
         * 2130969669 to 2130969673.
         */
        public static int[] styleable_102 = {2130968654, 2130969002, 2130969003, 2130969004, 2130969340, 2130969415, 2130969424,
                2130969488, 2130969497, 2130969509, 2130969593, 2130969669, 2130969670, 2130969671, 2130969672,
                2130969673, 2130969891, 2130969892, 2130969893};
        public static int[] styleable_103 = {16843126, 16843465, 2130969512};
        public static int[] styleable_104 = {2130969684};
        public static int[] styleable_105 = {16842972, 16843551, 2130969298, 2130969483, 2130969930};
        /**
         * One entry, 2130969396, whose index field below reads position 0. styleable_32_index_1
         * names the same value in styleable_32.
         */
        public static int[] styleable_106 = {2130969396};
        public static int styleable_106_index_0;
        public static int[] styleable_107 = {2130969434, 2130969922};
        public static int[] styleable_108 = {2130969514, 2130969521};
        public static int[] styleable_109 = {16842948, 16842987, 16842993, 2130969087, 2130969088, 2130969089, 2130969090,
                2130969091, 2130969257, 2130969591, 2130969659, 2130969675};
        public static int[] styleable_110 = {2130969206};
        /**
         * One entry, 2130968703, read through styleable_111_index_0, which is 0 by default.
         */
        public static int[] styleable_111 = {2130968703};
        public static int styleable_111_index_0;
        /**
         * 13 entries with no index fields; 2130969028 is at position 6.
         */
        public static int[] styleable_112 = {16842804, 16843087, 16843088, 2130968673, 2130968970, 2130968972, 2130969028,
                2130969144, 2130969165, 2130969492, 2130969697, 2130969698, 2130969864};
        /**
         * 29 entries with no index fields.
         */
        public static int[] styleable_113 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968639,
                2130968640, 2130968656, 2130968663, 2130968673, 2130968822, 2130968904, 2130968971, 2130969153,
                2130969157, 2130969165, 2130969187, 2130969254, 2130969573, 2130969574, 2130969602, 2130969603,
                2130969604, 2130969704, 2130969713, 2130969919, 2130969931};
        /**
         * Ten entries, each named from index_0 to index_9. 2130968938 is missing between positions
         * 4 and 5, so from index_5 on, the value is 2130968934 plus the position rather than
         * 2130968933 plus it.
         */
        public static int[] styleable_114 = {2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968939, 2130968940,
                2130968941, 2130968942, 2130968943};
        public static int styleable_114_index_0;
        public static int styleable_114_index_1 = 1;
        public static int styleable_114_index_2 = 2;
        public static int styleable_114_index_3 = 3;
        public static int styleable_114_index_4 = 4;
        public static int styleable_114_index_5 = 5;
        public static int styleable_114_index_6 = 6;
        public static int styleable_114_index_7 = 7;
        public static int styleable_114_index_8 = 8;
        public static int styleable_114_index_9 = 9;
        /**
         * Eleven entries with no index fields; positions 0 to 6 are consecutive from 2130968921,
         * three of which also appear in styleable_26.
         */
        public static int[] styleable_115 = {2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927,
                2130969617, 2130969625, 2130969697, 2130969698};
        /**
         * Eight entries; the index fields cover 2 to 6. Positions 0, 1 and 7 are unnamed, so
         * 2130969617 at 6 is named while 2130969625 at 7 is not.
         */
        public static int[] styleable_116 = {16843039, 16843040, 16843840, 2130968673, 2130968698, 2130968932, 2130969617,
                2130969625};
        public static int styleable_116_index_2 = 2;
        public static int styleable_116_index_3 = 3;
        public static int styleable_116_index_4 = 4;
        public static int styleable_116_index_5 = 5;
        public static int styleable_116_index_6 = 6;
        /**
         * 25 entries with no index fields.
         */
        public static int[] styleable_117 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969155, 2130969156, 2130969248,
                2130969249, 2130969435, 2130969841, 2130969842, 2130969847, 2130969848, 2130969849, 2130969853,
                2130969854, 2130969855, 2130969859, 2130969860, 2130969861, 2130969895, 2130969896, 2130969897,
                2130969902};
        /**
         * The values of AttrIds.attr_1080 to attr_1082, in that order.
         */
        public static int[] styleable_118 = {2130969656, 2130969657, 2130969658};
        /**
         * Ten entries, each named from index_0 to index_9; index_6 reads 2130969028, and index_8
         * and index_9 read the recurring pair 2130969617 and 2130969625.
         */
        public static int[] styleable_119 = {16843039, 2130968613, 2130968642, 2130968670, 2130968673, 2130968674, 2130969028,
                2130969416, 2130969617, 2130969625};
        public static int styleable_119_index_0;
        public static int styleable_119_index_1 = 1;
        public static int styleable_119_index_2 = 2;
        public static int styleable_119_index_3 = 3;
        public static int styleable_119_index_4 = 4;
        public static int styleable_119_index_5 = 5;
        public static int styleable_119_index_6 = 6;
        public static int styleable_119_index_7 = 7;
        public static int styleable_119_index_8 = 8;
        public static int styleable_119_index_9 = 9;
        /**
         * Five entries with no index fields.
         */
        public static int[] styleable_120 = {16842930, 16843126, 16843131, 16843362, 2130969548};
        public static int[] styleable_121 = {16842960, 2130968912};
        public static int[] styleable_122 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        public static int[] styleable_123 = {16843161};
        public static int[] styleable_124 = {2130968973};
        /**
         * 14 entries with no index fields.
         */
        public static int[] styleable_125 = {16843044, 16843045, 16843074, 2130969641, 2130969668, 2130969717, 2130969718,
                2130969722, 2130969850, 2130969851, 2130969852, 2130969894, 2130969904, 2130969905};
        /**
         * One entry, 2130969920, the same as the last entry of styleable_78 and position 1 of
         * styleable_81.
         */
        public static int[] styleable_126 = {2130969920};
        public static int[] styleable_127 = {16842754, 16842994, 16843087};
        /**
         * 27 entries, each named from index_0 to index_26. Values skip 2130969760 and 2130969763,
         * so position and value drift apart: index_21 reads 2130969759, index_22 reads 2130969761,
         * and index_24 reads 2130969764.
         */
        public static int[] styleable_128 = {2130969738, 2130969739, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744,
                2130969745, 2130969746, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752,
                2130969753, 2130969754, 2130969755, 2130969756, 2130969757, 2130969758, 2130969759, 2130969761,
                2130969762, 2130969764, 2130969765, 2130969766};
        public static int styleable_128_index_0;
        public static int styleable_128_index_1 = 1;
        public static int styleable_128_index_2 = 2;
        public static int styleable_128_index_3 = 3;
        public static int styleable_128_index_4 = 4;
        public static int styleable_128_index_5 = 5;
        public static int styleable_128_index_6 = 6;
        public static int styleable_128_index_7 = 7;
        public static int styleable_128_index_8 = 8;
        public static int styleable_128_index_9 = 9;
        public static int styleable_128_index_10 = 10;
        public static int styleable_128_index_11 = 11;
        public static int styleable_128_index_12 = 12;
        public static int styleable_128_index_13 = 13;
        public static int styleable_128_index_14 = 14;
        public static int styleable_128_index_15 = 15;
        public static int styleable_128_index_16 = 16;
        public static int styleable_128_index_17 = 17;
        public static int styleable_128_index_18 = 18;
        public static int styleable_128_index_19 = 19;
        public static int styleable_128_index_20 = 20;
        public static int styleable_128_index_21 = 21;
        public static int styleable_128_index_22 = 22;
        public static int styleable_128_index_23 = 23;
        public static int styleable_128_index_24 = 24;
        public static int styleable_128_index_25 = 25;
        public static int styleable_128_index_26 = 26;
        /**
         * 16 entries; the index fields cover 0 to 10, 12 and 14. Position 12 holds 2130969132 and
         * position 14 holds 2130969773; positions 11, 13 and 15 are unnamed.
         */
        public static int[] styleable_129 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
                16843107, 16843108, 16843692, 16844165, 2130969132, 2130969141, 2130969773, 2130969828};
        public static int styleable_129_index_0;
        public static int styleable_129_index_1 = 1;
        public static int styleable_129_index_2 = 2;
        public static int styleable_129_index_3 = 3;
        public static int styleable_129_index_4 = 4;
        public static int styleable_129_index_5 = 5;
        public static int styleable_129_index_6 = 6;
        public static int styleable_129_index_7 = 7;
        public static int styleable_129_index_8 = 8;
        public static int styleable_129_index_9 = 9;
        public static int styleable_129_index_10 = 10;
        public static int styleable_129_index_12 = 12;
        public static int styleable_129_index_14 = 14;
        /**
         * One entry, 2130969823, read through the default-zero index field below.
         */
        public static int[] styleable_130 = {2130969823};
        public static int styleable_130_index_0;
        /**
         * 74 entries; the index fields cover 0 to 61 and 64 to 73. Positions 62 and 63 hold the
         * recurring pair 2130969617 and 2130969625 and have no names here.
         */
        public static int[] styleable_131 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968720,
                2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728,
                2130968729, 2130968730, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949,
                2130968952, 2130968953, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041,
                2130969042, 2130969043, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055,
                2130969057, 2130969058, 2130969061, 2130969159, 2130969160, 2130969161, 2130969162, 2130969168,
                2130969169, 2130969170, 2130969171, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530,
                2130969541, 2130969542, 2130969543, 2130969561, 2130969562, 2130969563, 2130969617, 2130969625,
                2130969677, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969710,
                2130969711, 2130969712};
        public static int styleable_131_index_0;
        public static int styleable_131_index_1 = 1;
        public static int styleable_131_index_2 = 2;
        public static int styleable_131_index_3 = 3;
        public static int styleable_131_index_4 = 4;
        public static int styleable_131_index_5 = 5;
        public static int styleable_131_index_6 = 6;
        public static int styleable_131_index_7 = 7;
        public static int styleable_131_index_8 = 8;
        public static int styleable_131_index_9 = 9;
        public static int styleable_131_index_10 = 10;
        public static int styleable_131_index_11 = 11;
        public static int styleable_131_index_12 = 12;
        public static int styleable_131_index_13 = 13;
        public static int styleable_131_index_14 = 14;
        public static int styleable_131_index_15 = 15;
        public static int styleable_131_index_16 = 16;
        public static int styleable_131_index_17 = 17;
        public static int styleable_131_index_18 = 18;
        public static int styleable_131_index_19 = 19;
        public static int styleable_131_index_20 = 20;
        public static int styleable_131_index_21 = 21;
        public static int styleable_131_index_22 = 22;
        public static int styleable_131_index_23 = 23;
        public static int styleable_131_index_24 = 24;
        public static int styleable_131_index_25 = 25;
        public static int styleable_131_index_26 = 26;
        public static int styleable_131_index_27 = 27;
        public static int styleable_131_index_28 = 28;
        public static int styleable_131_index_29 = 29;
        public static int styleable_131_index_30 = 30;
        public static int styleable_131_index_31 = 31;
        public static int styleable_131_index_32 = 32;
        public static int styleable_131_index_33 = 33;
        public static int styleable_131_index_34 = 34;
        public static int styleable_131_index_35 = 35;
        public static int styleable_131_index_36 = 36;
        public static int styleable_131_index_37 = 37;
        public static int styleable_131_index_38 = 38;
        public static int styleable_131_index_39 = 39;
        public static int styleable_131_index_40 = 40;
        public static int styleable_131_index_41 = 41;
        public static int styleable_131_index_42 = 42;
        public static int styleable_131_index_43 = 43;
        public static int styleable_131_index_44 = 44;
        public static int styleable_131_index_45 = 45;
        public static int styleable_131_index_46 = 46;
        public static int styleable_131_index_47 = 47;
        public static int styleable_131_index_48 = 48;
        public static int styleable_131_index_49 = 49;
        public static int styleable_131_index_50 = 50;
        public static int styleable_131_index_51 = 51;
        public static int styleable_131_index_52 = 52;
        public static int styleable_131_index_53 = 53;
        public static int styleable_131_index_54 = 54;
        public static int styleable_131_index_55 = 55;
        public static int styleable_131_index_56 = 56;
        public static int styleable_131_index_57 = 57;
        public static int styleable_131_index_58 = 58;
        public static int styleable_131_index_59 = 59;
        public static int styleable_131_index_60 = 60;
        public static int styleable_131_index_61 = 61;
        public static int styleable_131_index_64 = 64;
        public static int styleable_131_index_65 = 65;
        public static int styleable_131_index_66 = 66;
        public static int styleable_131_index_67 = 67;
        public static int styleable_131_index_68 = 68;
        public static int styleable_131_index_69 = 69;
        public static int styleable_131_index_70 = 70;
        public static int styleable_131_index_71 = 71;
        public static int styleable_131_index_72 = 72;
        public static int styleable_131_index_73 = 73;
        /**
         * Three entries, all named; like styleable_85, it begins with 16842804.
         */
        public static int[] styleable_132 = {16842804, 2130969044, 2130969045};
        public static int styleable_132_index_0;
        public static int styleable_132_index_1 = 1;
        public static int styleable_132_index_2 = 2;
        /**
         * 30 entries with no index fields; 2130969427 appears here too.
         */
        public static int[] styleable_133 = {16842927, 16843072, 2130968738, 2130968830, 2130968831, 2130968915, 2130968916,
                2130968917, 2130968918, 2130968919, 2130968920, 2130969359, 2130969361, 2130969417, 2130969427,
                2130969490, 2130969491, 2130969548, 2130969705, 2130969707, 2130969708, 2130969865, 2130969869,
                2130969870, 2130969871, 2130969872, 2130969873, 2130969874, 2130969876, 2130969877};
        /**
         * Eight entries, each named from index_0 to index_7; index_7 reads 2130968673, the only
         * value in the AttrIds range.
         */
        public static int[] styleable_134 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968673};
        public static int styleable_134_index_0;
        public static int styleable_134_index_1 = 1;
        public static int styleable_134_index_2 = 2;
        public static int styleable_134_index_3 = 3;
        public static int styleable_134_index_4 = 4;
        public static int styleable_134_index_5 = 5;
        public static int styleable_134_index_6 = 6;
        public static int styleable_134_index_7 = 7;
        /**
         * Twelve entries with no index fields; compare the note on styleable_60.
         */
        public static int[] styleable_135 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130969906};
        /**
         * Eleven entries with no index fields.
         */
        public static int[] styleable_136 = {16842960, 2130968662, 2130968908, 2130968909, 2130969022, 2130969256, 2130969480,
                2130969531, 2130969676, 2130969907, 2130969909};
        /**
         * Five entries; 2130968912 at position 0 is also position 1 of styleable_121.
         */
        public static int[] styleable_137 = {2130968912, 2130969586, 2130969587, 2130969588, 2130969589};
        /**
         * Five entries; the last, 2130969839, is the value of AttrIds.attr_1263.
         */
        public static int[] styleable_138 = {16842752, 16842970, 2130969516, 2130969519, 2130969839};
        /**
         * Three entries: 16842964 followed by the pair 2130968673, 2130968674, which styleable_48,
         * styleable_73 and styleable_119 also hold side by side.
         */
        public static int[] styleable_139 = {16842964, 2130968673, 2130968674};
        /**
         * A single entry, 16842948, the first value of styleable_37, 38, 40 and 65.
         */
        public static int[] styleable_140 = {16842948};
        /**
         * Three entries below the AttrIds range, with no index fields.
         */
        public static int[] styleable_141 = {16842960, 16842994, 16842995};
    }
}
