/*
 * Holds the icon font's glyphs as HTML hexadecimal character references to code points in the
 * Unicode Private Use Area, kept as text for VIcon.setIconData(String), where Html.fromHtml turns
 * each into one character that the font draws. Each field name spells its own code point. The 208
 * fields hold 198 distinct values: the ten fields ending in Alias repeat values declared earlier,
 * and the groups separated by blank lines follow no single overall order.
 */
package com.jalnelix.android.lib.vicon;

public class VIconGlyphs {

    /**
     * Twenty-six glyphs from e74b to e779 in ascending order; unlike the later groups they carry
     * no trailing comment.
     */
    public static final String iconE74b = "&#xe74b;";
    public static final String iconE74d = "&#xe74d;";
    public static final String iconE750 = "&#xe750;";
    public static final String iconE752 = "&#xe752;";
    public static final String iconE755 = "&#xe755;";
    public static final String iconE756 = "&#xe756;";
    public static final String iconE759 = "&#xe759;";
    public static final String iconE75a = "&#xe75a;";
    public static final String iconE75e = "&#xe75e;";
    public static final String iconE765 = "&#xe765;";
    public static final String iconE766 = "&#xe766;";
    public static final String iconE767 = "&#xe767;";
    public static final String iconE768 = "&#xe768;";
    public static final String iconE76b = "&#xe76b;";
    public static final String iconE76c = "&#xe76c;";
    public static final String iconE76d = "&#xe76d;";
    public static final String iconE76e = "&#xe76e;";
    public static final String iconE76f = "&#xe76f;";
    public static final String iconE770 = "&#xe770;";
    public static final String iconE771 = "&#xe771;";
    public static final String iconE772 = "&#xe772;";
    public static final String iconE773 = "&#xe773;";
    public static final String iconE774 = "&#xe774;";
    public static final String iconE776 = "&#xe776;";
    public static final String iconE778 = "&#xe778;";
    public static final String iconE779 = "&#xe779;";

    /**
     * Twenty-seven glyphs: e769, which lies inside the first group's range but isn't declared
     * there, then e798 up to e7ba in ascending order with gaps. From here on each trailing comment
     * restates the value with an uppercase X, a spelling HTML also accepts for hexadecimal
     * references.
     */
    public static final String iconE769 = "&#xe769;";   // &#Xe769;
    public static final String iconE798 = "&#xe798;";   // &#Xe798;
    public static final String iconE799 = "&#xe799;";   // &#Xe799;
    public static final String iconE79a = "&#xe79a;";   // &#Xe79a;
    public static final String iconE79c = "&#xe79c;";   // &#Xe79c;
    public static final String iconE79d = "&#xe79d;";   // &#Xe79d;
    public static final String iconE79e = "&#xe79e;";   // &#Xe79e;
    public static final String iconE7a0 = "&#xe7a0;";   // &#Xe7a0;
    public static final String iconE7a3 = "&#xe7a3;";   // &#Xe7a3;
    public static final String iconE7a4 = "&#xe7a4;";   // &#Xe7a4;
    public static final String iconE7a5 = "&#xe7a5;";   // &#Xe7a5;
    public static final String iconE7a6 = "&#xe7a6;";   // &#Xe7a6;
    public static final String iconE7a7 = "&#xe7a7;";   // &#Xe7a7;
    public static final String iconE7a9 = "&#xe7a9;";   // &#Xe7a9;
    public static final String iconE7ac = "&#xe7ac;";   // &#Xe7ac;
    public static final String iconE7ad = "&#xe7ad;";   // &#Xe7ad;
    public static final String iconE7ae = "&#xe7ae;";   // &#Xe7ae;
    public static final String iconE7af = "&#xe7af;";   // &#Xe7af;
    public static final String iconE7b0 = "&#xe7b0;";   // &#Xe7b0;
    public static final String iconE7b1 = "&#xe7b1;";   // &#Xe7b1;
    public static final String iconE7b2 = "&#xe7b2;";   // &#Xe7b2;
    public static final String iconE7b3 = "&#xe7b3;";   // &#Xe7b3;
    public static final String iconE7b6 = "&#xe7b6;";   // &#Xe7b6;
    public static final String iconE7b7 = "&#xe7b7;";   // &#Xe7b7;
    public static final String iconE7b8 = "&#xe7b8;";   // &#Xe7b8;
    public static final String iconE7b9 = "&#xe7b9;";   // &#Xe7b9;
    public static final String iconE7ba = "&#xe7ba;";   // &#Xe7ba;

