// Stand-in for AndroidSwipeLayout (com.daimajia.swipe), not served: whether one or many rows may be open at once.
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode {
        Single, Multiple
    }
}
