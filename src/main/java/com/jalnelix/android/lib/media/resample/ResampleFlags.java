/*
 * Groups long constants with no methods or state: combined values written as literals, single bits
 * made by shifting 1, and masks formed by OR-ing low bits.
 */
package com.jalnelix.android.lib.media.resample;

/**
 * 位标志常量及其组合
 */
public class ResampleFlags {

    /**
     * These literals do not depend on the BIT fields below, so editing a BIT value does not change
     * them.
     */
    public static final long OPTION_A = 263L;
    public static final long OPTION_B = 271L;
    public static final long OPTION_C = 1539L;
    public static final long OPTION_D = 51L;
    public static final long OPTION_E = 1543L;
    public static final long OPTION_F = 1551L;
    public static final long OPTION_G = 55L;
    public static final long OPTION_H = 63L;
    public static final long OPTION_I = 1799L;
    public static final long OPTION_J = 1731L;
    public static final long OPTION_K = 311L;
    public static final long OPTION_L = 1807L;
    public static final long OPTION_M = 319L;
    public static final long OPTION_N = 1739L;
    public static final long OPTION_O = 1591L;
    public static final long OPTION_P = 1735L;
    public static final long OPTION_Q = 1599L;
    public static final long OPTION_R = 1743L;
    public static final long OPTION_S = 255L;


    public static final long OPTION_T = 1847L;
    /**
     * Its literal equals BIT_29 | BIT_30 (536870912 + 1073741824); every other OPTION is below
     * 2048.
     */
    public static final long OPTION_U = 1610612736L;

    /**
     * Each shift runs on int and is then widened to long, which works for bits 0 to 30; at 31 the
     * int result turns negative and from 32 the shift count wraps, so higher bits need a 1L
     * operand.
     */
    public static final long BIT_0 = (1 << 0);
    public static final long BIT_1 = (1 << 1);
    public static final long BIT_2 = (1 << 2);
    public static final long BIT_3 = (1 << 3);
    public static final long BIT_4 = (1 << 4);
    public static final long BIT_5 = (1 << 5);
    public static final long BIT_6 = (1 << 6);
    public static final long BIT_7 = (1 << 7);
    public static final long BIT_8 = (1 << 8);
    public static final long BIT_9 = (1 << 9);
    public static final long BIT_10 = (1 << 10);
    public static final long BIT_11 = (1 << 11);
    public static final long BIT_12 = (1 << 12);
    public static final long BIT_13 = (1 << 13);
    public static final long BIT_14 = (1 << 14);
    public static final long BIT_15 = (1 << 15);
    public static final long BIT_16 = (1 << 16);
    public static final long BIT_17 = (1 << 17);

    public static final long BIT_29 = (1 << 29);
    public static final long BIT_30 = (1 << 30);

    /**
     * LOW_BITS_4 is BIT_2, which is 4, and LOW_BITS_3 is 1 | 2, which is 3.
     */
    public static final long LOW_BITS_4 = (BIT_2);
    public static final long LOW_BITS_3 = (BIT_0 | BIT_1);

    /**
     * Shift binds tighter than OR, so the differing parentheses do not change the results: MASK_15
     * is 1|2|4|8 = 15, MASK_7 is 7, MASK_11 is 1|2|8 = 11 with bit 2 clear, and MASK_259 is
     * 1|2|256 = 259.
     */
    public static final long MASK_15 = (1 << 0 | 1 << 1 | 1 << 2 | 1 << 3);
    public static final long MASK_7 = (1 << 0 | 1 << 1 | 1 << 2);
    public static final long MASK_11 = ((1 << 0) | (1 << 1) | 1 << 3);
    public static final long MASK_259 = ((1 << 0) | (1 << 1) | 1 << 8);
}