    /**
     * Twenty-six glyphs ascending from e77a to e797 with gaps, filling part of the range between
     * the first group's end and e798.
     */
    public static final String iconE77a = "&#xe77a;";   // &#Xe77a;
    public static final String iconE77c = "&#xe77c;";   // &#Xe77c;
    public static final String iconE77e = "&#xe77e;";   // &#Xe77e;
    public static final String iconE77f = "&#xe77f;";   // &#Xe77f;
    public static final String iconE780 = "&#xe780;";   // &#Xe780;
    public static final String iconE781 = "&#xe781;";   // &#Xe781;
    public static final String iconE782 = "&#xe782;";   // &#Xe782;
    public static final String iconE783 = "&#xe783;";   // &#Xe783;
    public static final String iconE784 = "&#xe784;";   // &#Xe784;
    public static final String iconE786 = "&#xe786;";   // &#Xe786;
    public static final String iconE787 = "&#xe787;";   // &#Xe787;
    public static final String iconE788 = "&#xe788;";   // &#Xe788;
    public static final String iconE789 = "&#xe789;";   // &#Xe789;
    public static final String iconE78a = "&#xe78a;";   // &#Xe78a;
    public static final String iconE78b = "&#xe78b;";   // &#Xe78b;
    public static final String iconE78c = "&#xe78c;";   // &#Xe78c;
    public static final String iconE78d = "&#xe78d;";   // &#Xe78d;
    public static final String iconE78e = "&#xe78e;";   // &#Xe78e;
    public static final String iconE78f = "&#xe78f;";   // &#Xe78f;
    public static final String iconE790 = "&#xe790;";   // &#Xe790;
    public static final String iconE791 = "&#xe791;";   // &#Xe791;
    public static final String iconE792 = "&#xe792;";   // &#Xe792;
    public static final String iconE794 = "&#xe794;";   // &#Xe794;
    public static final String iconE795 = "&#xe795;";   // &#Xe795;
    public static final String iconE796 = "&#xe796;";   // &#Xe796;
    public static final String iconE797 = "&#xe797;";   // &#Xe797;

    /**
     * Four glyphs outside any single run: e764, then e7e1, e7e2 and e7e4, which continue past the
     * group ending at e7e0 further down.
     */
    public static final String iconE764 = "&#xe764;";   // &#Xe764;
    public static final String iconE7e1 = "&#xe7e1;";   // &#Xe7e1;
    public static final String iconE7e2 = "&#xe7e2;";   // &#Xe7e2;
    public static final String iconE7e4 = "&#xe7e4;";   // &#Xe7e4;

    /**
     * Four glyphs starting at e6f7, the lowest code point in the class; e6fa is skipped.
     */
    public static final String iconE6f7 = "&#xe6f7;";   // &#Xe6f7;
    public static final String iconE6f8 = "&#xe6f8;";   // &#Xe6f8;
    public static final String iconE6f9 = "&#xe6f9;";   // &#Xe6f9;
    public static final String iconE6fb = "&#xe6fb;";   // &#Xe6fb;

    /**
     * Nineteen consecutive code points from e6fc through e70e, so with the previous group
     * everything from e6f7 to e70e is present except e6fa.
     */
    public static final String iconE6fc = "&#xe6fc;";   // &#Xe6fc;
    public static final String iconE6fd = "&#xe6fd;";   // &#Xe6fd;
    public static final String iconE6fe = "&#xe6fe;";   // &#Xe6fe;
    public static final String iconE6ff = "&#xe6ff;";   // &#Xe6ff;
    public static final String iconE700 = "&#xe700;";   // &#Xe700;
    public static final String iconE701 = "&#xe701;";   // &#Xe701;
    public static final String iconE702 = "&#xe702;";   // &#Xe702;
    public static final String iconE703 = "&#xe703;";   // &#Xe703;
    public static final String iconE704 = "&#xe704;";   // &#Xe704;
    public static final String iconE705 = "&#xe705;";   // &#Xe705;
    public static final String iconE706 = "&#xe706;";   // &#Xe706;
    public static final String iconE707 = "&#xe707;";   // &#Xe707;
    public static final String iconE708 = "&#xe708;";   // &#Xe708;
    public static final String iconE709 = "&#xe709;";   // &#Xe709;
    public static final String iconE70a = "&#xe70a;";   // &#Xe70a;
    public static final String iconE70b = "&#xe70b;";   // &#Xe70b;
    public static final String iconE70c = "&#xe70c;";   // &#Xe70c;
    public static final String iconE70d = "&#xe70d;";   // &#Xe70d;
    public static final String iconE70e = "&#xe70e;";   // &#Xe70e;

