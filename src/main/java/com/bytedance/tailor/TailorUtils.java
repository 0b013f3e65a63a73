/*
 * Final class with a private constructor and no other members, so it can be neither instantiated
 * nor subclassed.
 */
package com.bytedance.tailor;

public final class TailorUtils {

    private TailorUtils() {
    }
}
