/*
 * Holds two empty string constants and has no other state.
 */
package com.fenvolin.qualator.buyer;

public class EmptyConfig {
    public static final String EMPTY_FIRST = "";
    public static final String EMPTY_SECOND = "";
}