    /**
     * Twenty-six glyphs ascending from e7bb to e7e0 with gaps, continuing past e7ba, where the
     * group starting with e769 stops.
     */
    public static final String iconE7bb = "&#xe7bb;";   // &#Xe7bb;
    public static final String iconE7be = "&#xe7be;";   // &#Xe7be;
    public static final String iconE7bf = "&#xe7bf;";   // &#Xe7bf;
    public static final String iconE7c0 = "&#xe7c0;";   // &#Xe7c0;
    public static final String iconE7c1 = "&#xe7c1;";   // &#Xe7c1;
    public static final String iconE7c2 = "&#xe7c2;";   // &#Xe7c2;
    public static final String iconE7c3 = "&#xe7c3;";   // &#Xe7c3;
    public static final String iconE7c5 = "&#xe7c5;";   // &#Xe7c5;
    public static final String iconE7c7 = "&#xe7c7;";   // &#Xe7c7;
    public static final String iconE7c8 = "&#xe7c8;";   // &#Xe7c8;
    public static final String iconE7cc = "&#xe7cc;";   // &#Xe7cc;
    public static final String iconE7ce = "&#xe7ce;";   // &#Xe7ce;
    public static final String iconE7cf = "&#xe7cf;";   // &#Xe7cf;
    public static final String iconE7d0 = "&#xe7d0;";   // &#Xe7d0;
    public static final String iconE7d1 = "&#xe7d1;";   // &#Xe7d1;
    public static final String iconE7d2 = "&#xe7d2;";   // &#Xe7d2;
    public static final String iconE7d3 = "&#xe7d3;";   // &#Xe7d3;
    public static final String iconE7d4 = "&#xe7d4;";   // &#Xe7d4;
    public static final String iconE7d5 = "&#xe7d5;";   // &#Xe7d5;
    public static final String iconE7d7 = "&#xe7d7;";   // &#Xe7d7;
    public static final String iconE7d9 = "&#xe7d9;";   // &#Xe7d9;
    public static final String iconE7da = "&#xe7da;";   // &#Xe7da;
    public static final String iconE7dc = "&#xe7dc;";   // &#Xe7dc;
    public static final String iconE7de = "&#xe7de;";   // &#Xe7de;
    public static final String iconE7df = "&#xe7df;";   // &#Xe7df;
    public static final String iconE7e0 = "&#xe7e0;";   // &#Xe7e0;

    /**
     * Fourteen glyphs in no numeric order, e72f up to e74f plus e763; every Alias field in the
     * class repeats a value from this group.
     */
    public static final String iconE763 = "&#xe763;";   // &#Xe763;
    public static final String iconE72f = "&#xe72f;";   // &#Xe72f;
    public static final String iconE733 = "&#xe733;";   // &#Xe733;
    public static final String iconE734 = "&#xe734;";   // &#Xe734;
    public static final String iconE736 = "&#xe736;";   // &#Xe736;
    public static final String iconE738 = "&#xe738;";   // &#Xe738;
    public static final String iconE739 = "&#xe739;";   // &#Xe739;
    public static final String iconE73e = "&#xe73e;";   // &#Xe73e;
    public static final String iconE740 = "&#xe740;";   // &#Xe740;
    public static final String iconE742 = "&#xe742;";   // &#Xe742;
    public static final String iconE74f = "&#xe74f;";   // &#Xe74f;
    public static final String iconE74c = "&#xe74c;";   // &#Xe74c;
    public static final String iconE745 = "&#xe745;";   // &#Xe745;
    public static final String iconE744 = "&#xe744;";   // &#Xe744;


    /**
     * Thirteen fields: six Alias fields repeating e740, e736, e738, e739, e733 and e734 from the
     * group above, and seven new glyphs between e731 and e73c. Because String.equals compares
     * content, an Alias and its original are interchangeable, and as compile-time constants both
     * are copied into each class that reads them, so a changed value needs those classes
     * recompiled.
     */
    public static final String iconE740Alias = "&#xe740;";   // &#Xe740;
    public static final String iconE736Alias = "&#xe736;";   // &#Xe736;
    public static final String iconE737 = "&#xe737;";   // &#Xe737;
    public static final String iconE738Alias = "&#xe738;";   // &#Xe738;
    public static final String iconE739Alias = "&#xe739;";    // &#Xe739;
    public static final String iconE73a = "&#xe73a;";   // &#Xe73a;
    public static final String iconE73b = "&#xe73b;";   // &#Xe73b;
    public static final String iconE73c = "&#xe73c;";   // &#Xe73c;
    public static final String iconE731 = "&#xe731;";    // &#Xe731;
    public static final String iconE732 = "&#xe732;";   // &#Xe732;
    public static final String iconE733Alias = "&#xe733;";   // &#Xe733;
    public static final String iconE734Alias = "&#xe734;";   // &#Xe734;
    public static final String iconE735 = "&#xe735;";   // &#Xe735;

