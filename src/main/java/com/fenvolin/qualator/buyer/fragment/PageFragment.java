package com.fenvolin.qualator.buyer.fragment;

/**
 * Marks a fragment that stands as a whole page of the main tabs (the home pages implement it).
 */
public interface PageFragment {
}
