package com.fenvolin.qualator.buyer.fragment;

/** How far one request of a page has come: not answered yet, answered with data or empty, failed. */
public enum LoadState {
    NONE, SUCCESS, NO_DATA, FAILED
}