    /**
     * Twenty-six glyphs: every code point from e710 through e727, then e72d and e72e; e70f and
     * e728 to e72c are declared nowhere in the class.
     */
    public static final String iconE710 = "&#xe710;";   // &#Xe710;
    public static final String iconE711 = "&#xe711;";   // &#Xe711;
    public static final String iconE712 = "&#xe712;";   // &#Xe712;
    public static final String iconE713 = "&#xe713;";    // &#Xe713;
    public static final String iconE714 = "&#xe714;";   // &#Xe714;
    public static final String iconE715 = "&#xe715;";   // &#Xe715;
    public static final String iconE716 = "&#xe716;";   // &#Xe716;
    public static final String iconE717 = "&#xe717;";    // &#Xe717;
    public static final String iconE718 = "&#xe718;";   // &#Xe718;
    public static final String iconE719 = "&#xe719;";   // &#Xe719;
    public static final String iconE71a = "&#xe71a;";   // &#Xe71a;
    public static final String iconE71b = "&#xe71b;";   // &#Xe71b;
    public static final String iconE71c = "&#xe71c;";   // &#Xe71c;
    public static final String iconE71d = "&#xe71d;";   // &#Xe71d;
    public static final String iconE71e = "&#xe71e;";    // &#Xe71e;
    public static final String iconE71f = "&#xe71f;";   // &#Xe71f;
    public static final String iconE720 = "&#xe720;";   // &#Xe720;
    public static final String iconE721 = "&#xe721;";    // &#Xe721;
    public static final String iconE722 = "&#xe722;";   // &#Xe722;
    public static final String iconE723 = "&#xe723;";   // &#Xe723;
    public static final String iconE724 = "&#xe724;";   // &#Xe724;
    public static final String iconE725 = "&#xe725;";   // &#Xe725;
    public static final String iconE726 = "&#xe726;";    // &#Xe726;
    public static final String iconE727 = "&#xe727;";   // &#Xe727;
    public static final String iconE72d = "&#xe72d;";   // &#Xe72d;
    public static final String iconE72e = "&#xe72e;";   // &#Xe72e;


    /**
     * Three glyphs, e760 to e762, with e762 declared first.
     */
    public static final String iconE762 = "&#xe762;";   // &#Xe762;
    public static final String iconE760 = "&#xe760;";   // &#Xe760;
    public static final String iconE761 = "&#xe761;";   // &#Xe761;

    /**
     * Fourteen fields out of order: nine glyphs between e751 and e75f, Alias copies of e74f and
     * e74c, the new e74e, and e7e5 and e7e6, the highest code point in the class.
     */
    public static final String iconE75f = "&#xe75f;";   // &#Xe75f;
    public static final String iconE75d = "&#xe75d;";   // &#Xe75d;
    public static final String iconE75b = "&#xe75b;";   // &#Xe75b;
    public static final String iconE75c = "&#xe75c;";   // &#Xe75c;
    public static final String iconE754 = "&#xe754;";   // &#Xe754;
    public static final String iconE757 = "&#xe757;";   // &#Xe757;
    public static final String iconE758 = "&#xe758;";   // &#Xe758;
    public static final String iconE753 = "&#xe753;";   // &#Xe753;
    public static final String iconE751 = "&#xe751;";   // &#Xe751;
    public static final String iconE74fAlias = "&#xe74f;";   // &#Xe74f;
    public static final String iconE74e = "&#xe74e;";   // &#Xe74e;
    public static final String iconE74cAlias = "&#xe74c;";   // &#Xe74c;
    public static final String iconE7e6 = "&#xe7e6;";   // &#Xe7e6;
    public static final String iconE7e5 = "&#xe7e5;";   // &#Xe7e5;

    /**
     * Six fields: Alias copies of e744 and e745, then four new glyphs e747 to e74a; e746 is
     * declared nowhere in the class.
     */
    public static final String iconE744Alias = "&#xe744;";   // &#Xe744;
    public static final String iconE745Alias = "&#xe745;";   // &#Xe745;
    public static final String iconE747 = "&#xe747;";   // &#Xe747;
    public static final String iconE748 = "&#xe748;";   // &#Xe748;
    public static final String iconE749 = "&#xe749;";   // &#Xe749;
    public static final String iconE74a = "&#xe74a;";   // &#Xe74a;
}
